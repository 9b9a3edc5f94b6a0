/*
 * Scans for nearby BLE advertisers for ten seconds and lists each one by MAC and signal strength.
 * The user can filter the list, open a known device, remove a device, or switch a test command on
 * and off, with each command sent as a BLE advertisement. Scan results go from scanDevice into
 * mList, which holds one entry per MAC and is sorted; updateList then copies the entries matching
 * the current filter into mFilterList, which the adapter displays. Bluetooth setup runs from bleOn
 * through initBluetooth, which gets the adapter only after permissions are granted, and
 * pull-to-refresh repeats the scan. mHandler and mRunnable are shared by the scan timeout and the
 * advertising timeout.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.OnlyEpidResBean;
import com.norteren.org.views.MyActionBar;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.FullFrameLayoutActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.telink.ble.mesh.core.MeshUtils;
import com.telink.ble.mesh.foundation.MeshService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BleBroadcastManagerActivity extends BleBaseActivity {

    // 低功耗蓝牙相关
    private BluetoothManager mBluetoothManager;
    /**
     * Stays null until initBluetooth's permission request is granted; scanDevice returns early
     * while it is null.
     */
    private BluetoothAdapter mBluetoothAdapter;
    RecyclerView recyclerView;
    BleBroadcastAdapter mAdapter;
    /**
     * Every device seen in the current scan, one entry per MAC, kept sorted by the comparator in
     * scanDevice.
     */
    List<BleBroadcastBean> mList = new ArrayList<>();
    /**
     * The adapter's backing list. updateList rebuilds it in place from mList, so it must never be
     * replaced with a new list object.
     */
    List<BleBroadcastBean> mFilterList = new ArrayList<>();
    /**
     * MACs already present in mList, used to decide whether a scan result updates an existing row
     * or adds a new one. It must be cleared together with mList.
     */
    List<String> macList = new ArrayList<>();

    MyActionBar mMyActionBar;
    SmartRefreshLayout srl;
    /**
     * True from the start of scanDevice until the 10-second timeout stops the scan. While it is
     * true, pull-to-refresh only shows a toast.
     */
    boolean isRefresh = false;

    LinearLayout llTips;
    ImageView ivArrow;
    TextView tvTip2;
    /**
     * Toggled by taps on ll_tips to show or hide the second tip line.
     */
    boolean isShowTips = false;

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_ble_broadcast_manager;
    }

    @Override
    public void initView() {
        // ActionBar----------------------------------------------------------------------------------
        recyclerView = findView(R.id.recyclerView);
        mMyActionBar = findView(R.id.myActionBar);
        mMyActionBar.setRightImg(R.mipmap.location_search_icon);
        // The search icon opens a text dialog prefilled with the current filter. Confirming stores
        // the text and refilters; clearing the text resets the filter to empty, which shows every
        // device.
        mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                BdDialogUtil.createEditTextDialog(mActivity, "搜索", "确定", "取消", "请输入筛选文字", filter, new BdDialogUtil.EditTextListener() {
                    @Override
                    public void onConfirm(String inputText) {
                        filter = inputText;
                        updateList(inputText);
                    }

                    @Override
                    public void onTextEmpty() {
                        BdDialogUtil.cancel();
                        filter = "";
                        updateList("");
                    }
                }).show();
            }
        });

        llTips = findView(R.id.ll_tips);
        llTips.setOnClickListener(this);
        ivArrow = findView(R.id.iv_arrow);
        tvTip2 = findView(R.id.tv_tip2);
        srl = findView(R.id.srl);


    }

    @Override
    public void initData() {
        // The mesh service is initialized and the Bluetooth state checked before the list adapter
        // is created.
        MeshService.getInstance().init(this, MyApplication.getInstance());
        MeshService.getInstance().checkBluetoothState();
        initAdapter();

        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Closes the refresh indicator after one second whether or not a new scan starts.
                refreshLayout.finishRefresh(1000);
                if (isRefresh) {
                    BdToastUtil.show("正在扫描蓝牙设备");
                } else {
                    String[] permiss = AppConfig.PermissionArr.BLUETOOTH;
                    // API level 31 and above uses the separate permission set BLUETOOTH_12 instead
                    // of BLUETOOTH.
                    if (Build.VERSION.SDK_INT >= 31)
                        permiss = AppConfig.PermissionArr.BLUETOOTH_12;
                    PermissionX.init(BleBroadcastManagerActivity.this).permissions(permiss).explainReasonBeforeRequest().onExplainRequestReason(new ExplainReasonCallback() {
                        @Override
                        public void onExplainReason(ExplainScope scope, List<String> deniedList) {
                            scope.showRequestReasonDialog(deniedList, "扫描附近蓝牙设备，需要蓝牙扫描权限。请先允许蓝牙扫描权限", "我知道了", "取消");
                        }
                    }).request(new RequestCallback() {
                        @Override
                        public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                            if (allGranted) {
                                // scanDevice still returns without doing anything if the adapter
                                // has not been fetched by initBluetooth yet.
                                scanDevice();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void bleOn() {
        super.bleOn();
        initBluetooth();
    }

    private void initBluetooth() {
        // On hardware without BLE support, the activity closes right away.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            finish();
            return;
        }
        String[] permiss = AppConfig.PermissionArr.BLUETOOTH;
        if (Build.VERSION.SDK_INT >= 31)
            permiss = AppConfig.PermissionArr.BLUETOOTH_12;
        PermissionX.init(this).permissions(permiss).explainReasonBeforeRequest().onExplainRequestReason(new ExplainReasonCallback() {
            @Override
            public void onExplainReason(ExplainScope scope, List<String> deniedList) {
                scope.showRequestReasonDialog(deniedList, "扫描附近设备，需要蓝牙扫描权限。请允许蓝牙扫描权限", "我知道了", "取消");
            }
        }).request(new RequestCallback() {
            @Override
            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                if (allGranted) {
                    // The adapter is fetched only after every requested permission is granted, so
                    // a partial denial leaves it null and no scan starts.
                    mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                    mBluetoothAdapter = mBluetoothManager.getAdapter();
                    scanDevice();
                }
            }
        });
    }

    private void scanDevice() {
        if (mBluetoothAdapter == null) {
            return;
        }
        BluetoothLeScanner bleScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (bleScanner == null) {
            BdToastUtil.show("该手机不支持低功耗蓝牙");
            return;
        }
        // Clears the old results so a rescan starts empty. macList is cleared too; otherwise a new
        // result would be treated as an update to a row that is no longer in the list.
        mList.clear();
        macList.clear();
        recyclerView.removeAllViews();
        isRefresh = true;
        // The callback is kept in scanCallback so the timeout and onDestroy can stop this same
        // scan.
        mBluetoothAdapter.getBluetoothLeScanner().startScan(scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                // A MAC already seen only refreshes its RSSI and, when present, its etype in
                // place. It is not re-sorted.
                if (macList.contains(result.getDevice().getAddress())) {
                    // The scan record as hex, two characters per byte. Chars 28–30 are byte 14 and
                    // chars 32–34 are byte 16: when byte 14 is FE, byte 16 is taken as the etype.
                    String data = MeshUtils.bytesToHex(result.getScanRecord().getBytes());
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).mac.equals(result.getDevice().getAddress())) {
                            mList.get(i).rssi = result.getRssi() + "";
                            if ("FE".equalsIgnoreCase(data.substring(28, 30))) {
                                String etype = data.substring(32, 34).toUpperCase();
                                mList.get(i).etype = etype;
                            }
                            break;
                        }
                    }
                } else {
                    // First sighting of this MAC: a new row is built from the same scan-record
                    // bytes as above.
                    BleBroadcastBean bean = new BleBroadcastBean(result.getDevice().getAddress());
                    bean.rssi = result.getRssi() + "";
                    String data = MeshUtils.bytesToHex(result.getScanRecord().getBytes());
                    if ("FE".equalsIgnoreCase(data.substring(28, 30))) {
                        String etype = data.substring(32, 34).toUpperCase();
                        bean.etype = etype;
                    }
                    mList.add(bean);
                    // 已添加的设备排在前面，同类按信号强度从强到弱
                    Collections.sort(mList, new Comparator<BleBroadcastBean>() {
                        @Override
                        public int compare(BleBroadcastBean o1, BleBroadcastBean o2) {
                            int rssi1 = Integer.parseInt(o1.rssi);
                            int rssi2 = Integer.parseInt(o2.rssi);
                            DeviceViewBean o1Bean = IndexUtil.getDeviceBySelfMac(o1.mac);
                            DeviceViewBean o2Bean = IndexUtil.getDeviceBySelfMac(o2.mac);
                            if (o1Bean == null) {
                                if (o2Bean == null)
                                    return rssi2 - rssi1;
                                else
                                    return 1;
                            } else {
                                if (o2Bean == null)
                                    return -1;
                                else
                                    return rssi2 - rssi1;
                            }

                        }
                    });
                    // The MAC is recorded only after the row is added, so later results for it
                    // take the update branch.
                    macList.add(result.getDevice().getAddress());
                }
                // Refilters on every result so the visible list follows the current search text.
                updateList(filter);
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
            }
        });
        // Schedules the scan stop 10 seconds after this scan starts. The runnable is kept in
        // mRunnable so onDestroy can cancel it.
        mHandler = new Handler();
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable = new Runnable() {
            @Override
            public void run() {
                // The scan flag is cleared only when the adapter exists. After that,
                // pull-to-refresh can start a new scan.
                if (mBluetoothAdapter != null) {
                    BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
                    if (scanner != null) {
                        scanner.stopScan(scanCallback);
                    }
                    isRefresh = false;
                }
            }
        }, 10 * 1000);
    }

    /**
     * mRunnable holds whichever timeout was posted last, either the scan stop or the advertising
     * stop. onDestroy removes only that one.
     */
    ScanCallback scanCallback;
    Handler mHandler;
    Runnable mRunnable;

    /**
     * Binds one row per device. A device known to IndexUtil shows its zone, name and icon; any
     * other device shows its MAC and an icon based on the etype from the scan. The switch image
     * reflects isTest.
     */
    class BleBroadcastAdapter extends BaseQuickAdapter<BleBroadcastBean, BaseViewHolder> {
        public BleBroadcastAdapter(int layoutResId, List<BleBroadcastBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, BleBroadcastBean item) {
            if (IndexUtil.getDeviceBySelfMac(item.mac) != null) {
                DeviceViewBean deviceBean = IndexUtil.getDeviceBySelfMac(item.mac);
                // For example, a known device might read "Kitchen - Lamp (-55)", where -55 is the
                // last RSSI.
                holder.setText(R.id.tv_name, String.format("%s (%s)", (deviceBean.getZoneName() + " - " + deviceBean.getName()), item.rssi));
                GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.getIconByEtypeModelWhite(deviceBean.getEtype(), ""), holder.getView(R.id.iv_icon));
            } else {
                holder.setText(R.id.tv_name, String.format("%s (%s)", item.mac, item.rssi));
                GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.getIconByEtypeModelWhite(item.etype, ""), holder.getView(R.id.iv_icon));
            }
            if (item.isTest)
                holder.setImageResource(R.id.iv_btnSwitch, R.mipmap.ic_btn_new_on);
            else
                holder.setImageResource(R.id.iv_btnSwitch, R.mipmap.ic_btn_new_off);
        }
    }

    private void initAdapter() {
        // Bound to mFilterList, so the rows shown are always the filtered subset, and adapter
        // positions index into mFilterList.
        mAdapter = new BleBroadcastAdapter(R.layout.item_ble_broadcast_device, mFilterList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter.addChildClickViewIds(R.id.view_content, R.id.iv_btnSwitch, R.id.tv_menu_delete);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // The position refers to the filtered list, so the bean comes from mFilterList and
                // not from mList.
                BleBroadcastBean bean = (BleBroadcastBean) adapter.getItem(position);
                int id = view.getId();
                if (id == R.id.view_content) {
                    // 跳转
                    if (IndexUtil.getDeviceBySelfMac(bean.mac) != null) {
                        // Only devices known to IndexUtil can be opened. The device bean is passed
                        // in the bundle with both flags set to false.
                        DeviceViewBean device = IndexUtil.getDeviceBySelfMac(bean.mac);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("key_device_bean", device);
                        bundle.putBoolean("is_pop", false);
                        bundle.putBoolean("is_preset", false);
                        startActivity(FullFrameLayoutActivity.class, bundle);
                    } else {
                        BdToastUtil.show("无该设备信息");
                    }
                } else if (id == R.id.tv_menu_delete) {
                    // 删除设备并广播退网指令
                    DeviceViewBean deleteDevice = IndexUtil.getDeviceBySelfMac(bean.mac);
                    if (deleteDevice != null) {
                        deleteElementFromPlatform(deleteDevice);
                        deleteElementFromGateway(deleteDevice);
                    }
                    IndexUtil.deleteDeviceByMac(bean.mac);
                    setResult(RESULT_OK);
                    stopAdvertise();
                    startAdvertise(bean, 1, 1);

                    // Closes the swipe menu that exposed the delete button for this row.
                    SwipeMenuLayout sml = (SwipeMenuLayout) adapter.getViewByPosition(position, R.id.sml);
                    sml.quickClose();

                    // Shows a three-second loading dialog while the leave command is being
                    // advertised.
                    BdLoadingUtil.createIOSLoading(mActivity, "正在退网中", 3).show();
                    if (adapter != null) {
                        adapter.notifyItemChanged(position);
                    }
                } else if (id == R.id.iv_btnSwitch) {
                    // 测试下发
                    // 刷新这行数据
                    if (bean.isTest) {
                        stopAdvertise();
                        startAdvertise(bean, 2, 0);
                    } else {
                        stopAdvertise();
                        startAdvertise(bean, 2, 1);
                    }

                    bean.isTest = !bean.isTest;
                    adapter.notifyItemChanged(position);
                }
            }
        });

        // The list starts with no filter, so every scanned device is shown.
        filter = "";
        updateList(filter);
    }

    String filter = "";

    /**
     * A device matches if its raw MAC contains the filter text as typed, or if its MAC without
     * colons contains the filter in upper case. For MAC 11:A1:B2:33:44:55 and filter "a1b2", the
     * first test fails but "11A1B2334455" contains "A1B2", so the device matches.
     */
    private void updateList(String filter) {
        mFilterList.clear();
        if (StringUtils.isEmpty(filter)) {
            mFilterList.addAll(mList);
        } else {
            for (int i = 0; i < mList.size(); i++) {
                BleBroadcastBean item = mList.get(i);
                if (item.mac.contains(filter))
                    mFilterList.add(item);
                else if (item.mac.replace(":", "").contains(filter.toUpperCase())) {
                    mFilterList.add(item);
                }
            }
        }
        // mAdapter is still null the first time this could run before initAdapter has finished.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * A single callback instance is shared by every start and stop call, so stopAdvertising with
     * it ends whichever advertisement is running.
     */
    private final AdvertiseCallback advCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
        }

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
        }
    };

    int val = 0;

    /**
     * Builds a 9-byte payload: byte 0 is type, byte 1 is val, bytes 2–7 are the MAC octets in
     * reverse order, and byte 8 is a checksum. For 11:22:33:44:55:66 with type 2 and val 1, the
     * payload starts 02 01 66 55 44 33 22 11.
     */
    private void startAdvertise(BleBroadcastBean bean, int type, int val) {
        int i = 0;
        byte[] b = new byte[9];
        int val1 = type;
        int val2 = val;
        int byteLen = 8;
        // MACs that split into fewer than six octets send nothing.
        if (bean.getMacByByte().length < 6) {
            return;
        }
        int val3 = bean.getMacByByte()[5];
        int val4 = bean.getMacByByte()[4];
        int val5 = bean.getMacByByte()[3];
        int val6 = bean.getMacByByte()[2];
        int val7 = bean.getMacByByte()[1];
        int val8 = bean.getMacByByte()[0];
        b[0] = (byte) val1;
        b[1] = (byte) val2;
        b[2] = (byte) val3;
        b[3] = (byte) val4;
        b[4] = (byte) val5;
        b[5] = (byte) val6;
        b[6] = (byte) val7;
        b[7] = (byte) val8;

        // 校验字节：前8字节之和再加上固定值
        i = 0;
        // Byte addition wraps modulo 256. In the example above, the eight bytes sum to 360, and
        // adding 38, 67 and 85 gives 550, so the stored check byte is 550 - 512 = 38 (0x26).
        byte check = 0;
        while (i < byteLen) {
            check += b[i];
            i++;
        }
        check += 38;
        check += 67;
        check += 85;
        b[byteLen] = check;

        //设置广播服务的参数
        AdvertiseSettings advSettings = new AdvertiseSettings.Builder()
                .setConnectable(true)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .build();

        //指定广播包（令蓝牙广播包不携带设备名）
        AdvertiseData advData = new AdvertiseData.Builder()
                .setIncludeDeviceName(false)
                .setIncludeTxPowerLevel(false)
                .addManufacturerData(0x2643, b) //厂家数据
                .build();

        mBluetoothAdapter.setName("----");
        android.bluetooth.le.BluetoothLeAdvertiser advertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
        // Without an advertiser, the method returns before anything is sent and before any stop is
        // scheduled.
        if (advertiser == null) {
            return;
        }
        advertiser.startAdvertising(advSettings, advData, advCallback);

        // Stops the advertisement after six seconds. This uses mHandler, which is first created in
        // scanDevice, so a scan must have started before an advertisement can be scheduled to
        // stop.
        mHandler.postDelayed(mRunnable = new Runnable() {
            @Override
            public void run() {
                stopAdvertise();
            }
        }, 6 * 1000);
    }

    /**
     * Uses the same advCallback that started the advertisement, which is how the running
     * advertisement is found and stopped.
     */
    private void stopAdvertise() {
        if (mBluetoothAdapter != null) {
            android.bluetooth.le.BluetoothLeAdvertiser advertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
            if (advertiser != null) {
                advertiser.stopAdvertising(advCallback);
            }
        }
    }

    /**
     * Asks the server to delete the device by its epid. Only a failure response gives feedback, as
     * a toast; the success statuses and network errors cause no further action here.
     */
    private void deleteElementFromPlatform(DeviceViewBean deleteDevice) {
        AoogeeApi.getInstance().deleteDevice(mActivity, deleteDevice.getEpid(), new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object data) throws Exception {
                OnlyEpidResBean delRes = (OnlyEpidResBean) data;
                if (delRes.getStatus().equals("0")) {
                } else if (delRes.getStatus().equals("-5")) {
                }
            }

            @Override
            public void onFailure(String code, Object msg) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    /**
     * Builds a gateway delete request for the device's epid and posts it on EventBus with event
     * code 4609. Whatever subscribes to that code sends it.
     */
    private void deleteElementFromGateway(DeviceViewBean deleteDevice) {
        MqttBleRequestBase base = MqttTools.getInstance(mActivity).getMqttRequestDelBean("del",
                "device", "one", deleteDevice.getEpid());
        EventBus.getDefault().post(new MessageEvent(4609, base));
    }

    @Override
    public void viewClickEvent(View view) {
        // Each tap flips isShowTips, shows or hides the second tip line, and swaps the arrow image
        // to match.
        if (view.getId() == R.id.ll_tips) {
            isShowTips = !isShowTips;
            if (isShowTips) {
                tvTip2.setVisibility(View.VISIBLE);
                ivArrow.setImageResource(R.mipmap.ic_arrow_down);
            } else {
                tvTip2.setVisibility(View.GONE);
                ivArrow.setImageResource(R.mipmap.ic_arrow_up);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBluetoothAdapter != null && mBluetoothAdapter.getBluetoothLeScanner() != null) {
            mBluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
            android.bluetooth.le.BluetoothLeAdvertiser advertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
            if (advertiser != null) {
                advertiser.stopAdvertising(advCallback);
            }
        }
        if (mHandler != null)
            mHandler.removeCallbacks(mRunnable);
    }

    /**
     * One row of scan data. rssi is kept as text and parsed back to an int when sorting, etype
     * comes from the scan record, and isTest is the on/off state of the test switch.
     */
    class BleBroadcastBean {
        String mac;
        String rssi;
        String etype;
        boolean isTest = false;

        public BleBroadcastBean(String mac) {
            this.mac = mac;
        }

        /**
         * Splits the MAC on colons and parses each part as hex. For example, "11:22:33:44:55:C8"
         * gives 0x11 … 0xC8, and the cast stores C8 as the signed byte -56 with the same bits.
         */
        public byte[] getMacByByte() {
            String str = mac;
            String[] strs = str.split(":");
            byte l[] = new byte[strs.length];
            for (int i = 0; i < strs.length; i++) {
                l[i] = (byte) Integer.parseInt(strs[i], 16);
            }
            return l;
        }
    }
}
