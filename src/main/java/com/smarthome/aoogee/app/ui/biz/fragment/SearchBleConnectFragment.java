/*
 * Lets the user pick a Bluetooth mesh gateway, scan for nearby mesh devices and see them as
 * bubbles grouped by device model, then move on to a result screen. initData builds the gateway
 * list, selects the first gateway and loads its saved mesh network into the application and
 * MeshService, then registers this fragment for mesh events; onDestroy unregisters them. Tapping
 * the radar view runs network, gateway, permission and location checks and toggles a 10-second
 * scan. Each DEVICE_FOUND event comes back through performed on the UI thread into updateInfo,
 * which fills deviceMap, viewMap, list and devices; clearData resets that shared state before each
 * scan and after the result screen returns.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.testbean.DeviceViewBean;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.ble.MeshInfo;
import com.smarthome.aoogee.app.model.ble.NetworkingDevice;
import com.smarthome.aoogee.app.model.ble.NetworkingState;
import com.smarthome.aoogee.app.model.ble.NodeInfo;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.BleConnectSearchResultActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.MeshManagerUtils;
import com.smarthome.aoogee.app.ui.biz.others.RandomLayout;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.radarsearch.DiffuseView;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.SharedPreUtils;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.telink.ble.mesh.core.MeshUtils;
import com.telink.ble.mesh.entity.AdvertisingDevice;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.EventListener;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.BluetoothEvent;
import com.telink.ble.mesh.foundation.event.ScanEvent;
import com.telink.ble.mesh.foundation.parameter.ScanParameters;
import com.telink.ble.mesh.util.Arrays;
import com.telink.ble.mesh.util.ContextUtil;
import com.telink.ble.mesh.util.MeshLogger;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Also an EventListener for the mesh library's string-typed events; the same instance is
 * registered in addEventListener and removed in removeEventListener.
 */
public class SearchBleConnectFragment extends BaseSupportFragment implements EventListener<String> {

    TextView tvTitle;
    TextView tvNext;
    RandomLayout<AdvertisingDevice> randomLayout;
    DiffuseView diffuseView;
    ImageView ivArrow;
    TextView tvGateway;

    //我的设备品类
    Map<String, List<AdvertisingDevice>> deviceMap = new HashMap<>();
    /**
     * Keyed by model, like deviceMap, so each model keeps its own bubble view.
     */
    Map<String, View> viewMap = new HashMap<>();
    /**
     * Each newly listed advertising device in discovery order, across all models; cleared by
     * clearData.
     */
    List<AdvertisingDevice> list = new ArrayList<>();
    private final int CODE_REQUEST_BLUETOOTH_PERMS = 101;
    /**
     * Gateways that qualify in initData; the gateway popup and the next-button check both read
     * this list.
     */
    List<DeviceViewBean> deviceViewBeanList = new ArrayList<>();
    /**
     * One NetworkingDevice per listed device whose service data parsed; searched by MAC on bubble
     * taps and by UUID on RSSI updates.
     */
    private final List<NetworkingDevice> devices = new ArrayList<>();

    QuickPopupWindow pwGateway;
    /**
     * Selected gateway, or null when no gateway qualifies; scanning, the result screen, mesh
     * loading and the sync calls all read it.
     */
    DeviceViewBean deviceViewBean;
    /**
     * Device picked by the last bubble tap or long press; onKickOutFinish reads its mesh address,
     * so it must be set before a kick-out disconnect is handled.
     */
    NetworkingDevice nd;
    /**
     * Number of listed devices shown in the title; updateInfo raises it once per new MAC per
     * model, and clearData resets it to 0.
     */
    private int count = 0;

    /**
     * Request code for the result screen; onActivityResult clears the found devices when that
     * screen returns.
     */
    private final int REQUEST_CODE_AUTO = 1001;

    public SearchBleConnectFragment() {

    }

    /**
     * initData does nothing unless a gateway bean was passed here, although it then replaces that
     * bean with the first qualifying gateway.
     */
    public SearchBleConnectFragment(DeviceViewBean deviceViewBean) {
        this.deviceViewBean = deviceViewBean;
    }

    @Override
    public void onMoonEvent(MessageEvent event) {
        super.onMoonEvent(event);
    }

    @Override
    public void initView(View v) {
        tvTitle = findView(R.id.tv_title);
        tvNext = findView(R.id.tv_next);
        tvNext.setOnClickListener(this);
        randomLayout = (RandomLayout<AdvertisingDevice>) findView(R.id.randomLayout);
        diffuseView = findView(R.id.diffuseView);
        diffuseView.setOnClickListener(this);
        findView(R.id.ll_select_gateway).setOnClickListener(this);
        ivArrow = findView(R.id.iv_arrow);
        tvGateway = findView(R.id.tv_gateway);
        randomLayout.setOnRandomItemClickListener(new RandomLayout.OnRandomItemClickListener<AdvertisingDevice>() {
            @Override
            public void onRandomItemClick(View view, AdvertisingDevice item) {
                // Selects the networking device whose MAC matches the tapped item. If several
                // match, the last one wins; if none match, nd keeps its previous value.
                for (int i = 0; i < devices.size(); i++) {
                    NetworkingDevice device = devices.get(i);
                    if (device.nodeInfo.macAddress.equals(item.device.getAddress())) {
                        nd = device;
                    }
                }
            }
        });
        randomLayout.setOnRandomItemLongClickListener(new RandomLayout.OnRandomItemLongClickListener<AdvertisingDevice>() {
            @Override
            public boolean onRandomItemLongClick(View view, AdvertisingDevice item) {
                // Same MAC lookup as a tap, so a long press also selects nd.
                for (int i = 0; i < devices.size(); i++) {
                    NetworkingDevice device = devices.get(i);
                    if (device.nodeInfo.macAddress.equals(item.device.getAddress())) {
                        nd = device;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void initData() {
        // Without a gateway passed at construction, nothing happens: no permission request, no
        // gateway list and no event listeners.
        if (deviceViewBean == null){
            return;
        }
        requestPermissions();
        deviceViewBeanList.clear();
        // The gateway list is built only when a home is stored; otherwise the label keeps its
        // layout text and deviceViewBean keeps the bean that was passed in.
        if (StoreAppMember.getInstance().getHomeBean(mActivity) != null) {
            List<String> gatewayEpidList = IndexUtil.getGatewayEpidList();
            for (int i = 0; i < gatewayEpidList.size(); i++) {
                // This local variable shadows the field, so the loop itself does not change the
                // selection.
                DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(gatewayEpidList.get(i));
                // Only beans with ctrlType "10" and CC "86" qualify. The constants are on the left
                // so that a null field compares false instead of throwing.
                if ("10".equals(deviceViewBean.getCtrlType()) && "86".equals(deviceViewBean.getCC())) {
                    deviceViewBeanList.add(deviceViewBean);
                }
            }
            // The first qualifying gateway replaces whatever was passed in, and MeshService is
            // initialised with the application as both arguments. With no match the selection
            // becomes null, and the radar tap then refuses to scan.
            if (deviceViewBeanList.size() >= 1) {
                deviceViewBean = deviceViewBeanList.get(0);
                MeshService.getInstance().init(MyApplication.getInstance(), MyApplication.getInstance());
            } else {
                deviceViewBean = null;
            }

            if (deviceViewBean != null) {
                // Label format here is "name:epid", while the popup uses "name: epid" with a
                // space.
                tvGateway.setText(String.format("%s:%s", deviceViewBean.getName(), deviceViewBean.getEpid()));
                if (deviceViewBean.getCtrlType().equals("10")) {
                    // Loads the mesh network saved under this gateway's MAC into the application
                    // and MeshService.
                    loadMeshInfo(deviceViewBean.getGwMac());
                }
            }else {
                tvGateway.setText("请选择蓝牙网关");
            }

        }

        // Registration happens even when no gateway qualified, as long as a gateway was passed in.
        addEventListener();

    }

    /**
     * Seven event types are subscribed. removeEventListener must list the same strings, or this
     * fragment stays registered with the application after it is destroyed.
     */
    private void addEventListener() {
        MyApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_PROVISION_BEGIN", this);
        MyApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_PROVISION_SUCCESS", this);
        MyApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_PROVISION_FAIL", this);
        MyApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_BIND_SUCCESS", this);
        MyApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_BIND_FAIL", this);
        MyApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_SCAN_TIMEOUT", this);
        MyApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_DEVICE_FOUND", this);
    }

    private void removeEventListener() {
        MyApplication.getInstance().removeEventListener("com.telink.ble.mesh.EVENT_TYPE_PROVISION_BEGIN", this);
        MyApplication.getInstance().removeEventListener("com.telink.ble.mesh.EVENT_TYPE_PROVISION_SUCCESS", this);
        MyApplication.getInstance().removeEventListener("com.telink.ble.mesh.EVENT_TYPE_PROVISION_FAIL", this);
        MyApplication.getInstance().removeEventListener("com.telink.ble.mesh.EVENT_TYPE_BIND_SUCCESS", this);
        MyApplication.getInstance().removeEventListener("com.telink.ble.mesh.EVENT_TYPE_BIND_FAIL", this);
        MyApplication.getInstance().removeEventListener("com.telink.ble.mesh.EVENT_TYPE_SCAN_TIMEOUT", this);
        MyApplication.getInstance().removeEventListener("com.telink.ble.mesh.EVENT_TYPE_DEVICE_FOUND", this);
    }

    /**
     * Requests the Bluetooth permission set, or the Android 12 set on API 31 and later. Each
     * denial is remembered in shared preferences under the permission's name.
     */
    private void requestPermissions() {
        String[] permissions = AppConfig.PermissionArr.BLUETOOTH;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions = AppConfig.PermissionArr.BLUETOOTH_12;
        }

        // Both flags default to true, meaning never denied. Once the user denies coarse location
        // or BLUETOOTH, that key becomes false and every later call returns here without asking.
        boolean neverStoreLocation = SharedPreUtils.getBoolean(Manifest.permission.ACCESS_COARSE_LOCATION, true, mActivity);
        boolean neverStoreBluetooth = SharedPreUtils.getBoolean(Manifest.permission.BLUETOOTH, true, mActivity);
        if (!neverStoreLocation || !neverStoreBluetooth) {
            return;
        } else {
            PermissionX.init(this)
                    .permissions(permissions)
                    .explainReasonBeforeRequest()
                    .onForwardToSettings(new ForwardToSettingsCallback() {
                        @Override
                        public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                            Log.i(TAG, "onForwardToSettings: ");

                        }
                    })
                    .onExplainRequestReason(new ExplainReasonCallback() {
                        @Override
                        public void onExplainReason(ExplainScope scope, List<String> deniedList) {
                            String message = "扫描附近设备，需要开启蓝牙功能、定位功能。\n请允许蓝牙权限、定位权限";
                            scope.showRequestReasonDialog(deniedList, message, "我知道了", "取消");
                        }
                    })
                    .request(new RequestCallback() {
                        @Override
                        public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                            // Each denied permission is stored as false under its own name, which
                            // is what the check above reads on the next call.
                            for (int i = 0; i < deniedList.size(); i++) {
                                SharedPreUtils.putBoolean(deniedList.get(i), false, mActivity);
                            }
                            if (allGranted) {
                                // With everything granted, the mesh service is asked to check the
                                // adapter state.
                                MeshService.getInstance().checkBluetoothState();
                            } else {
                                // initData may have set deviceViewBean to null when no gateway
                                // qualifies.
                                if (deviceViewBean != null && "10".equals(deviceViewBean.getCtrlType())){
                                    // The Bluetooth and location prompts are independent, so when
                                    // both are off the two dialogs are shown one after the other.
                                    if (!MeshService.getInstance().isBluetoothEnabled()) {
                                        BdDialogUtil.textDialogBlack(mActivity, "请先开启蓝牙功能", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                BdDialogUtil.cancel();
                                                // Android 8.0 and later get the system
                                                // enable-Bluetooth request; older versions switch
                                                // the adapter on directly through the mesh service.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                                    startActivity(intent);
                                                } else {
                                                    MeshService.getInstance().enableBluetooth();
                                                }

                                            }
                                        }).show();
                                    }
                                    if (!ContextUtil.isLocationEnable(mActivity)) {
                                        BdDialogUtil.textDialogBlack(mActivity, "请先开启定位功能", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                BdDialogUtil.cancel();
                                                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                // Request code 1 is not matched in onActivityResult,
                                                // so returning from settings triggers nothing here.
                                                startActivityForResult(intent, 1);
                                            }
                                        }).show();
                                    }
                                }

                            }
                        }
                    });
        }
    }

    /**
     * Bubble view for one device model. It is inflated without a parent, so the layout params of
     * the item layout's root are not applied.
     */
    private View createView() {
        return LayoutInflater.from(mActivity).inflate(R.layout.item_auto_search, null);
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                // An active scan is checked first, then an empty gateway list, then an empty
                // device list; only after all three pass is the selected gateway handed to the
                // result screen.
                if (diffuseView.isDiffuse()) {
                    BdToastUtil.show("请先停止搜索");
                } else if (deviceViewBeanList.size() == 0) {
                    BdToastUtil.show("无蓝牙网关");
                } else if (devices.size()<=0){
                    BdToastUtil.show("未搜索到设备");
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key_gateway_bean",deviceViewBean);
                    startActivityForResult(BleConnectSearchResultActivity.class,bundle,REQUEST_CODE_AUTO);
                }
                break;
            case R.id.diffuseView:
                // Checks run in order: network connection, selected gateway, runtime permissions,
                // location service. The radar toggles the scan only when all four pass.
                if (!isInternet(mActivity)){
                    BdToastUtil.show("请保证网络已连接");
                    return;
                }
                if (deviceViewBean == null){
                    BdToastUtil.show("请先选择蓝牙网关");
                    return;
                }

                // If coarse location, fine location or BLUETOOTH_SCAN is missing, the user is sent
                // to this app's details page in system settings, because requestPermissions stops
                // asking after a stored denial.
                if (!PermissionX.isGranted(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                        !PermissionX.isGranted(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) ||
                        !PermissionX.isGranted(mActivity, Manifest.permission.BLUETOOTH_SCAN)) {
                    BdDialogUtil.textDialogBlack(mActivity, "扫描附近设备，需要开启蓝牙功能、定位功能。\n请开启蓝牙权限、定位权限", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BdDialogUtil.cancel();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
                            intent.setData(uri);
                            mActivity.startActivity(intent);
                        }
                    }).show();
                } else {
                    // Location services must also be on. This dialog opens location settings
                    // without waiting for a result.
                    if (!isLocationEnabled()) {
                        BdDialogUtil.textDialogBlack(mActivity, "发现周围蓝牙设备，需要开启定位功能。\n该要求为安卓底层所需，\n请手动开启定位功能", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BdDialogUtil.cancel();
                                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        }).show();
                    } else {
                        // click toggles the radar. Starting clears earlier results, dims the next
                        // button and starts scanning; stopping calls stopScan, which restores the
                        // button.
                        diffuseView.click(new DiffuseView.OnClickCallBack() {
                            @Override
                            public void onStart() {
                                clearData();
                                tvNext.setAlpha(0.7f);
                                startScan();
                            }

                            @Override
                            public void onStop() {
                                stopScan();
                            }
                        });

                    }
                }
                break;
            case R.id.ll_select_gateway:
                // The gateway cannot be changed while a scan is running.
                if (diffuseView.isDiffuse()) {
                    BdToastUtil.show("请先停止搜索");
                    return;
                }
                // The arrow points up while the popup is open; the popup's dismiss listener turns
                // it back down.
                ivArrow.setImageResource(R.mipmap.icon_scene_add_up);
                showPopupWindowGateway();

                break;
        }
    }

    /**
     * Resets all found-device state that updateInfo fills, so the bubbles, per-model counts and
     * title start again from zero.
     */
    private void clearData() {
        randomLayout.removeAllRandomView();
        deviceMap.clear();
        devices.clear();
        viewMap.clear();
        list.clear();
        count = 0;
        tvTitle.setText("发现可用设备 " + 0 + "台");
    }

    private void startScan() {
        Log.i(TAG, "startScan: 开始搜索");
        // Default parameters with both flags false. The scan is capped at 10 * 1000 = 10000 ms,
        // and the SCAN_TIMEOUT event then stops it through performed.
        ScanParameters parameters = ScanParameters.getDefault(false, false);
        parameters.setScanTimeout(10 * 1000L);
        // If the BLE service is not initialised, no scan starts; an EventBus MessageEvent with
        // code 51 is posted instead.
        if (MeshService.getInstance().hasInitBleService()) {
            MeshService.getInstance().startScan(parameters);
        } else {
            EventBus.getDefault().post(new MessageEvent(51,null));
        }
    }

    private void stopScan() {
        tvNext.setAlpha(1f);
        Log.i(TAG, "stopScan: 停止搜索");
        MeshService.getInstance().stopScan();
        // Called both from the radar's stop callback and on scan timeout, so the button alpha and
        // the mesh service state are reset on either path.
        MeshService.getInstance().idle(false);
    }

    /**
     * A new popup is built on every open from deviceViewBeanList. Picking a row makes it the
     * selected gateway and, when its ctrlType is "10", loads its mesh network.
     */
    private void showPopupWindowGateway() {
        View popupView = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_arrow, null);
        RecyclerView recyclerView = popupView.findViewById(R.id.recyclerView);
        GatewayAdapter gatewayAdapter = new GatewayAdapter(R.layout.item_search_gateway, deviceViewBeanList);
        recyclerView.setAdapter(gatewayAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        gatewayAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                deviceViewBean = (DeviceViewBean) baseQuickAdapter.getItem(i);
                tvGateway.setText(deviceViewBean.getName() + ": " + deviceViewBean.getEpid());
                if (deviceViewBean.getCtrlType().equals("10")) {
                    loadMeshInfo(deviceViewBean.getGwMac());
                }
                // The popup is dismissed only after the mesh load, and that dismissal runs the
                // listener that resets the arrow.
                pwGateway.dismiss();
            }
        });
        pwGateway = new QuickPopupWindow.Builder(mActivity)
                .setView(popupView)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        pwGateway.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivArrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });
        pwGateway.showAsDropDown(ivArrow);
    }

    class GatewayAdapter extends BaseQuickAdapter<DeviceViewBean, BaseViewHolder> {

        public GatewayAdapter(int layoutResId, @Nullable List<DeviceViewBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder baseViewHolder, DeviceViewBean item) {
            baseViewHolder.setText(R.id.tv, item.getName() + ": " + item.getEpid());
        }
    }

    /**
     * Reads the mesh info saved for gwMac and installs it in the application and, as a
     * configuration, in MeshService. The ctrlType test reads the field rather than the argument,
     * so the gateway must be selected before this call. Any NullPointerException along the way is
     * caught and printed, and the caller continues with whatever setup had already run.
     */
    private void loadMeshInfo(String gwMac) {
        try {
            if (deviceViewBean.getCtrlType().equals("10")) {
                MeshInfo meshInfo = MeshManagerUtils.getInstance().readMeshInfoByGwMac(mActivity, gwMac);
                MyApplication.getInstance().setupMesh(meshInfo);
                MeshService.getInstance().setupMeshNetwork(meshInfo.convertToConfiguration());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network counts as offline.
     */
    private boolean isInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result screen's code 1001 is acted on; other request codes fall through.
        switch (requestCode){
            case REQUEST_CODE_AUTO:
                clearData();
                break;
        }
    }

    @Override
    public void performed(Event<String> event) {
        // The whole switch is posted to the UI thread because the handlers update views.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event.getType()) {
                    case "com.telink.ble.mesh.EVENT_TYPE_SCAN_TIMEOUT":
                        // On timeout, both the scan and the radar animation are stopped, so the
                        // next tap starts a fresh scan.
                        stopScan();
                        diffuseView.stop();
                        break;
                    case "com.telink.ble.mesh.EVENT_TYPE_BLUETOOTH_STATE_CHANGE":
                        // The cast assumes that events of this type are BluetoothEvent instances.
                        BluetoothEvent bluetoothEvent = (BluetoothEvent) event;
                        switch (bluetoothEvent.getState()) {
                            case BluetoothAdapter.STATE_OFF:
                                bleOff();
                                break;
                            case BluetoothAdapter.STATE_TURNING_ON:
                                bleTurningOn();
                                break;
                            case BluetoothAdapter.STATE_ON:
                                bleOn();
                                break;
                        }
                        break;

                    case "com.telink.ble.mesh.EVENT_TYPE_NO_LOGIN":
                        BdToastUtil.show("你没连上蓝牙吧");
                        break;
                    case "com.telink.ble.mesh.EVENT_TYPE_DEVICE_FOUND":
                        // Found-device events are ScanEvents; their advertising device goes to
                        // updateInfo.
                        final AdvertisingDevice advertisingDevice = ((ScanEvent) event).getAdvertisingDevice();
                        updateInfo(advertisingDevice);
                        break;
                    case "com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED":
                        // When kickDirect is set, a disconnect removes the device nd from the mesh
                        // and saves the change. In every case the mesh service is then put into
                        // idle with true.
                        if (kickDirect) {
                            onKickOutFinish();
                        }
                        MeshService.getInstance().idle(true);
                        break;
                }
            }
        });

    }

    /**
     * Groups one scan result by model. Example: if the scan record's hex has "a1b2" at characters
     * 30–33, pid is "B2" and model is "0x01B286A1". Results whose pid and model give no known name
     * are dropped. A MAC already listed under its model only refreshes RSSI; a new one is added to
     * the shared collections and the counts.
     */
    private void updateInfo(AdvertisingDevice advertisingDevice) {
        List<AdvertisingDevice> innerList = new ArrayList<>();
        // The substrings need at least 34 hex characters, which means a scan record of 17 bytes or
        // more.
        String value = MeshUtils.bytesToHex(advertisingDevice.scanRecord);
        String pid = value.substring(32, 34).toUpperCase();
        String model = "0x01" + pid + "86" + value.substring(30, 32).toUpperCase();
        String name = CommonToolUtils.getDeviceTypeAndNameByEtypeModel(pid, model);
        // A name that is empty or contains the text "null" means an unknown type, so nothing is
        // shown or counted.
        if (StringUtils.isEmpty(name) || name.contains("null")) {
            return;
        }
        View itemView;
        // The first device of a model creates its bubble, bound to that device; later devices of
        // the same model reuse it. A model that has a list but no stored view also gets a new
        // bubble.
        if (deviceMap.get(model) == null) {
            innerList = new ArrayList<>();
            itemView = createView();
            randomLayout.addViewAtRandomXY(itemView, advertisingDevice);

        } else {
            innerList = deviceMap.get(model);
            itemView = viewMap.get(model);
            if (itemView == null) {
                itemView = createView();
                randomLayout.addViewAtRandomXY(itemView, advertisingDevice);
            }
        }
        // Duplicates are detected by MAC within this model's list only.
        boolean isExit = false;
        for (int i = 0; i < innerList.size(); i++) {
            if (innerList.get(i).device.getAddress().equals(advertisingDevice.device.getAddress())) {
                isExit = true;
                break;
            }
        }
        if (isExit) {
            updateRssi(advertisingDevice);
            return;
        }
        list.add(advertisingDevice);
        innerList.add(advertisingDevice);
        deviceMap.put(model, innerList);
        viewMap.put(model, itemView);
        ImageView iv = itemView.findViewById(R.id.iv_img);
        // Icon comes from the app assets, chosen by pid and model.
        GlideUtil.loadImageFromAssert(mActivity,CommonToolUtils.getIconByEtypeModelWhite(pid,model),iv);
        TextView tvDeviceTitle = itemView.findViewById(R.id.tv_title);
        // Label shows the model's name and how many distinct MACs it holds, for example three
        // devices give "name: 3台".
        tvDeviceTitle.setText(name + ": " + innerList.size() + "台");
        // onDeviceFound may return null for short service data; such a device is not added to
        // devices, since the click handlers read nodeInfo.
        NetworkingDevice foundDevice = onDeviceFound(advertisingDevice);
        if (foundDevice != null) {
            devices.add(foundDevice);
        }
        CommonToolUtils.setNetworkingDeviceList(devices);
        // The count rises for every new listed device, including ones whose service data did not
        // parse, so the title can exceed devices.size().
        String title = "发现可用设备 " + ++count + "台";
        tvTitle.setText(title);
    }

    /**
     * Refreshes the RSSI of the stored device with the same 16-byte UUID. A temporary
     * NetworkingDevice is built just to read the UUID, and the method returns quietly when the
     * service data does not parse or no stored device matches.
     */
    private void updateRssi(AdvertisingDevice advertisingDevice) {
        NetworkingDevice nd = onDeviceFound(advertisingDevice);
        if (nd == null) {
            return;
        }
        for (int i = 0; i < devices.size(); i++) {
            if (java.util.Arrays.equals(devices.get(i).nodeInfo.deviceUUID, nd.nodeInfo.deviceUUID)) {
                devices.get(i).rssi = advertisingDevice.rssi;
                return;
            }
        }
    }

    /**
     * Checked when a DISCONNECTED event is handled; starts as false.
     */
    private boolean kickDirect = false;

    /**
     * Removes nd by mesh address from MeshService and from the application's mesh info, then saves
     * that info both locally and under the selected gateway's MAC. Both nd and deviceViewBean must
     * be non-null.
     */
    private void onKickOutFinish() {
        MeshService.getInstance().removeDevice(nd.nodeInfo.meshAddress);
        MyApplication.getInstance().getMeshInfo().removeDeviceByMeshAddress(nd.nodeInfo.meshAddress);
        MyApplication.getInstance().getMeshInfo().saveOrUpdate(mActivity);
        MeshManagerUtils.getInstance().saveMeshInfoByGwMac(mActivity, deviceViewBean.getGwMac(), MyApplication.getInstance().getMeshInfo());
    }

    /**
     * Builds an idle NetworkingDevice from a scan result, with mesh address -1, the UUID from the
     * mesh service data, and MAC, Bluetooth device and RSSI from the advertisement. Returns null
     * when the service data is missing or shorter than 17 bytes.
     */
    private NetworkingDevice onDeviceFound(AdvertisingDevice advertisingDevice) {
        // service data: 16-byte device UUID followed by 2-byte OOB information
        byte[] serviceData = MeshUtils.getMeshServiceData(advertisingDevice.scanRecord, true);
        if (serviceData == null || serviceData.length < 17) {
            MeshLogger.log("serviceData error", 4);
            return null;
        }
        byte[] deviceUUID = new byte[16];
        System.arraycopy(serviceData, 0, deviceUUID, 0, 16);
        // Little-endian read of the two bytes after the UUID; for example, bytes 0x02 0x00 give 2.
        // The value only feeds the certificate flag, which is logged.
        int oobInfo = MeshUtils.bytes2Integer(serviceData, 16, 2, ByteOrder.LITTLE_ENDIAN);

        boolean isCertifiedDevice;
        isCertifiedDevice = MeshUtils.isCertSupported(oobInfo);

        NodeInfo nodeInfo = new NodeInfo();
        nodeInfo.meshAddress = -1;
        nodeInfo.deviceUUID = deviceUUID;

        byte[] uuid = nodeInfo.deviceUUID;
        MeshLogger.d("device found -> device uuid : " + Arrays.bytesToHexString(uuid) + " -- oobInfo: " + oobInfo + " -- certSupported?" + isCertifiedDevice);
        nodeInfo.macAddress = advertisingDevice.device.getAddress();
        NetworkingDevice remoteProvisioningDevice = new NetworkingDevice(nodeInfo);
        remoteProvisioningDevice.bluetoothDevice = advertisingDevice.device;
        remoteProvisioningDevice.state = NetworkingState.IDLE;
        remoteProvisioningDevice.addLog("scan", "device found");
        remoteProvisioningDevice.rssi = advertisingDevice.rssi;
        return remoteProvisioningDevice;
    }

    //通知服务器执行同步配置
    private void syncConf() {
        // Two chained calls: updateBle for the gateway's MAC runs only after updateBleList
        // succeeds. Success of the second call dismisses the loading dialog, clears the gateway's
        // add-node flag and finishes the activity; failure of the first call shows a toast.
        AoogeeApi.getInstance().updateBleList(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) throws Exception {
                AoogeeApi.getInstance().updateBle(mActivity, deviceViewBean.getGwMac(), new RequestCallBack() {
                    @Override
                    public void onSuccess(String code, Object object) throws Exception {
                        loadingDismiss();
                        BdToastUtil.show("同步成功");
                        StoreAppMember.getInstance().setIsAddNode(mActivity, deviceViewBean.getGwMac(), false);
                        mActivity.finish();
                    }

                    @Override
                    public void onFailure(String code, Object object) {

                    }

                    @Override
                    public void onNetworkError() {

                    }
                });

            }

            @Override
            public void onFailure(String code, Object object) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    private void bleOff() {
        BdToastUtil.show("蓝牙已关闭");
    }

    private void bleTurningOn() {
        BdToastUtil.show("蓝牙开启中");
    }

    final void bleOn() {
        BdToastUtil.show("蓝牙已打开");
    }


    /**
     * On API 19 and later, any LOCATION_MODE other than OFF counts as enabled, and a missing
     * setting counts as disabled. Older versions treat any non-empty allowed-providers string as
     * enabled.
     */
    public boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                return Settings.Secure.getInt(mActivity.getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }

        } else {
            String locationProviders = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !StringUtils.isEmpty(locationProviders);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the seven mesh event types. This also runs when initData returned early and
        // nothing was registered.
        removeEventListener();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_search_ble;
    }
}
