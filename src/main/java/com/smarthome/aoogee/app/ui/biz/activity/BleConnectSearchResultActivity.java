/*
 * Lists scanned Bluetooth mesh devices and takes each one through joining the gateway's mesh.
 * Tapping a row's button fetches the gateway's mesh keys and address range over HTTP, rewrites and
 * saves the local MeshInfo, then starts provisioning. A provision-success event starts key
 * binding, and a bind-success event registers the node with the server to get its epid. Mesh
 * library events reach performed(), which moves to the UI thread and dispatches on the event type
 * string; every handler acts on the shared field nd, so starting a second device replaces the one
 * the callbacks work on. Failed binds are retried three times, after which the node is reset and
 * can be re-added; once any node is registered, back or the action bar's right text pushes keys
 * and configuration to the gateway before closing.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.http.request.GetBleMeshReqBean;
import com.norteren.org.http.request.UpdateSecKeysReqBean;
import com.norteren.org.http.response.GetBleMeshAttrResBean;
import com.norteren.org.http.response.GetBleMeshInfoResBean;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.testbean.OnlyEpidResBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyActionBar;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.ble.CertCacheService;
import com.smarthome.aoogee.app.model.ble.MeshInfo;
import com.smarthome.aoogee.app.model.ble.MeshStorage;
import com.smarthome.aoogee.app.model.ble.MeshStorageService;
import com.smarthome.aoogee.app.model.ble.NetworkingDevice;
import com.smarthome.aoogee.app.model.ble.NetworkingState;
import com.smarthome.aoogee.app.model.ble.NodeInfo;
import com.smarthome.aoogee.app.model.ble.SharedPreferenceHelper;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.MeshManagerUtils;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.MyDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.CacheUtils;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.telink.ble.mesh.core.MeshUtils;
import com.telink.ble.mesh.core.access.BindingBearer;
import com.telink.ble.mesh.core.message.MeshSigModel;
import com.telink.ble.mesh.core.message.config.ModelPublicationSetMessage;
import com.telink.ble.mesh.core.message.config.NodeResetMessage;
import com.telink.ble.mesh.entity.BindingDevice;
import com.telink.ble.mesh.entity.ModelPublication;
import com.telink.ble.mesh.entity.ProvisioningDevice;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.BindingEvent;
import com.telink.ble.mesh.foundation.event.ProvisioningEvent;
import com.telink.ble.mesh.foundation.event.SeqNoEvent;
import com.telink.ble.mesh.foundation.parameter.BindingParameters;
import com.telink.ble.mesh.foundation.parameter.ProvisioningParameters;
import com.telink.ble.mesh.util.Arrays;
import com.telink.ble.mesh.util.MeshLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BleConnectSearchResultActivity extends BleBaseActivity {
    public static final String KEY_DATA_LIST = "key_data_list";
    /**
     * Extra key for the gateway DeviceViewBean read in initParams; when it is absent the first
     * gateway known to IndexUtil is used instead.
     */
    public static final String KEY_GATEWAY_BEAN = "key_gateway_bean";
    MyActionBar myActionBar;
    RecyclerView recyclerView;
    SearchResultAdapter mAdapter;


    /**
     * Backing list of the result adapter; entries are changed in place (state, nodeInfo fields)
     * and the adapter is then notified by position or in full.
     */
    List<NetworkingDevice> mList = new ArrayList<>();
    MyDialog myDialog;
    /**
     * Flattened floor and zone choices built once by initAreaData and reused by every area popup;
     * isChecked marks the zone the device is in now.
     */
    List<AreaBean> areaList = new ArrayList<>();
    QuickPopupWindow areaPw;
    /**
     * Gateway whose MAC keys the stored mesh data, the HTTP requests and the MQTT requests;
     * initData closes the screen when it is null.
     */
    DeviceViewBean gateway;
    /**
     * Mesh for this gateway; it holds the provisioning address counter, the keys and the added
     * nodes, and is replaced whenever the mesh is re-read after an HTTP refresh.
     */
    MeshInfo meshInfo;
    /**
     * Device currently being provisioned or bound; the provisioning, binding and kick-out handlers
     * all read it, so it must be set before startProvision or startKeyBind runs.
     */
    NetworkingDevice nd;
    public static final int REQUEST_CODE_ADD_DEVICE = 101;

    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        super.onMoonEvent(messageEvent);
        switch (messageEvent.getType()) {
            case 10:
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // Uses the list held by CommonToolUtils, so the rows mirror its entries; a null result
        // becomes an empty list so the adapter always has data to bind.
        mList = CommonToolUtils.getNetworkingDeviceList();
        if (mList == null) {
            mList = new ArrayList<>();
        }
        gateway = (DeviceViewBean) bundle.getSerializable(KEY_GATEWAY_BEAN);
        if (gateway == null) {
            try {
                // With no known gateway the list is empty, get(0) throws, the exception is
                // swallowed and gateway stays null, so initData finishes the activity.
                gateway = IndexUtil.getDeviceByEpid(IndexUtil.getGatewayEpidList().get(0));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_ble_connect_search_device_result;
    }

    @Override
    public void initView() {
        setStatus(this, getResources().getColor(R.color.color_060606), false);

        myActionBar = findView(R.id.myActionBar);
        recyclerView = findView(R.id.recyclerView);
        // The right text starts the key and configuration sync; updateNodeItem calls showTextRight
        // after a node has been registered.
        myActionBar.setRightText("同步到网关");
        myActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                syncToGateway();
            }
        });

        myActionBar.setTitleOnClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                if (recyclerView != null && mList.size() > 0) {
                    // 实现效果是点击头部回到顶部
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });
    }

    @Override
    public void initData() {
        // Every later step needs gateway.getGwMac(), so the screen cannot work without a gateway.
        if (gateway == null) {
            finish();
            return;
        }
        // Order matters: the mesh must be loaded and handed to MeshService before any
        // provisioning, and initAreaData creates mHandler, which every delayed step posts to.
        loadMeshInfo(gateway.getGwMac());
        // Applies the extend bearer mode saved in preferences to MeshService before any
        // provisioning or binding starts.
        MeshService.getInstance().resetExtendBearerMode(SharedPreferenceHelper.getExtendBearerMode(MyApplication.getInstance()));
        initAreaData();
        initAdapter();
        initBluetooth();
    }

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;

    /**
     * Only stores the adapter later used by startAdvertise and stopAdvertise; on hardware without
     * BLE the screen closes at once.
     */
    private void initBluetooth() {

        // 查看设备是否支持蓝牙外设
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            finish();
            return;
        }

        // 初始化蓝牙管理器
        mBluetoothManager = (BluetoothManager)
                getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
    }

    /**
     * Reads the mesh saved under the gateway MAC, registers it with the application and configures
     * MeshService from it, so the service's network matches meshInfo.
     */
    private void loadMeshInfo(String gwMac) {
        meshInfo = MeshManagerUtils.getInstance().readMeshInfoByGwMac(mActivity, gwMac);
        MyApplication.getInstance().setupMesh(meshInfo);
        MeshService.getInstance().setupMeshNetwork(meshInfo.convertToConfiguration());
    }

    private void initAdapter() {
        // The adapter works directly on mList, so in-place changes to its entries need only a
        // notify call.
        mAdapter = new SearchResultAdapter(R.layout.item_ble_connect_result, mList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        //只添加一次条目间距
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(8));
        }
        //更新的时候防止闪烁
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Only these child views report clicks; rows have no whole-item click listener.
        mAdapter.addChildClickViewIds(R.id.tv_btn, R.id.tv_name, R.id.ll_area, R.id.rl_test, R.id.tv_del);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int pos) {
                // The item is read by position at click time, so it is the row's current entry.
                NetworkingDevice networkingDevice = (NetworkingDevice) adapter.getItem(pos);
                switch (view.getId()) {
                    case R.id.tv_btn:
                        // Below -70 dBm the user must confirm first, and the same add logic then
                        // runs inside the dialog. Example: rssi -75 shows the dialog, while -70
                        // and -65 go straight on, although convert labels -70 as weak.
                        if (networkingDevice.rssi < -70) {
                            BdDialogUtil.textDialogBlack(mActivity, "该设备信号太弱，可能造成数据丢包，设备会出现无法控制的状态。是否继续添加？", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BdDialogUtil.cancel();
                                    nd = networkingDevice;
                                    // A device that already has an address (provisioning, binding
                                    // or failed binding) skips provisioning and only retries key
                                    // binding on its nodeInfo; any other state starts the full
                                    // HTTP-then-provision path.
                                    if (nd.state == NetworkingState.BIND_FAIL
                                            || nd.state == NetworkingState.BINDING
                                            || nd.state == NetworkingState.PROVISIONING) {
                                        startKeyBind(nd.nodeInfo);
                                    } else {
                                        startProvision(nd);
                                    }
                                }
                            });

                        } else {
                            nd = networkingDevice;
                            if (nd.state == NetworkingState.BIND_FAIL
                                    || nd.state == NetworkingState.BINDING
                                    || nd.state == NetworkingState.PROVISIONING) {
                                startKeyBind(nd.nodeInfo);
                            } else {
                                startProvision(nd);
                            }
                        }

                        break;
                    case R.id.tv_name:
                        updateDeviceName(networkingDevice);
                        break;
                    case R.id.ll_area:
                        updateDeviceArea(networkingDevice, view);
                        break;
                    case R.id.tv_del:
                        // Closes the swipe menu before the confirm dialog; the delete button can
                        // only be swiped out on BIND_FAIL rows, as set in convert.
                        SwipeMenuLayout sml = (SwipeMenuLayout) adapter.getViewByPosition(pos, R.id.sml);
                        sml.quickClose();
                        BdDialogUtil.textDialogBlack(mActivity, "是否要退网？", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BdDialogUtil.cancel();
                                // Re-reads the item into a local that shadows the field nd, so
                                // this removal leaves the device being added untouched.
                                NetworkingDevice nd = (NetworkingDevice) adapter.getItem(pos);
                                // Sends the same reset advertisement as kickOut, with type 0x01
                                // and model 0x01, then marks the row IDLE so its button offers a
                                // fresh add and drops the node from MeshService by mesh address.
                                startAdvertise(nd.nodeInfo.getDevMac(), 0x01, 0x01);
                                nd.state = NetworkingState.IDLE;
                                MeshService.getInstance().removeDevice(nd.nodeInfo.meshAddress);
                                adapter.notifyItemChanged(pos);
                            }
                        });
                        break;
                    case R.id.rl_test:
                        testCmd(networkingDevice);
                        break;
                }
            }
        });
    }

    /**
     * Prefills the edit dialog with the node name or, when that is empty, the type name derived
     * from the UUID; confirming writes the name into the NodeInfo and sends it to the server.
     */
    private void updateDeviceName(NetworkingDevice networkingDevice) {
        NodeInfo nodeInfo = networkingDevice.nodeInfo;
        String nodeName = nodeInfo.getNodeName();
        if (StringUtils.isEmpty(nodeName)) {
            nodeName = CommonToolUtils.getDeviceTypeByUuid(nodeInfo.deviceUUID);
        }
        myDialog = BdDialogUtil.createEditTextDialog(mActivity, "编辑设备名称", "确定", "取消",
                "请输入设备名称", nodeName, new BdDialogUtil.EditTextListener() {
                    @Override
                    public void onConfirm(String s) {
                        nodeInfo.setNodeName(s);
                        modifyDeviceName(nodeInfo);

                    }

                    @Override
                    public void onTextEmpty() {
                        BdToastUtil.show("请输入设备名称");
                    }
                });
        if (!myDialog.isShowing()) {
            myDialog.show();
        }
    }

    /**
     * On success finds the row whose epid matches, copies the name, redraws that row and closes
     * the edit dialog; on failure only the loading view is hidden, so the dialog stays open for
     * another try.
     */
    private void modifyDeviceName(NodeInfo nodeInfo) {
        showLoading();
        AoogeeApi.getInstance().modifyDeviceName(mActivity, nodeInfo.getEpid(), nodeInfo.getNodeName(), new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object result) throws Exception {
                loadingDismiss();
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    if (mAdapter.getItem(i).nodeInfo.getEpid().equals(nodeInfo.getEpid())) {
                        mAdapter.getItem(i).nodeInfo.setNodeName(nodeInfo.getNodeName());
                        mAdapter.notifyItemChanged(i);
                        break;
                    }
                }
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String code, Object result) {
                loadingDismiss();
            }

            @Override
            public void onNetworkError() {
                loadingDismiss();
            }
        });

    }

    /**
     * Builds one AreaBean per zone across all floors; with more than one floor the label is
     * prefixed with the floor name. Example: floors A and B with zones 1 and 2 each give A - 1, A
     * - 2, B - 1, B - 2, while a single floor gives just 1 and 2.
     */
    private void initAreaData() {
        HomeBean homeBean = StoreAppMember.getInstance().getHomeBean(mActivity);

        FloorBean mFloorBean;
        ZoneBean mZoneBean;
        int _floorCount = homeBean.getFloorBeanList().size();
        for (int j = 0; j < _floorCount; j++) {
            int zoneCount = homeBean.getFloorBeanList().get(j).getmZoneList().size();
            mFloorBean = homeBean.getFloorBeanList().get(j);
            for (int k = 0; k < zoneCount; k++) {
                AreaBean bean = new AreaBean();
                mZoneBean = mFloorBean.getmZoneList().get(k);
                if (_floorCount > 1) {
                    bean.areaName = mFloorBean.getName() + " - " + mZoneBean.getName();

                } else {
                    bean.areaName = mZoneBean.getName();
                }
                bean.floorId = mFloorBean.getId();
                bean.areaId = mZoneBean.getId();
                areaList.add(bean);
            }
        }
        // mHandler is bound to the thread running initData, the UI thread, so all delayed work
        // posted to it later also runs there.
        mHandler = new Handler();
    }

    /**
     * Marks the device's current floor and zone in areaList, shows the choices in a two-column
     * popup and, on a pick, sets the row's area text and sends the change to the server.
     */
    private void updateDeviceArea(NetworkingDevice networkingDevice, View view) {
        DeviceViewBean dv = IndexUtil.getDeviceByEpid(networkingDevice.nodeInfo.getEpid());
        ImageView iv_arrow = view.findViewById(R.id.iv_arrow);
        TextView tv_area = view.findViewById(R.id.tv_area);
        // Ignores taps while a popup is already open so only one is shown.
        if (areaPw != null && areaPw.isShowing()) {
            return;
        }
        for (int i = 0; i < areaList.size(); i++) {
            AreaBean areaBean = areaList.get(i);
            try {
                // When IndexUtil does not know the epid, dv is null, the call throws and every
                // entry is left unchecked.
                areaBean.isChecked = areaBean.floorId.equals(dv.getFloorId()) && areaBean.areaId.equals(dv.getZoneId());
            } catch (NullPointerException e) {
                areaBean.isChecked = false;
            }
        }

        View areaView = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_fullwidth, null);
        RecyclerView recyclerView = areaView.findViewById(R.id.recyclerView);
        SceneAreaAdapter adapter = new SceneAreaAdapter(R.layout.item_scene_area, areaList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Clears the first other checked entry it meets, then checks the tapped one, so
                // the popup shows a single selection.
                List<AreaBean> list = (List<AreaBean>) adapter.getData();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isChecked && i != position) {
                        list.get(i).isChecked = false;
                        break;
                    }
                }
                list.get(position).isChecked = true;
                AreaBean areaBean = (AreaBean) adapter.getItem(position);
                tv_area.setText(areaBean.areaName);
                modifyDeviceArea(networkingDevice.nodeInfo.getEpid(), areaBean.areaId);
                areaPw.dismiss();
            }
        });

        areaPw = new QuickPopupWindow.Builder(mActivity).setView(areaView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).create();

        // Any dismissal, by a pick or by tapping outside, turns the arrow back down.
        areaPw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_arrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });
        iv_arrow.setImageResource(R.mipmap.icon_scene_add_up);
        // The popup is shown centred over the activity's parent view, not anchored to the row.
        areaPw.showAtLocation((View) findView(R.id.parent), Gravity.CENTER, 0, 0);
    }

    /**
     * On status 0 stores the new area id on the matching row, redraws it and asks the server to
     * refresh the device info; any other status shows the server's message, and a network error is
     * ignored.
     */
    private void modifyDeviceArea(String epid, String areaId) {
        AoogeeApi.getInstance().modifyDeviceArea(mActivity, epid, areaId, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object result) throws Exception {
                EntityBase222 entityBase222 = (EntityBase222) result;
                if ("0".equals(entityBase222.getStatus())) {
                    BdToastUtil.show("修改成功");
                    for (int i = 0; i < mAdapter.getItemCount(); i++) {
                        if (mAdapter.getItem(i).nodeInfo.getEpid().equals(epid)) {
                            mAdapter.getItem(i).nodeInfo.setAreaId(areaId);
                            mAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                    AoogeeApi.getInstance().updateXmlOnlyDeviceInfo(mActivity, null);
                } else {
                    BdToastUtil.show(entityBase222.getMsg());
                }
            }

            @Override
            public void onFailure(String code, Object result) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * Builds nine bytes of manufacturer data (device type, model, the six MAC bytes in reverse
     * order, then a checksum) and advertises them connectably at high power and low latency, then
     * shows a loading view and stops advertising after 6000 ms.
     */
    private void startAdvertise(String nodeMac, int deviceType, int model) {
        int[] manufactureData = new int[9];
        // nodeMac must have six colon-separated parts; with fewer, macByte[5] throws
        // ArrayIndexOutOfBoundsException.
        byte[] macByte = getMacByByte(nodeMac);
        manufactureData[0] = deviceType;
        manufactureData[1] = model;
        // The MAC is written last byte first: macByte[5] goes to index 2 and macByte[0] to index
        // 7.
        manufactureData[2] = macByte[5];
        manufactureData[3] = macByte[4];
        manufactureData[4] = macByte[3];
        manufactureData[5] = macByte[2];
        manufactureData[6] = macByte[1];
        manufactureData[7] = macByte[0];
        byte[] b = new byte[9];
        for (int i = 0; i < 9; i++) {
            // Casting back to byte keeps the low eight bits, so MAC bytes above 127, held here as
            // negative ints, keep their bit pattern.
            b[i] = (byte) manufactureData[i];
        }

        // 最后一个字节为校验和
        for (int i = 0; i < 8; i++) {
            // Byte addition wraps, so the checksum keeps only the low eight bits of the sum.
            // Example: if bytes 0 to 7 add up to 300, b[8] holds 300 - 256 = 44 before the three
            // constants are added.
            b[8] += b[i];
        }
        b[8] += 38;
        b[8] += 67;
        b[8] += 85;


        AdvertiseSettings mAdvertiseSettings = new AdvertiseSettings.Builder()
                .setConnectable(true)//是否可连接
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .build();
        AdvertiseData mAdvertiseData = new AdvertiseData.Builder()
                .setIncludeDeviceName(false)// 不广播设备名称
                .setIncludeTxPowerLevel(false)// 不显示发射功率
                .addManufacturerData(0x2643, b)// 品牌id，厂商自定义数据
                .build();
        // Renames the local Bluetooth adapter; the advertisement itself excludes the device name.
        mBluetoothAdapter.setName("----");
        BluetoothLeAdvertiser bluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
        // The same advCallback instance must be passed to stopAdvertising later, since the
        // advertiser identifies the advertisement by that callback.
        bluetoothLeAdvertiser.startAdvertising(mAdvertiseSettings, mAdvertiseData, advCallback);

        BdLoadingUtil.createIOSLoading(mActivity, "退网中", 3);
        // After six seconds the advertisement is stopped; the runnable is also stored in
        // mRunnable, which later posts overwrite.
        mHandler.postDelayed(mRunnable = new Runnable() {
            @Override
            public void run() {
                stopAdvertise();
            }
        }, 6000);

    }

    /**
     * Parses each colon-separated part as hex into one byte; the cast keeps the low eight bits, so
     * FF (255) becomes -1. An empty or non-hex part throws NumberFormatException.
     */
    public byte[] getMacByByte(String mac) {
        String[] args = mac.split(":");
        byte[] bb = new byte[args.length];
        for (int i = 0; i < args.length; i++) {
            bb[i] = (byte) Integer.parseInt(args[i], 16);
        }
        return bb;
    }

    /**
     * Only logs the outcome; neither start success nor failure changes any state of the screen.
     */
    private final AdvertiseCallback advCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            Log.i(TAG, "onStartSuccess: " + settingsInEffect.toString());
        }

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            Log.i(TAG, "onStartFailure: " + errorCode);
        }
    };

    private void stopAdvertise() {
        // getBluetoothLeAdvertiser returns null while Bluetooth is off, so both checks guard the
        // stop call.
        if (mBluetoothAdapter != null) {
            BluetoothLeAdvertiser bluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
            if (bluetoothLeAdvertiser != null) {
                bluetoothLeAdvertiser.stopAdvertising(advCallback);
            }
        }
    }


    /**
     * Toggles channel 1 of the node: reads the cached state, sends the opposite value over MQTT,
     * stores that same opposite value and redraws the row so its icon flips. Example: cached "1"
     * sends and stores "0"; any other value sends and stores "1".
     */
    private void testCmd(NetworkingDevice networkingDevice) {
        String oState = MyApplication.getInstance().getCurrentDeviceState(networkingDevice.nodeInfo.macAddress, networkingDevice.nodeInfo.meshAddress, "1");
        sendMqttControl("test", networkingDevice.nodeInfo.meshAddress, oState.equals("1") ? "0" : "1");
        MyApplication.getInstance().setCurrentDeviceState(networkingDevice.nodeInfo.macAddress,
                networkingDevice.nodeInfo.meshAddress, "1", !oState.equals("1") ? "1" : "0");
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            // Rows are matched by mesh address, so only the first row with this address is
            // redrawn.
            if (mAdapter.getItem(i).nodeInfo.meshAddress == networkingDevice.nodeInfo.meshAddress) {
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Builds a join-test control request for the gateway with the node's mesh address as the id
     * and posts it on EventBus as type 4609, the same type used for the gateway key request.
     */
    private void sendMqttControl(String operType, int gpioId, String basicVal) {
        MqttBleRequestBase requestBase = MqttTools.getInstance(mActivity)
                .getMqttJoinTestCtrl(gateway.getGwMac(), operType, "ble", String.valueOf(gpioId), basicVal);
        EventBus.getDefault().post(new MessageEvent(4609, requestBase));
    }

    @Override
    public void viewClickEvent(View view) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a loading view and fetches the mesh data over HTTP; provisioning itself starts only in
     * that request's success callback.
     */
    private void startProvision(NetworkingDevice nd) {
        showLoading("添加中", 30);
        getBleMeshByHttp(nd);
    }


    /**
     * Moves nd to BINDING, copies the element count and device key into its NodeInfo, adds the
     * node to meshInfo, passes the element count to increaseProvisionIndex, saves, then binds with
     * the default app key over GATT only.
     */
    private void onProvisionSuccess(ProvisioningEvent event) {
        ProvisioningDevice provisioningDevice = event.getProvisioningDevice();
        // Returns without state changes when no device is being added.
        if (nd == null) {
            MeshLogger.d("pv device not found when provision success");
            return;
        }
        nd.state = NetworkingState.BINDING;
        NodeInfo nodeInfo = nd.nodeInfo;
        int nodeAdr = provisioningDevice.getDeviceCapability().eleNum;
        // The element count is stored as a byte, so values above 127 wrap negative.
        nodeInfo.elementCnt = (byte) nodeAdr;
        nodeInfo.deviceKey = provisioningDevice.getDeviceKey();
        nodeInfo.netKeyIndexes.add(meshInfo.getDefaultNetKey().index);
        meshInfo.insertDevice(nodeInfo);
        meshInfo.increaseProvisionIndex(nodeAdr);
        meshInfo.saveOrUpdate(mActivity);
        nodeInfo.setDefaultBind(false);
        int appKeyIndex = meshInfo.getDefaultAppKeyIndex();
        BindingDevice bindingDevice = new BindingDevice(nodeInfo.meshAddress, nodeInfo.deviceUUID, appKeyIndex);
        bindingDevice.setDefaultBound(false);
        bindingDevice.setBearer(BindingBearer.GattOnly);
        Log.i(TAG, "onProvisionSuccess: start Bind");
        MeshService.getInstance().startBinding(new BindingParameters(bindingDevice));

        // Binding events arrive through runOnUiThread, so this reset, made on the UI thread, is
        // done before any retry for this bind is counted.
        retryCnt = 0;
    }

    /**
     * Marks the device PROVISION_FAIL, whose button offers the full add again; the event argument
     * is not read.
     */
    private void onProvisionFail(ProvisioningEvent event) {
        BdToastUtil.show("添加失败，请稍后再试。");
        nd.state = NetworkingState.PROVISION_FAIL;
    }

    private void onKeyBindSuccess(BindingEvent event) {
        BindingDevice bindingDevice = event.getBindingDevice();
        // Only a device in BINDING accepts the result, so late or repeated success events change
        // nothing.
        if (nd.state != NetworkingState.BINDING) {
            return;
        }
        nd.nodeInfo.bound = true;
        if (!bindingDevice.isDefaultBound()) {
            // Composition data is kept only when binding was not the default kind.
            nd.nodeInfo.compositionData = bindingDevice.getCompositionData();
        }
        // setTimePublish returns true only when the node has a time server model and the
        // publication message was accepted; otherwise binding counts as finished.
        if (setTimePublish(nd)) {
            nd.state = NetworkingState.TIME_PUB_SETTING;
            nd.addLog("pub-set", "action start");
            MeshLogger.d("waiting for time publication status");
        } else {
            nd.state = NetworkingState.BIND_SUCCESS;
        }

        // The mesh is saved both to the default store and under the gateway MAC before the node is
        // registered on the server.
        meshInfo.saveOrUpdate(mActivity);
        MeshManagerUtils.getInstance().saveMeshInfoByGwMac(mActivity, gateway.getGwMac(), meshInfo);
        addNodeToHttp(nd.nodeInfo);
    }


    /**
     * Marks BIND_FAIL and redraws; then, only when neither the first app key nor the first net key
     * equals the default key bytes and nd is set, uploads keys, iv index and next address, resets
     * the node through kickOut and offers to add it again.
     */
    private void onKeyBindFail(BindingEvent event) {
        BdToastUtil.show("绑定失败，请重置节点后再试");
        nd.state = NetworkingState.BIND_FAIL;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        UpdateSecKeysReqBean updateSecKeysReqBean = new UpdateSecKeysReqBean();
        // %X writes the iv index as uppercase hex without padding; for example 291 becomes 123.
        updateSecKeysReqBean.getSecKeys().setIvIndex(String.format("%X", meshInfo.ivIndex));
        // Keys are compared by content; a match ends the method before anything is sent or reset.
        if (java.util.Arrays.equals(meshInfo.appKeyList.get(0).key, MeshInfo.getByteAppKey(16))) {
            return;
        }
        if (java.util.Arrays.equals(meshInfo.meshNetKeyList.get(0).key, MeshInfo.getByteNetWorkKey(16))) {
            return;
        }
        if (nd == null) {
            return;
        }
        String netKey = MeshUtils.bytesToHex(meshInfo.meshNetKeyList.get(0).key);
        updateSecKeysReqBean.getSecKeys().setNetKey(netKey);
        String appKey = MeshUtils.bytesToHex(meshInfo.appKeyList.get(0).key);
        updateSecKeysReqBean.getSecKeys().setAppKey(appKey);
        // Stores CommonToolUtils.getNextAddrMac(nd.nodeInfo) as addrMax in the extra info sent
        // with the keys.
        meshInfo.getExtInfo().setAddrMax(CommonToolUtils.getNextAddrMac(nd.nodeInfo));
        updateSecKeysReqBean.getSecKeys().setExtInfo(meshInfo.getExtInfo());
        updateSecKeysReqBean.setSecKeys(updateSecKeysReqBean.getSecKeys());
        updateSecKeysReqBean.setDevMac(gateway.getGwMac());
        // Passing a null callback means the upload's outcome is not checked.
        AoogeeApi.getInstance().updateSecKeys(mActivity, updateSecKeysReqBean, null);
        kickOut(event);
        BdDialogUtil.textDialogBlack(mActivity, "该设备添加失败，是否重新添加？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BdDialogUtil.cancel();
                showLoading("重新添加中...",5);
                // After the user confirms, startProvision runs again on the same nd five seconds
                // later, going through the HTTP mesh refresh first.
                mHandler.postDelayed(mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        startProvision(nd);
                    }
                },5000);

            }
        });

    }

    /**
     * Bind retries for the current device; reset by onProvisionSuccess and startKeyBind.
     */
    int retryCnt;

    private void onKeyBindRetry(BindingEvent event) {
        // Increments first, so failures 1 to 3 rebind and the fourth calls onKeyBindFail. Example:
        // retryCnt 3 becomes 4, which is over 3, so binding is given up.
        retryCnt++;
        if (retryCnt > 3) {
            // failed
            onKeyBindFail(event);
            return;
        }
        if (nd == null) {
            MeshLogger.d("pv device not found when provision success");
            return;
        }
        Log.i(TAG, "onKeyBindRetry: " + retryCnt);
        NodeInfo nodeInfo = nd.nodeInfo;
        int appKeyIndex = meshInfo.getDefaultAppKeyIndex();
        BindingDevice bindingDevice = new BindingDevice(nodeInfo.meshAddress, nodeInfo.deviceUUID, appKeyIndex);
        // Retries allow any bearer, while the first bind after provisioning is GATT only.
        bindingDevice.setBearer(BindingBearer.Any);
        MeshService.getInstance().startBinding(new BindingParameters(bindingDevice));
    }

    /**
     * Finds the element holding the SIG time server model; -1 means none and false is returned.
     * Otherwise it publishes to 0xFFFF, the mesh all-nodes address, with the default app key every
     * 30 * 1000 ms = 30 s, and returns true only when sendMeshMessage returns 0.
     */
    private boolean setTimePublish(NetworkingDevice node) {
        boolean acceptable = false;
        int primaryModel = MeshSigModel.SIG_MD_TIME_S.modelId;
        int eleAdr = node.nodeInfo.getTargetEleAdr(primaryModel);
        if (eleAdr != -1) {
            ModelPublication modelPublication = ModelPublication.createDefault(eleAdr,
                    0xFFFF,
                    meshInfo.getDefaultAppKeyIndex(),
                    30 * 1000L,
                    primaryModel,
                    true);
            ModelPublicationSetMessage publicationSetMessage = new ModelPublicationSetMessage(node.nodeInfo.meshAddress, modelPublication);
            int result = MeshService.getInstance().sendMeshMessage(publicationSetMessage);
            if (result == 0) {
                acceptable = true;
            }
        }
        return acceptable;
    }

    /**
     * Rebinds a node that already has an address: resets retryCnt, marks nd BINDING so
     * onKeyBindSuccess accepts the result, redraws, then binds with the default app key over any
     * bearer. The caller must set nd first, as the click handler does.
     */
    private void startKeyBind(NodeInfo nodeInfo) {
        showLoading("绑定中...",15);
        nd.state = NetworkingState.BINDING;
        retryCnt = 0;
        mAdapter.notifyDataSetChanged();
        int appKeyIndex = meshInfo.getDefaultAppKeyIndex();
        BindingDevice bindingDevice = new BindingDevice(nodeInfo.meshAddress, nodeInfo.deviceUUID, appKeyIndex);
        bindingDevice.setBearer(BindingBearer.Any);

        BindingParameters parameters = new BindingParameters(bindingDevice);
        MeshService.getInstance().startBinding(parameters);

    }

    /**
     * Takes the larger of the server's addrMax and the local provision index as the new node
     * address, then provisions nd with it. Example: server 20 and local 25 give 25. Any status
     * other than 0 does nothing.
     */
    private void getBleMeshAttr(NetworkingDevice nd) {
        AoogeeApi.getInstance().getBleMeshAttr(mActivity, gateway.getGwMac(), new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object result) throws Exception {
                GetBleMeshAttrResBean resBean = (GetBleMeshAttrResBean) result;
                if ("0".equals(resBean.getStatus())) {
                    int nodeAdr = Math.max(resBean.getExtInfo().getAddrMax(), meshInfo.getProvisionIndex());
                    MeshLogger.d("alloc address: " + nodeAdr);
                    if (Constant.isDebug()) {
                        BdToastUtil.show("设备短地址: " + nodeAdr);
                    }
                    byte[] uuid = nd.nodeInfo.deviceUUID;
                    ProvisioningDevice remoteProvisioningDevice = new ProvisioningDevice(nd.bluetoothDevice, nd.nodeInfo.deviceUUID, nodeAdr);
                    remoteProvisioningDevice.setRootCert(CertCacheService.getInstance().getRootCert());
                    remoteProvisioningDevice.setOobInfo(nd.oobInfo);
                    // State and address are set on nd before provisioning starts, so the success
                    // and binding handlers see them.
                    nd.state = NetworkingState.PROVISIONING;
                    nd.nodeInfo.meshAddress = nodeAdr;
                    // 已知OOB时使用它，否则按设置决定是否自动使用无OOB
                    byte[] oob = meshInfo.getOOBByDeviceUUID(uuid);
                    if (oob != null) {
                        remoteProvisioningDevice.setAuthValue(oob);
                    } else {
                        remoteProvisioningDevice.setAutoUseNoOOB(SharedPreferenceHelper.isNoOOBEnable(mActivity));
                    }
                    ProvisioningParameters provisioningParameters = new ProvisioningParameters(remoteProvisioningDevice);

                    MeshLogger.d("provisioning device: " + remoteProvisioningDevice);
                    MeshService.getInstance().startProvisioning(provisioningParameters);
                }
            }

            @Override
            public void onFailure(String code, Object result) {
                BdToastUtil.show("获取失败");
            }

            @Override
            public void onNetworkError() {
                BdToastUtil.show("连接超时");
            }
        });
    }

    /**
     * For each mesh the server returns, restarts provisioning after its addrMax, sets the first
     * unicast range to addrMax..addrMax+1024, replaces the first app and net keys with the
     * server's, exports and saves the mesh, then re-reads the gateway's mesh and provisions nd at
     * its provision index. Example: addrMax 40 gives provision index 41 and range 40 to 1064.
     */
    private void getBleMeshByHttp(NetworkingDevice nd) {
        GetBleMeshReqBean getBleMeshReqBean = new GetBleMeshReqBean();
        getBleMeshReqBean.setMac(gateway.getGwMac());
        getBleMeshReqBean.setMode("base");
        AoogeeApi.getInstance().getBleMeshInfo(mActivity, getBleMeshReqBean, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object result) throws Exception {
                GetBleMeshInfoResBean resBean = (GetBleMeshInfoResBean) result;
                if ("0".equals(resBean.getStatus())) {
                    for (int i = 0; i < resBean.getBleMesh().size(); i++) {
                        GetBleMeshInfoResBean.BleMeshBean bleMeshBean = resBean.getBleMesh().get(i);
                        // Starts from the mesh stored under the gateway MAC; the result is saved
                        // under the MAC reported in bleMeshBean.
                        MeshInfo mesh = MeshManagerUtils.getInstance().readMeshInfoByGwMac(mActivity, gateway.getGwMac());
                        int addrMax = bleMeshBean.getExtInfo().getAddrMax();
                        mesh.resetProvisionIndex(addrMax + 1);
                        if (mesh.unicastRange.size() > 0){
                            mesh.unicastRange.get(0).low=addrMax;
                            mesh.unicastRange.get(0).high=addrMax+1024;
                        }
                        MeshStorage meshStorage = MeshStorageService.getInstance().assemblyMeshInfo(mesh, bleMeshBean);
                        MeshStorageService.getInstance().updateLocalMesh(meshStorage, mesh);

                        if (mesh.appKeyList.size() > 0) {
                            mesh.appKeyList.get(0).key = MeshUtils.stringKeyToByte(bleMeshBean.getAppKey(), 32);
                        }
                        if (mesh.meshNetKeyList.size() > 0) {
                            mesh.meshNetKeyList.get(0).key = MeshUtils.stringKeyToByte(bleMeshBean.getNetKey(), 32);
                        }
                        // The JSON file goes to files/Ble/MeshInfo/ named by the mesh MAC without
                        // colons, in uppercase, plus _meshInfo.json; for example ab:cd gives
                        // ABCD_meshInfo.json.
                        MeshStorageService.getInstance().exportMeshToJson(new File(mActivity.getFilesDir(), "Ble/MeshInfo/"),
                                bleMeshBean.getMac().replace(":", "").toUpperCase() + "_meshInfo.json",
                                mesh,
                                mesh.meshNetKeyList);
                        mesh.setExtInfo(bleMeshBean.getExtInfo());

                        byte[] byteNetKey = mesh.getDefaultNetKey().getKey();
                        // If the net key, compared as hex ignoring case, still equals
                        // MeshInfo.netWorkKeyStr, the user is offered a refetch through
                        // reacquireMeshInfo and this pass stops before saving or provisioning; the
                        // app key check below works the same way.
                        if (MeshInfo.netWorkKeyStr.equalsIgnoreCase(Arrays.bytesToHexString(byteNetKey))) {
                            BdDialogUtil.textDialogBlack(mActivity, "当前蓝牙信息不正确，是否重新从平台获取蓝牙信息？", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BdDialogUtil.cancel();
                                    reacquireMeshInfo(nd);

                                }
                            });
                            return;
                        }
                        byte[] byteAppKey = mesh.getDefaultAppKey().getKey();
                        if (MeshInfo.appKeyStr.equalsIgnoreCase(Arrays.bytesToHexString(byteAppKey))) {
                            BdDialogUtil.textDialogBlack(mActivity, "当前蓝牙信息不正确，是否重新从平台获取蓝牙信息？", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BdDialogUtil.cancel();
                                    reacquireMeshInfo(nd);

                                }
                            });
                            return;
                        }

                        MeshManagerUtils.getInstance().saveMeshInfoByGwMac(mActivity, bleMeshBean.getMac(), mesh);
                    }
                    // Re-reads the saved mesh so meshInfo carries the server's keys; its provision
                    // index becomes the new node's address.
                    meshInfo = MeshManagerUtils.getInstance().readMeshInfoByGwMac(mActivity, gateway.getGwMac());
                    int nodeAdr = meshInfo.getProvisionIndex();
                    byte[] uuid = nd.nodeInfo.deviceUUID;
                    ProvisioningDevice remoteProvisioningDevice = new ProvisioningDevice(nd.bluetoothDevice, nd.nodeInfo.deviceUUID, nodeAdr);
                    remoteProvisioningDevice.setRootCert(CertCacheService.getInstance().getRootCert());
                    remoteProvisioningDevice.setOobInfo(nd.oobInfo);
                    nd.state = NetworkingState.PROVISIONING;
                    nd.nodeInfo.meshAddress = nodeAdr;
                    // 已知OOB时使用它，否则按设置决定是否自动使用无OOB
                    byte[] oob = meshInfo.getOOBByDeviceUUID(uuid);
                    if (oob != null) {
                        remoteProvisioningDevice.setAuthValue(oob);
                    } else {
                        remoteProvisioningDevice.setAutoUseNoOOB(SharedPreferenceHelper.isNoOOBEnable(mActivity));
                    }
                    ProvisioningParameters provisioningParameters = new ProvisioningParameters(remoteProvisioningDevice);

                    MeshLogger.d("provisioning device: " + remoteProvisioningDevice);
                    MeshService.getInstance().startProvisioning(provisioningParameters);
                } else if (resBean.getStatus().equals("-3")) {
                    MqttBleRequestBase mByGateway = MqttTools.getInstance(mActivity).requestGatewayKey();
                    EventBus.getDefault().post(new MessageEvent(4609, mByGateway));
                }
            }

            @Override
            public void onFailure(String code, Object result) {
                BdToastUtil.show("获取失败");
            }

            @Override
            public void onNetworkError() {
                BdToastUtil.show("连接超时");
            }
        });
    }

    /**
     * Same flow as getBleMeshByHttp, but each mesh starts as a new empty mesh, addrMax also covers
     * every node the server lists, and the default-key checks run before the export, so keys that
     * are still default are neither exported nor saved and only a message is shown.
     */
    private void reacquireMeshInfo(NetworkingDevice nd) {
        GetBleMeshReqBean getBleMeshReqBean = new GetBleMeshReqBean();
        getBleMeshReqBean.setMac(gateway.getGwMac());
        getBleMeshReqBean.setMode("base");
        AoogeeApi.getInstance().getBleMeshInfo(mActivity, getBleMeshReqBean, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object result) throws Exception {
                GetBleMeshInfoResBean resBean = (GetBleMeshInfoResBean) result;
                if ("0".equals(resBean.getStatus())) {
                    for (int i = 0; i < resBean.getBleMesh().size(); i++) {
                        GetBleMeshInfoResBean.BleMeshBean bleMeshBean = resBean.getBleMesh().get(i);

                        MeshInfo mesh = MeshInfo.createNewMesh(mActivity);
                        // Example: server addrMax 10 with nodes whose next addresses are 12 and 8
                        // gives 12, so provisioning resumes at 13.
                        int addrMax = getNodesAddrMax(bleMeshBean.getNodes(), bleMeshBean.getExtInfo().getAddrMax());
                        mesh.resetProvisionIndex(addrMax + 1);
                        if (mesh.unicastRange.size() > 0) {
                            mesh.unicastRange.get(0).low = addrMax;
                            mesh.unicastRange.get(0).high = addrMax+1024;
                        }
                        MeshStorage meshStorage = MeshStorageService.getInstance().assemblyMeshInfo(mesh, bleMeshBean);
                        MeshStorageService.getInstance().updateLocalMesh(meshStorage, mesh);
                        if (mesh.appKeyList.size() > 0) {
                            mesh.appKeyList.get(0).key = MeshUtils.stringKeyToByte(bleMeshBean.getAppKey(), 32);
                        }
                        if (mesh.meshNetKeyList.size() > 0) {
                            mesh.meshNetKeyList.get(0).key = MeshUtils.stringKeyToByte(bleMeshBean.getNetKey(), 32);
                        }

                        byte[] byteNetKey = mesh.getDefaultNetKey().getKey();
                        if (MeshInfo.netWorkKeyStr.equalsIgnoreCase(Arrays.bytesToHexString(byteNetKey))) {
                            BdDialogUtil.textDialogBlack(mActivity, "蓝牙信息依旧不正确，请稍后再试", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BdDialogUtil.cancel();
                                }
                            });
                            return;
                        }
                        byte[] byteAppKey = mesh.getDefaultAppKey().getKey();
                        if (MeshInfo.appKeyStr.equalsIgnoreCase(Arrays.bytesToHexString(byteAppKey))) {
                            BdDialogUtil.textDialogBlack(mActivity, "蓝牙信息依旧不正确，请稍后再试", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BdDialogUtil.cancel();
                                }
                            });
                            return;
                        }

                        MeshStorageService.getInstance().exportMeshToJson(new File(mActivity.getFilesDir(), "Ble/MeshInfo/"),
                                bleMeshBean.getMac().replace(":", "").toUpperCase() + "_meshInfo.json",
                                mesh,
                                mesh.meshNetKeyList);

                        mesh.setExtInfo(bleMeshBean.getExtInfo());
                        MeshManagerUtils.getInstance().saveMeshInfoByGwMac(mActivity, bleMeshBean.getMac(), mesh);
                    }
                    meshInfo = MeshManagerUtils.getInstance().readMeshInfoByGwMac(mActivity, gateway.getGwMac());
                    int nodeAdr = meshInfo.getProvisionIndex();
                    byte[] uuid = nd.nodeInfo.deviceUUID;
                    ProvisioningDevice remoteProvisioningDevice = new ProvisioningDevice(nd.bluetoothDevice, nd.nodeInfo.deviceUUID, nodeAdr);
                    remoteProvisioningDevice.setRootCert(CertCacheService.getInstance().getRootCert());
                    remoteProvisioningDevice.setOobInfo(nd.oobInfo);
                    nd.state = NetworkingState.PROVISIONING;
                    nd.nodeInfo.meshAddress = nodeAdr;
                    // 已知OOB时使用它，否则按设置决定是否自动使用无OOB
                    byte[] oob = meshInfo.getOOBByDeviceUUID(uuid);
                    if (oob != null) {
                        remoteProvisioningDevice.setAuthValue(oob);
                    } else {
                        remoteProvisioningDevice.setAutoUseNoOOB(SharedPreferenceHelper.isNoOOBEnable(mActivity));
                    }
                    ProvisioningParameters provisioningParameters = new ProvisioningParameters(remoteProvisioningDevice);

                    MeshLogger.d("provisioning device: " + remoteProvisioningDevice);
                    MeshService.getInstance().startProvisioning(provisioningParameters);
                } else if (resBean.getStatus().equals("-3")) {
                    MqttBleRequestBase mByGateway = MqttTools.getInstance(mActivity).requestGatewayKey();
                    EventBus.getDefault().post(new MessageEvent(4609, mByGateway));
                }
            }

            @Override
            public void onFailure(String code, Object result) {
                BdToastUtil.show("获取失败");
            }

            @Override
            public void onNetworkError() {
                BdToastUtil.show("连接超时");
            }
        });
    }

    /**
     * Returns the largest of addrMax and each node's next address computed from its uuid and
     * devId; devId must be a decimal integer or parseInt throws. With no nodes the given addrMax
     * comes back unchanged.
     */
    private int getNodesAddrMax(List<GetBleMeshInfoResBean.BleMeshBean.NodesBean> nodes, int addrMax) {
        for (int j = 0; j < nodes.size(); j++) {
            GetBleMeshInfoResBean.BleMeshBean.NodesBean nodesBean = nodes.get(j);
            int curAddrMax = CommonToolUtils.getNextAddrMac(nodesBean.getUuid(), Integer.parseInt(nodesBean.getDevId()));
            if (curAddrMax > addrMax) {
                addrMax = curAddrMax;
            }
        }
        return addrMax;
    }

    /**
     * Requests an epid for the bound node. Status 0 sets the epid, moves the extInfo addrMax past
     * the node and marks the row registered; -5 only sets the returned epid and marks the row; any
     * other status shows the message and resets the node by mesh address. Network failures are
     * ignored.
     */
    private void addNodeToHttp(NodeInfo ni) {
        showLoading(60);
        AoogeeApi.getInstance().getEpidByHttp(mActivity, ni, gateway.getGwMac(), new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object result) throws Exception {
                loadingDismiss();
                OnlyEpidResBean resBean = (OnlyEpidResBean) result;
                if ("0".equals(resBean.getStatus())) {
                    ni.setEpid(resBean.getEpid());
                    meshInfo.getExtInfo().setAddrMax(CommonToolUtils.getNextAddrMac(ni));
                    updateNodeItem(ni);
                } else if ("-5".equals(resBean.getStatus())) {
                    ni.setEpid(resBean.getEpid());
                    updateNodeItem(ni);
                } else {
                    BdToastUtil.show(resBean.getMsg() + ", 设备正在退网");
                    kickOut(ni.meshAddress);

                }

            }

            @Override
            public void onFailure(String code, Object result) {

            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * Uploads the iv index, the first net and app keys as hex, and extInfo with addrMax after nd,
     * for the gateway MAC. It returns without sending when either key still equals the default
     * bytes or nd is null. On status 0 with isSave it continues with syncConf.
     */
    private void updateSecKeys(MeshInfo mesh, boolean isSave) {
        // The import type is reset before the checks, so it changes even when nothing is uploaded.
        MainActivity.setImportType(MainActivity.IMPORT_TYPE_NOTHING);
        UpdateSecKeysReqBean resBean = new UpdateSecKeysReqBean();
        UpdateSecKeysReqBean.SecKeys secKeys = resBean.getSecKeys();
        secKeys.setIvIndex(String.format("%X", mesh.ivIndex));
        if (java.util.Arrays.equals(mesh.appKeyList.get(0).key, MeshInfo.getByteAppKey(16))) {
            return;
        }
        if (java.util.Arrays.equals(mesh.meshNetKeyList.get(0).key, MeshInfo.getByteNetWorkKey(16))) {
            return;
        }
        if (nd == null) {
            return;
        }
        String netKey = MeshUtils.bytesToHex(mesh.meshNetKeyList.get(0).key);
        secKeys.setNetKey(netKey);
        String appKey = MeshUtils.bytesToHex(mesh.appKeyList.get(0).key);
        secKeys.setAppKey(appKey);
        mesh.getExtInfo().setAddrMax(CommonToolUtils.getNextAddrMac(nd.nodeInfo));
        secKeys.setExtInfo(mesh.getExtInfo());
        resBean.setSecKeys(secKeys);
        resBean.setDevMac(gateway.getGwMac());

        AoogeeApi.getInstance().updateSecKeys(mActivity, resBean, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object result) throws Exception {
                EntityBase222 entityBase222 = (EntityBase222) result;
                if ("0".equals(entityBase222.getStatus())) {
                    if (isSave) {
                        syncConf();
                    }
                }
            }

            @Override
            public void onFailure(String code, Object result) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * Asks the server to push the configuration to the gateway; on status 0 clears the add flag in
     * memory and in the stored settings for this gateway, posts event 4377 and closes the screen.
     */
    private void syncConf() {
        AoogeeApi.getInstance().postDeviceRecover(mActivity, gateway.getGwMac(), new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object result) throws Exception {
                loadingDismiss();
                EntityBase222 entityBase222 = (EntityBase222) result;
                if (entityBase222.getStatus().equals("0")) {
                    BdToastUtil.show("同步成功");
                    isAddNode = false;
                    StoreAppMember.getInstance().setIsAddNode(mActivity, gateway.getGwMac(), false);
                    EventBus.getDefault().post(new MessageEvent(4377, null));
                    finish();
                } else {
                    BdToastUtil.show(entityBase222.getMsg());
                }
            }

            @Override
            public void onFailure(String code, Object result) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * Copies the epid onto the matching row, then shows the sync action and sets isAddNode in
     * memory and in stored settings, so leaving asks to sync first.
     */
    private void updateNodeItem(NodeInfo ni) {

        for (int i = 0; i < mList.size(); i++) {
            // Compares the UUID arrays by reference, which matches when ni belongs to an entry of
            // mList, as nd's nodeInfo does.
            if (ni.deviceUUID == mList.get(i).nodeInfo.deviceUUID) {
                mList.get(i).nodeInfo.setEpid(ni.getEpid());
                mAdapter.notifyItemChanged(i);
                break;
            }
        }

        myActionBar.showTextRight();
        isAddNode = true;
        StoreAppMember.getInstance().setIsAddNode(mActivity, gateway.getGwMac(), true);
    }

    /**
     * Marks nd BIND_FAIL, sends reset messages to the event's node when the event carries one, and
     * always starts the reset advertisement for nd's MAC.
     */
    private void kickOut(BindingEvent event) {
        BindingDevice bindingDevice = event.getBindingDevice();
        nd.state = NetworkingState.BIND_FAIL;
        if (bindingDevice != null) {
            kickOut(bindingDevice.getMeshAddress());
        }
        startAdvertise(nd.nodeInfo.getDevMac(), 0x01, 0x01);
    }

    /**
     * Posts five NodeResetMessage sends, each with the same 500 ms delay, so they go out together
     * about half a second later; after 4 s it marks nd BIND_FAIL, removes nd's node from the
     * service and the mesh, saves and redraws.
     */
    private void kickOut(int meshAddress) {
        for (int i = 0; i < 5; i++) {
            mHandler.postDelayed(mRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "kickOut: " + meshAddress);
                    MeshService.getInstance().sendMeshMessage(new NodeResetMessage(meshAddress));
                }
            }, 500);
        }
        mHandler.postDelayed(mRunnable = new Runnable() {
            @Override
            public void run() {
                // The delayed step acts on nd as it is when the runnable runs, not on the
                // meshAddress given to this call.
                nd.state = NetworkingState.BIND_FAIL;
                onKickOutFinish();
                mAdapter.notifyDataSetChanged();
            }
        }, 4000);
    }

    /**
     * Removes nd's node from MeshService and from meshInfo, then saves both the default mesh store
     * and the copy kept per gateway MAC.
     */
    private void onKickOutFinish() {
        Log.i(TAG, "onKickOutFinish: ");
        MeshService.getInstance().removeDevice(nd.nodeInfo.meshAddress);
        meshInfo.removeDeviceByMeshAddress(nd.nodeInfo.meshAddress);
        meshInfo.saveOrUpdate(mActivity);
        //按网关mac保存mesh数据
        MeshManagerUtils.getInstance().saveMeshInfoByGwMac(mActivity, gateway.getGwMac(), meshInfo);
    }


    /**
     * Handler on the UI thread, created in initAreaData; used by the advertise stop, the kick-out
     * steps, the re-add delay and the provisioning timeout.
     */
    Handler mHandler;
    /**
     * Pending provisioning timeout; kept so the begin, success and fail events can cancel it.
     */
    Runnable rProvision;
    /**
     * Latest runnable posted by several methods; each post replaces the previous reference.
     */
    Runnable mRunnable;
    int kickCnt;

    /**
     * Last provision-success event; the fail case passes this earlier value to onProvisionFail,
     * which does not read it.
     */
    ProvisioningEvent pe;

    // mesh events arrive on a worker thread, so they are handled on the UI thread
    @Override
    public void performed(final Event<String> event) {
        super.performed(event);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event.getType()) {
                    case "com.telink.ble.mesh.EVENT_TYPE_PROVISION_SUCCESS":
                        // Cancels the provisioning timeout so its toast does not appear after
                        // success.
                        mHandler.removeCallbacks(rProvision);
                        pe = (ProvisioningEvent) event;
                        onProvisionSuccess(pe);
                        mAdapter.notifyDataSetChanged();
                        break;
                    case "com.telink.ble.mesh.EVENT_TYPE_PROVISION_FAIL":
                        mHandler.removeCallbacks(rProvision);
                        onProvisionFail(pe);
                        mAdapter.notifyDataSetChanged();
                        break;
                    case "com.telink.ble.mesh.EVENT_TYPE_BIND_SUCCESS":
                        onKeyBindSuccess((BindingEvent) event);
                        mAdapter.notifyDataSetChanged();
                        break;
                    case "com.telink.ble.mesh.EVENT_TYPE_BIND_FAIL":
                        // Bind failures after a success are ignored; every other failure counts as
                        // one retry.
                        if (nd.state != NetworkingState.BIND_SUCCESS)
                            onKeyBindRetry((BindingEvent) event);
                        break;

                    case "com.telink.ble.mesh.EVENT_TYPE_PROVISION_BEGIN":
                        mHandler.removeCallbacks(rProvision);
                        // Provisioning start arms a 1000 * 10 ms = 10 s timeout that only shows a
                        // toast; a new begin event replaces any earlier timeout.
                        mHandler.postDelayed(rProvision = new Runnable() {
                            @Override
                            public void run() {
                                BdToastUtil.show("加网超时");
                            }
                        }, 1000 * 10);
                        break;
                    case "com.telink.ble.mesh.EVENT_TYPE_SEQ_NUMBER":
                        SeqNoEvent seqNoEvent = (SeqNoEvent) event;
                        int src = seqNoEvent.getSeqNo();
                        Log.i(TAG, "performed: seqNo2: " + src);
                        // The latest sequence number is stored per gateway MAC.
                        CacheUtils.saveSeqNum(mActivity,gateway.getGwMac(),src);
                        break;

                }
            }
        });
    }

    /**
     * Uploads keys with isSave true, so a successful upload leads to syncConf and then to closing
     * the screen.
     */
    private void syncToGateway() {
        showLoading("同步中...",15);
        updateSecKeys(meshInfo, true);
    }

    /**
     * True once a node has been registered on this screen; cleared by a successful syncConf.
     */
    boolean isAddNode = false;

    @Override
    public void onBackPressedSupport() {

        // With a registered node not yet synced, back asks to sync, and the screen closes only
        // when syncConf succeeds; without one it closes at once.
        if (isAddNode) {
            BdDialogUtil.textDialogBlack(mActivity, "是否同步到网关？\n如果不同步，可能会出现节点数据不一致的问题", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    syncToGateway();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Renders each device row: MAC with a signal label, type name, icon, state button and, once
     * the node has an epid, its area, name and test switch.
     */
    class SearchResultAdapter extends BaseQuickAdapter<NetworkingDevice, BaseViewHolder> {

        public SearchResultAdapter(int layoutResId, List<NetworkingDevice> data) {
            super(layoutResId, data);
        }

        @SuppressLint("DefaultLocale")
        @Override
        protected void convert(BaseViewHolder helper, NetworkingDevice nd) {

            if (nd == null) {
                return;
            }

            String deviceSignal;
            // rssi 0 means no reading. Example: -45 is strong, -60 medium, and -70 weak because
            // the medium test is strictly above -70.
            if (nd.rssi == 0) {
                deviceSignal = "信号强度：暂无";
            } else if (nd.rssi > -50) {
                deviceSignal = "信号强度：强";
            } else if (nd.rssi > -70) {
                deviceSignal = "信号强度：中";
            } else {
                deviceSignal = "信号强度：弱";
            }
            helper.setText(R.id.tv_device_mac, nd.nodeInfo.getDevMac() + " (" + deviceSignal + nd.rssi + ")");
            String uuid = MeshUtils.bytesToHex(nd.nodeInfo.deviceUUID);
            String deviceType = CommonToolUtils.getDeviceTypeByUuid(nd.nodeInfo.deviceUUID);
            if (Constant.isDebug()) {
                helper.setText(R.id.tv_device_name, deviceType + ": " + nd.nodeInfo.meshAddress);
            } else {
                helper.setText(R.id.tv_device_name, deviceType);
            }

            // Uses hex characters 10 to 11 and 8 to 9 of the UUID to build the vendor and code
            // strings for the icon lookup; the UUID hex must be at least 12 characters or
            // substring throws. Example: UUID hex 0011223344556677 gives vendor 55 and code
            // 0x01558644.
            String deviceVender = uuid.substring(10, 12).toUpperCase();
            String deviceCode = "0x01" + deviceVender + "86" + uuid.substring(8, 10).toUpperCase();

            String deviceValue = CommonToolUtils.getIconByEtypeModelWhite(deviceVender, deviceCode);
            GlideUtil.loadImageFromAssert(mActivity, deviceValue, (ImageView) helper.getView(R.id.iv_icon));


            SwipeMenuLayout ll = helper.getView(R.id.sml);
            // Swipe is switched off on every bind because row views are recycled; only BIND_FAIL
            // switches it back on for the delete action.
            ll.setSwipeEnable(false);
            boolean isEnable = true;
            String stateStr;
            // The button stays enabled for PROVISIONING, BINDING, PROVISION_FAIL, BIND_FAIL and
            // the default branch, so those rows can be tapped to add or rebind; the remaining
            // states disable it.
            switch (nd.state) {
                case WAITING:
                    stateStr = "等待中";
                    isEnable = false;
                    break;
                case PROVISIONING:
                    stateStr = "加网中";
                    break;
                case BINDING:
                    stateStr = "绑定中";
                    break;
                case TIME_PUB_SETTING:
                    stateStr = "加网完成";
                    isEnable = false;
                    break;
                case TIME_PUB_SET_SUCCESS:
                case PROVISION_SUCCESS:
                    stateStr = "添加";
                    isEnable = false;
                    break;
                case PROVISION_FAIL:
                    stateStr = "加网失败";
                    break;
                case BIND_FAIL:
                    stateStr = "绑定失败";
                    ((SwipeMenuLayout)helper.getView(R.id.sml)).setSwipeEnable(true);
                    break;
                case BIND_SUCCESS:
                    stateStr = "绑定成功";
                    isEnable = false;
                    break;
                default:
                    stateStr = "添加";
                    break;
            }
            Log.i(TAG, "convert: " + stateStr);
            helper.setText(R.id.tv_btn, stateStr);

            helper.setEnabled(R.id.tv_btn,isEnable);

            if (isEnable) {
                helper.setTextColor(R.id.tv_btn, mActivity.getResources().getColor(R.color.white));
                helper.setBackgroundResource(R.id.tv_btn, R.drawable.round_corner_solid_orange);
            } else {
                helper.setTextColor(R.id.tv_btn, mActivity.getResources().getColor(R.color.half_white));
                helper.setBackgroundResource(R.id.tv_btn, R.drawable.round_corner_solid_half_orange);
            }


            // Area, name and the test switch are shown only once the node has an epid; a zone id
            // unknown to IndexUtil throws NullPointerException and falls back to the default area
            // label and the type name.
            if (!StringUtils.isEmpty(nd.nodeInfo.getEpid())) {
                try {
                    helper.setText(R.id.tv_area, IndexUtil.getZoneBeanByZoneId(nd.nodeInfo.getAreaId()).getName());
                    if (StringUtils.isEmpty(nd.nodeInfo.getNodeName())) {
                        helper.setText(R.id.tv_name, CommonToolUtils.getDeviceTypeByUuid(nd.nodeInfo.deviceUUID) + nd.nodeInfo.meshAddress);
                    } else {
                        helper.setText(R.id.tv_name, nd.nodeInfo.getNodeName());
                    }
                } catch (NullPointerException e) {
                    helper.setText(R.id.tv_area, "默认区域");
                    helper.setText(R.id.tv_name, CommonToolUtils.getDeviceTypeByUuid(nd.nodeInfo.deviceUUID));
                }
                helper.setVisible(R.id.ll_ctrl, true);
                // The switch icon reads the same cached state, keyed by MAC, mesh address and
                // channel 1, that testCmd flips.
                helper.setImageResource(R.id.iv_test, MyApplication.getInstance().getCurrentDeviceState(nd.nodeInfo.macAddress, nd.nodeInfo.meshAddress, "1").equals("1") ? R.mipmap.ic_btn_new_on : R.mipmap.ic_btn_new_off);
            } else {
                helper.setGone(R.id.ll_ctrl, true);
            }
        }

    }

    /**
     * One selectable zone: floor id and zone id taken from HomeBean, the label shown in the popup,
     * and the selection mark; ids default to empty strings.
     */
    class AreaBean {
        private String floorId = "";
        private String areaId = "";
        private String areaName = "";
        private boolean isChecked = false;

        public AreaBean() {
        }
    }

    /**
     * Shows each zone label, orange when checked and white otherwise.
     */
    class SceneAreaAdapter extends BaseQuickAdapter<AreaBean, BaseViewHolder> {

        public SceneAreaAdapter(int layoutResId, List<AreaBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AreaBean item) {
            helper.setText(R.id.tv, item.areaName);
            if (item.isChecked) {
                helper.setTextColorRes(R.id.tv, R.color.orange);
            } else {
                helper.setTextColorRes(R.id.tv, R.color.white);
            }
        }
    }
}
