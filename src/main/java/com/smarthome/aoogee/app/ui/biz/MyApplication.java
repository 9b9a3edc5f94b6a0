/*
 * Holds process-wide state for a smart-home app. On startup it configures UI libraries, builds
 * lookup maps from the stored home layout, starts third-party SDKs on a pool thread and loads a
 * saved BLE mesh. Other code reaches it through the static getInstance(). From there it reads
 * device maps keyed by formatted strings, and reads or writes live device state, online flags and
 * firmware versions kept in HashMaps. BLE mesh notifications from the MeshApplication base are
 * folded into the NodeInfo objects of meshInfo and re-announced as one node-status event. An
 * activity counter tracks foreground and background, and goLogin tears down the session and
 * returns to the login screen.
 */
package com.smarthome.aoogee.app.ui.biz;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.ups.JPushUPSManager;
import cn.jpush.android.ups.TokenResult;
import cn.jpush.android.ups.UPSRegisterCallBack;

import com.alibaba.fastjson.JSON;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.ble.MqttQueryDeviceVersionBean;
import com.norteren.org.mqtt.response.DeviceOnlineOfflineResBean;
import com.norteren.org.testbean.AlarmAreaBean;
import com.norteren.org.testbean.AlarmBean;
import com.norteren.org.testbean.DeviceCmdBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.testbean.LinkageAlarmBean;
import com.norteren.org.testbean.ZoneBean;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.ble.AppSettings;
import com.smarthome.aoogee.app.model.ble.MeshInfo;
import com.smarthome.aoogee.app.model.ble.NodeInfo;
import com.smarthome.aoogee.app.model.ble.NodeStatusChangedEvent;
import com.smarthome.aoogee.app.model.ble.OnlineState;
import com.smarthome.aoogee.app.model.ble.UnitConvert;
import com.smarthome.aoogee.app.model.sensor.EntitySensorSetting;
import com.smarthome.aoogee.app.model.sensor.SensorSettingChild;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.log.AppLog;
import com.smarthome.aoogee.app.ui.biz.account.LoginActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.CommonUtils;
import com.smarthome.aoogee.app.utils.SharedPreUtils;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.smarthome.aoogee.app.utils.ThreadPoolUtil;
import com.telink.ble.mesh.core.message.MeshSigModel;
import com.telink.ble.mesh.core.message.StatusMessage;
import com.telink.ble.mesh.core.message.generic.LevelStatusMessage;
import com.telink.ble.mesh.core.message.generic.OnOffStatusMessage;
import com.telink.ble.mesh.core.message.lighting.CtlStatusMessage;
import com.telink.ble.mesh.core.message.lighting.CtlTemperatureStatusMessage;
import com.telink.ble.mesh.core.message.lighting.LightnessStatusMessage;
import com.telink.ble.mesh.entity.ConnectionFilter;
import com.telink.ble.mesh.entity.OnlineStatusInfo;
import com.telink.ble.mesh.foundation.MeshApplication;
import com.telink.ble.mesh.foundation.MeshController;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.MeshEvent;
import com.telink.ble.mesh.foundation.event.NetworkInfoUpdateEvent;
import com.telink.ble.mesh.foundation.event.OnlineStatusEvent;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.foundation.parameter.GattOtaParameters;
import com.telink.ble.mesh.util.FileSystem;
import com.telink.ble.mesh.util.MeshLogger;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.bugly.crashreport.CrashReport;
import com.videogo.openapi.EZOpenSDK;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.Fragmentation;
import me.yokeyword.fragmentation.helper.ExceptionHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * 全局应用：保存设备数据缓存、Mesh 网络信息以及应用前后台状态
 */
public class MyApplication extends MeshApplication {

    /**
     * Assigned at the start of onCreate, so getInstance() returns null only when called before the
     * Application has been created.
     */
    private static MyApplication instance;
    /**
     * A static flag written only through setUpdateXml, so every caller shares it without going
     * through getInstance().
     */
    public static boolean isUpdateXml = false;

    /*本地网关地址*/
    private String mLocalGatewayHost = "";


    /*回到前后台*/
    boolean isForeground = false;
    /**
     * Wall-clock time in milliseconds of the last move to the background. It starts at 0, and the
     * five-minute check in onActivityStarted compares against it.
     */
    long backgroundTime;

    /*声明一个集合，在后面的代码中会用到*/
    private final List<Activity> mListActivity = new ArrayList<>();
    /**
     * initAoogeeData replaces these lookup maps wholesale, so a caller that kept a map from a
     * getter still holds the old map after a rebuild.
     */
    private Map<String, List<AlarmAreaBean>> mAlarmAreaListBeanMap = new HashMap<>();
    private Map<String, FloorBean> mFloorBeanMap = new HashMap<>();
    private Map<String, ZoneBean> mZoneBeanMap = new HashMap<>();
    private Map<String, DeviceViewBean> mDeviceViewBeanMap = new HashMap<>();
    private Map<String, DeviceIBean> mDdeviceIBeanMap = new HashMap<>();

    /*缓存etype=16的epid集合*/
    private final List<String> mListEpidSensor = new ArrayList<>();

    /**
     * Keyed by epid. "0" means online and "1" offline, matching setCurrentDeviceStatusOnline and
     * setCurrentDeviceStatusOffline, and an epid with no entry reads back as "0".
     */
    private final Map<String, String> onlineOfflineMap = new HashMap<>();

    /**
     * Last reported firmware version per epid. maxVersionMap below separately keeps the highest
     * version seen per epid through setMaxDeviceVersion.
     */
    private final Map<String, String> versionMap = new HashMap<>();

    private final Map<String, String> maxVersionMap = new HashMap<>();

    /**
     * A plain integer store keyed by caller-chosen strings. Unknown keys read back as 0.
     */
    private final Map<String, Integer> memoryMap = new HashMap<>();

    /*mqtt获取的当前设备状态*/
    private Map<String, String> mCurrentDeviceStatusMap = new HashMap<>();

    /*设备类型对应的设备名称*/
    private Map<Integer, String> mEtypeDeviceNameMap = new HashMap<>();

    private boolean isHasDevice = true;//有没有配置设备
    private boolean isVerify = false;//是否验证了安全问题

    public static boolean isReLogin = false;//是否登录了一个真实账号

    /**
     * Static reference to the home activity, set by setMainActivity and nulled by exitAllActivity.
     * Every use below checks it for null first.
     */
    static MainActivity mMainActivity;//保持首页活动的引用

    /*默认的传感器设置json格式*/
    private EntitySensorSetting mEntitySensorSettingDefault;

    private String mNoDataScope;//无传感器数据时点击图表跳转的页面


    /*是否前台运行*/
    private boolean isActivate;//是否在前台运行

    /**
     * Push-notification payload handed over through setNotificationMessage. This class only stores
     * it and returns it.
     */
    private NotificationMessage notificationMessage;
    private XGPushClickedResult xgPushClickedResult;

    private boolean isInternet;


    /**
     * Returns the single Application instance assigned in onCreate.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * The current mesh network. It stays null until initMesh loads a stored mesh or setupMesh is
     * given one, and clearMeshInfo resets it.
     */
    private MeshInfo meshInfo;

    /**
     * 应用进程启动时由系统调用
     */
    @Override
    public void onCreate() {
        super.onCreate();
        /*MyApplication指向当前MyApplication类*/
        instance = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        // AppConfig is set up before the other init steps, because initWithInternet and initBugly
        // later read AppConfig.EZ_APP_KEY and AppConfig.IS_LOG.
        AppConfig.init(this);

        initFragmentationBuilder();
        // Builds the device lookup maps from the stored HomeBean. If no home is stored yet, the
        // maps stay empty.
        initAoogeeData();

        // Registers the anonymous callbacks held in activityLifecycleCallbacks, which drive the
        // foreground/background bookkeeping further down.
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        initSmartRefresh();
        initEtypeDeviceName();
        // The network-dependent SDK setup runs on a pool thread, so onCreate does not wait for it.
        // It may still be running when the first activity starts.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                initWithInternet();
            }
        });
        initBle();

        // Created on the main thread, so the delayed runnable posted in onActivityStopped runs on
        // the main looper.
        mHandler = new Handler();

        //读取本地缓存中的mCurrentDeviceStatusMap
        Map<String, String> storedStatusMap = (Map<String, String>) SharedPreUtils.readObject(getApplicationContext(), "key_sp_current_state");
        // Restores device states saved under "key_sp_current_state". When nothing is stored the
        // map starts empty, and every getCurrentDeviceState call returns "0".
        if (storedStatusMap == null) {
            mCurrentDeviceStatusMap = new HashMap<>();
        } else {
            mCurrentDeviceStatusMap = CommonUtils.deepCopy(storedStatusMap);
        }
    }


    /**
     * The HandlerThread is started before its looper is requested, because getLooper() returns
     * null for a thread that has not been started.
     */
    private void initBle() {
        HandlerThread offlineCheckThread = new HandlerThread("offline check thread");
        offlineCheckThread.start();
        mOfflineCheckHandler = new Handler(offlineCheckThread.getLooper());
        initMesh();
    }

    /**
     * Loads a serialised MeshInfo from the app's file storage. If readAsObject returns null,
     * meshInfo stays null, and the mesh callbacks that check for null then do nothing.
     */
    private void initMesh() {
        //load mesh info
        Object obj = FileSystem.readAsObject(this, "com.smarthome.fiiree.STORAGE");
        if (obj == null) {
            this.meshInfo = null;
        } else {
            this.meshInfo = (MeshInfo) obj;
        }
    }

    /**
     * Replaces the active mesh and dispatches a mesh-reset MeshEvent, so listeners registered with
     * the base class can reload from getMeshInfo().
     */
    public void setupMesh(MeshInfo meshInfo) {
        this.meshInfo = meshInfo;
        MeshEvent setupEvent = new MeshEvent(this, "com.telink.sig.mesh.EVENT_TYPE_MESH_RESET", "mesh reset");
        this.dispatchEvent(setupEvent);
    }

    public MeshInfo getMeshInfo() {
        return this.meshInfo;
    }

    /**
     * Drops the in-memory mesh. The mesh service is cleared only when its BLE service has been
     * initialised.
     */
    public void clearMeshInfo() {
        this.meshInfo = null;
        if (MeshService.getInstance().hasInitBleService()) {
            MeshService.getInstance().clear();
        }
    }

    /**
     * @param firmwareData byte[] type data
     */
    public void bleOtaDevice(int meshAddress, byte[] firmwareData) {
        // An OTA already in progress is stopped by idling the service before the new one starts.
        // Both overloads follow this order and differ only in the connection filter.
        if (MeshService.getInstance().getCurrentMode() == MeshController.Mode.GATT_OTA) {
            MeshService.getInstance().idle(true);
        }
        // 0：按 mesh 地址过滤
        ConnectionFilter connectionFilter = new ConnectionFilter(0, meshAddress);
        GattOtaParameters parameters = new GattOtaParameters(connectionFilter, firmwareData);
        MeshService.getInstance().startGattOta(parameters);
    }


    /**
     * Same flow as the mesh-address overload, except the target device is found by its MAC
     * address.
     */
    public void bleOtaDevice(String macAddress, byte[] firmwareData) {
        if (MeshService.getInstance().getCurrentMode() == MeshController.Mode.GATT_OTA) {
            MeshService.getInstance().idle(true);
        }
        // 1：按 MAC 地址过滤
        ConnectionFilter connectionFilter = new ConnectionFilter(1, macAddress);
        GattOtaParameters parameters = new GattOtaParameters(connectionFilter, firmwareData);
        MeshService.getInstance().startGattOta(parameters);
    }

    @Override
    protected void onNetworkInfoUpdate(NetworkInfoUpdateEvent networkInfoUpdateEvent) {
    }

    /**
     * Applies a status reply to the matching NodeInfo of meshInfo. For every message type, the
     * target value is used when the transition is complete and the present value otherwise. Only
     * one node is reported per notification: the last one whose state changed.
     */
    @Override
    protected void onStatusNotificationEvent(StatusNotificationEvent event) {

        com.telink.ble.mesh.core.message.NotificationMessage notificationMessage = event.getNotificationMessage();

        StatusMessage statusMessage = notificationMessage.getStatusMessage();
        // A notification without a parsed status message carries nothing to apply.
        if (statusMessage == null) return;

        NodeInfo changedNode = null;
        if (notificationMessage.getStatusMessage() instanceof OnOffStatusMessage) {
            OnOffStatusMessage onOffStatusMessage = (OnOffStatusMessage) statusMessage;
            // The on/off value is written into the node's online state, so on/off and online share
            // the st field.
            final byte onOff = onOffStatusMessage.isComplete() ? onOffStatusMessage.getTargetOnOff() : onOffStatusMessage.getPresentOnOff();
            // Nodes are matched by their primary mesh address, and the loop stops at the first
            // match.
            for (NodeInfo nodeInfo : meshInfo.nodes) {
                if (nodeInfo.meshAddress == notificationMessage.getSrc()) {
                    if (nodeInfo.getOnlineState().st != onOff){
                        changedNode = nodeInfo;
                    }
                    // The state is written even when it has not changed. Only the comparison above
                    // decides whether an event follows.
                    nodeInfo.setOnlineState(OnlineState.getBySt(onOff));
                    break;
                }
            }

        } else if (notificationMessage.getStatusMessage() instanceof LevelStatusMessage) {
            LevelStatusMessage levelStatusMessage = (LevelStatusMessage) statusMessage;
            final int src = notificationMessage.getSrc();
            // The level is converted to a lum value. Depending on which element sent it, that
            // value is used as brightness or as colour temperature.
            final short level = (short) (levelStatusMessage.isComplete() ? levelStatusMessage.getTargetLevel() : levelStatusMessage.getPresentLevel());
            int lum = UnitConvert.level2lum(level);

            for (NodeInfo nodeInfo : meshInfo.nodes) {
                if (nodeInfo.compositionData == null) continue;

                // Matching here uses the element address of the lightness server or the CTL
                // temperature server model, not the node address. The loop continues after a
                // match, so every node with composition data is checked.
                if (nodeInfo.getTargetEleAdr(MeshSigModel.SIG_MD_LIGHTNESS_S.modelId) == src) {
                    if (onLumStatus(nodeInfo, lum)) {
                        changedNode = nodeInfo;
                    }
                    continue;
                } else if (nodeInfo.getTargetEleAdr(MeshSigModel.SIG_MD_LIGHT_CTL_TEMP_S.modelId) == src) {
                    // For the temperature element, the converted level is stored directly as temp,
                    // and the on/off state is left untouched.
                    if (nodeInfo.temp != lum) {
                        nodeInfo.temp = lum;
                        changedNode = nodeInfo;
                    }
                    continue;
                }
            }
        } else if (notificationMessage.getStatusMessage() instanceof CtlStatusMessage) {
            CtlStatusMessage ctlStatusMessage = (CtlStatusMessage) statusMessage;

            // A CTL reply carries both lightness and temperature. Lightness is converted with
            // lightness2lum and temperature with tempToTemp100.
            int lightness = ctlStatusMessage.isComplete() ? ctlStatusMessage.getTargetLightness() : ctlStatusMessage.getPresentLightness();
            int temperature = ctlStatusMessage.isComplete() ? ctlStatusMessage.getTargetTemperature() : ctlStatusMessage.getPresentTemperature();

            MeshLogger.d("ctl : " + ctlStatusMessage.toString());
            int lum = UnitConvert.lightness2lum(lightness);
            int tempConverted = UnitConvert.tempToTemp100(temperature);

            final int src = notificationMessage.getSrc();
            for (NodeInfo nodeInfo : meshInfo.nodes) {

                if (nodeInfo.meshAddress == src) {

                    // Both helpers run even when the first reports a change, so lum, on/off and
                    // temp are all updated from one reply.
                    if (onLumStatus(nodeInfo, lum)) {
                        changedNode = nodeInfo;
                    }

                    if (onTempStatus(nodeInfo, tempConverted)) {
                        changedNode = nodeInfo;
                    }

                    break;
                }
            }

        }else if (notificationMessage.getStatusMessage() instanceof LightnessStatusMessage){
            // A lightness reply updates only brightness and the on/off state derived from it.
            LightnessStatusMessage lightnessStatusMessage = (LightnessStatusMessage) statusMessage;
            int lightness = lightnessStatusMessage.isComplete() ? lightnessStatusMessage.getTargetLightness() : lightnessStatusMessage.getPresentLightness();

            int lum = UnitConvert.lightness2lum(lightness);
            final int src = notificationMessage.getSrc();
            for (NodeInfo nodeInfo : meshInfo.nodes){
                if (nodeInfo.meshAddress == src){
                    if (onLumStatus(nodeInfo, lum)) {
                        changedNode = nodeInfo;
                    }
                    break;
                }
            }
        }else if (notificationMessage.getStatusMessage() instanceof CtlTemperatureStatusMessage){
            // A temperature reply updates only temp. Here the local named lum holds the converted
            // temperature.
            CtlTemperatureStatusMessage ctlTemperatureStatusMessage = (CtlTemperatureStatusMessage) statusMessage;
            int temperature = ctlTemperatureStatusMessage.isComplete() ? ctlTemperatureStatusMessage.getTargetTemperature() : ctlTemperatureStatusMessage.getPresentTemperature();

            int lum = UnitConvert.tempToTemp100(temperature);
            final int src = notificationMessage.getSrc();
            for (NodeInfo nodeInfo : meshInfo.nodes){
                if (nodeInfo.meshAddress == src){
                    if (onTempStatus(nodeInfo, lum)) {
                        changedNode = nodeInfo;
                    }
                    break;
                }
            }
        }
        // At most one NodeStatusChangedEvent is dispatched per notification.
        if (changedNode != null) {
            onNodeInfoStatusChanged(changedNode);
        }
    }

    /**
     * Derives on/off from brightness and reports whether anything changed: lum 0 gives st 0, and
     * any positive lum gives st 1. Example: a node at st 1 and lum 50 that receives lum 0 ends
     * with st 0 and lum 0 and returns true. Receiving lum 50 again would return false.
     */
    private boolean onLumStatus(NodeInfo deviceInfo, int lum) {
        boolean changed = false;
        int onOff = lum > 0 ? 1 : 0;
        if (deviceInfo.getOnlineState().st != onOff) {
            changed = true;
        }
        deviceInfo.setOnlineState(OnlineState.getBySt(onOff));

        if (deviceInfo.lum != lum) {
            deviceInfo.lum = lum;
            changed = true;
        }

        return changed;
    }

    /**
     * Returns true only when the stored temp differs from the new value, which it then replaces.
     */
    private boolean onTempStatus(NodeInfo deviceInfo, int temp) {
        boolean changed = false;

        if (deviceInfo.temp != temp) {
            deviceInfo.temp = temp;
            changed = true;
        }
        return changed;
    }

    /**
     * Wraps the node in a NodeStatusChangedEvent and sends it through the base class's
     * dispatchEvent.
     */
    private void onNodeInfoStatusChanged(NodeInfo deviceInfo) {
        NodeStatusChangedEvent event = new NodeStatusChangedEvent(this, "com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED", deviceInfo);
        this.dispatchEvent(event);
    }

    @Override
    protected void onOnlineStatusEvent(OnlineStatusEvent event) {

        List<OnlineStatusInfo> infoList = event.getOnlineStatusInfoList();
        // Nothing is done when there are no records or no mesh is loaded.
        if (infoList == null || this.meshInfo == null) return;

        NodeInfo onlineChangedNode = null;

        for (OnlineStatusInfo statusInfo : infoList) {
            // A record with fewer than three status bytes ends processing of the whole batch, not
            // just that one record.
            if (statusInfo.status == null || statusInfo.status.length < 3) {
                break;
            }

            // Records whose address is not in the mesh are skipped.
            final NodeInfo deviceInfo = this.meshInfo.getDeviceByMeshAddress(statusInfo.address);

            if (deviceInfo == null) continue;
            int onlineState;
            // An sn of 0 marks the node offline (-1). Otherwise status[0] decides on/off: zero
            // gives 0 and anything else gives 1. Example: sn 3 with status {0, 40, x} sets st 0,
            // lum 0 and temp 40.
            if (statusInfo.sn == 0) {
                onlineState = -1;
            } else {
                onlineState = statusInfo.status[0] == 0 ? 0 : 1;
            }

            if (deviceInfo.getOnlineState().st != onlineState) {
                onlineChangedNode = deviceInfo;
            }
            deviceInfo.setOnlineState(OnlineState.getBySt(onlineState));

            // status[0] becomes lum and status[1] becomes temp, both stored raw without
            // conversion.
            if (deviceInfo.lum != statusInfo.status[0]) {
                deviceInfo.lum = statusInfo.status[0];
                onlineChangedNode = deviceInfo;
            }

            if (deviceInfo.temp != statusInfo.status[1]) {
                deviceInfo.temp = statusInfo.status[1];
                onlineChangedNode = deviceInfo;
            }
        }

        // As with status notifications, only the last changed node in the batch is announced.
        if (onlineChangedNode != null) {
            this.onNodeInfoStatusChanged(onlineChangedNode);
        }
    }


    /**
     * Only the disconnect event is handled. Online-status reporting is switched off and every node
     * is marked offline in place, without dispatching a node-status event.
     */
    @Override
    protected void onMeshEvent(MeshEvent autoConnectEvent) {
        String eventType = autoConnectEvent.getType();
        if ("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED".equals(eventType)) {
            AppSettings.ONLINE_STATUS_ENABLE = false;
            if (this.meshInfo != null) {
                for (NodeInfo nodeInfo : this.meshInfo.nodes) {
                    nodeInfo.setOnlineState(OnlineState.OFFLINE);
                }
            }
        }
    }

    /**
     * Returns the handler on the offline-check thread created in initBle.
     */
    public Handler getOfflineCheckHandler() {
        return mOfflineCheckHandler;
    }

    /**
     * 当前网络是否已连通（已通过验证）
     */
    public static boolean isNetworkOnline(Context context) {
        // Returns true only on API 23 or later, and only when the active network reports the
        // validated capability. Older versions, no active network and any exception all give
        // false. The service is looked up through the static instance, so before onCreate the
        // resulting exception is caught and the method returns false.
        boolean isOnline = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    isOnline = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOnline;
    }

    /**
     * 需要网络的初始化
     */
    public void initWithInternet() {
        // 初始化萤石云服务
        initEZOpenSDK();
        // 初始化极光推送
        if (Constant.isFiiree)
            initJPush();

        // 初始化bugly
        if (!Constant.isAppStore)
            initBugly();
    }


    /**
     * Main-thread handler used to post and cancel mRunnable, the delayed switch to inactive.
     */
    Handler mHandler;
    private Handler mOfflineCheckHandler;
    /**
     * Holds the last delayed runnable posted when the app went to the background, so a return to
     * the foreground can cancel it.
     */
    Runnable mRunnable;

    /**
     * 上拉加载，下拉刷新
     */
    private static void initSmartRefresh() {
        // These creators are static defaults for every SmartRefreshLayout created afterwards. The
        // header creator also sets the layout's primary colours each time it makes a header.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.white, R.color.gray_76);
                return new ClassicsHeader(context);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });//指定为经典Footer
    }


    public void initJPush() {
        // Push starts only when the stored "keyIsAgree" flag is true. Otherwise collection
        // authorisation is turned off and nothing is registered.
        if (SharedPreUtils.getBoolean("keyIsAgree", MyApplication.getInstance())) {
            JPushInterface.resumePush(this);
            JPushInterface.setDebugMode(true);
            //注册推送 token
            JPushUPSManager.registerToken(
                    this,
                    "YOUR_JPUSH_APP_KEY",
                    null,
                    "",
                    new UPSRegisterCallBack() {
                        @Override
                        public void onResult(TokenResult token) {
                            // The token result is only logged; nothing stores it.
                            Log.i("initJPush", "onResult: " + token.toString());
                        }
                    }
            );

            JCollectionAuth.setAuth(this, true);
        } else {
            //不同意隐私的情况下禁用及上报初始化操作
            JCollectionAuth.setAuth(this, false);
        }
    }


    /**
     * 初始化崩溃上报
     */
    private void initBugly() {
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Crash upload is enabled only for the main process, meaning the process name read from
        // /proc equals the package name, or no name could be read (null).
        strategy.setUploadProcess(processName == null || processName.equals(packageName));

        // 初始化Bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", AppConfig.IS_LOG, strategy);
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline. That content ends in NUL bytes, which
     * String.trim removes because they sort below a space. Returns null when the file cannot be
     * read or is empty, and the reader is closed in every case.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 注册萤石云sdk
     */
    private void initEZOpenSDK() {
        // Errors, including UnsatisfiedLinkError from the native library, are caught and only
        // logged.
        try {
            EZOpenSDK.showSDKLog(true);
            // enableP2P设置成true时为p2p模式，false为turn模式
            EZOpenSDK.enableP2P(true);
            //这里一定要使用全局Application全局context对象，防止内存泄露
            EZOpenSDK.initLib(this, AppConfig.EZ_APP_KEY);
        } catch (UnsatisfiedLinkError | Exception ulError) {
            ulError.printStackTrace();
            AppLog.e("初始化萤石云失败initEZOpenSDK（）", ulError.toString());
        }
    }


    /**
     * 配置 Fragmentation：日志开关与异常捕获
     */
    private void initFragmentationBuilder() {
        // Installs the Fragmentation configuration globally. The exception handler's body is
        // empty, so exceptions passed to it are swallowed.
        Fragmentation.builder()
                .stackViewMode(0)
                .debug(true)

                .handleException(new ExceptionHandler() {
                    @Override
                    public void onException(Exception e) {
                    }
                })

                .install();
    }


    /**
     * 将加载的activity添加到集合当中
     */
    public void addActivity(Activity activity) {
        // Callers register activities here, and onActivityDestroyed removes them again.
        mListActivity.add(activity);
    }

    /**
     * 结束所有的activity
     */
    public void exitAllActivity() {
        // Calls finish on each registered activity, then drops the static home-activity reference.
        for (Activity activity : mListActivity) {
            activity.finish();
        }
        clearMainActivity();
    }

    /**
     * Time of the last accepted goLogin call, used to ignore repeated calls.
     */
    private long currentTime;

    /**
     * 退出应用后跳转到登陆界面
     */
    public void goLogin() {
        goLogin(true);
    }

    /**
     * Calls within 500 ms of the last accepted one return at once. Example: a call at t=1000 is
     * taken, one at t=1300 is ignored, and one at t=1600 is taken, since only accepted calls
     * update currentTime.
     */
    public void goLogin(boolean isForce) {
        if (System.currentTimeMillis() - currentTime < 500)
            return;
        currentTime = System.currentTimeMillis();
        // Teardown order: the MQTT connection is closed first, then user info, the push token, the
        // scene map and the cached states are cleared.
        if (mMainActivity != null) {
            mMainActivity.mqttDisconnect();
        }
        StoreAppMember.getInstance().clearUserInfo(this);
        //解绑推送
        JPushUPSManager.unRegisterToken(MyApplication.getInstance(), null);

        IndexUtil.getAreaSceneMap().clear();
        clearCurrentStateMap();
        // If the only tracked activity is already LoginActivity, the cleanup stands but no second
        // login screen is started.
        if (mListActivity.size() == 1 && mListActivity.get(0) instanceof LoginActivity) {
            return;
        }
        getInstance().exitAllActivity();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("KEY_IS_FORCE", isForce);
        // NEW_TASK is needed because the activity is started from the Application context rather
        // than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("check_version", false);
        startActivity(intent);
    }

    /**
     * Fills local maps from the stored HomeBean and assigns them to the fields only after the
     * whole walk, so the fields never point at half-filled maps. Without a stored home it returns
     * early and the previous maps remain.
     */
    public void initAoogeeData() {
        Map<String, List<AlarmAreaBean>> alarmAreaListBeanMap = new HashMap<>();
        Map<String, DeviceViewBean> deviceViewBeanMap = new HashMap<>();
        Map<String, DeviceIBean> ddeviceIBeanMap = new HashMap<>();
        Map<String, FloorBean> floorBeanMap = new HashMap<>();
        Map<String, ZoneBean> zoneBeanMap = new HashMap<>();
        HomeBean homeBean = StoreAppMember.getInstance().getHomeBean(getApplicationContext());
        if (homeBean == null) {
            return;
        }
        List<AlarmBean> alarmBeanList = homeBean.getAlarmBeanList();
        if (alarmBeanList != null) {
            for (AlarmBean alarmBean : alarmBeanList) {
                List<AlarmAreaBean> alarmAreaList = alarmBean.getmAlarmAreaList();
                if (alarmAreaList != null && !alarmAreaList.isEmpty()) {
                    // Only alarms with a non-empty area list get an entry, keyed
                    // "map_key_alarm_arealist_<epid>".
                    alarmAreaListBeanMap.put(String.format("map_key_alarm_arealist_%1$s", alarmBean.getEpid()), alarmAreaList);
                }
            }
        }

        List<FloorBean> floorBeanList = homeBean.getFloorBeanList();
        if (floorBeanList != null && !floorBeanList.isEmpty()) {
            for (FloorBean floorItem : floorBeanList) {
                // Floors and their zones are keyed by id, and a repeated id replaces the earlier
                // entry.
                floorBeanMap.put(String.format("map_key_floor_%1$s", floorItem.getId()), floorItem);
                List<ZoneBean> zoneList = floorItem.getmZoneList();
                if (zoneList != null && !zoneList.isEmpty()) {
                    for (ZoneBean zoneBeanItem : zoneList) {
                        zoneBeanMap.put(String.format("map_key_zone_%1$s", zoneBeanItem.getId()), zoneBeanItem);
                        List<DeviceViewBean> deviceList = zoneBeanItem.getDeviceList();
                        if (deviceList != null && !deviceList.isEmpty()) {
                            // getEtype() is parsed as hexadecimal, so the string "10" gives 16 and
                            // counts as a sensor. A non-hex etype throws NumberFormatException and
                            // ends the rebuild before the fields are assigned.
                            for (DeviceViewBean deviceViewBeanItem : deviceList) {

                                // etype 16：传感器
                                if (Integer.parseInt(deviceViewBeanItem.getEtype(), 16) == 16) {
                                    mListEpidSensor.add(deviceViewBeanItem.getEpid());
                                }

                                DeviceCmdBean deviceCmdBean = deviceViewBeanItem.getDeviceCmdBean();
                                if (deviceCmdBean != null && deviceCmdBean.getmDeviceIList() != null) {
                                    List<DeviceIBean> iBeanList = deviceCmdBean.getmDeviceIList();
                                    for (DeviceIBean deviceIBean : iBeanList) {
                                        // One entry per command option. For epid "A1", oid "2" and
                                        // val "1" the key is "map_key_ibean_key_A1_2_1".
                                        String mapDdeviceIBeanKey = String.format("map_key_ibean_key_%1$s_%2$s_%3$s", deviceViewBeanItem.getEpid(), deviceIBean.getOid(), deviceIBean.getVal());
                                        ddeviceIBeanMap.put(mapDdeviceIBeanKey, deviceIBean);
                                    }
                                }
                                // Devices are keyed by epid alone, so a device listed in two zones
                                // keeps only the one seen last.
                                String deviceViewBeanMapKey = String.format("map_key_viewbean_%1$s", deviceViewBeanItem.getEpid());
                                deviceViewBeanMap.put(deviceViewBeanMapKey, deviceViewBeanItem);
                            }
                        }
                    }
                }
            }
        }
        mAlarmAreaListBeanMap = alarmAreaListBeanMap;
        mFloorBeanMap = floorBeanMap;
        mZoneBeanMap = zoneBeanMap;
        mDdeviceIBeanMap = ddeviceIBeanMap;
        mDeviceViewBeanMap = deviceViewBeanMap;

        // IndexUtil is initialised only after the new maps are in place.
        IndexUtil.initData(this);
    }

    public Map<String, List<AlarmAreaBean>> getAlarmAreaListBeanMap() {
        return mAlarmAreaListBeanMap;
    }

    public Map<String, FloorBean> getFloorBeanMap() {
        return mFloorBeanMap;
    }

    public Map<String, ZoneBean> getZoneBeanMap() {
        return mZoneBeanMap;
    }

    public Map<String, DeviceViewBean> getDeviceViewBeanMap() {
        return mDeviceViewBeanMap;
    }

    public Map<String, DeviceIBean> getDdeviceIBeanMap() {
        return mDdeviceIBeanMap;
    }

    public List<String> getList_epidSensor() {
        return mListEpidSensor;
    }

    /**
     * A missing key returns "0", so a state never received looks the same as a real value of "0".
     * For epid "A1" and oid "2" the key is "map_key_current_ibean_key_A1_2".
     */
    public String getCurrentDeviceState(String epid, String oid) {
        String key = String.format("map_key_current_ibean_key_%1$s_%2$s", epid, oid);
        if (mCurrentDeviceStatusMap.get(key) != null) {
            return mCurrentDeviceStatusMap.get(key);
        } else {
            return "0";
        }
    }

    /**
     * 设置当前设备状态（不写入本地缓存）
     *
     * @param epidStr 设备id
     * @param oidStr  参数 id
     * @param val     参数值
     */
    public void setCurrentDeviceStateWithoutSharedPre(String epidStr, String oidStr, String val) {
        // Stores the value, then refreshes the device's own state through CommonToolUtils when the
        // epid is known to IndexUtil.
        String key = String.format("map_key_current_ibean_key_%1$s_%2$s", epidStr, oidStr);
        mCurrentDeviceStatusMap.put(key, val);

        //设置当前IBean状态
        DeviceViewBean bean = IndexUtil.getDeviceByEpid(epidStr);
        if (bean != null) {//设置当前设备的状态
            //设置设备的状态
            CommonToolUtils.setStateByEpid(bean.getEpid());
            //该型号灯的亮度大于0时同步开关状态
            if ("0x01038601".equals(bean.getModel())) {
                // For this model, a brightness update (oid "2") also sets the switch (oid "1"):
                // val "35" writes "1" and val "0" writes "0". val must parse as an integer;
                // otherwise NumberFormatException is thrown after the brightness is already
                // stored. The nested call uses oid "1", so it does not re-enter this branch.
                if ("2".equals(oidStr)) {
                    if (Integer.parseInt(val) > 0) {
                        setCurrentDeviceState(bean.getEpid(), "1", "1");
                    } else {
                        setCurrentDeviceState(bean.getEpid(), "1", "0");
                    }
                }
            }
        }
    }

    /**
     * 设置设备最新状态
     *
     * @param epidStr
     * @param oidStr
     * @param val
     */
    public void setCurrentDeviceState(String epidStr, String oidStr, String val) {
        // Delegates unchanged to setCurrentDeviceStateWithoutSharedPre.
        setCurrentDeviceStateWithoutSharedPre(epidStr, oidStr, val);
    }

    /**
     * Stores state for a device identified by MAC and mesh address. The key prefix differs from
     * the epid keys, so both kinds share mCurrentDeviceStatusMap without colliding. Example: MAC
     * "AA", mesh address 5 and oid "1" give "map_key_current_address_key_AA_5_1".
     */
    public void setCurrentDeviceState(String macAddress, int meshAddress, String oidStr, String val) {
        String key = String.format("map_key_current_address_key_%1$s_%2$s", macAddress + "_" + meshAddress, oidStr);
        mCurrentDeviceStatusMap.put(key, val);
    }

    /**
     * Uses the same key scheme as the setter above, and returns "0" when there is no entry.
     */
    public String getCurrentDeviceState(String macAddress, int meshAddress, String oid) {
        String key = String.format("map_key_current_address_key_%1$s_%2$s", macAddress + "_" + meshAddress, oid);
        if (mCurrentDeviceStatusMap.get(key) != null) {
            return mCurrentDeviceStatusMap.get(key);
        } else {
            return "0";
        }
    }

    /**
     * 获取音乐设备
     */
    public DeviceViewBean getPlayerState() {
        // Scans every device and keeps the last one whose hex etype parses to 5. With several
        // matches, HashMap order decides which is returned; with none, the result is null.
        Map<String, DeviceViewBean> deviceMap = MyApplication.getInstance().getDeviceViewBeanMap();
        DeviceViewBean deviceViewBean = null;
        for (DeviceViewBean bean : deviceMap.values()) {
            // etype 5：音乐
            if (Integer.parseInt(bean.getEtype(), 16) == 5) {
                deviceViewBean = bean;
            }
        }
        return deviceViewBean;
    }

    /**
     * Applies each command of an MQTT status report in order, so a later entry for the same epid
     * and oid overwrites an earlier one. A null or empty list is ignored.
     */
    public void setCurrentDeviceStatusList(MqttResponse mqttResponse) {
        List<MqttCmd> mqttCmds = mqttResponse.getEps();

        if (mqttCmds == null || mqttCmds.isEmpty()) {
            return;
        }
        for (MqttCmd mqttCmd : mqttCmds) {
            String epidStr = mqttCmd.getEpid();
            String oidStr = mqttCmd.getOid();
            String val = mqttCmd.getVal();
            setCurrentDeviceStateWithoutSharedPre(epidStr, oidStr, val);
        }
    }

    public void setCurrentDeviceOnlineOffline(MqttResponse mqttResponse) {
        // The param object is serialised to JSON and parsed back to turn it into a typed bean. The
        // state string is stored as given.
        DeviceOnlineOfflineResBean bean = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), DeviceOnlineOfflineResBean.class);
        String epid = bean.getEpid();
        String state = bean.getState();
        onlineOfflineMap.put(epid, state);
    }

    /**
     * Stores "0" as online, matching the default returned by getCurrentDeviceOnlineOffline.
     */
    public void setCurrentDeviceStatusOnline(String epid) {
        onlineOfflineMap.put(epid, "0");
    }

    public void setCurrentDeviceStatusOffline(String epid) {
        onlineOfflineMap.put(epid, "1");
    }

    public void setCurrentDeviceOnlineOffline(String epid, String state) {
        onlineOfflineMap.put(epid, state);
    }

    /**
     * Returns "0" for an unknown epid, so a device that never reported is treated like an online
     * one.
     */
    public String getCurrentDeviceOnlineOffline(String epid) {
        if (onlineOfflineMap.get(epid) == null) {
            return "0";
        } else {
            return onlineOfflineMap.get(epid);
        }
    }

    public Map<String, String> getOnlineOfflineMap() {
        return onlineOfflineMap;
    }

    /**
     * Keeps the higher version. The new one is stored when nothing is recorded yet, or when
     * compareVersion(stored, new) is negative; otherwise the stored version stays.
     */
    public void setCurrentDeviceVer(String epid, String ver) {
        String currDeviceVer = versionMap.get(epid);
        if (StringUtils.isEmpty(currDeviceVer)) {
            versionMap.put(epid, ver);
        } else {
            if (CommonToolUtils.compareVersion(currDeviceVer, ver) < 0) {
                versionMap.put(epid, ver);
            }
        }
    }

    /**
     * Unlike the string overload, this stores the reported version unconditionally, even when it
     * is lower.
     */
    public void setCurrentDeviceVer(MqttResponse mqttResponse) {
        MqttQueryDeviceVersionBean bean = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), MqttQueryDeviceVersionBean.class);
        versionMap.put(bean.getEpid(), bean.getVersion());
    }

    /**
     * Returns an empty string when no version is known.
     */
    public String getCurrentDeviceVer(String epid) {
        if (versionMap.get(epid) == null) {
            return "";
        } else {
            return versionMap.get(epid);
        }
    }

    /**
     * Applies the same keep-the-higher rule as setCurrentDeviceVer, but on the separate
     * maxVersionMap.
     */
    public void setMaxDeviceVersion(String epid, String maxVer) {
        String currDeviceVer = maxVersionMap.get(epid);
        if (StringUtils.isEmpty(currDeviceVer)) {
            maxVersionMap.put(epid, maxVer);
        } else {
            if (CommonToolUtils.compareVersion(currDeviceVer, maxVer) < 0) {
                maxVersionMap.put(epid, maxVer);
            }
        }
    }

    /**
     * Returns "0" when no maximum is known, unlike getCurrentDeviceVer, which returns "".
     */
    public String getMaxDeviceVer(String epid) {
        if (maxVersionMap.get(epid) == null) {
            return "0";
        } else {
            return maxVersionMap.get(epid);
        }
    }

    public int getMemoryMap(String key) {
        return memoryMap.get(key) != null ? memoryMap.get(key) : 0;
    }

    public void setMemoryMapData(String key, int index) {
        memoryMap.put(key, index);
    }

    /**
     * Assigns the static field, so the reference is shared by every caller of getMainActivity.
     */
    public void setMainActivity(MainActivity mMainActivity) {
        this.mMainActivity = mMainActivity;
    }

    public static MainActivity getMainActivity() {
        return MyApplication.mMainActivity;
    }

    private void clearMainActivity() {
        MyApplication.mMainActivity = null;
    }

    /**
     * Each of these helpers forwards to the home activity when it exists and does nothing
     * otherwise.
     */
    public static void playBtnBeef() {
        if (mMainActivity != null) {
            mMainActivity.playBtnBeef();
        }
    }

    public static void playVibrator() {
        if (mMainActivity != null) {
            mMainActivity.playVibrator();
        }
    }

    public static void stopDoorRing() {
        if (mMainActivity != null) {
            mMainActivity.stopDoorRing();
        }

    }

    public static void stopVibrator() {
        if (mMainActivity != null) {
            mMainActivity.stopVibrator();
        }
    }

    /**
     * Parses the asset json/sensor_setting.txt on first use and caches the result. A failed parse
     * leaves the field null, so the next call tries again.
     */
    public EntitySensorSetting getDefaultEntitySensorSetting() {
        if (mEntitySensorSettingDefault == null) {
            try {
                mEntitySensorSettingDefault = JSON.parseObject(this.getFromAssets("json/sensor_setting.txt"), EntitySensorSetting.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mEntitySensorSettingDefault;
    }

    /**
     * 获取assets下面定义的数据的字符串
     */
    public String getFromAssets(String fileName) {
        // Joins all lines of the asset, so the file's line breaks are lost. Any read error gives
        // an empty string.
        String Result = "";
        try {
            InputStreamReader inputReader =
                    new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);

            String line = "";
            while ((line = bufReader.readLine()) != null)
                Result += line;

        } catch (Exception e) {
            e.printStackTrace();
            Result = "";
        }
        return Result;

    }

    /**
     * 按传感器 oid 返回对应的设置：
     * oid="1"温度 oid="2"湿度 oid="3"光照 oid="4"pm2.5
     * oid="5"co2 oid="6"甲醛 oid="9"tvoc oid="17"噪音
     */
    public SensorSettingChild getSensorSettingChild(EntitySensorSetting entitySensorSetting, String sensorOid) {
        // Returns null for a null setting or an oid not listed. sensorOid itself must not be null,
        // because equals is called on it.
        SensorSettingChild entitySensorSettingChild = null;
        if (entitySensorSetting == null) {
            return null;
        }
        if (sensorOid.equals("1")) {
            entitySensorSettingChild = entitySensorSetting.getWendu();
        } else if (sensorOid.equals("2")) {
            entitySensorSettingChild = entitySensorSetting.getShidu();
        } else if (sensorOid.equals("3")) {
            entitySensorSettingChild = entitySensorSetting.getZhaodu();
        } else if (sensorOid.equals("4")) {
            entitySensorSettingChild = entitySensorSetting.getPm25();
        } else if (sensorOid.equals("6")) {
            entitySensorSettingChild = entitySensorSetting.getJiaquan();
        } else if (sensorOid.equals("5")) {
            entitySensorSettingChild = entitySensorSetting.getCo2();
        } else if (sensorOid.equals("9")) {
            entitySensorSettingChild = entitySensorSetting.getTvoc();
        } else if (sensorOid.equals("17")) {
            entitySensorSettingChild = entitySensorSetting.getNoise();
        }

        return entitySensorSettingChild;
    }


    /**
     * 设置本地网关地址
     *
     * @param ip
     */
    public void setPingLocalGatewayHost(final String ip) {
        // Stores the address as given, with no check on its value.
        mLocalGatewayHost = ip;
    }

    /**
     * 获取本地网关地址
     */
    public String getLocalGatewayHost() {
        return mLocalGatewayHost;
    }

    /*获取和设置回到前台的状态*/
    public boolean isForeground() {
        // isForeground changes as soon as the last activity stops, while isActivate changes only
        // after the five-second delay in the lifecycle callbacks.
        return isForeground;
    }

    public void setForeground(boolean foreground) {
        isForeground = foreground;
    }

    /*获取和设置是否在前台运行*/
    public boolean isActivate() {
        return isActivate;
    }

    public void setActivate(boolean activate) {
        isActivate = activate;
    }

    /**
     * 监听应用运行时的生命周期，判断应用前后台状态
     * <p>
     * 若要判断整个应用进程处前台还是后台，只需要通过一个计数器来记录当前处于前台的Activity数量：每当应用中一个Activity执行了 onStart()，计数器就+1；一个Activity执行了
     * onStop()，计数器就-1。因为一个应用可能包含多个Activity，所以只有当计数器为0的时候，才说明当前应用的Activity都没有显示在前台。
     */
    int activityNumber = 0;

    /**
     * Counts started activities in activityNumber. The app counts as foreground while that count
     * is above zero.
     */
    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Only the step from zero to one started activity runs the return-to-foreground work.
            if (activityNumber == 0) {//每当一个Activity执行了onStart()，计数器就+1
                MyApplication.this.isForeground = true;
                AppLog.e("ActivityLifecycleCallbacks", "app回到前台" + System.currentTimeMillis());
                // After more than 300000 ms (five minutes) in the background, the welcome screen
                // is started. backgroundTime begins at 0, so the first activity start after launch
                // also passes this check.
                if (System.currentTimeMillis() - backgroundTime > 1000 * 60 * 5) {
                    Intent intent = new Intent(activity, WelcomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }

                if (mMainActivity != null) {
                    mMainActivity.getLoginInfo();

                    EventBus.getDefault().post(new MessageEvent(4622, null));
                    EventBus.getDefault().post(new MessageEvent(4623, null));
                }
                // Cancels the pending switch to inactive, so a return within five seconds keeps
                // isActivate true and event 64 is never posted.
                mHandler.removeCallbacks(mRunnable);
                setActivate(true);
                EventBus.getDefault().post(new MessageEvent(65, null));
            }
            // The count is incremented after the check, so the check sees the value from before
            // this activity started.
            activityNumber++;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The count is decremented first, so the background branch runs when the last started
            // activity stops.
            activityNumber--;
            if (activityNumber == 0) {//每当一个Activity执行了onStop()，计数器就-1
                //计数器为0表示应用的Activity已全部退到后台
                AppLog.e("ActivityLifecycleCallbacks", "app回到后台" + System.currentTimeMillis());
                MyApplication.this.isForeground = false;
                backgroundTime = System.currentTimeMillis();
                if (mMainActivity != null) {
                    mMainActivity.stopPlayVideo();
                }
                // After 5000 ms the app is marked inactive and event 64 is posted, unless
                // onActivityStarted removes this runnable first.
                mHandler.postDelayed(mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        setActivate(false);
                        EventBus.getDefault().post(new MessageEvent(64, null));
                    }
                }, 1000 * 5);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Keeps destroyed activities out of mListActivity, so exitAllActivity and the stack
            // check in goLogin see only activities not yet destroyed.
            mListActivity.remove(activity);
        }
    };

    private final Map<String, String> mMap_airCondition = new HashMap<>();

    public String getAirConditionerArg(String epid) {

        // An unset epid returns "".
        return mMap_airCondition.get(epid) == null ? "" : mMap_airCondition.get(epid);
    }

    public void setAirConditionerArg(String epid, String arg) {
        mMap_airCondition.put(epid, arg);
    }

    private final Map<String, String> mMap_airConditionCodeGroupNum = new HashMap<>();

    public String getInfraredCodeByEpid(String epid) {

        // Returns null for an epid with no stored code group, unlike getAirConditionerArg, which
        // returns "".
        return mMap_airConditionCodeGroupNum.get(epid);
    }

    public void setInfraredCode(String epid, String codeGroupNum) {
        mMap_airConditionCodeGroupNum.put(epid, codeGroupNum);
    }

    public void setNoDataScope(String scope) {
        mNoDataScope = scope;
    }

    public String getmNoDataScope() {
        return mNoDataScope;
    }

    public void setmNoDataScope(String _mNoDataScope) {
        this.mNoDataScope = _mNoDataScope;
    }


    /*联动撤防*/
    private LinkageAlarmBean alarmBean = null;

    public LinkageAlarmBean getAlarmBean() {
        return alarmBean;
    }

    public void setAlarmBean(LinkageAlarmBean alarmBean) {
        this.alarmBean = alarmBean;
    }

    /**
     * Returns "" for an etype with no name. Keys are numeric etype values, so a device whose hex
     * etype string is "10" maps to 16.
     */
    public String getDeviceName(Integer etyp) {
        String name = mEtypeDeviceNameMap.get(etyp);
        return name == null ? "" : name;
    }

    private void initEtypeDeviceName() {
        mEtypeDeviceNameMap = new HashMap<>();
        mEtypeDeviceNameMap.put(2, "灯");
        mEtypeDeviceNameMap.put(16, "传感器");
        mEtypeDeviceNameMap.put(7, "功放");
        mEtypeDeviceNameMap.put(3, "窗帘");
        mEtypeDeviceNameMap.put(17, "报警器");
        mEtypeDeviceNameMap.put(5, "音乐");
        mEtypeDeviceNameMap.put(8, "投影仪");
        mEtypeDeviceNameMap.put(9, "播放器");
        mEtypeDeviceNameMap.put(4, "空调");
        mEtypeDeviceNameMap.put(14, "暖通");
        mEtypeDeviceNameMap.put(50, "逆变器");
    }

    /*用来判断账号是否添加过设备*/

    public boolean isHasDevice() {
        // Reads the persisted flag on every call, defaulting to false. The field only mirrors the
        // last value read or written.
        isHasDevice = SharedPreUtils.getBoolean("isHasDevice", false, MyApplication.getInstance());
        return isHasDevice;
    }

    public void setHasDevice(boolean hasDevice) {
        // Updates the field and persists the flag, so isHasDevice still sees it after a restart.
        isHasDevice = hasDevice;
        SharedPreUtils.putBoolean("isHasDevice", hasDevice, MyApplication.getInstance());
    }

    /*用来判断用户登录时是否需要验证安全问题*/
    public boolean isVerify() {
        // Held in memory only, so it resets to false when the process restarts.
        return isVerify;
    }

    public void setVerify(boolean verify) {
        this.isVerify = verify;
    }

    /*退出登录清除只适用于当前页面的变量集合*/
    public void clearCurrentStateMap() {
        // Clears only device states and online flags. The version, memory and air-conditioner maps
        // are kept.
        if (mCurrentDeviceStatusMap != null) {
            mCurrentDeviceStatusMap.clear();
        }
        if (onlineOfflineMap != null) {
            onlineOfflineMap.clear();
        }
    }

    public void showNoGateway() {
        BdToastUtil.show(R.string.no_gateway);
    }

    public void showNoInterNet() {
        BdToastUtil.show(R.string.no_internet_error);
    }

    public void showHttpError() {
        BdToastUtil.show(R.string.http_error);
    }

    /**
     * Writes the static isUpdateXml flag.
     */
    public void setUpdateXml(boolean isUp) {
        MyApplication.isUpdateXml = isUp;
    }

    private boolean isAffair = false;

    public boolean isAffair() {
        return isAffair;
    }

    public void setAffair(boolean affair) {
        isAffair = affair;
    }

    public NotificationMessage getNotificationMessage() {
        return notificationMessage;
    }

    public void setNotificationMessage(NotificationMessage newNotificationMessage) {
        notificationMessage = newNotificationMessage;
    }

}
