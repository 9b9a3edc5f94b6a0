/*
 * Runs a Bluetooth mesh scan screen. Tapping the radar view checks the network, permissions and
 * the location service, then starts a 10-second MeshService scan; tapping Next opens the local
 * result screen. Scan and timeout events reach performed and are handled on the UI thread. Each
 * found device is parsed by onDeviceFound, grouped in updateInfo by a model key built from its
 * scan record, and shown as one bubble per model with a count. deviceMap, viewMap, list, devices
 * and count hold one scan's state, and clearData resets them together before each scan and after
 * the result screen returns.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.Manifest;
import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.ble.MeshInfo;
import com.smarthome.aoogee.app.model.ble.NetworkingDevice;
import com.smarthome.aoogee.app.model.ble.NetworkingState;
import com.smarthome.aoogee.app.model.ble.NodeInfo;
import com.smarthome.aoogee.app.model.ble.SharedPreferenceHelper;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.BleConnectSearchResultLocalActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.MeshManagerUtils;
import com.smarthome.aoogee.app.ui.biz.others.RandomLayout;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.radarsearch.DiffuseView;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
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
 * Implements EventListener so MyApplication can hand mesh events, keyed by type string, to
 * performed.
 */
public class SearchBleConnectLocalFragment extends BaseSupportFragment implements EventListener<String> {
    TextView tvTitle;
    TextView tvNext;
    RandomLayout<AdvertisingDevice> randomLayout;
    DiffuseView diffuseView;
    ImageView ivArrow;

    DeviceViewBean deviceViewBean;

    /**
     * Used both to start BleConnectSearchResultLocalActivity and to recognise its return in
     * onActivityResult.
     */
    private final int REQUEST_CODE_AUTO = 1001;

    /**
     * 当前选中设备
     */
    NetworkingDevice selectedDevice;

    /**
     * Keys are the model strings built in updateInfo, and within one list no MAC address appears
     * twice.
     */
    Map<String, List<AdvertisingDevice>> deviceMap = new HashMap<>();   // 扫描到后进行分类，用来获取对应设备的总数
    /**
     * One bubble view per model key, reused so a model keeps a single bubble whose label is
     * rewritten as its count grows.
     */
    Map<String, View> viewMap = new HashMap<>();
    /**
     * Every accepted device in arrival order, across all models.
     */
    List<AdvertisingDevice> list = new ArrayList<>();

    /**
     * One NetworkingDevice per accepted device, in the same order as list; Next checks it and
     * CommonToolUtils.setNetworkingDeviceList receives it.
     */
    private final List<NetworkingDevice> devices = new ArrayList<>();

    @Override
    public void onMoonEvent(MessageEvent event) {
        super.onMoonEvent(event);
    }

    /**
     * Used when the fragment is built without a bean; deviceViewBean then stays null.
     */
    public SearchBleConnectLocalFragment() {
    }

    /**
     * Stores the bean passed in by the caller.
     */
    public SearchBleConnectLocalFragment(DeviceViewBean deviceViewBean) {
        this.deviceViewBean = deviceViewBean;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_search_ble_local;
    }

    @Override
    public void initView(View view) {
        tvTitle = findView(R.id.tv_title);
        tvNext = findView(R.id.tv_next);
        tvNext.setOnClickListener(this);
        randomLayout = (RandomLayout<AdvertisingDevice>) findView(R.id.randomLayout);
        diffuseView = findView(R.id.diffuseView);
        diffuseView.setOnClickListener(this);
        ivArrow = findView(R.id.iv_arrow);


        // Selects the scanned device whose MAC matches the tapped bubble. The loop does not break,
        // so the last match wins, and with no match selectedDevice keeps its earlier value. A null
        // nodeInfo, MAC or device is caught as NullPointerException and only printed.
        randomLayout.setOnRandomItemClickListener(new RandomLayout.OnRandomItemClickListener<AdvertisingDevice>() {
            @Override
            public void onRandomItemClick(View view, AdvertisingDevice advertisingDevice) {
                try {
                    for (int i = 0; i < devices.size(); i++) {
                        NetworkingDevice device = devices.get(i);

                        if (device.nodeInfo.macAddress.equals(advertisingDevice.device.getAddress())) {
                            selectedDevice = device;
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

        // Same selection as a tap; returns true to report the long press as handled.
        randomLayout.setOnRandomItemLongClickListener(new RandomLayout.OnRandomItemLongClickListener<AdvertisingDevice>() {
            @Override
            public boolean onRandomItemLongClick(View view, AdvertisingDevice advertisingDevice) {
                try {
                    for (int i = 0; i < devices.size(); i++) {
                        NetworkingDevice device = devices.get(i);

                        if (device.nodeInfo.macAddress.equals(advertisingDevice.device.getAddress())) {
                            selectedDevice = device;
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                return true;
            }
        });
    }

    @Override
    public void initData() {
        // The permission request is asynchronous, so the mesh setup below runs without waiting for
        // its result.
        requestPermissions();   // 请求权限
        LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
        MeshInfo meshInfo = MeshManagerUtils.getInstance().readMeshInfoByHomeId(mActivity, loginInfo.getHomeId());
        // First visit for this home: create a random mesh and save it under the home id before
        // handing it to MyApplication and MeshService, so later visits read the stored one
        // instead.
        if (meshInfo == null) {
            meshInfo = MeshInfo.createRandomMesh(mActivity);

            MeshManagerUtils.getInstance().saveMeshInfoByHomeId(mActivity, loginInfo.getHomeId(), meshInfo);
            MyApplication.getInstance().setupMesh(meshInfo);
            MeshService.getInstance().setupMeshNetwork(meshInfo.convertToConfiguration());
            MeshService.getInstance().resetExtendBearerMode(SharedPreferenceHelper.getExtendBearerMode(MyApplication.getInstance()));
        }

        // Registered only after the mesh network has been set up.
        addEventListener();
    }

    private void addEventListener() {
        // Only scan-timeout and device-found are registered here, so these are the only types
        // performed receives through this registration.
        MyApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_SCAN_TIMEOUT", this);
        MyApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_DEVICE_FOUND", this);
    }

    private void removeEventListener() {
        MyApplication.getInstance().removeEventListener("com.telink.ble.mesh.EVENT_TYPE_SCAN_TIMEOUT", this);
        MyApplication.getInstance().removeEventListener("com.telink.ble.mesh.EVENT_TYPE_DEVICE_FOUND", this);
    }

    /**
     * 获取权限
     */
    private void requestPermissions() {

        String[] permissions = AppConfig.PermissionArr.BLUETOOTH;
        // From Android 12 the BLUETOOTH_12 permission set is requested instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions = AppConfig.PermissionArr.BLUETOOTH_12;
        }
        // Both flags default to true and are set false once that permission is denied, so after
        // either is denied this request is no longer made on later visits.
        boolean isFirstLocation = SharedPreUtils.getBoolean(Manifest.permission.ACCESS_COARSE_LOCATION, true, mActivity);
        boolean isFirstBle = SharedPreUtils.getBoolean(Manifest.permission.BLUETOOTH, true, mActivity);
        if (isFirstLocation && isFirstBle) {
            PermissionX.init(this)
                    .permissions(permissions)
                    .explainReasonBeforeRequest()
                    .onExplainRequestReason((scope, deniedList) -> scope.showRequestReasonDialog(deniedList, "扫描附近设备，需要开启蓝牙功能、定位功能。\n请允许蓝牙权限、定位权限", "我知道了", "取消"))
                    .request(new RequestCallback() {
                        @Override
                        public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                            // Stores false under each denied permission's name; only the
                            // coarse-location and BLUETOOTH keys are read back above.
                            for (int i = 0; i < deniedList.size(); i++) {
                                SharedPreUtils.putBoolean(deniedList.get(i), false, mActivity);
                            }
                            // With everything granted MeshService checks the adapter state;
                            // otherwise each feature below is prompted for only when its
                            // permission was granted but the feature itself is off.
                            if (allGranted) {
                                MeshService.getInstance().checkBluetoothState();
                            } else {
                                if (!MeshService.getInstance().isBluetoothEnabled()) {
                                    if (PermissionX.isGranted(mActivity, Manifest.permission.BLUETOOTH)) {
                                        BdDialogUtil.textDialogBlack(mActivity, "请先开启蓝牙功能", v -> {
                                            BdDialogUtil.cancel();
                                            // On Android O and above the system enable-Bluetooth
                                            // screen is opened; on older versions MeshService
                                            // enables the adapter directly.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                //直接开启蓝牙
                                                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                                startActivity(intent);
                                            } else {
                                                MeshService.getInstance().enableBluetooth();
                                            }

                                        }).show();

                                    }
                                }
                                if (!ContextUtil.isLocationEnable(mActivity)) {
                                    if (PermissionX.isGranted(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                        BdDialogUtil.textDialogBlack(mActivity, "请先开启定位功能", v -> {
                                            BdDialogUtil.cancel();
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            // Request code 1 differs from REQUEST_CODE_AUTO, so
                                            // returning from settings does not clear scan results.
                                            startActivityForResult(intent, 1);

                                        }).show();
                                    }
                                }
                            }
                        }
                    });
        }
    }

    private View createView() {
        // Inflated without a parent; randomLayout places it when addViewAtRandomXY adds it.
        return LayoutInflater.from(mActivity).inflate(R.layout.item_auto_search, null);
    }

    @Override
    public void viewClickEvent(View view) {
        // Checks run in order — network, then the three permissions, then the system location
        // service — and the first failure shows its message and stops before any scan.
        if (view.getId() == R.id.diffuseView) {
            // 判断网络
            if (!isInternet(mActivity)) {
                BdToastUtil.show("请保证网络已连接");
                return;
            }
            // 判读蓝牙定位权限
            if (!PermissionX.isGranted(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) || !PermissionX.isGranted(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) || !PermissionX.isGranted(mActivity, Manifest.permission.BLUETOOTH_SCAN)) {
                BdDialogUtil.textDialogBlack(mActivity, "扫描附近设备，需要开启蓝牙功能、定位功能。\n请开启蓝牙权限、定位权限", v -> {
                    BdDialogUtil.cancel();
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
                    mActivity.startActivity(intent);
                }).show();
                return;
            }
            // 判读系统定位功能
            if (!isLocationEnabled()) {
                // textDialogBlack shows this dialog itself, so show() is not called on it here.
                BdDialogUtil.textDialogBlack(mActivity, "发现周围蓝牙设备，需要开启定位功能。\n该要求为安卓底层所需，\n请手动开启定位功能", v -> {
                    BdDialogUtil.cancel();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                });
                return;
            }
            // diffuseView.click toggles the radar. onStart clears the previous scan, dims Next to
            // 0.7 and scans; onStop stops the scan.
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
        } else if (view.getId() == R.id.tv_next) {
            // Next is refused while the radar is still running or when no device has been
            // accepted.
            if (diffuseView.isDiffuse()) {
                BdToastUtil.show("请先停止搜索");
            } else if (devices.size() <= 0) {
                BdToastUtil.show("未搜索到设备");
            } else {
                // In Bluetooth direct mode the result screen opens at once; otherwise the user is
                // asked to switch modes first and setBleMode opens it on success.
                if (CommonToolUtils.isBleConnect()) {
                    Bundle bundle = new Bundle();
                    startActivityForResult(BleConnectSearchResultLocalActivity.class, bundle, REQUEST_CODE_AUTO);
                } else {
                    // 非蓝牙直连模式时询问是否切换为蓝牙直连模式，切换成功后跳转
                    BdDialogUtil.textDialogBlack(mActivity, "是否设置成蓝牙直连模式？", view1 -> {
                        BdDialogUtil.cancel();
                        setBleMode();
                    });
                }
            }
        }
    }


    private void setBleMode() {
        LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
        // The cached login info is set to "APP" before the server replies, whatever the outcome.
        loginInfo.setBleMode("APP");
        AoogeeApi.getInstance().setBleMode(mActivity, loginInfo.getHomeId(), "APP", new RequestCallBack() {
            @Override
            public void onSuccess(String apiName, Object objResponse) throws Exception {
                EntityBase222 commonEntity = (EntityBase222) objResponse;
                // Only status "0" opens the result screen; onFailure and onNetworkError do
                // nothing, so the user stays on this screen.
                if ("0".equals(commonEntity.getStatus())) {
                    Bundle bundle = new Bundle();
                    startActivityForResult(BleConnectSearchResultLocalActivity.class, bundle, REQUEST_CODE_AUTO);
                }
            }

            @Override
            public void onFailure(String apiName, Object objResponse) {

            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * 清空相关数据
     */
    private void clearData() {
        randomLayout.removeAllRandomView();
        deviceMap.clear();
        devices.clear();
        viewMap.clear();
        list.clear();
        // count is reset together with the title so the next scan counts from 0.
        count = 0;
        tvTitle.setText("发现可用设备 0台");
    }

    /**
     * Number of accepted devices across all models, shown in tvTitle.
     */
    private int count = 0;

    /**
     * 开启扫描
     */
    private void startScan() {
        Log.i(TAG, "startScan: 开始搜索");
        // The scan stops itself after 10 * 1000 = 10000 ms; the resulting timeout event is handled
        // in performed.
        ScanParameters parameters = ScanParameters.getDefault(false, false);
        parameters.setScanTimeout(10 * 1000);
        if (MeshService.getInstance().hasInitBleService()) {
            MeshService.getInstance().startScan(parameters);
            // The host activity's result is set to RESULT_OK as soon as a scan starts.
            mActivity.setResult(Activity.RESULT_OK);
        } else {
            // If the BLE service has not been initialised, a MessageEvent with code 51 is posted
            // on EventBus instead of scanning.
            EventBus.getDefault().post(new MessageEvent(51, null));
        }
    }

    /**
     * 停止扫描
     */
    private void stopScan() {
        // Restores Next to full opacity after onStart dimmed it.
        tvNext.setAlpha(1.0f);
        Log.i(TAG, "stopScan: 停止搜索");

        MeshService.getInstance().stopScan();
        // After stopping the scan, MeshService is put into idle with false.
        MeshService.getInstance().idle(false);
    }

    /**
     * 检测网络是否连接
     */
    private boolean isInternet(Context mContext) {
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as not
        // connected.
        return info != null && info.isConnected();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the result screen clears all bubbles and counts so the next scan starts
        // empty.
        if (requestCode == REQUEST_CODE_AUTO) {
            clearData();
        }
    }

    @Override
    public void performed(Event<String> event) {
        // All handling is moved to the UI thread because the cases update views and show toasts.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event.getType()) {
                    case "com.telink.ble.mesh.EVENT_TYPE_BLUETOOTH_STATE_CHANGE":
                        final BluetoothEvent bluetoothEvent = (BluetoothEvent) event;   // Mesh蓝牙状态改变事件
                        switch (bluetoothEvent.getState()) {
                            case BluetoothAdapter.STATE_OFF: // 蓝牙已关闭
                                bleOff();
                                break;
                            case BluetoothAdapter.STATE_ON: // 蓝牙已打开
                                bleOn();
                                break;
                            case BluetoothAdapter.STATE_TURNING_ON: // 蓝牙开启中
                                bleTurningOn();
                                break;
                        }
                        break;
                    case "com.telink.ble.mesh.EVENT_TYPE_SCAN_TIMEOUT": // 蓝牙扫描超时
                        // stopScan restores Next's opacity and diffuseView.stop ends the radar
                        // animation, so a timeout behaves like a manual stop.
                        stopScan();
                        diffuseView.stop();
                        break;
                    case "com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED": // 蓝牙断开连接
                        MeshService.getInstance().idle(true);
                        break;
                    case "com.telink.ble.mesh.EVENT_TYPE_NO_LOGIN": // 未登录
                        BdToastUtil.show("你没连上蓝牙呗");
                        break;
                    case "com.telink.ble.mesh.EVENT_TYPE_DEVICE_FOUND":   // 扫描到设备
                        AdvertisingDevice advertisingDevice = ((ScanEvent) event).getAdvertisingDevice();
                        updateInfo(advertisingDevice);
                        break;
                }
            }
        });
    }

    private void updateInfo(AdvertisingDevice advertisingDevice) {
        // onDeviceFound returns null when the mesh service data is missing or too short, and such
        // a device is skipped without any UI change.
        NetworkingDevice device = onDeviceFound(advertisingDevice);
        if (device == null) {
            return;
        }
        List<AdvertisingDevice> modelDevices = new ArrayList<>();
        // The hex string has two characters per byte, so substring(32, 34) is byte 16 and
        // substring(30, 32) is byte 15. For example, byte 15 = 0x05 and byte 16 = 0x2a give etype
        // "2A" and model "0x012A8605".
        String temp = MeshUtils.bytesToHex(advertisingDevice.scanRecord);
        String etype = temp.substring(32, 34).toUpperCase();
        // The model key embeds etype, so two devices with the same etype but a different byte 15
        // count separately in deviceMap and get separate bubbles in viewMap.
        String model = "0x01" + etype + "86" + temp.substring(30, 32).toUpperCase();
        String nameAndType = CommonToolUtils.getDeviceTypeAndNameByEtypeModel(etype, model);
        // Devices whose type lookup is empty or contains "null" are dropped before any bubble or
        // count is created.
        if (StringUtils.isEmpty(nameAndType) || nameAndType.contains("null")) {
            return;
        }
        View view;
        // A new model always gets a new bubble; an existing model reuses the bubble stored under
        // its model and only creates one if none was stored.
        if (deviceMap.get(model) == null) {
            modelDevices = new ArrayList<>();
            view = createView();
            randomLayout.addViewAtRandomXY(view, advertisingDevice);

        } else {
            modelDevices = deviceMap.get(model);
            view = viewMap.get(model);
            if (view == null) {
                view = createView();
                randomLayout.addViewAtRandomXY(view, advertisingDevice);
            }
        }
        // 判断当前设备是否存在
        for (int i = 0; i < modelDevices.size(); i++) {
            if (modelDevices.get(i).device.getAddress().equals(advertisingDevice.device.getAddress())) {
                updateRssi(advertisingDevice);
                return;
            }
        }


        // A new device is appended to both lists. The put calls also store a freshly created list
        // and bubble for a model seen for the first time.
        list.add(advertisingDevice);
        modelDevices.add(advertisingDevice);
        deviceMap.put(model, modelDevices);
        viewMap.put(model, view);

        ImageView imageView = view.findViewById(R.id.iv_img);
        GlideUtil.loadImageFromAssert(mActivity, CommonToolUtils.getIconByEtypeModelWhite(etype, model), imageView);

        TextView textView = view.findViewById(R.id.tv_title);
        // The label shows this model's device count; the third device of one model gives "name:
        // 3台".
        textView.setText(nameAndType + ": " + modelDevices.size() + "台");

        devices.add(device);

        // The whole list is passed on after every addition.
        CommonToolUtils.setNetworkingDeviceList(devices);

        // Pre-increment, so the first accepted device shows 1.
        String str = "发现可用设备 " + ++count + "台";
        tvTitle.setText(str);
    }

    /**
     * 更新信号值
     *
     * @param advertisingDevice 设备
     */
    private void updateRssi(AdvertisingDevice advertisingDevice) {
        // Rebuilds a NetworkingDevice only to get the UUID from the new advertisement and compare
        // it with stored devices.
        NetworkingDevice device = onDeviceFound(advertisingDevice);
        if (device == null) {
            return;
        }
        try {
            for (int i = 0; i < devices.size(); i++) {
                // UUIDs are compared by content with Arrays.equals, not by array identity.
                if (java.util.Arrays.equals(devices.get(i).nodeInfo.deviceUUID, device.nodeInfo.deviceUUID)) {
                    // Only the first matching device's RSSI is overwritten; no view is refreshed.
                    devices.get(i).rssi = advertisingDevice.rssi;
                    return;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private NetworkingDevice onDeviceFound(AdvertisingDevice advertisingDevice) {
        byte[] serviceData = MeshUtils.getMeshServiceData(advertisingDevice.scanRecord, true);
        // Advertisements without mesh service data, or with fewer than 17 bytes of it, are logged
        // and rejected.
        if (serviceData == null || serviceData.length < 17) {
            MeshLogger.log("serviceData error", 4);
            return null;
        }

        byte[] deviceUUID = new byte[16];
        // The first 16 service-data bytes form the device UUID.
        System.arraycopy(serviceData, 0, deviceUUID, 0, 16);
        // The next two bytes are read little-endian, so 0x03, 0x00 gives oobInfo 3; it is only
        // logged.
        int oobInfo = MeshUtils.bytes2Integer(serviceData, 16, 2, ByteOrder.LITTLE_ENDIAN);

        NodeInfo nodeInfo = new NodeInfo();
        nodeInfo.meshAddress = -1;
        nodeInfo.deviceUUID = deviceUUID;
        MeshLogger.d("device found -> device uuid : " + Arrays.bytesToHexString(deviceUUID) + " -- oobInfo: " + oobInfo + " -- certSupported?" + MeshUtils.isCertSupported(oobInfo));
        // The MAC set here is what the bubble click listeners compare against.
        nodeInfo.macAddress = advertisingDevice.device.getAddress();

        NetworkingDevice meshDevice = new NetworkingDevice(nodeInfo);
        meshDevice.bluetoothDevice = advertisingDevice.device;
        // Each returned device starts in IDLE with one scan log entry and the RSSI of this
        // advertisement.
        meshDevice.state = NetworkingState.IDLE;
        meshDevice.addLog("scan", "device found");
        meshDevice.rssi = advertisingDevice.rssi;
        return meshDevice;
    }

    /**
     * @description 蓝牙已关闭
     */
    private void bleOff() {
        BdToastUtil.show("蓝牙已关闭");
    }

    /**
     * @description 蓝牙开启中
     */
    private void bleTurningOn() {
        BdToastUtil.show("蓝牙开启中");
    }

    /**
     * @description 蓝牙已打开
     */
    private void bleOn() {
        BdToastUtil.show("蓝牙已打开");
    }

    // region 定位是否开启
    public boolean isLocationEnabled() {
        // From KitKat on, the LOCATION_MODE setting is read, and any mode other than
        // LOCATION_MODE_OFF counts as enabled.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(mActivity.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                // A missing LOCATION_MODE setting is treated as location off.
                return false;
            }
        } else {
            // Before KitKat, location counts as enabled when the allowed-providers string is not
            // empty.
            String locationProviders = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !StringUtils.isEmpty(locationProviders);
        }
    }
    // endregion 

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the two listeners added in initData so a destroyed fragment gets no further scan
        // events.
        removeEventListener();
    }
}
