/*
 * Main screen that ties data loading, gateway connectivity and event routing to a layout with one
 * fragment per tab. At start it loads the stored home and sends the HTTP requests for that home.
 * It binds MyMqttService and, outside BLE mode, broadcasts a UDP discovery request on the LAN; the
 * reply carries an encrypted local broker config. Remote MQTT is reconnected whenever connectivity
 * changes. Incoming MQTT data reaches onMoonEvent as event 4624 and is split by type, table and op
 * into further EventBus codes; outgoing requests are posted as events 4609, 4612 and 4615. In BLE
 * mode the mesh is fetched from the server, saved per home and handed to MeshService, whose
 * callbacks arrive in performed.
 */
package com.smarthome.aoogee.app.ui.biz;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.ups.JPushUPSManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.nineoldandroids.view.ViewHelper;
import com.norteren.org.affair.AffairManager;
import com.norteren.org.http.request.GetBleMeshReqBean;
import com.norteren.org.http.request.RhythmReqBean;
import com.norteren.org.http.request.UpdateSecKeysReqBean;
import com.norteren.org.http.response.DeviceGetResBean;
import com.norteren.org.http.response.GetBleMeshInfoResBean;
import com.norteren.org.http.response.GetDeviceStateResBean;
import com.norteren.org.http.response.GetHomeListResBean;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.http.response.SeqResBean;
import com.norteren.org.http.response.Ys7UserGetResBean;
import com.norteren.org.http.response.Ys7UserGetTokenResBean;
import com.norteren.org.mqtt.ExtBean;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttLocalConfig;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestOnOffline;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.ble.MqttBleDelBean;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.mqtt.ble.MqttParamBase;
import com.norteren.org.mqtt.ble.UpdateProgressResBean;
import com.norteren.org.mqtt.response.DeviceOnOfflineListResBean;
import com.norteren.org.mqtt.response.DeviceOnlineOfflineResBean;
import com.norteren.org.mqtt.response.GetAllOnOffStatusResBean;
import com.norteren.org.testbean.BackAudioPlaySongBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceTypeBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.GetDevVersionListRes;
import com.norteren.org.testbean.HikObject;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.testbean.IPCBean;
import com.norteren.org.testbean.InfraredValue;
import com.norteren.org.testbean.JPushHikExtrasBean;
import com.norteren.org.testbean.LinkageAlarmBean;
import com.norteren.org.testbean.LinkageList;
import com.norteren.org.testbean.OnlyEpidResBean;
import com.norteren.org.testbean.SLightBean;
import com.norteren.org.testbean.SceneListBean;
import com.norteren.org.testbean.UserBean;
import com.norteren.org.testbean.VersionResultBean;
import com.norteren.org.testbean.ZoneBean;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallbackWithBeforeParam;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.abase.EntityBase;
import com.smarthome.aoogee.app.model.bean.MigrateResultBean;
import com.smarthome.aoogee.app.model.bean.RecoverResultBean;
import com.smarthome.aoogee.app.model.ble.AddressRange;
import com.smarthome.aoogee.app.model.ble.MeshInfo;
import com.smarthome.aoogee.app.model.ble.MeshStorage;
import com.smarthome.aoogee.app.model.ble.MeshStorageService;
import com.smarthome.aoogee.app.model.ble.NodeInfo;
import com.smarthome.aoogee.app.model.ble.NodeStatusChangedEvent;
import com.smarthome.aoogee.app.model.ble.OnlineState;
import com.smarthome.aoogee.app.model.ble.SharedPreferenceHelper;
import com.smarthome.aoogee.app.server.WindowService;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.log.AppLog;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.server.mqtt.MyMqttService;
import com.smarthome.aoogee.app.service.JPushRouterUtil;
import com.smarthome.aoogee.app.ui.biz.account.LoginActivity;
import com.smarthome.aoogee.app.ui.biz.activity.AddDeviceGroupActivity;
import com.smarthome.aoogee.app.ui.biz.activity.BleFirmwareUpdateActivity;
import com.smarthome.aoogee.app.ui.biz.activity.FamilyManagerActivity;
import com.smarthome.aoogee.app.ui.biz.activity.SearchDeviceActivity;
import com.smarthome.aoogee.app.ui.biz.activity.SearchGatewayActivity;
import com.smarthome.aoogee.app.ui.biz.activity.ThirdDeviceActivity;
import com.smarthome.aoogee.app.ui.biz.activity.area.AreaManagerActivity;
import com.smarthome.aoogee.app.ui.biz.fragment.AboutFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.AreaDeviceFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.DeviceListFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.HomeBridgeFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.LinkageListBaseFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.SearchDeviceFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.apconfig.ApHotspotActivity;
import com.smarthome.aoogee.app.ui.biz.fragment.device.EnergyManagerFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.MusicDetailFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.scene.AddSceneActivity;
import com.smarthome.aoogee.app.ui.biz.fragment.setting.EZLoginFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.setting.ModifyUserHeadFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.setting.ReminderFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.setting.SettingFragment;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainDeivceBaseFragment;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainDeviceFragment;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainHomeBaseFragment;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainHomeFragment;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainPageBaseFragment;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainPageFragment;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainSceneBaseFragment;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainSceneFragment;
import com.smarthome.aoogee.app.ui.biz.maintabs.MonitorFragment;
import com.smarthome.aoogee.app.ui.biz.others.AudioPlayUtil;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.MeshManagerUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseMainFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.ui.general.widget.dialog.MyDialog;
import com.smarthome.aoogee.app.ui.general.widget.round.CircleImageView;
import com.smarthome.aoogee.app.utils.AESencrypt;
import com.smarthome.aoogee.app.utils.APPVersionUtils;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.BleHandleUtils;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.MD5Utils;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.SharedPreUtils;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.smarthome.aoogee.app.utils.ThreadPoolUtil;
import com.smarthome.aoogee.app.ui.biz.others.Etype;
import com.telink.ble.mesh.core.MeshUtils;
import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.core.message.config.ConfigStatus;
import com.telink.ble.mesh.core.message.config.ModelSubscriptionStatusMessage;
import com.telink.ble.mesh.core.message.generic.OnOffSetMessage;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.foundation.parameter.AutoConnectParameters;
import com.telink.ble.mesh.util.BleCacheUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.util.Base64;
import com.videogo.util.ConnectionDetector;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main screen that hosts five tab fragments, tracks connectivity to reach a gateway locally or
 * remotely over MQTT, and keeps a player bar whose visibility is remembered separately for the
 * first two tabs.
 * <p>
 * 主界面
 * <p>
 * bindService到mqtt
 * <p>
 * changeView to MainFragment
 * <p>
 * listenerMiniPlayerView
 * <p>
 * registerJpush
 * <p>
 * getScene
 * <p>
 * getFloorList
 *
 * <p>
 * Handles MQTT traffic from gateways and the platform. It forwards each recognised message to the
 * UI as an EventBus MessageEvent, whose integer code tells subscribers the message kind.
 * <p>
 * Main Activity
 */
public class MainActivity extends BleBaseActivity implements BaseMainFragment.OnBackToFirstListener {
    private static final String TAG = "MainActivity";
    public static final String ADD_GATEWAY = "add_gateway";
    public static final String UPDATE_HOMEBEAN = "update_homebean";
    /**
     * Indices into mFragments and values of mCurrentPageIndex. The tab listener, updateBottomUI,
     * changeTabImgAndColor and playMonitor all rely on exactly these values, 0 to 4; playMonitor
     * hard-codes 3, which is FOURTH.
     */
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;
    public static final int FOURTH = 3;
    public static final int MAIN = 4;
    /**
     * Values for the static importType, which setImportType sets from outside. When a cfg import
     * or recover replace notification arrives, only IMPORT_TYPE_MIGRATE lets it through as event
     * 37 or 40. Any other value resets importType to IMPORT_TYPE_NOTHING at that moment.
     * importType is static, so every instance of this activity shares one value.
     */
    public static final int IMPORT_TYPE_ADD_BLE_DEV = 2;
    public static final int IMPORT_TYPE_MIGRATE = 1;
    public static final int IMPORT_TYPE_NOTHING = 0;
    /**
     * Request codes matched in onActivityResult. 1008 is matched there as a literal, and
     * CODE_REQUEST_YINGSHI_ADD_ACCOUNT is passed to startForResult by the drawer's camera entry.
     * The picture codes forward the returned Intent to fragments as events 3 to 6.
     */
    public final static int CODE_FRAGMENT_MODIFY_USER_HEAD = 1001;
    public final static int CODE_FRAGMENT_SEL_SCENE_PIC = 1002;
    public final static int CODE_FRAGMENT_SEL_AREA_PIC = 1003;
    public final static int CODE_FRAGMENT_SEL_DEVICE_TYPE_PIC = 1004;
    public final static int CODE_REQUEST_STORAGE_PERMS = 1005;
    public final static int CODE_REQUEST_OVERLAY = 1006;
    public final static int CODE_REQUEST_BLUETOOTH_PERMS = 1007;
    public final static int CODE_REQUEST_YINGSHI_ADD_ACCOUNT = 1008;
    /**
     * REQUEST_CODE_AREA makes onActivityResult call updateXml once area management returns
     * RESULT_OK. REQUEST_CODE_CHECK_PHONE_PWD and REQUEST_CODE_OVERLAY_PERMISSION are handled
     * there whatever the result code.
     */
    public static final int REQUEST_CODE_AREA = 1101;
    public static final int REQUEST_CODE_OVERLAY_PERMISSION = 1102;
    public static final int REQUEST_CODE_CHECK_PHONE_PWD = 1103;
    public static final int REQUEST_CODE_FRAGMENT_MODIFY_LOGO = 1104;
    private final String[] mMqttTopics = new String[]{"wg/mac/app/nid", "wg/mac/app/all", "wg/mac/app/alarm", "wg/mac/platform", "wg/mac/dev"};
    /**
     * 该用户家庭下的设备列表
     */
    private final List<DeviceViewBean> mDeviceViewBeanList = new ArrayList<>();
    /**
     * Rebuilt by loadXmlData on each call: it is cleared, then filled with every device of every
     * floor and zone. mDeviceViewBeanList above is filled in the same walk but keeps only devices
     * whose hex etype equals Etype.SENSOR, and deleteDeviceFromPlatform also prunes it.
     */
    private final List<DeviceViewBean> mAllDeviceList = new ArrayList<>();
    /**
     * Queue of per-device status queries. sendMqttSearchAllDevStatusMsg replaces it with a fresh
     * instance for each older gateway. It is stopped on every network broadcast, and also in
     * mqttDisconnect, logout and onDestroy, so queued queries do not run after the connection is
     * torn down.
     */
    private AffairManager mAffairManager = new AffairManager();
    //标记导入类型 方案1：1导入方案一   2：恢复，3：备份并安全关闭
    private static int importType;
    /**
     * Both are set by the static setters before a picture picker opens. onActivityResult then
     * stores the chosen image path under the zone id or the device type they hold.
     */
    private static DeviceTypeBean mCurrentSelDeviceTypeBean;
    private static ZoneBean mCurrentSelPicZoneBean;

    private String[] tempTopics;

    /**
     * The five tab roots, indexed FIRST..MAIN. refreshFragment either creates all five and loads
     * them into R.id.frameLayout with MAIN shown, or, when they already exist in the fragment
     * manager (after the activity is recreated), finds them again by class.
     */
    private final SupportFragment[] mFragments = new SupportFragment[5];
    /**
     * Starts on MAIN (index 4), so the fifth tab is the initial page, not the first.
     */
    // 当前页面的下标
    // 当前在显示的Fragment标签
    private int mCurrentPageIndex = MAIN;
    /**
     * Time of the last back press that reached the first fragment. onBackToFirstFragment treats a
     * second press within 800 ms as the signal to leave for the home screen.
     */
    private long firstTime;
    private View mView_layout_mainactivity_bottom;
    private ImageView mIv_tab1;
    private ImageView mIv_tab2;
    private ImageView mIv_tab3;
    private ImageView mIv_tab4;
    private ImageView mIv_tab5;
    private TextView mTv_tab1;
    private TextView mTv_tab2;
    private TextView mTv_tab3;
    private TextView mTv_tab4;
    private TextView mTv_dataTransmissionMode;


    //菜单面板
    private DrawerLayout mDrawerLayout;


    QuickPopupWindow qpwGw;
    /**
     * Recreated on each showDeviceManagerPopupWindow call. The popup's shared click listener
     * dismisses it after every item, except add device and add third-party: with no gateway and no
     * home, these show the no-gateway prompt and return first.
     */
    QuickPopupWindow qpwDeviceManager;
    //控制是否继续发 ping 包
    private boolean mContinuePingLocalGateway = false;
    //是否已找到本地mqtt配置
    private boolean mIsFindLocalMqttConfig = false;
    /**
     * Counts pingLocalGateway calls since the last startPingLocalGateway. When a call raises it to
     * 10, or mContinuePingLocalGateway is false, no further round is scheduled and a connected
     * discovery socket is closed.
     */
    private int mPingLocalGatewayCount = 0;
    /**
     * Connection banner. It is shown and hidden only through showConnectStatusView and
     * hideConnectStatusView; both post to the UI thread, so they can be called from any thread.
     */
    private View mView_connect_status;
    private final boolean mIsConnectToMqtt = false;
    /**
     * Handler built together with the activity. It runs the delayed gateway on/offline runnables,
     * the debounced event-20 resync and the delayed play command in viewClickEvent.
     */
    private final Handler mHandler = new Handler();
    private ImageView mIv_menu_head;
    private TextView mTv_menu_name;
    private TextView mTv_menu_account;
    private TextView mTv_role;

    /**
     * Static UDP socket bound to port 1901. startFind creates it lazily and receiveData reads from
     * it; pingLocalGateway closes and clears it when pinging ends, so the next startFind binds a
     * new one.
     */
    public static DatagramSocket mSocket_pingGateway;
    private AudioPlayUtil mAudioPlayUtil;
    private ImageView ivPlayerMenu;
    private CircleImageView rciPlayerCover;
    private TextView tvSongName;
    // 播放器
    private LinearLayout llPlayer;
    /**
     * Remembered visibility of the player bar for tab FIRST (0) and tab SECOND (1). The tab
     * listener saves the bar's visibility when leaving either tab and restores the saved value on
     * return; the other three tabs always hide the bar. Both start as GONE.
     */
    private int playerShowStatus0 = View.GONE;
    private int playerShowStatus1 = View.GONE;
    /**
     * The same oid literals, "10" for play state and "105" for the song JSON, are matched in
     * onMoonEvent's event 9 branch, and mqttControlDevice is called with "10".
     */
    private final static String OID_PLAY_STATE = "10";
    private final static String OID_PLAYER_PLAY = "105";
    private CheckedTextView ivPlayerControl;
    private TextView tvTestTag;
    private TextView tvWink;
    // 用户模块的LinearLayout
    private LinearLayout llArea;
    private LinearLayout llDevice;
    private LinearLayout llScene;
    private LinearLayout llGroup;
    private LinearLayout llHomeKit;
    private LinearLayout llOTA;
    private TextView mTv_connect_tip;
    // 已加载过数据了
    /**
     * 加载进来后是否已连接数据
     */
    private boolean isLoadedData = false;
    // mqtt第一次连接
    private long currentTime_mqtt_connected = 0;
    // 注册服务器的帐号信息
    private UserBean userBean;
    // 当前帐号
    private LoginInfo loginInfo;
    // ----------------------------局域网Mqtt-----------------------------
    /** 本地MQTT配置 */
    MqttLocalConfig localConfig = null;
    /**
     * Host of the local broker: taken from the decrypted config's ip, or from the HOST header of
     * the discovery reply when the config has no ip. startPingLocalGateway resets it to empty,
     * together with localConfig just above. onServiceConnected connects local MQTT only when
     * localConfig is non-null.
     */
    String hostNoPort = "";
    /**
     * Assigned in checkPhonePwd, and only on API 23 and above.
     */
    KeyguardManager mKeyguardMgr = null;
    private Thread mMqttThread;
    private Thread mThread_getWifiUdpData;
    /**
     * Pending delayed job that marks every device of one gateway online or offline. A d-onLine
     * message removes any pending job before it may schedule its own.
     */
    Runnable runnable;
    /**
     * Debounces event 20. Each event cancels the pending resync and schedules a new one 1.5 s
     * later, so a burst of events causes a single resync.
     */
    Runnable rOnOffline;

    /**
     * The same connection object is used by initMqtt and by the service's success callback, which
     * binds again. mqttDisconnect unbinds it when isBind is true.
     */
    MyServiceConnection conn;
    //数据交互接口
    /** 记录Mqtt */
    MyMqttService.IService iService;
    /**
     * The same binder object as iService, cast to MyBinder to reach the service instance and
     * register its connect callback.
     */
    MyMqttService.MyBinder myBinder;
    /**
     * Tracks whether conn is bound. mqttDisconnect only unbinds when it is true; when it is false,
     * it asks iService to disconnect both brokers directly.
     */
    boolean isBind = false;
    /**
     * Alarm of the latest MQTT message that carried one. The confirm listener built in
     * handleReceiveMqttData reads this field when clicked, so it uses whichever alarm arrived most
     * recently.
     */
    LinkageAlarmBean linkageAlarmBean = null;

    /**
     * Handles all five tab views. Each case sets mCurrentPageIndex and creates the tab's root if
     * it is missing. A second tap on the same tab within 500 ms pops that tab to its root page.
     * The case then saves or restores the player bar and posts a tab event, 12545 to 12549.
     * changeTabImgAndColor finally swaps the visible fragment and the bottom icons.
     */
    private final View.OnClickListener mOnClickListenerTab = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Captured before the switch so changeTabImgAndColor can hide the fragment of the tab
            // being left.
            int oldPage = mCurrentPageIndex;
            switch (v.getId()) {
                case R.id.view_tab1:
                    mCurrentPageIndex = FIRST;
                    if (mFragments[FIRST] == null) {
                        mFragments[FIRST] = new MainHomeBaseFragment();
                    }
                    // A second tap within 500 ms returns the tab to its root page
                    if (lastClickPosition == mCurrentPageIndex) {
                        if ((System.currentTimeMillis() - lastClick) <= 500) {
                            ((MainHomeBaseFragment) mFragments[FIRST]).popToChild(MainHomeFragment.class, false);
                        }
                    }
                    // Stamped after the double-tap check, so timing is always measured from the
                    // previous tap. For example, taps at 0, 400 and 800 ms give two pops.
                    lastClick = System.currentTimeMillis();
                    // Leaving tab SECOND: store its bar visibility before FIRST's saved value
                    // replaces it.
                    if (lastClickPosition == SECOND) {
                        playerShowStatus1 = llPlayer.getVisibility();
                    }
                    // Only on a real tab change is the bar reset and event 16 posted; re-tapping
                    // FIRST keeps the bar as it is.
                    if (lastClickPosition != mCurrentPageIndex) {
                        llPlayer.setVisibility(playerShowStatus0);
                        EventBus.getDefault().post(new MessageEvent(16, null));
                    }
                    lastClickPosition = mCurrentPageIndex;
                    EventBus.getDefault().post(new MessageEvent(12545, null));
                    break;
                case R.id.view_tab2:
                    mCurrentPageIndex = SECOND;
                    if (mFragments[SECOND] == null) {
                        mFragments[SECOND] = new MainDeivceBaseFragment();
                    }
                    if (lastClickPosition == mCurrentPageIndex) {
                        if ((System.currentTimeMillis() - lastClick) <= 500) {
                            ((MainDeivceBaseFragment) mFragments[SECOND]).popToChild(MainDeviceFragment.class, false);
                        }
                    }
                    lastClick = System.currentTimeMillis();
                    if (lastClickPosition == FIRST) {
                        playerShowStatus0 = llPlayer.getVisibility();
                    }
                    if (lastClickPosition != mCurrentPageIndex) {
                        llPlayer.setVisibility(playerShowStatus1);
                        EventBus.getDefault().post(new MessageEvent(16, null));
                    }
                    lastClickPosition = mCurrentPageIndex;
                    EventBus.getDefault().post(new MessageEvent(12546, null));
                    break;
                case R.id.view_tab3:
                    mCurrentPageIndex = THIRD;
                    if (mFragments[THIRD] == null) {
                        mFragments[THIRD] = new MainSceneBaseFragment();
                    }
                    if (lastClickPosition == mCurrentPageIndex) {
                        if ((System.currentTimeMillis() - lastClick) <= 500) {
                            ((MainSceneBaseFragment) mFragments[THIRD]).popToChild(MainSceneFragment.class, false);
                        }
                    }
                    lastClick = System.currentTimeMillis();
                    if (lastClickPosition == FIRST) {
                        playerShowStatus0 = llPlayer.getVisibility();
                    }
                    if (lastClickPosition == SECOND) {
                        playerShowStatus1 = llPlayer.getVisibility();
                    }
                    // This tab never shows the player bar. The states for FIRST and SECOND were
                    // saved just above, so returning to either restores it.
                    llPlayer.setVisibility(View.GONE);
                    lastClickPosition = mCurrentPageIndex;
                    EventBus.getDefault().post(new MessageEvent(12547, null));
                    break;
                case R.id.view_tab4:
                    mCurrentPageIndex = FOURTH;
                    if (mFragments[FOURTH] == null) {
                        mFragments[FOURTH] = new LinkageListBaseFragment();
                    }
                    if (lastClickPosition == mCurrentPageIndex) {
                        if ((System.currentTimeMillis() - lastClick) <= 500) {
                            ((LinkageListBaseFragment) mFragments[FOURTH]).popToChild(MonitorFragment.class, false);
                        }
                    }
                    lastClick = System.currentTimeMillis();
                    if (lastClickPosition == FIRST) {
                        playerShowStatus0 = llPlayer.getVisibility();
                    }
                    if (lastClickPosition == SECOND) {
                        playerShowStatus1 = llPlayer.getVisibility();
                    }
                    llPlayer.setVisibility(View.GONE);
                    lastClickPosition = mCurrentPageIndex;
                    EventBus.getDefault().post(new MessageEvent(12548, null));
                    break;
                case R.id.view_tab5:
                    mCurrentPageIndex = MAIN;
                    if (mFragments[MAIN] == null) {
                        mFragments[MAIN] = new MainPageBaseFragment();
                    }
                    if (lastClickPosition == mCurrentPageIndex) {
                        if ((System.currentTimeMillis() - lastClick) <= 500) {
                            ((MainPageBaseFragment) mFragments[MAIN]).popToChild(MainPageFragment.class, false);
                            // A double tap on the MAIN tab only pops to MainPageFragment. It skips
                            // the bookkeeping below, the tab swap and the on/offline query.
                            return;
                        }
                    }
                    lastClick = System.currentTimeMillis();
                    if (lastClickPosition == FIRST) {
                        playerShowStatus0 = llPlayer.getVisibility();
                    }
                    if (lastClickPosition == SECOND) {
                        playerShowStatus1 = llPlayer.getVisibility();
                    }
                    llPlayer.setVisibility(View.GONE);
                    lastClickPosition = mCurrentPageIndex;
                    EventBus.getDefault().post(new MessageEvent(12549, null));
                    // Query the device online/offline list at most once every 30 seconds
                    if (System.currentTimeMillis() - onlineOfflineClick <= 30000) {
                        break;
                    }
                    onlineOfflineClick = System.currentTimeMillis();
                    sendMqttGetDevOnOfflineListMsg();
                    break;
                default:
                    break;
            }
            // Example: tapping tab 2 while on MAIN calls changeTabImgAndColor(4, 1), which shows
            // mFragments[1], hides mFragments[4] and highlights the second icon.
            changeTabImgAndColor(oldPage, mCurrentPageIndex);
        }
    };

    /**
     * Rebuilt by getSceneList: first from the locally indexed area scenes, then replaced by a new
     * list once the server response arrives.
     */
    private List<DeviceIBean> sceneList = new ArrayList<>();

    /**
     * Recent keys of eps notifications, each built from gateway mac and message id, used to drop
     * repeats. The list is trimmed when it exceeds 20 entries, so at most 21 remain, and it is
     * cleared whenever a gateway reports d-onLine.
     */
    private final List<String> ids = new ArrayList<>();

    /**
     * Batch state for eps updates. refreshList collects the commands of recent notifications so
     * the delayed flush in eventBusHandler can post them together as one event 9.
     */
    private int refreshCount = 0;
    private final List<MqttCmd> refreshList = new ArrayList<>();
    /**
     * Flushes batched eps updates. handleMqttDataTypeNotify removes any pending message 9 before
     * queuing a new one, so within a burst of updates less than 200 ms apart only the last one's
     * flush runs.
     */
    Handler eventBusHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 9) {
                MqttResponse mqttResponse = (MqttResponse) msg.obj;
                // Assumes msg.obj is an MqttResponse whose getEps() returns a non-null, modifiable
                // list. Its own eps are in refreshList already, with those of the burst before it.
                mqttResponse.getEps().clear();
                mqttResponse.getEps().addAll(refreshList);
                refreshList.clear();
                EventBus.getDefault().post(new MessageEvent(9, mqttResponse));
            }
            return false;
        }
    });
    /**
     * Shared by the tab listener and playMonitor for double-tap detection. lastClickPosition holds
     * the tab index of the previous tap and starts at 0 (FIRST).
     */
    long lastClick = 0;
    long lastClickPosition = 0;
    /**
     * Time of the last on/offline list query sent from tab MAIN; used to allow at most one query
     * every 30 s.
     */
    long onlineOfflineClick = 0;
    /**
     * Registered in initNetworkListener for connectivity, Wi-Fi and ethernet actions. Only
     * CONNECTIVITY_ACTION leads to reconnection work.
     */
    BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Runs for every received action, before the action is filtered, so queued status
            // queries stop on any network broadcast.
            mAffairManager.stopAffair();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                hideConnectStatusView();
                // Below API 21 the per-type NetworkInfo getters are read; from API 21 on, the
                // active network decides.
                if (Build.VERSION.SDK_INT < 21) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mEthernet = connectivityManager
                            .getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
                    NetworkInfo mWifi = connectivityManager
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetworkInfo mMobile = connectivityManager
                            .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    // Remote MQTT is reconnected whenever any network is available. The LAN search
                    // starts separately, and only for Wi-Fi or ethernet.
                    if (ConnectionDetector.isNetworkAvailable(mActivity)) {
                        connectRemMqtt();
                    } else {
                        if (mMobile != null && mMobile.isConnected()) {

                        }
                    }
                    // A LAN search makes sense only on Wi-Fi or ethernet, because it broadcasts to
                    // the local subnet.
                    if (mWifi.isConnected() || (mEthernet != null && mEthernet.isConnected())) {
                        startPingLocalGateway();
                    }
                } else {
                    boolean isWifi = isWifi(mActivity);
                    boolean isMobile = isMobile(mActivity);
                    boolean hasNetwork = isNetworkEnabled(mActivity);
                    boolean isConnected = isConnect(mActivity);
                    if (ConnectionDetector.isNetworkAvailable(mActivity)) {
                        connectRemMqtt();
                    }
                    // hasNetwork is true only when the active network is ethernet. So the LAN
                    // search runs on Wi-Fi or ethernet, but not on mobile data alone.
                    if (isWifi || hasNetwork) {
                        startPingLocalGateway();
                    }
                }
            }
        }
    };


    MyDialog mDialog;
    /**
     * This is the tip dialog dismissed by the alarm confirm listener before the monitor is opened.
     */
    // show tip dialog
    Dialog mTipDialog;
    /**
     * Content view of mTipDialog, inflated once together with it. showTipDialog looks up its
     * children on every call to refresh text, visibility and listeners.
     */
    private View mView_tipDialog;

    /**
     * Calls pingLocalGateway again, so each scheduled run raises the counter and may schedule the
     * next round.
     */
    Runnable mRunnablePingLocal = new Runnable() {
        @Override
        public void run() {
            pingLocalGateway();
        }
    };

    // Sends a discovery request to the Wi-Fi network's gateway
    Runnable mRunnablePing = new Runnable() {
        @Override
        public void run() {
            WifiManager wifiMgr = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            String ip = long2ip(wifiMgr.getDhcpInfo().gateway);
            // Current time on a 12-hour clock without a date, placed in the SN header.
            SimpleDateFormat df = new SimpleDateFormat("hhmmss");

            // Discovery request in M-SEARCH form, sent by startFind to UDP port 1901. The UID
            // header carries the login name; receiveData parses the gateway's reply.
            String discoverMsg = "M-SEARCH * HTTP/1.1\r\n"
                    + "HOST: 255.255.255.255:1901\r\n" + "MAN:  \"nsdp:discover\"\r\n" + "UID:  "
                    + loginInfo.getLoginName() + "\r\nST: nsdp:all\r\n"
                    + "MX: 3\r\n" + "SN: " + df.format(new Date())
                    + "\r\n\r\n\r\n";
            startFind(ip, discoverMsg);

        }
    };
    /**
     * Raised on each timeToReConnectMqtt call. The delayed check reconnects while it is below 15
     * and otherwise resets it to 0.
     */
    int reConnectCount = 0;

    /**
     * Default infrared frame of 21 space-separated two-digit hex bytes, 62 characters long.
     * updateInfraredCode and getInfraredVal fall back to the same literal.
     */
    private final String CMD_VAL_OPEN = "16 02 10 00 00 01 0B 02 01 00 00 00 00 00 00 20 00 00 00 00 08";


    /**
     * Main-thread EventBus subscriber whose integer event type picks a branch. 4624 carries raw
     * MQTT responses to handleReceiveMqttData. 19, 20, 59, 64 and 65 tear MQTT down or restore it,
     * and 27 reloads everything after a home switch. 9 drives the player bar; the other types
     * refresh scenes, the permission UI, BLE state or banners.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        // The base class handles every event before the branches below.
        super.onMoonEvent(event);
        if (event.getType() == 4624) {
            MqttResponse mqttResp = (MqttResponse) event.getContent();
            handleReceiveMqttData(mqttResp);
        } else if (event.getType() == 2) {
            BdToastUtil.show("保存成功");
            resetUIByUserData();
        } else if (event.getType() == 14) {
            // Event 14 shows the player bar only when a background audio device is stored.
            if (llPlayer != null && StoreAppMember.getInstance().getBackAudioBean() != null) {
                llPlayer.setVisibility(View.VISIBLE);
            }
        } else if (event.getType() == 15) {
            if (llPlayer != null)
                llPlayer.setVisibility(View.GONE);
        } else if (event.getType() == 10) {
            ((MainHomeBaseFragment) mFragments[FIRST]).popToChild(MainHomeFragment.class, false);
            // Event 10 is posted by checkXmlMd5 once a fresh home XML is loaded. Tab FIRST is
            // popped to its root, then the on/offline list and the scenes are requested again.
            sendMqttGetDevOnOfflineListMsg();
            getSceneList();
        } else if (event.getType() == 19) {
            // Event 19 posts the app-offline notice before mqttDisconnect runs.
            sendMqttOnOffLine(false);
            mqttDisconnect();
        } else if (event.getType() == 20) {
            // Event 20 is debounced: events less than 1.5 s apart collapse into one pass that
            // hides the banner and requests the on/offline list, all device states and the
            // app-online notice.
            mHandler.removeCallbacks(rOnOffline);
            mHandler.postDelayed(rOnOffline = new Runnable() {
                @Override
                public void run() {
                    hideConnectStatusView();
                    sendMqttGetDevOnOfflineListMsg();
                    sendMqttSearchAllDevStatusMsg();
                    sendMqttOnOffLine(true);
                }
            }, 1500);
        } else if (event.getType() == 25) {
            // Event 25 follows a "set" message on table conf: login info and the home XML are
            // fetched again.
            getLoginInfo();
            checkXmlMd5();
        } else if (event.getType() == 1) {
            // Event 1 re-runs initData and both connection paths, then asks the server API to
            // update the XML.
            initData();
            connectRemMqtt();
            startPingLocalGateway();
            AoogeeApi.getInstance().updateXmlApp(mActivity);
        } else if (event.getType() == 27) {
            // Event 27 switches home. Login info is reloaded, cached device state is cleared and
            // 4617 posted, all home data is requested again, and the mesh service is idled. Then
            // either the BLE mesh is re-initialised, or the LAN search starts and 4618 is posted.
            loginInfo = StoreAppMember.getInstance().getLoginInfo(this);
            isLoadedData = false;
            currentTime_mqtt_connected = 0;
            MyApplication.getInstance().clearCurrentStateMap();
            EventBus.getDefault().post(new MessageEvent(4617, null));

            initProjectData();
            MeshService.getInstance().idle(true);
            updatePerUI();
            if (CommonToolUtils.isBleConnect()) {
                bleConnectInit();
            } else {
                startPingLocalGateway();
                EventBus.getDefault().post(new MessageEvent(4618, null));
            }
        } else if (event.getType() == 31) {
            // Event 31 carries the epid from a wink notification. The device must exist in the
            // index, because its area and name are put into the banner text.
            String epid = (String) event.getContent();
            DeviceViewBean device = IndexUtil.getDeviceByEpid(epid);
            tvWink.setText(String.format("Wink提醒：%s - %s 正在发送Wink信号", CommonToolUtils.getAreaNameByDevice(device), device.getName()));
            tvWink.setVisibility(View.VISIBLE);
        } else if (event.getType() == 48) {
            logoutHttp();
        } else if (event.getType() == 37) {
            // Event 37 is posted only for a cfg import while importType is IMPORT_TYPE_MIGRATE;
            // state "0" counts as success.
            MigrateResultBean migrateResultBean = com.alibaba.fastjson.JSONObject.parseObject(JSON.toJSONString(((MqttResponse) event.getContent()).getParam()), MigrateResultBean.class);
            if ("0".equals(migrateResultBean.getState())) {
                BdToastUtil.show("操作成功");
            } else {
                BdToastUtil.show("迁移失败，网关写入失败");
            }
        } else if (event.getType() == 40) {
            // Event 40 comes from a recover replace during a migration. Result "0" or "9" counts
            // as success and, while migrating, sends the user back to login.
            final RecoverResultBean recoverResultBean = com.alibaba.fastjson.JSONObject.parseObject(JSON.toJSONString(((MqttResponse) event.getContent()).getParam()), RecoverResultBean.class);
            if ("0".equals(recoverResultBean.getResult()) || "9".equals(recoverResultBean.getResult())) {
                if (importType == IMPORT_TYPE_MIGRATE) {
                    BdToastUtil.show("操作成功");
                    MyApplication.getInstance().goLogin(false);
                }
            } else {
                BdToastUtil.show("迁移失败，网关写入失败");
            }

        } else if (event.getType() == 40) {
            RecoverResultBean recoverResultBean = com.alibaba.fastjson.JSONObject.parseObject(JSON.toJSONString(((MqttResponse) event.getContent()).getParam()), RecoverResultBean.class);
            if ("0".equals(recoverResultBean.getResult())) {
                BdToastUtil.show("操作成功");
                MyApplication.getInstance().goLogin(false);
            } else {
                BdToastUtil.show("迁移失败，网关写入失败");
            }
        } else if (event.getType() == 51) {
            // Event 51 re-initialises the mesh from the default stored mesh info.
            connectLocalMesh();
        } else if (event.getType() == 8465) {
            MqttResponse mqttResponse = (MqttResponse) event.getContent();
            // Event 8465, node info from a CAN gateway, clears the device's flag for adding
            // sub-devices.
            OnlyEpidResBean onlyEpidResBean = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), OnlyEpidResBean.class);
            DeviceViewBean device = IndexUtil.getDeviceByEpid(onlyEpidResBean.getEpid());
            if (device != null) {
                device.setAddSubDev(false);
            }
        } else if (event.getType() == 4405) {
            updatePerUI();
        } else if (event.getType() == 58) {
            // Event 58 passes its Boolean content on to the application's setAffair.
            Boolean isEverMeshDevice = (Boolean) event.getContent();
            MyApplication.getInstance().setAffair(isEverMeshDevice);
        } else if (event.getType() == 9) {
            // Event 9 updates the player bar only for commands aimed at the stored background
            // audio epid: oid 10 sets the play state, and oid 105 carries song JSON for
            // updatePlayerUI.
            if (StoreAppMember.getInstance().getBackAudioBean() == null) return;
            MqttResponse mqttResp = (MqttResponse) event.getContent();
            List<?> eps = mqttResp.getEps();
            if (eps != null && !eps.isEmpty()) {
                for (Object epObj : eps) {
                    MqttCmd mqttCmd = (MqttCmd) epObj;

                    if (mqttCmd.getEpid().equals(StoreAppMember.getInstance().getBackAudioBean().getEpid())) {
                        String cmd = mqttCmd.getOid();
                        switch (cmd) {
                            case "10":
                                updatePlayerState(mqttCmd.getVal());
                                break;
                            case "105":
                                updatePlayerUI(mqttCmd.getVal());
                                break;
                        }
                    }
                }
            }
        } else if (event.getType() == 59) {
            connectRemMqtt();
            startPingLocalGateway();
        } else if (event.getType() == 4436) {
            // Event 4436 carries a push link Uri, handled the same way as the launch intent's data
            // in testTpns.
            jumpTPush((Uri) event.getContent());
        } else if (event.getType() == 64) {
            mqttDisconnect();
        } else if (event.getType() == 65) {
            // Event 65 reconnects both paths and, when the application reports it is activated,
            // reloads all device states over HTTP.
            connectRemMqtt();
            startPingLocalGateway();
            if (MyApplication.getInstance().isActivate()) {
                getAllDeviceStateFromHttp();
            }
        } else if (event.getType() == 57) {
            loginInfo = StoreAppMember.getInstance().getLoginInfo(this);
        } else if (event.getType() == 4377) {
            getBleInfoForBleGateway();
        } else if (event.getType() == 88) {
            // Event 88 shows a lock state in the banner when the first command has oid 152: "1"
            // means unlocked, "0" locked. The gateway is looked up by gwMac, or by mac when gwMac
            // is empty.
            MqttResponse mqttResponse = (MqttResponse) event.getContent();
            if (mqttResponse.getEps().size() > 0 && mqttResponse.getEps().get(0) instanceof MqttCmd) {
                final MqttCmd cmd = (MqttCmd) mqttResponse.getEps().get(0);
                String gwMac = mqttResponse.getGwMac();
                final DeviceViewBean device = IndexUtil.getGatewayByMac(TextUtils.isEmpty(mqttResponse.getGwMac()) ? mqttResponse.getMac() : gwMac);
                if ("152".equals(cmd.getOid())) {
                    // This subscriber already runs on the main thread, so runOnUiThread runs the
                    // body at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ("1".equals(cmd.getVal())) {
                                tvWink.setText(device.getName() + "已开锁");
                            } else if ("0".equals(cmd.getVal())) {
                                tvWink.setText(device.getName() + "已关锁");
                            }
                            tvWink.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        } else if (event.getType() == 21 || event.getType() == 22) {
            getSceneList();
        } else if (event.getType() == 16384) {
            // Event 16384 is posted when a BLE loading dialog times out. A click on the banner
            // then re-requests mesh info, because BLE mode is active.
            showConnectStatusView("蓝牙未连接，点击重连");
        } else if (event.getType() == 16402) {
            // Event 16402 re-requests mesh info, but only in BLE mode.
            if (CommonToolUtils.isBleConnect()) {
                requestBleInfo();
            }
        }
    }

    /**
     * Fallback for changeTabImgAndColor when a slot is null. If the MAIN root is not in the
     * fragment manager, all five roots are created fresh but not loaded; otherwise every slot is
     * filled by class lookup.
     */
    private SupportFragment findFragmentByPos(final int pos) {
        SupportFragment supportFragment = findFragment(MainPageBaseFragment.class);

        if (supportFragment == null) {
            mFragments[FIRST] = new MainHomeBaseFragment();
            mFragments[SECOND] = new MainDeivceBaseFragment();
            mFragments[THIRD] = new MainSceneBaseFragment();
            mFragments[FOURTH] = new LinkageListBaseFragment();
            mFragments[MAIN] = new MainPageBaseFragment();
        } else {
            mFragments[MAIN] = supportFragment;
            // Slot 0 is looked up as MainHomeFragment here but created as MainHomeBaseFragment
            // above; onMoonEvent type 10 casts mFragments[FIRST] to MainHomeBaseFragment and would
            // throw if the lookup returned anything else.
            mFragments[FIRST] = findFragment(MainHomeFragment.class);
            mFragments[SECOND] = findFragment(MainDeivceBaseFragment.class);
            mFragments[THIRD] = findFragment(MainSceneBaseFragment.class);
            mFragments[FOURTH] = findFragment(LinkageListBaseFragment.class);
        }

        // A pos beyond the five slots returns null.
        if (pos < mFragments.length)
            return mFragments[pos];
        return null;
    }

    /**
     * The network listener, default sensor settings and linkage list are set up only when the
     * application reports a device. The loading dialog shown at the end is dismissed by initData's
     * view phase.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSwipeBackHelper(false);
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().setMainActivity(this);
        if (MyApplication.getInstance().isHasDevice()) {
            initNetworkListener();
            MyApplication.getInstance().getDefaultEntitySensorSetting();
            if (ConnectionDetector.isNetworkAvailable(mActivity)) {
                postGetLinkageList();
            }
        }

        // resetNodeState marks every mesh node held by the application offline, with lum and temp
        // set to 0.
        mAudioPlayUtil = AudioPlayUtil.getInstance(getApplication());
        resetNodeState();
        BdProgressDialog.show(this, "加载中...");
    }

    /**
     * Sets up the connection banner, the drawer (locked closed, with a slide animation), the
     * bottom tabs with their fragments, the player bar and the debug tag.
     */
    @Override
    public void initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mView_connect_status = findView(R.id.view_connect_status);
        mTv_connect_tip = findView(R.id.tv_connect_tip);
        // Banner click: in BLE mode mesh info is requested again; otherwise both MQTT brokers are
        // reconnected. The banner hides in both cases.
        mView_connect_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonToolUtils.isBleConnect()) {
                    requestBleInfo();
                } else {
                    BdToastUtil.show("重连中...");
                    reConnectMqtt();
                }
                hideConnectStatusView();
            }
        });
        hideConnectStatusView();
        mDrawerLayout = findView(R.id.drawerLayout);
        DrawerLayout.DrawerListener listener = new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // Slide animation. At slideOffset 0.5, scale is 0.5, so the drawer alpha becomes
                // 0.6 + 0.5 × 0.4 = 0.8 and the content shifts right by half the drawer's width,
                // pivoting on its left edge.
                float scale = 1 - slideOffset;
                float rightScale = 0.6f + (1 - scale) * 0.4f;

                View mContent = mDrawerLayout.getChildAt(0);
                ViewHelper.setAlpha(drawerView, rightScale);
                ViewHelper.setTranslationX(mContent, drawerView.getMeasuredWidth() * (1 - scale));
                ViewHelper.setPivotX(mContent, 0);
                ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                mContent.invalidate();
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        };

        mDrawerLayout.setDrawerListener(listener);
        // Locked closed, so swipes do not open the drawer; getDrawerLayout exposes it to other
        // classes.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        findView();
        refreshFragment();

        mTv_dataTransmissionMode = findView(R.id.tv_dataTransmissionMode);

        initPlayerView();
        tvTestTag = findView(R.id.tv_test);

        // The test tag is visible only when Constant.isDebug() is true.
        if (Constant.isDebug()) {
            tvTestTag.setVisibility(View.VISIBLE);
        } else {
            tvTestTag.setVisibility(View.GONE);
        }


        // 展示版本号
        TextView tvVersion1 = findView(R.id.tv_version1);
        TextView tvVersion2 = findView(R.id.tv_version2);

        // Both version labels are fixed strings, not read from the package.
        tvVersion1.setText("1.3.7");
        tvVersion2.setText("1.3.7");
    }


    /**
     * Binds the drawer entries and the player cover; drawer entries use the activity as click
     * listener, while the five tabs use mOnClickListenerTab.
     */
    private void findView() {

        /*主菜单*/
        mIv_menu_head = findView(R.id.iv_menu_head);
        mTv_menu_name = findView(R.id.tv_menu_name);
        mTv_menu_account = findView(R.id.tv_menu_account);
        mTv_role = findView(R.id.tv_role);
        /*音乐播放*/
        rciPlayerCover = findView(R.id.rci_player_cover);
        tvSongName = findView(R.id.tv_song_name);
        mIv_menu_head.setOnClickListener(this);
        findView(R.id.view_remind).setOnClickListener(this);
        findView(R.id.view_setting).setOnClickListener(this);
        findView(R.id.view_home_manager).setOnClickListener(this);
        llArea = findView(R.id.view_area_manager);
        llArea.setOnClickListener(this);
        llDevice = findView(R.id.view_device_manager);
        llDevice.setOnClickListener(this);
        // In BLE mode the network device manager entry is hidden from the start; updatePerUI
        // applies the same rule later.
        if (CommonToolUtils.isBleConnect()) {
            llDevice.setVisibility(View.GONE);
        }
        llScene = findView(R.id.view_scene_manager);
        llScene.setOnClickListener(this);
        findView(R.id.view_monitor_manager).setOnClickListener(this);
        llGroup = findView(R.id.view_group_manager);
        llGroup.setOnClickListener(this);
        findView(R.id.view_energy_manager).setOnClickListener(this);
        findView(R.id.view_about).setOnClickListener(this);
        llOTA = findView(R.id.view_update);
        llOTA.setOnClickListener(this);
        llHomeKit = findView(R.id.view_home_bridge);
        llHomeKit.setOnClickListener(this);
        findView(R.id.view_exit).setOnClickListener(this);

        /*底部菜单*/
        mView_layout_mainactivity_bottom = findView(R.id.view_layout_mainactivity_bottom);
        mIv_tab1 = findView(R.id.iv_tab1);
        mTv_tab1 = findView(R.id.tv_tab1);
        mIv_tab2 = findView(R.id.iv_tab2);
        mTv_tab2 = findView(R.id.tv_tab2);
        mIv_tab3 = findView(R.id.iv_tab3);
        mTv_tab3 = findView(R.id.tv_tab3);
        mIv_tab4 = findView(R.id.iv_tab4);
        mTv_tab4 = findView(R.id.tv_tab4);
        mIv_tab5 = findView(R.id.civ_tab5);
        findView(R.id.view_tab1).setOnClickListener(mOnClickListenerTab);
        findView(R.id.view_tab2).setOnClickListener(mOnClickListenerTab);
        findView(R.id.view_tab3).setOnClickListener(mOnClickListenerTab);
        findView(R.id.view_tab4).setOnClickListener(mOnClickListenerTab);
        findView(R.id.view_tab5).setOnClickListener(mOnClickListenerTab);
        // Without a logo, the fifth tab uses the generic smart-home icon.
        if (!Constant.hasLogo()) {
            mIv_tab5.setImageResource(R.mipmap.icon_tab_smart_home);
        }
        tvWink = findView(R.id.tv_wink);
        // Tapping the wink or lock banner hides it until the next notice.
        tvWink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvWink.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Called from initView and before each drawer or popup action that needs the current tab's
     * child. When the MAIN root is not in the fragment manager, all five roots are created and
     * loaded with MAIN as the shown one; otherwise the existing roots are found again by class,
     * which keeps mFragments valid after recreation.
     */
    private void refreshFragment() {
        SupportFragment fragment = findFragment(MainPageBaseFragment.class);
        if (fragment == null) {
            mFragments[FIRST] = new MainHomeBaseFragment();
            mFragments[SECOND] = new MainDeivceBaseFragment();
            mFragments[THIRD] = new MainSceneBaseFragment();
            mFragments[FOURTH] = new LinkageListBaseFragment();
            mFragments[MAIN] = new MainPageBaseFragment();
            loadMultipleRootFragment(R.id.frameLayout, MAIN, mFragments[FIRST], mFragments[SECOND], mFragments[THIRD], mFragments[FOURTH], mFragments[MAIN]);

        } else {
            mFragments[MAIN] = fragment;
            mFragments[FIRST] = findFragment(MainHomeBaseFragment.class);
            mFragments[SECOND] = findFragment(MainDeivceBaseFragment.class);
            mFragments[THIRD] = findFragment(MainSceneBaseFragment.class);
            mFragments[FOURTH] = findFragment(LinkageListBaseFragment.class);

        }
    }

    /**
     * Work is split into three phases of handleTimeConsumingOperation. handleData reads stored
     * login, user and home data, parses the home, starts the LAN search and registers push.
     * handleNetwork sends the HTTP requests. handleView starts the mesh service, fills the drawer
     * header, applies permissions and dismisses the loading dialog. The camera SDK token is set
     * right after the phases are handed over.
     */
    @Override
    public void initData() {
        isLoadedData = false;
        handleTimeConsumingOperation(new BaseSupportActivity.TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
                userBean = StoreAppMember.getInstance().getUserBean(mActivity);
                // Without a device, nothing beyond login and user data is loaded in this phase.
                if (!MyApplication.getInstance().isHasDevice()) {
                    return;
                }
                HomeBean homeBean = StoreAppMember.getInstance().getHomeBean(mActivity);
               /*数据处理*/
                IndexUtil.parsingHomeBean(homeBean);

                if (!MyApplication.isNetworkOnline(mActivity)) {
                    MyApplication.getInstance().showNoInterNet();
                }
               /*加载xml数据相关*/
                loadXmlData(homeBean);
                // 测试ping
                startPingLocalGateway();
                // 测试Tpns
                testTpns();

            }

            @Override
            public void handleNetwork() {
                Log.i("MainActivity", "handleNetwork: " + Thread.currentThread().getName());
                getFamilyList();
                // The default MAC follows the stored login's serial. Without login info,
                // getLoginInfo fetches it and sets Constant.DEFAULT_MAC on success.
                if (loginInfo != null) {
                    Constant.DEFAULT_MAC = loginInfo.getSn();
                } else {
                    getLoginInfo();
                }
                initProjectData();
                if (CommonToolUtils.isBleConnect()) {
                    requestBlePermission();
                }
            }

            @Override
            public void handleView() {
                Log.i("MainActivity", "handleView: " + Thread.currentThread().getName());
                startMeshService();
                resetUIByUserData();
                updatePerUI();
                BdProgressDialog.dismiss();
                initJPush();

            }
        });

        // 初始化萤石云
        if (EZOpenSDK.getInstance() != null) {
            // The camera SDK gets the stored access token only when both the camera user id and
            // the token are present; otherwise its token is set to an empty string.
            if (loginInfo != null && !StringUtils.isEmpty(loginInfo.getIpcUserId()) && !StringUtils.isEmpty(loginInfo.getAccessToken()))
                EZOpenSDK.getInstance().setAccessToken(loginInfo.getAccessToken());
            else EZOpenSDK.getInstance().setAccessToken("");
        }
    }

    /**
     * Sends the HTTP requests for the current home and binds the MQTT service. It runs on the
     * first load and again on each home switch (event 27). The version check runs only when there
     * is a logo and the build is not an app-store build.
     */
    private void initProjectData() {
        // 获取萤石Token
        postGetIPCToken();
        checkXmlMd5();
        if (Constant.hasLogo()
                && !Constant.isAppStore)
            checkVersion();
        // 获取所有场景列表
        getSceneList();
        // 蓝牙网关全量请求
        getBleInfoForBleGateway();
        // 获取萤石用户信息
        ys7getUserInfo();

        // 获取序号相关信息
        getSeqList();

        // 设备状态请求
        getAllDeviceStateFromHttp();
        //红外相关
        postInfraredList();

        // Each call creates a new ServiceConnection and binds again.
        initMqtt();
        getRhythm();
    }


    /**
     * Android 12 and later use the BLUETOOTH_12 permission set. The stored flags for coarse
     * location and Bluetooth both default to true. The request runs only when both are true, and
     * mesh info is fetched only after every permission is granted.
     */
    final void requestBlePermission() {
        String[] blePermissions = AppConfig.PermissionArr.BLUETOOTH;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            blePermissions = AppConfig.PermissionArr.BLUETOOTH_12;
        }
        boolean isDanyLocation = SharedPreUtils.getBoolean(android.Manifest.permission.ACCESS_COARSE_LOCATION, true, mActivity);
        boolean isDenyBluetooth = SharedPreUtils.getBoolean(android.Manifest.permission.BLUETOOTH, true, mActivity);
        // Stops without asking when either stored flag is false.
        if (!(isDanyLocation && isDenyBluetooth)) {
            return;
        }
        PermissionX.init(this)
                .permissions(blePermissions)
                .explainReasonBeforeRequest()
                .onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList, boolean beforeRequest) {
                        scope.showRequestReasonDialog(deniedList, "扫描附近设备，需要开启蓝牙功能、定位功能。请允许蓝牙权限、定位权限", "我知道了", "取消");
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        if (allGranted) {
                            requestBleInfo();
                        }
                    }
                });

    }

    /**
     * Fetches the home's BLE mesh from the server and, for each returned entry, rebuilds the local
     * mesh. It caches the sequence number, exports a JSON copy, resets provisioning past the
     * highest used address, saves the result by home id, configures MeshService and starts
     * auto-connect. Without BLUETOOTH_SCAN granted it does nothing.
     */
    private void requestBleInfo() {
        if (!PermissionX.isGranted(mActivity, Manifest.permission.BLUETOOTH_SCAN)) {
            return;
        }
        AoogeeApi.getInstance().getBleMeshInfo(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String result, Object object) throws Exception {
                GetBleMeshInfoResBean getBleMeshInfoResBean = (GetBleMeshInfoResBean) object;
                if ("0".equals(getBleMeshInfoResBean.getStatus())) {
                    loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
                    for (int i = 0; i < getBleMeshInfoResBean.getBleMesh().size(); i++) {
                        GetBleMeshInfoResBean.BleMeshBean bleMeshBeanTmp = getBleMeshInfoResBean.getBleMesh().get(i);
                        // An empty sequence number or "0" is not cached, so a stored value is
                        // never overwritten with zero.
                        if (!StringUtils.isEmpty(bleMeshBeanTmp.getSeqNum()) && !"0".equals(bleMeshBeanTmp.getSeqNum()))
                            BleCacheUtil.putInt(String.format("key_seq_number_%s", loginInfo.getHomeId()),
                                    Integer.parseInt(bleMeshBeanTmp.getSeqNum()), mActivity);
                        bleConnectInit();
                        MeshInfo meshInfoTmp = MeshManagerUtils.getInstance().readMeshInfoByHomeId(mActivity, loginInfo.getHomeId());
                        if (meshInfoTmp == null) {
                            meshInfoTmp = MeshInfo.createRandomMesh(mActivity);
                        }
                        // The phone takes unicast address 1. The IV index arrives as a hex string,
                        // for example "1A" parses to 26.
                        meshInfoTmp.localAddress = 1;
                        meshInfoTmp.ivIndex = Integer.parseInt(bleMeshBeanTmp.getIvIndex(), 16);
                        try {
                            MeshStorageService.getInstance().exportMeshToJson(new File(mActivity.getFilesDir(), "Ble/MeshInfo/"), loginInfo.getHomeId().toUpperCase() + "_meshInfo.json", meshInfoTmp, meshInfoTmp.meshNetKeyList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 重置provision 地址
                        int addrMax = getNodesAddrMax(bleMeshBeanTmp.getNodes(), bleMeshBeanTmp.getExtInfo().getAddrMax());
                        // Provisioning restarts one past the highest address in use, and the
                        // unicast window spans 1024 addresses from it. For example, nodes up to
                        // 0x20 give a next index of 0x21 and a range of 0x20 to 0x420.
                        meshInfoTmp.resetProvisionIndex(addrMax + 1);
                        if (meshInfoTmp.unicastRange.size() > 0) {
                            meshInfoTmp.unicastRange.get(0).low = addrMax;
                            meshInfoTmp.unicastRange.get(0).high = addrMax + 1024;
                        }

                        // The server mesh is assembled into a MeshStorage and applied locally. Ext
                        // info and the sequence number are attached afterwards, so the copy saved
                        // by home id includes them.
                        MeshStorage meshStorage = MeshStorageService.getInstance().assemblyMeshInfo(meshInfoTmp, bleMeshBeanTmp);
                        // 本地更新函数
                        MeshStorageService.getInstance().updateLocalMesh(meshStorage, meshInfoTmp);
                        // 数据储存
                        meshInfoTmp.setExtInfo(bleMeshBeanTmp.getExtInfo());
                        if (!StringUtils.isEmpty(bleMeshBeanTmp.getSeqNum()))
                            meshInfoTmp.sequenceNumber = Integer.parseInt(bleMeshBeanTmp.getSeqNum());
                        MeshManagerUtils.getInstance().saveMeshInfoByHomeId(mActivity, loginInfo.getHomeId(), meshInfoTmp);
                        MyApplication.getInstance().setupMesh(meshInfoTmp);
                        // The saved mesh goes to the application and to MeshService before
                        // auto-connect starts.
                        MeshService.getInstance().setupMeshNetwork(meshInfoTmp.convertToConfiguration());
                        MeshService.getInstance().resetExtendBearerMode(SharedPreferenceHelper.getExtendBearerMode(MyApplication.getInstance()));
                        // 自动连接
                        autoConnect();
                    }

                }
            }

            @Override
            public void onFailure(String errorResult, Object object) {
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    /**
     * Runs in initData's view phase, only in BLE mode and with scan permission. It shows a loading
     * dialog (limit argument 30) whose timeout posts event 16384, and initialises MeshService for
     * the home. MeshService is then configured from the saved mesh, or mesh info is fetched when
     * none is saved.
     */
    private void startMeshService() {
        if (!CommonToolUtils.isBleConnect()) {
            return;
        }
        if (!PermissionX.isGranted(mActivity, Manifest.permission.BLUETOOTH_SCAN)) {
            return;
        }
        BdLoadingUtil.createIOSLoading(
                        mActivity,
                        "蓝牙连接中",
                        30,
                        null, new BdLoadingUtil.MyDialogListener() {

                            @Override
                            public void onTimeout() {
                                EventBus.getDefault().post(new MessageEvent(16384, null));

                            }
                        }

                )
                .show();
        // Mesh info is stored per home, so the service is initialised with the current home id.
        MeshService.getInstance().init(mActivity, MyApplication.getInstance(), loginInfo.getHomeId());
        MeshInfo mesh = MeshManagerUtils.getInstance().readMeshInfoByHomeId(mActivity, loginInfo.getHomeId());
        if (mesh == null) {
            // 去请求
            requestBleInfo();
        } else {
            MeshService.getInstance().idle(true);
            MeshService.getInstance().setupMeshNetwork(mesh.convertToConfiguration());
            MeshService.getInstance().resetExtendBearerMode(SharedPreferenceHelper.getExtendBearerMode(MyApplication.getInstance()));
        }
    }

    /**
     * 传递mesh参数
     */
    private void bleConnectInit() {
        // Outside BLE mode, only MeshService.init with the application runs. In BLE mode it
        // follows the same steps as startMeshService, without the permission check, and
        // additionally persists the saved mesh through saveOrUpdate and installs it in the
        // application.
        if (!CommonToolUtils.isBleConnect()) {
            MeshService.getInstance().init(MyApplication.getInstance(), MyApplication.getInstance());
            return;
        }
        BdLoadingUtil.createIOSLoading(
                        mActivity,
                        "蓝牙连接中",
                        30,
                        null, new BdLoadingUtil.MyDialogListener() {

                            @Override
                            public void onTimeout() {
                                EventBus.getDefault().post(new MessageEvent(16384, null));

                            }
                        }

                )
                .show();
        MeshService.getInstance().init(mActivity, MyApplication.getInstance(), loginInfo.getHomeId());
        MeshInfo mesh = MeshManagerUtils.getInstance().readMeshInfoByHomeId(mActivity, loginInfo.getHomeId());
        if (mesh == null) {
            // 去请求
            requestBleInfo();
        } else {
            mesh.saveOrUpdate(this);
            MeshService.getInstance().idle(true);
            MyApplication.getInstance().setupMesh(mesh);
            MeshService.getInstance().setupMeshNetwork(mesh.convertToConfiguration());
            MeshService.getInstance().resetExtendBearerMode(SharedPreferenceHelper.getExtendBearerMode(MyApplication.getInstance()));
        }

    }


	/**
	 * Drops the current mesh connection and re-initialises the mesh, fetching it when none is
	 * saved. With no nodes the service is only idled. Otherwise auto-connect starts, after idling
	 * first when the directly connected node reports pid 0x0301.
	 */
	private void autoConnect() {
		com.telink.ble.mesh.foundation.MeshService.getInstance().disconnect();
		Log.i("MainActivity", "autoConnect: main auto connect");

		if (loginInfo == null) {
			return;
		}
		MeshInfo meshInfo = MeshManagerUtils.getInstance().readMeshInfoByHomeId(mActivity, loginInfo.getHomeId());

		// With no saved mesh the fetch starts and this call returns after bleConnectInit;
		// requestBleInfo calls autoConnect itself once it has saved a mesh.
		if (meshInfo == null) {
			requestBleInfo();
		}
		bleConnectInit();

		if (meshInfo == null) {
			return;
		}
		if (meshInfo.nodes.size() == 0) {
			//无节点直接idle，免出现监测设备状态，状态超时错误提示
			com.telink.ble.mesh.foundation.MeshService.getInstance().idle(true);
			return;
		}
		NodeInfo node = meshInfo.getDeviceByMeshAddress(com.telink.ble.mesh.foundation.MeshService.getInstance().getDirectConnectedNodeAddress());
		if (node != null && node.compositionData != null && node.compositionData.pid == 0x0301) {//直连节点是Mesh蓝牙网关时先进入idle
			com.telink.ble.mesh.foundation.MeshService.getInstance().idle(true);
		}
		com.telink.ble.mesh.foundation.MeshService.getInstance().autoConnect(new AutoConnectParameters());
	}

	/**
	 * 获取xml首页的布局信息
	 */
	private void loadXmlData(HomeBean xmlHomeBean) {
		// A null home keeps the previous lists. A doorbell intercom device stores one camera entry
		// per command entry in hikMap, keyed by the device's epid, so later entries overwrite
		// earlier ones, and event 80 is posted for each.
		if (xmlHomeBean != null) {
			mDeviceViewBeanList.clear();
			mAllDeviceList.clear();
			List<FloorBean> mFloorList = xmlHomeBean.getFloorBeanList();
			if (mFloorList != null && !mFloorList.isEmpty()) {
				for (FloorBean floorBean : mFloorList) {
					List<ZoneBean> mZoneList = floorBean.getmZoneList();
					for (ZoneBean zoneBean : mZoneList) {
						List<DeviceViewBean> mDeviceList = zoneBean.getDeviceList();
						for (DeviceViewBean deviceViewBean : mDeviceList) {
							// etype is a hex string, for example "1A" parses to 26; a non-hex
							// value throws NumberFormatException.
							int tp = Integer.parseInt(deviceViewBean.getEtype(), 16);
							if (tp == Etype.SENSOR) {
								mDeviceViewBeanList.add(deviceViewBean);
							}
							if (tp == Etype.DOORBELL_INTERCOM) {//保存海康设备信息
								List<DeviceIBean> mDeviceIList = deviceViewBean.getDeviceCmdBean().getmDeviceIList();
								for (DeviceIBean deviceIBean : mDeviceIList) {
									HikObject hikObject = new HikObject();
									hikObject.DEVICE_SERIAL = deviceIBean.getVal();
									hikObject.DEVICE_CHANNEL_NO = 1;
									hikObject.EPID = deviceIBean.getEpid();
									StoreAppMember.getInstance().hikMap.put(deviceViewBean.getEpid(), hikObject);
									EventBus.getDefault().post(new MessageEvent(80, null));
								}
							}
							mAllDeviceList.add(deviceViewBean);
						}
					}
				}
			}
		}

	}

	/**
	 * Registers with the XG push library. On success the device token is sent to the server, and
	 * the result is not checked. Any push link in the launch intent is then handled by jumpTPush.
	 */
	private void testTpns() {
		XGPushConfig.enableOtherPush(getApplicationContext(), true);
		XGPushConfig.enablePullUpOtherApp(getApplicationContext(), true);
		XGPushConfig.enableDebug(this, false);
		XGPushManager.registerPush(this, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				Log.i("TPush", "注册成功，设备token为：" + data);

				AoogeeApi.getInstance().registerTPush(mActivity, data.toString(), new RequestCallBack() {
					@Override
					public void onSuccess(String statusCode, Object object) throws Exception {
						EntityBase222 result = (EntityBase222) object;
					}

					@Override
					public void onFailure(String statusCode, Object object) {

					}

					@Override
					public void onNetworkError() {

					}
				});
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				Log.i("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
			}
		});
		jumpTPush(getIntent().getData());
	}

	/**
	 * 根据推送链接跳转到门铃页面
	 */
	private void jumpTPush(Uri uri) {
		// Opens DoorRingActivity for the device named by the link's epid query parameter. A null
		// Uri or an unknown epid only logs the brand.
		if (uri != null) {

			String epid = uri.getQueryParameter("epid");
			String etype = uri.getQueryParameter("etype");

			DeviceViewBean findDevice = IndexUtil.getDeviceByEpid(epid);
			if (findDevice != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("key_device_bean", findDevice);
				startActivity(DoorRingActivity.class, bundle);
			}

		}
		Log.i("MainActivity", "testTpns: " + Build.BRAND);
	}


	/**
	 * 处理海康对讲推送
	 */
	private void goToHik(Context context, String extra) {
		// extra is JSON whose control field selects the action. "request" opens RealPlayActivity
		// and posts 201; "cancel", "hangUp" and "pickUp" post 202, 203 and 204; any other value
		// does nothing.
		JPushHikExtrasBean jPushHikExtrasBean = JSON.parseObject(extra, JPushHikExtrasBean.class);
		String control = jPushHikExtrasBean.getControl();
		switch (control) {
			case "request":
				Bundle bundle = new Bundle();
				bundle.putSerializable("extrasBean", jPushHikExtrasBean);
				startActivity(RealPlayActivity.class, bundle);
				EventBus.getDefault().post(new MessageEvent(201, jPushHikExtrasBean));
				break;
			case "cancel":
				EventBus.getDefault().post(new MessageEvent(202, jPushHikExtrasBean));
				break;
			case "hangUp":
				EventBus.getDefault().post(new MessageEvent(203, jPushHikExtrasBean));
				break;
			case "pickUp":
				EventBus.getDefault().post(new MessageEvent(204, jPushHikExtrasBean));
				break;
		}
	}


	private void ys7getUserInfo() {
		// Stores the camera-cloud user when the status is "0"; a failure shows the default error
		// message.
		try {
			AoogeeApi.getInstance().ys7UserGet(mActivity, new RequestCallBack() {
				@Override
				public void onSuccess(String statusCode, Object object) throws Exception {
					Ys7UserGetResBean result = (Ys7UserGetResBean) object;
					if ("0".equals(result.getStatus())) {
						StoreAppMember.getInstance().setYs7User(result.getUser());
					}
				}

				@Override
				public void onFailure(String statusCode, Object object) {
					httpFailedShowDefaultMsg();
				}

				@Override
				public void onNetworkError() {

				}
			});
		} catch (ConcurrentModificationException e) {

		}

	}


	/**
	 * 获取排序列表
	 */
	private void getSeqList() {
		// Each returned tag gets its sequence list stored in IndexUtil's sort map.
		AoogeeApi.getInstance().postSeqList(mActivity, new RequestCallBack() {
			@Override
			public void onSuccess(String statusCode, Object object) throws Exception {
				SeqResBean result = (SeqResBean) object;
				if ("0".equals(result.getStatus())) {
					for (int i = 0; i < result.getData().size(); i++) {
						IndexUtil.addSortMap(result.getData().get(i).getTag(), result.getData().get(i).getSeqList());
					}
				}
			}

			@Override
			public void onFailure(String statusCode, Object object) {
				httpFailedShowDefaultMsg();
			}

			@Override
			public void onNetworkError() {

			}
		});

	}


	/**
	 * 根据账户编辑权限显示入口
	 */
	private void updatePerUI() {
		// Without edit permission every management entry is hidden. With it, the area, scene,
		// group and OTA entries show; the device entry shows except in BLE mode; home bridge shows
		// only when some indexed gateway has one of three listed model strings.
		if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
			llArea.setVisibility(View.VISIBLE);
			if (CommonToolUtils.isBleConnect()){//如果是蓝牙设备不显示网络终端设备
				llDevice.setVisibility(View.GONE);
			}else {
				llDevice.setVisibility(View.VISIBLE);
			}
			llScene.setVisibility(View.VISIBLE);
			llGroup.setVisibility(View.VISIBLE);
			llOTA.setVisibility(View.VISIBLE);

			boolean isBleGateway = false;
			if (IndexUtil.getGatewayEpidList().size() > 0) {
				for (String epid : IndexUtil.getGatewayEpidList()) {
					DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(epid);
					if (deviceByEpid != null) {
						String model = deviceByEpid.getModel();
						if ("0x01FD86A1".equals(model) || "0x01FD8670".equals(model) || "0x01FD87A1".equals(model)) {
							isBleGateway = true;
							break;
						}
					}
				}
			}

			if (isBleGateway) {
				llHomeKit.setVisibility(View.VISIBLE);
			} else {
				llHomeKit.setVisibility(View.GONE);
			}
		} else {
			llArea.setVisibility(View.GONE);
			llDevice.setVisibility(View.GONE);
			llScene.setVisibility(View.GONE);
			llGroup.setVisibility(View.GONE);
			llOTA.setVisibility(View.GONE);
			llHomeKit.setVisibility(View.GONE);
		}
	}


	/**
	 * Opens the system credential confirmation screen; the result arrives in onActivityResult
	 * under REQUEST_CODE_CHECK_PHONE_PWD and shows success or failure.
	 */
	private void checkPhonePwd() {
		Intent intent = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mKeyguardMgr = getSystemService(KeyguardManager.class);
		}
		intent = mKeyguardMgr.createConfirmDeviceCredentialIntent(null, null);
		if (intent != null) {
			startActivityForResult(intent, REQUEST_CODE_CHECK_PHONE_PWD);
		} else {
			Toast.makeText(this, "intent==null", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 查找蓝牙网关是否有蓝牙数据，没有的话需要重新获取进行保存。
	 */
	private void getBleInfoForBleGateway() {
		// Outside BLE mode only. Every indexed gateway's firmware versions are fetched, and
		// gateways with ctrlType "10" also have their mesh fetched over HTTP. bleConnectInit runs
		// once at the end if any such gateway was found.
		if (CommonToolUtils.isBleConnect()){
			return;
		}
		List<String> list = IndexUtil.getGatewayEpidList();
		boolean isBleGateway = false;
		for (String epid : list) {
			DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(epid);
			if (deviceByEpid == null) {
				continue;
			}
			if ("10".equals(deviceByEpid.getCtrlType())) {
				getBleInfoByHttp(deviceByEpid);
				isBleGateway = true;
			}
			getGatewayVersion(deviceByEpid);
		}
		if (isBleGateway) {
			bleConnectInit();
		}
	}

	/**
	 * 通过HTTP请求蓝牙网关的信息
	 */
	private void getBleInfoByHttp(DeviceViewBean bleGatewayDeviceView) {
		// Requests base and node data for one gateway mac. For each returned mesh it builds a new
		// MeshInfo, moves provisioning past the highest address, applies the server keys and
		// exports a JSON copy. It then copies each node's own mac onto its device and saves the
		// result by gateway mac. Status "-3" instead requests the gateway key over MQTT as event
		// 4609. Status "0", failure and network error all end in connectLocalMesh.
		showLoading();
		GetBleMeshReqBean getBleMeshReqBean = new GetBleMeshReqBean();
		getBleMeshReqBean.setMac(bleGatewayDeviceView.getGwMac());
		getBleMeshReqBean.setMode("base,nodes");
		AoogeeApi.getInstance().getBleMeshInfo(mActivity, getBleMeshReqBean, new RequestCallBack() {
			@Override
			public void onSuccess(String statusCode, Object object) throws Exception {
				GetBleMeshInfoResBean result = (GetBleMeshInfoResBean) object;
				if ("0".equals(result.getStatus())) {
					for (int i = 0; i < result.getBleMesh().size(); i++) {
						GetBleMeshInfoResBean.BleMeshBean bleMesh = result.getBleMesh().get(i);
						//保存到本地
						MeshInfo meshInfo = MeshInfo.createNewMesh(mActivity);
						int meshAddrMax = getNodesAddrMax(bleMesh.getNodes(), bleMesh.getExtInfo().getAddrMax());
						meshInfo.resetProvisionIndex(meshAddrMax + 1);
						if (meshInfo.unicastRange.size() > 0) {
							meshInfo.unicastRange.get(0).low = meshAddrMax;
							// 0x400 gives the same 1024-address window used in requestBleInfo.
							meshInfo.unicastRange.get(0).high = meshAddrMax + 0x400;
						}
						MeshStorage meshStorage = MeshStorageService.getInstance().assemblyMeshInfo(meshInfo, bleMesh);

						MeshStorageService.getInstance().updateLocalMesh(meshStorage, meshInfo);
						if (meshInfo.appKeyList.size() > 0) {
							// The server sends keys as hex strings, which are converted to bytes
							// with a length argument of 32.
							meshInfo.appKeyList.get(0).key = MeshUtils.stringKeyToByte(bleMesh.getAppKey(), 32);
						}
						if (meshInfo.meshNetKeyList.size() > 0) {
							meshInfo.meshNetKeyList.get(0).key = MeshUtils.stringKeyToByte(bleMesh.getNetKey(), 32);
						}
						// The file is named after the mac without colons, in upper case; for
						// example aa:bb:cc:dd:ee:ff gives AABBCCDDEEFF_meshInfo.json.
						MeshStorageService.getInstance().exportMeshToJson(new File(mActivity.getFilesDir(), "Ble/MeshInfo/"), bleMesh.getMac().replace(":", "").toUpperCase() + "_meshInfo.json", meshInfo, meshInfo.meshNetKeyList);
						//MeshInfo和ExtInfo合成一个类进行内存保存并使用
						meshInfo.setExtInfo(bleMesh.getExtInfo());

						for (GetBleMeshInfoResBean.BleMeshBean.NodesBean node : bleMesh.getNodes()) {
							//通过epid查找设备
							DeviceViewBean findDevice = IndexUtil.getDeviceByEpid(node.getEpid());
							if (findDevice == null) {
								continue;
							}
							if (StringUtils.isEmpty(node.getMac())) {
								continue;
							}
							findDevice.setSelfMac(node.getMac());
							IndexUtil.setSelfMacFindDevice(node.getMac(), findDevice);
						}
						MeshManagerUtils.getInstance().saveMeshInfoByGwMac(mActivity, bleMesh.getMac(), meshInfo);
					}
					connectLocalMesh();
				} else {
					if (result.getStatus().equals("-3")) {
						//状态-3：通过MQTT请求网关密钥
						MqttBleRequestBase mqttBleRequestBase = MqttTools.getInstance(mActivity).requestGatewayKey();
						EventBus.getDefault().post(new MessageEvent(4609, mqttBleRequestBase));
					}
				}
			}

			@Override
			public void onFailure(String statusCode, Object object) {
				connectLocalMesh();
			}

			@Override
			public void onNetworkError() {
				connectLocalMesh();
			}
		});
	}


	/**
	 * 获取网关的版本号
	 */
	private void getGatewayVersion(final DeviceViewBean mBleGatewayDeviceView) {
		// Stores each returned sn's version through CommonToolUtils.setVersionByMac. A non-zero
		// status shows the server message.
		AoogeeApi.getInstance().getDevVersionList(mActivity, mBleGatewayDeviceView.getGwMac(), new RequestCallBack() {
			@Override
			public void onSuccess(String statusCode, Object object) throws Exception {
				GetDevVersionListRes getDevVersionListRes = (GetDevVersionListRes) object;
				if ("0".equals(getDevVersionListRes.getStatus())) {
					for (int j = 0; j < getDevVersionListRes.getVersionList().size(); j++) {
						GetDevVersionListRes.VersionListBean versionDevice = getDevVersionListRes.getVersionList().get(j);
						CommonToolUtils.setVersionByMac(versionDevice.getSn(), versionDevice.getVersion());
					}
				} else {
					BdToastUtil.show(getDevVersionListRes.getMsg());
				}
			}

			@Override
			public void onFailure(String statusCode, Object object) {

			}

			@Override
			public void onNetworkError() {

			}
		});
	}

	/**
	 * 获取最大的地址
	 */
	private int getNodesAddrMax(List<GetBleMeshInfoResBean.BleMeshBean.NodesBean> list, int AddrMax) {
		// Returns the larger of AddrMax and every node's CommonToolUtils.getNextAddrMac(uuid,
		// devId); devId must be a decimal string. An empty list returns AddrMax unchanged.
		int mAddrMax = AddrMax;
		for (int i = 0; i < list.size(); i++) {
			GetBleMeshInfoResBean.BleMeshBean.NodesBean nodesBean = list.get(i);
			int macAddress = CommonToolUtils.getNextAddrMac(nodesBean.getUuid(), Integer.parseInt(nodesBean.getDevId()));
			if (macAddress > mAddrMax) {
				mAddrMax = macAddress;
			}
		}
		return mAddrMax;
	}

	/**
	 * 获取最大的地址
	 */
	private int getElementListAddrMax(List<DeviceViewBean> elementlist, int AddrMax) {
		// Only non-group BLE devices count: ctrlType "10", groupFlag "0" and a non-empty dchan.
		// Each address is the element count for the model's pid and vid plus the decimal dchan.
		// For model "0x01FD86A1", substring(4,6) gives "FD" and substring(8,10) gives "A1".
		int mAddrMax = AddrMax;
		for (int i = 0; i < elementlist.size(); i++) {
			DeviceViewBean nodesBean = elementlist.get(i);
			if (!StringUtils.isEmpty(nodesBean.getDchan()) && "0".equals(nodesBean.getGroupFlag())) {
				if (nodesBean.getCtrlType().equals("10")) {
					String deviceModel = nodesBean.getModel();
					String devicePid = deviceModel.substring(4, 6);
					String deviceVid = deviceModel.substring(8, 10);
					int elementCnt = CommonToolUtils.getElementCnt(devicePid, deviceVid);
					int macAddress = elementCnt + Integer.parseInt(nodesBean.getDchan());
					if (macAddress > mAddrMax) {
						mAddrMax = macAddress;
					}
				}
			}
		}
		return mAddrMax;
	}

	/**
	 * Re-initialises the mesh, then installs the default stored mesh in the application only when
	 * it has both an app key and a net key.
	 */
	private void connectLocalMesh() {
		bleConnectInit();
		MeshInfo mesh = MeshManagerUtils.getInstance().readDefaultMeshInfo(mActivity);
		if (mesh.appKeyList.isEmpty() || mesh.appKeyList.get(0).key == null || mesh.meshNetKeyList.isEmpty() || mesh.meshNetKeyList.get(0).key == null) {
			return;
		}
		MyApplication.getInstance().setupMesh(mesh);
		com.telink.ble.mesh.foundation.MeshService.getInstance().resetExtendBearerMode(SharedPreferenceHelper.getExtendBearerMode(MyApplication.getInstance()));
	}
	/**
	 * Registers the JPush registration id with the server, then routes any notification message
	 * the application holds through JPushRouterUtil.
	 */
	private void initJPush() {
        MyApplication.getInstance().initJPush();
        registerJPush(JPushInterface.getRegistrationID(this));
        if (MyApplication.getInstance().getNotificationMessage() != null){
            JPushRouterUtil.jump(this,MyApplication.getInstance().getNotificationMessage());
        }
	}

	/**
	 * Called at logout together with releaseTPush, so both push registrations are dropped.
	 */
	private void releaseJPush(){
		JPushUPSManager.unRegisterToken(MyApplication.getInstance(), null);
	}

	private void releaseTPush(){
		XGPushManager.unregisterPush(MyApplication.getInstance());
	}


    /**
     * Fills sceneList at once from the locally indexed scenes of every floor_zone key, then asks
     * the server. On success the area scene map is cleared and rebuilt: each server scene whose
     * floor and area ids match the stored home becomes a DeviceIBean with etype "01". It goes
     * through addDaliSceneThroughArea when its parent gateway has model 0x010C8704, otherwise
     * through addSceneThroughArea, and event 28 is posted at the end.
     */
    public void getSceneList() {
        sceneList = new ArrayList<>();
        for (int i = 0; i < IndexUtil.getFloorList().size(); i++) {
            //楼层list
            String f = IndexUtil.getFloorList().get(i);
            for (int j = 0; j < IndexUtil.getZoneList().size(); j++) {
                //区域list
                String z = IndexUtil.getZoneList().get(j);
                // Key example: floor "1" and zone "3" give "1_3", the same form used for the
                // server scenes below.
                sceneList.addAll(IndexUtil.getAreaSceneList(f + "_" + z));
            }
        }
        AoogeeApi.getInstance().getSceneList(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String tag                      , Object bean) throws Exception {
                sceneList = new ArrayList<>();
                SceneListBean sceneListBean = (SceneListBean) bean;
                CommonToolUtils.setSceneBean(sceneListBean);
                IndexUtil.getAreaSceneMap().clear();
                for (int k = 0; k < sceneListBean.getAreaList().size(); k++) {
                    SceneListBean.AreaListBean areaListBean = sceneListBean.getAreaList().get(k);
                    String floorIndex = areaListBean.getFloorIndex();
                    String areaIndex = areaListBean.getAreaIndex();
                    // The stored home is read once per area, and every floor and zone is scanned
                    // for a matching id.
                    HomeBean homeBean = StoreAppMember.getInstance().getHomeBean(mActivity);
                    for (int i = 0; i < homeBean.getFloorBeanList().size(); i++) {
                        //找到对应楼层Id
                        FloorBean floorBean = homeBean.getFloorBeanList().get(i);
                        if (floorIndex.equals(floorBean.getId())) {
                            for (int j = 0; j < floorBean.getmZoneList().size(); j++) {
                                ZoneBean zoneBean = floorBean.getmZoneList().get(j);
                                //找到对应区域
                                if (areaIndex.equals(zoneBean.getId())) {
                                    //每个区域下面的场景添加
                                    for (int s = 0; s < areaListBean.getSceneList().size(); s++) {
                                        SceneListBean.AreaListBean.InnerSceneListBean innerBean = areaListBean.getSceneList().get(s);
                                        DeviceIBean deviceIBean = new DeviceIBean();
                                        deviceIBean.setName(innerBean.getName());
                                        deviceIBean.setCustomScene(false);
                                        deviceIBean.setOid(innerBean.getOid());
                                        deviceIBean.setEpid(innerBean.getEpid());
                                        deviceIBean.setVal(innerBean.getVal());
                                        deviceIBean.setEtype("01");
                                        deviceIBean.setZoneId(zoneBean.getId());
                                        deviceIBean.setZoneName(zoneBean.getName());
                                        sceneList.add(deviceIBean);
                                        String gatewayEpidIn = IndexUtil.getEpidFindParentEpid(innerBean.getEpid());
                                        DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(gatewayEpidIn);
                                        if (deviceViewBean != null && deviceViewBean.getModel().equals("0x010C8704")) {
                                            IndexUtil.addDaliSceneThroughArea(floorIndex + "_" + areaIndex, deviceIBean);
                                        } else {
                                            IndexUtil.addSceneThroughArea(floorIndex + "_" + areaIndex, deviceIBean);
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
                EventBus.getDefault().post(new MessageEvent(28, null));

            }

            @Override
            public void onFailure(String tag, Object bean) {
                httpFailedShowDefaultMsg();

            }

            @Override
            public void onNetworkError() {

            }
        });
    }


    /**
     * When no home is selected yet, the first home in the list is registered and posted as event
     * 26; an empty list or missing data is ignored. Otherwise every home is registered, and the
     * one matching the login's home id is marked selected and posted as 26.
     */
    private void getFamilyList() {
        AoogeeApi.getInstance().getHomeList(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String tag               , Object bean) throws Exception {
                loadingDismiss();
                if (StringUtils.isEmpty(loginInfo.getHomeId())){
                  GetHomeListResBean  getHomeListResBean = (GetHomeListResBean) bean;
                    if("0".equals(getHomeListResBean.getStatus())){
                        try{
                            GetHomeListResBean.HomeListBean homeListBean= getHomeListResBean.getHomeList().get(0);
                            IndexUtil.setHomeIdFindBean(homeListBean.getHomeId(), homeListBean);
                            IndexUtil.addHomeIdToList(homeListBean.getHomeId());
                            EventBus.getDefault().post(new MessageEvent(26, homeListBean));
                        } catch (NullPointerException | IndexOutOfBoundsException ignored) {
                        }
                    }
                }else {
                    GetHomeListResBean  getHomeListResBean = (GetHomeListResBean) bean;
                    if("0".equals(getHomeListResBean.getStatus())){
                        for (int i = 0; i < getHomeListResBean.getHomeList().size(); i++) {
                        GetHomeListResBean.HomeListBean homeListBean =   getHomeListResBean.getHomeList().get(i);
                        IndexUtil.setHomeIdFindBean(homeListBean.getHomeId(), homeListBean);
                        IndexUtil.addHomeIdToList(homeListBean.getHomeId());
                        if (loginInfo.getHomeId().equals(homeListBean.getHomeId())){
                            homeListBean.setSelected(true);
                            EventBus.getDefault().post(new MessageEvent(26, homeListBean));
                        }else {
                            homeListBean.setSelected(false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(String tag, Object bean) {
                BdToastUtil.show("失败，请联系技术人员处理");

            }

            @Override
            public void onNetworkError() {

            }
        });
    }


    /**
     * 排序
     *
     * @param _list
     */
    private void sortByArea(List<DeviceIBean> _list) {
        // Orders by numeric zone id, then by numeric val; both must be decimal strings, and their
        // difference is the comparison result.
        Collections.sort(_list, new Comparator<DeviceIBean>() {
            @Override
            public int compare(DeviceIBean o1, DeviceIBean o2) {
                int zoneId1 = Integer.parseInt(o1.getZoneId());
                int zoneId2 = Integer.parseInt(o2.getZoneId());

                int val1 = Integer.parseInt(o1.getVal());
                int val2 = Integer.parseInt(o2.getVal());

                int i = zoneId1 - zoneId2;
                if (i == 0) {
                    return val1 - val2;
                }
                return zoneId1 - zoneId2;
            }
        });
    }


    /**
     * 调用极光服务
     *
     * @param jpushId
     */
    private void registerJPush(String jpushId) {
        // Sends the id with platform "Android"; the logout entry sends an empty id through the
        // same API.
        AoogeeApi.getInstance().registerJPush(this, jpushId, "Android", null);
    }


    /**
     * 初始化playerView
     */
    private void initPlayerView() {
        // The player bar, play button and menu all use the activity as listener; viewClickEvent
        // handles their ids.
        llPlayer = findView(R.id.ll_player);
        llPlayer.setOnClickListener(this);
        ivPlayerControl = findView(R.id.iv_player_control);
        ivPlayerControl.setOnClickListener(this);
        ivPlayerMenu = findView(R.id.iv_player_menu);
        ivPlayerMenu.setOnClickListener(this);
    }


    /**
     * 检测更新app
     */
    private void checkVersion() {
        // Only the first of the comma-separated new versions is compared. When
        // compareVersion(installed, first) returns 0 or less, the download url and version are put
        // on the update intent; otherwise the method stops. After storage permission is granted,
        // upgrade "1" opens the dialog as optional and "2" as forced. Any other value opens
        // nothing.
        AoogeeApi.getInstance().checkVersion(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String tag, Object bean) {
                VersionResultBean versionResultBean = (VersionResultBean) bean;
                Intent intent = new Intent(mActivity, UpdateAppDialogActivity.class);
                String url = AoogeeApi.getInstance().getBaseServer(mActivity) + "/app/file/getAppSoftware?appType=Android_Fiiree&__sid=" + StoreAppMember.getInstance().getUserToken(mActivity);

                if (versionResultBean == null) {
                } else {
                    if (versionResultBean.getNewVersions() != null) {
                        String a = versionResultBean.getNewVersions();
                        String[] aa = a.split(",");
                        if (aa.length > 0) {
                            String c = aa[0];
                            int i = CommonToolUtils.compareVersion(APPVersionUtils.getVersionName(mActivity), c);
                            if (i <= 0) {
                                intent.putExtra("key_url", url + "&version=" + c); // 获取apk文件的url路径
                                intent.putExtra("key_version", c);  // 获取apk文件的版本号
                            } else {
                                return;
                            }
                        }
                    }
                    // Android 11 存储权限问题
                    String[] permissionList = AppConfig.PermissionArr.STORAGE;
                    // Android 11 and later use the STORAGE_11 permission set.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        permissionList = AppConfig.PermissionArr.STORAGE_11;
                    }
                    PermissionX.init(MainActivity.this)
                            .permissions(permissionList)
                            .explainReasonBeforeRequest()
                            .request(new RequestCallback() {
                                @Override
                                public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                    if (allGranted) {
                                        if (versionResultBean.getUpgrade() != null && versionResultBean.getUpgrade().equals("1")) {
                                            intent.putExtra("key_is_force", false);  // 是否是强制升级
                                            startActivity(intent);
                                        }
                                        if (versionResultBean.getUpgrade() != null && versionResultBean.getUpgrade().equals("2")) {
                                            intent.putExtra("key_is_force", true);  // 是否是强制升级
                                            startActivity(intent);
                                        }
                                    } else {
                                        httpFailedShowMsg("App有更新，请允许存储权限");
                                    }
                                }
                            });
                }
            }

            @Override
            public void onFailure(String tag, Object bean) {
                BdProgressDialog.dismiss();
                EntityBase entityBase = (EntityBase) bean;
                httpFailedShowMsg(entityBase.getMessage());
            }

            @Override
            public void onNetworkError() {
                BdProgressDialog.dismiss();
                httpFailedShowMsg(AppConfig.LODING_ERROR_TIP);
            }
        });
    }


    /**
     * Fetches and stores the home XML. For each BLE gateway (ctrlType "10"), provisioning restarts
     * past the highest element address among its devices, read from the mesh saved per home in BLE
     * mode or per gateway mac otherwise. When flag is true, the gateway mesh is fetched again. The
     * application then re-initialises its data, the device lists are rebuilt and event 10 tells
     * the tabs to refresh.
     */
    private void checkXmlMd5() {
        AoogeeApi.getInstance().postGetXmlSetting(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String tag, Object bean) throws Exception {
                HomeBean homeBean = (HomeBean) bean;
                StoreAppMember.getInstance().setHomeBean(homeBean, mActivity);
                // reflects only the last gateway in the list
                boolean flag = false;
                for (int i = 0; i < IndexUtil.getGatewayEpidList().size(); i++) {
                    String gatewayEpid = IndexUtil.getGatewayEpidList().get(i);
                    DeviceViewBean gatewayBean = IndexUtil.getDeviceByEpid(gatewayEpid);
                    if (gatewayBean.getCtrlType().equals("10")) {
                        List<DeviceViewBean> deviceViewBeanList = IndexUtil.getDeviceListByGwMac(gatewayBean.getGwMac());
                        MeshManagerUtils meshManagerUtils = MeshManagerUtils.getInstance();
                        MeshInfo meshInfo = null;
                        if(CommonToolUtils.isBleConnect()){
                            LoginInfo loginInfo =    StoreAppMember.getInstance().getLoginInfo(mActivity);
                            meshInfo = meshManagerUtils.readMeshInfoByHomeId(mActivity, loginInfo.getHomeId());
                        }else {
                            meshInfo = meshManagerUtils.readMeshInfoByGwMac(mActivity, gatewayBean.getGwMac());
                        }

                        // Example: provision index 16 and a device with 3 elements on dchan 20
                        // give a maximum of 23, so the next start is 24 and the range runs from 23
                        // to 1047.
                        int maxAddr = getElementListAddrMax(deviceViewBeanList, meshInfo.getProvisionIndex());
                        int nextStartAddr = maxAddr + 0x0001;
                        meshInfo.resetProvisionIndex(nextStartAddr);
                        if (meshInfo.unicastRange.size() > 0) {
                            meshInfo.unicastRange.get(0).low = maxAddr;
                            meshInfo.unicastRange.get(0).high = maxAddr + 0x0400;
                        }
                        flag = true;
                    } else {
                        flag = false;
                    }
                }
                MyApplication.getInstance().initAoogeeData();
                if (flag) {
                    getBleInfoForBleGateway();
                }
                loadXmlData(homeBean);
                EventBus.getDefault().post(new MessageEvent(10, homeBean));
            }

            @Override
            public void onFailure(String tag, Object bean) {
                BdProgressDialog.dismiss();
                httpFailedShowMsg((String) bean);
            }

            @Override
            public void onNetworkError() {
                BdProgressDialog.dismiss();
                httpFailedShowMsg(AppConfig.LODING_ERROR_TIP);
            }
        });
    }


    /**
     * 获取ipc ipcUserId
     */
    private void postGetIPCToken() {
        // Sets the camera SDK token only when the response carries a camera user id.
        AoogeeApi.getInstance().ys7UserGetToken(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String tag, Object bean) {
                Ys7UserGetTokenResBean ys7UserGetTokenResBean = (Ys7UserGetTokenResBean) bean;
                if (!StringUtils.isEmpty(ys7UserGetTokenResBean.getIpcUserId())) {
                    EZOpenSDK.getInstance().setAccessToken(ys7UserGetTokenResBean.getAccessToken());
                }
            }

            @Override
            public void onFailure(String tag, Object bean) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * 请求联动
     */
    private void postGetLinkageList() {
        // Wraps the raw list in a LinkageList and stores it.
        AoogeeApi.getInstance().postGetLinkageList(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String tag      , Object bean) throws Exception {
                List linkageBeanList = (List) bean;
                LinkageList linkageList = new LinkageList();
                linkageList.setLinkageList(linkageBeanList);
                StoreAppMember.getInstance().setLinkage(linkageList, mActivity);
            }

            @Override
            public void onFailure(String tag, Object bean) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }


    /**
     * 开启mqtt服务
     */
    private void initMqtt() {
        // The return value of bindService becomes isBind. connectRemMqtt does nothing here until
        // onServiceConnected sets iService, and that callback connects the brokers itself.
        conn = new MyServiceConnection();
        Intent intent = new Intent(this, MyMqttService.class);
        isBind = bindService(intent, conn, BIND_AUTO_CREATE);          //连接
        connectRemMqtt();
    }


    /**
     * 获取节律
     */
    private void getRhythm(){
        // Stores the rhythm settings and marks each listed light's device with rhythm type "1";
        // unknown epids are skipped.
        AoogeeApi.getInstance().rhythmGet(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String tag, Object bean) throws Exception {
                RhythmReqBean rhythmReqBean = (RhythmReqBean) bean;
                if("0".equals(rhythmReqBean.getStatus())){
                    //有节律  需要更具epid find deviceViewBean 设置rhythm字段
                    StoreAppMember.getInstance().setRhythmBean(rhythmReqBean);
                    for(String s: rhythmReqBean.getLightEpids()){
                        DeviceViewBean deviceViewBean =  IndexUtil.getDeviceByEpid(s);
                        if(deviceViewBean == null){
                            continue;
                        }
                        deviceViewBean.setRhythmType("1");
                    }
                }else {
                    BdToastUtil.show(rhythmReqBean.getMsg());
                }
            }
            @Override
            public void onFailure(String tag, Object bean) {
            }

            @Override
            public void onNetworkError() {

            }
        });
    }


    /**
     * 断开长链接 根据是否是绑定service绑定的  还是在mainActivity中
     */
    public void mqttDisconnect() {
        // Posts 4619 and drops queued affairs first. When bound, it only unbinds; the explicit
        // broker disconnects run only when not bound and the service interface is known.
        EventBus.getDefault().post(new MessageEvent(4619, null));
        mAffairManager.removeAll();
        if (isBind) {
            mAffairManager.stopAffair();
            mActivity.unbindService(conn);
            isBind = false;
        } else {
            if(iService != null) {
                iService.disconnectRemMqtt();
                iService.disconnectLocalMqtt();
            }
        }
    }


    /**
     * 通过http查询所有的设备状态 然后在去修改綁定数据
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    private void getAllDeviceStateFromHttp() {
        // On status "0", every returned epid/oid/val goes into the application's state map through
        // setCurrentDeviceStateWithoutSharedPre.
        AoogeeApi.getInstance().getDeviceStata(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String tag, Object bean) throws Exception {
               GetDeviceStateResBean deviceStateResBean = (GetDeviceStateResBean) bean;
                if ("0".equals(deviceStateResBean.getStatus())){
                    saveStateAsync(deviceStateResBean);
                }else {
                    BdToastUtil.show(deviceStateResBean.getMsg());
                }
            }

            @Override
            public void onFailure(String tag, Object bean) {

            }

            @Override
            public void onNetworkError() {

            }
        });

    }

    private void saveStateAsync(GetDeviceStateResBean deviceStateResBean){
        for (GetDeviceStateResBean.AttrListBean attrListBean:deviceStateResBean.getAttrList()){
            String epid = attrListBean.getEpid();
            String oid = attrListBean.getOid();
            String val = attrListBean.getVal();
            MyApplication.getInstance().setCurrentDeviceStateWithoutSharedPre(epid, oid, val);
        }
    }

    /**
     * 获取在线信息
     */
    private void  getGatewayOnlineState(String gwMac){
        // onlineFlag "0" marks the gateway and all its devices offline; any other value marks only
        // the gateway online. Event 4376 then tells subscribers to refresh.
        AoogeeApi.getInstance().postDeviceGet(mActivity,gwMac, new RequestCallBack() {
            @Override
            public void onSuccess(String tag, Object bean) throws Exception {
                DeviceGetResBean deviceGetResBean = (DeviceGetResBean) bean;
                if("0".equals(deviceGetResBean.getStatus())){
                    DeviceViewBean g = IndexUtil.getGatewayByMac(gwMac);
                    String onLineStatus = deviceGetResBean.getDevice().getOnlineFlag();
                    List<DeviceViewBean> d = IndexUtil.getDeviceListByGwMac(gwMac);
                    if ("0".equals(onLineStatus)) {
                        Log.i("MainActivity", "DeviceStatusOffline: 离线" + g.getEpid());
                        MyApplication.getInstance().setCurrentDeviceStatusOffline(g.getEpid());
                        for (int k = 0;k < d.size();k++){
                            DeviceViewBean deviceViewBean = d.get(k);
                            MyApplication.getInstance().setCurrentDeviceStatusOffline(deviceViewBean.getEpid());
                        }
                    } else {
                        Log.i("MainActivity", "DeviceStatusOnline: 在线" + g.getEpid());
                        MyApplication.getInstance().setCurrentDeviceStatusOnline(g.getEpid());
                    }
                    EventBus.getDefault().post(new MessageEvent(4376, null));
                }else {
                    BdToastUtil.show(deviceGetResBean.getMsg());
                }
            }

            @Override
            public void onFailure(String tag, Object bean) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }


    /**
     * Caches each returned infrared code by epid in the application.
     */
    private void postInfraredList() {
        AoogeeApi.getInstance().postInfraedList(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String flag, Object obj) throws Exception {
                InfraredValue list = (InfraredValue) obj;
                if ("0".equals(list.getStatus())) {
                    for (InfraredValue.InfraInfo info : list.getInfraInfoList()) {
                        MyApplication.getInstance().setInfraredCode(info.getEpid(), info.getCodeValue());
                    }
                } else {
                    httpFailedShowMsg(list.getMsg());
                }
            }

            @Override
            public void onFailure(String flag, Object obj) {
                httpFailedShowDefaultMsg();
            }

            @Override
            public void onNetworkError() {
                // 网络连接失败
            }
        });
    }

    private void updateXml() {
        AoogeeApi.getInstance().updateXmlApp(mActivity);
    }


    /**
     * Dispatches by message type. "set" on table conf posts 25; "d-onLine"/"d-offLine", "notify"
     * and "result" go to their handlers; "get" is ignored. Messages with no type or another type
     * fall through: a terminal uid restarts the LAN search, and an attached alarm may show a tip
     * and open the monitor.
     */
    public void handleReceiveMqttData(MqttResponse mqttResponse) {
        if (mqttResponse.getType() != null) {
            switch (mqttResponse.getType()) {
                case "set":
                    if (mqttResponse.getTable() != null) {
                        if (mqttResponse.getTable().equals("conf")) {
                            EventBus.getDefault().post(new MessageEvent(25, null));
                        }
                    }
                    return;
                case "d-onLine":
                case "d-offLine":
                    //单设备上下线
                    handleMqttDataTypeD_OnOffline(mqttResponse);
                    return;
                case "notify":
                    handleMqttDataTypeNotify(mqttResponse);
                    return;
                case "result":
                    handleMqttDataTypeResult(mqttResponse);
                    return;
                case "get":
                    return;
            }
        }
        if (!StringUtils.isEmpty(mqttResponse.getTerminal_uid())) {
            startPingLocalGateway();
        }


        // Alarm handling: ipc action "2" shows the message and opens the monitor at once. Action
        // "1" asks first and opens it on confirm; any other action only shows the message, if
        // there is one.
        linkageAlarmBean = mqttResponse.getAlarm();
        if (linkageAlarmBean != null) {
            boolean showTip = false;
            String msg = "";
            if (!StringUtils.isEmpty(linkageAlarmBean.getMsg())) {
                showTip = true;
                msg = linkageAlarmBean.getMsg();
            }

            //探测到报警，打开监视画面
            IPCBean ipcBean = linkageAlarmBean.getIpc();
            String action = "";
            if (ipcBean != null) {
                action = ipcBean.getAction();
            }

            if (!StringUtils.isEmpty(action) && action.equals("2")) {
                showTipDialog(false, msg, null);
                MyApplication.getInstance().setAlarmBean(linkageAlarmBean);
                playMonitor();
            } else if (!StringUtils.isEmpty(action) && action.equals("1")) {  //开启 展示并播放，需要提示
                showTipDialog(true, msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTipDialog.dismiss();
                        MyApplication.getInstance().setAlarmBean(linkageAlarmBean);
                        playMonitor();
                    }
                });
            } else {  //关闭 视频不展示，有消息提示
                if (showTip) {
                    showTipDialog(false, msg, null);
                }
            }
        }
    }

    /**
     * Only the first eps entry is examined. For lock model 0x01148801, oid 152 posts 9 and 88, and
     * oid 159 opens the door ring screen. An air conditioner with rw "1" gets its infrared frame
     * rebuilt. The whole response then updates cached state and event 9 is posted.
     */
    private void handleMqttDataTypeResult(MqttResponse mqttResponse) {
        if (mqttResponse.getEps().size() > 0) {
            if (mqttResponse.getEps().get(0) instanceof MqttCmd) {
                MqttCmd mqttCmd = (MqttCmd) mqttResponse.getEps().get(0);
                String epid = mqttCmd.getEpid();
                DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(epid);
                if (deviceViewBean != null) {
                    if ("0x01148801".equals(deviceViewBean.getModel())) {
                        String oid = mqttCmd.getOid();
                        switch (oid) {
                            case "152": {
                                // 门锁开关
                                EventBus.getDefault().post(new MessageEvent(9, mqttResponse));
                                // 公共组件 门锁开关
                                EventBus.getDefault().post(new MessageEvent(88, mqttResponse));
                                break;
                            }
                            case "159": {
                                // 门锁对讲
                                Bundle dBundle = new Bundle();
                                dBundle.putSerializable("key_device_bean", deviceViewBean);
                                startActivity(DoorRingActivity.class, dBundle);
                                break;
                            }
                        }
                    } else {
                        int etypeInt = Integer.parseInt(deviceViewBean.getEtype(), 16);
                        if (etypeInt == Etype.AIR_CONDITION && "1".equals(deviceViewBean.getDeviceCmdBean().getRw())) {
                            // 红外设备
                            updateInfraredCode(epid);
                        }
                    }
                }
                MyApplication.getInstance().setCurrentDeviceStatusList(mqttResponse);
                EventBus.getDefault().post(new MessageEvent(9, mqttResponse));
            }
        }
    }

    /**
     * Two-level dispatch on table and, for most tables, on the param's op; each recognised pair is
     * forwarded under its own EventBus code. Some pairs also change state directly: device del
     * removes a BLE node, OnOffline, OnOff and onLine update online and switch state, cfg and
     * recover depend on importType, and eps updates are deduplicated, compared with cached state
     * and batched.
     */
    private void handleMqttDataTypeNotify(MqttResponse mqttResponse) {
        switch (mqttResponse.getTable()) {
            case "search": {
                MqttParamBase mqttParamBase = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), MqttParamBase.class);
                switch (mqttParamBase.getOp()) {
                    case "start": {
                        EventBus.getDefault().post(new MessageEvent(4369, mqttResponse));
                        break;
                    }
                    case "info": {
                        EventBus.getDefault().post(new MessageEvent(4368, mqttResponse));
                        break;
                    }
                }
                break;
            }
            case "device": {
                MqttParamBase mqttParamBase = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), MqttParamBase.class);
                switch (mqttParamBase.getOp()) {
                    case "bind": {
                        //监听网关绑定设备返回值
                        EventBus.getDefault().post(new MessageEvent(4374, mqttResponse));
                        break;
                    }
                    case "add": {
                        //监听网络添加返回值
                        EventBus.getDefault().post(new MessageEvent(4371, mqttResponse));
                        break;
                    }
                    case "info": {
                        // ctrlType "can" posts 8465, handled in onMoonEvent; "ble" posts 4370.
                        if (mqttParamBase.getCtrlType().equals("can")) {
                            //监听网关获取节点信息返回值
                            EventBus.getDefault().post(new MessageEvent(8465, mqttResponse));
                        } else if (mqttParamBase.getCtrlType().equals("ble")) {
                            //监听蓝牙扫描到设备信息返回值
                            EventBus.getDefault().post(new MessageEvent(4370, mqttResponse));
                        }
                        break;
                    }
                    case "del": {
                        // A del without a from field is handled locally. For devices with CC "86",
                        // the mesh node at the device's decimal dchan address is removed from
                        // MeshService and from the gateway's saved mesh, which is saved and
                        // installed again. A del from "platform" deletes the device on the server
                        // instead.
                        if (StringUtils.isEmpty(mqttResponse.getFrom())) {
                            EventBus.getDefault().post(new MessageEvent(4372, mqttResponse));
                            MqttBleDelBean mqttBleDelBean = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), MqttBleDelBean.class);
                            try {
                                DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(mqttBleDelBean.getEpid());
                                if ("86".equals(deviceViewBean.getCC())) {
                                    String gwMac = deviceViewBean.getGwMac();
                                    int meshAddress = Integer.parseInt(deviceViewBean.getDchan());
                                    MeshService.getInstance().removeDevice(meshAddress);
                                    MeshInfo meshInfo = MeshManagerUtils.getInstance().readMeshInfoByGwMac(mActivity, deviceViewBean.getGwMac());
                                    // The loop breaks right after remove, so the for-each does not
                                    // continue over the modified list.
                                    for(NodeInfo nodeInfo: meshInfo.nodes){
                                        if(nodeInfo.meshAddress == meshAddress){
                                            meshInfo.nodes.remove(nodeInfo);
                                            break;
                                        }
                                    }
                                    MeshManagerUtils.getInstance().saveMeshInfoByGwMac(mActivity, gwMac, meshInfo);
                                    MyApplication.getInstance().setupMesh(meshInfo);
                                    MyApplication.getInstance().getMeshInfo().saveOrUpdate(MainActivity.this);
                                }
                            }catch (NullPointerException | NumberFormatException e){
                                e.printStackTrace();
                            }
                        } else if("platform".equals(mqttResponse.getFrom())){
                            EventBus.getDefault().post(new MessageEvent(4373, mqttResponse));
                            MqttBleDelBean mqttBleDelBean = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), MqttBleDelBean.class);
                            deleteDeviceFromPlatform(mqttBleDelBean.getEpid());
                        }
                        break;
                    }
                    case "upgrade": {
                        //监听设备升级
                        EventBus.getDefault().post(new MessageEvent(53, mqttResponse));
                        break;
                    }
                    case "replace": {
                        // 设备更换
                        EventBus.getDefault().post(new MessageEvent(4443, mqttResponse));
                        break;
                    }
                    case "warning": {
                        // 设备预警
                        EventBus.getDefault().post(new MessageEvent(4437, mqttResponse));
                        break;
                    }
                    case "error": {
                        // 设备错误
                        EventBus.getDefault().post(new MessageEvent(4439, mqttResponse));
                        break;
                    }
                    case "OnOffline": {
                        // 在线状态全量上报
                        final DeviceOnOfflineListResBean deviceOnOfflineBean = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), DeviceOnOfflineListResBean.class);
                        // Online epids are set to "0" and offline ones to "1", so here "0" means
                        // online. The work runs on the thread pool, and the timestamp below is set
                        // without waiting for it.
                        ThreadPoolUtil.execute(new Runnable() {

                            @Override
                            public void run() {
                                for (int i = 0; i < deviceOnOfflineBean.getOnline().size(); i++) {
                                    String epid = deviceOnOfflineBean.getOnline().get(i);
                                    setOnlineOfflineByEpid(epid, "0");
                                }
                                for (int j = 0; j < deviceOnOfflineBean.getOffline().size(); j++) {
                                    String epid = deviceOnOfflineBean.getOffline().get(j);
                                    setOnlineOfflineByEpid(epid, "1");
                                }
                            }
                        });
                        currentTime_mqtt_connected = System.currentTimeMillis();
                        break;
                    }
                    case "subSwap": {
                        EventBus.getDefault().post(new MessageEvent(4400, mqttResponse));
                        break;
                    }
                    case "threshold": {
                        EventBus.getDefault().post(new MessageEvent(4432, mqttResponse));
                        break;
                    }
                    case "onLine": {
                        // 单设备在线状态
                        DeviceOnlineOfflineResBean onlineOfflineResBean = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), DeviceOnlineOfflineResBean.class);
                        String epid = onlineOfflineResBean.getEpid();
                        DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(epid);
                        // Unknown devices and gateways are ignored in single-device reports.
                        if (deviceViewBean == null) {
                            return;
                        }
                        if (Integer.parseInt(deviceViewBean.getEtype(), 16) == Etype.GATEWAY) {
                            return;
                        }
                        setOnlineOfflineByEpid(epid, onlineOfflineResBean.getState());
                        EventBus.getDefault().post(new MessageEvent(4376, mqttResponse));
                        break;
                    }
                    case "ir": {
                        EventBus.getDefault().post(new MessageEvent(49, mqttResponse));
                        break;
                    }
                    case "cap": {
                        EventBus.getDefault().post(new MessageEvent(32, mqttResponse));
                        break;
                    }
                    case "wink": {
                        OnlyEpidResBean onlyEpidResBean = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), OnlyEpidResBean.class);
                        EventBus.getDefault().post(new MessageEvent(31, onlyEpidResBean.getEpid()));
                        break;
                    }
                    case "OnOff": {
                        // 开关状态全量上报
                        GetAllOnOffStatusResBean onOffStatusResBean = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), GetAllOnOffStatusResBean.class);
                        // Switch state is oid "1": the on list sets "1" and the off list sets "0",
                        // then 73729 is posted.
                        for (String epid : onOffStatusResBean.getOn()) {
                            MyApplication.getInstance().setCurrentDeviceState(epid, "1", "1");
                        }
                        for (String epid : onOffStatusResBean.getOff()) {
                            MyApplication.getInstance().setCurrentDeviceState(epid, "1", "0");
                        }
                        EventBus.getDefault().post(new MessageEvent(73729, mqttResponse));
                        currentTime_mqtt_connected = System.currentTimeMillis();
                        break;
                    }
                    case "version": {
                        MyApplication.getInstance().setCurrentDeviceVer(mqttResponse);
                        EventBus.getDefault().post(new MessageEvent(4375, mqttResponse));
                        break;
                    }
                }
                break;
            }
            case "group": {
                MqttParamBase mqttParamBase = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), MqttParamBase.class);
                switch (mqttParamBase.getOp()) {
                    case "add": {
                        EventBus.getDefault().post(new MessageEvent(4401, mqttResponse));
                        break;
                    }
                    case "del": {
                        EventBus.getDefault().post(new MessageEvent(4402, mqttResponse));
                        break;
                    }
                }
                break;
            }
            case "upgrade": {
                MqttParamBase mqttParamBase = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), MqttParamBase.class);
                if ("progress".equals(mqttParamBase.getOp())) {
                    EventBus.getDefault().post(new MessageEvent(52, mqttResponse));
                }
                break;
            }
            case "scene": {
                MqttParamBase mqttParamBase = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), MqttParamBase.class);
                switch (mqttParamBase.getOp()) {
                    case "set": {
                        EventBus.getDefault().post(new MessageEvent(4385, mqttResponse));
                        break;
                    }
                    case "del": {
                        EventBus.getDefault().post(new MessageEvent(4386, mqttResponse));
                        break;
                    }
                }
                break;
            }

            case "cfg": {
                String op = JSONObject.parseObject(JSON.toJSONString(mqttResponse.getParam()), MigrateResultBean.class).getOp();
                if ("import".equals(op)) {
                    if (importType == IMPORT_TYPE_MIGRATE) {
                        EventBus.getDefault().post(new MessageEvent(37, mqttResponse));
                    } else {
                        importType = IMPORT_TYPE_NOTHING;
                    }
                }
                break;
            }
            case "recover": {
                RecoverResultBean recoverResultBean = JSONObject.parseObject(JSON.toJSONString(mqttResponse.getParam()), RecoverResultBean.class);
                String op = recoverResultBean.getOp();
                if ("replace".equals(op)) {
                    if (importType == IMPORT_TYPE_MIGRATE) {
                        EventBus.getDefault().post(new MessageEvent(40, mqttResponse));
                    } else {
                        importType = IMPORT_TYPE_NOTHING;
                    }
                } else if ("fix".equals(op)) {
                    EventBus.getDefault().post(new MessageEvent(4443, mqttResponse));
                }
                break;
            }
            case "progress": {
                JSON.toJSONString(mqttResponse.getParam());
                EventBus.getDefault().post(new MessageEvent(4442, mqttResponse));
                break;
            }
            case "updateProgress": {
                UpdateProgressResBean updateProgressResBean = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), UpdateProgressResBean.class);
                String updateType = updateProgressResBean.getType();
                if ("devCfg".equals(updateType)) {
                    if ("100".equals(updateProgressResBean.getProgress())) {
                        EventBus.getDefault().post(new MessageEvent(38, updateProgressResBean.getProgress()));
                    }
                } else if ("bleImg".equals(updateType)) {
                    EventBus.getDefault().post(new MessageEvent(39, updateProgressResBean.getProgress()));
                }
                break;
            }
            case "intercom": {
                JPushHikExtrasBean jPushHikExtrasBean = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), JPushHikExtrasBean.class);
                // control is matched with contains in this order, so a value containing both
                // "request" and "cancel" takes the request branch.
                if (jPushHikExtrasBean.getControl().contains("request")) {
                    //开始门铃，跳转到萤石云对讲
                    playDoorRing();
                    goToHik(mActivity, JSON.toJSONString(mqttResponse.getParam()));
                } else if (jPushHikExtrasBean.getControl().contains("cancel")) {
                    stopDoorRing();
                    EventBus.getDefault().post(new MessageEvent(82, null));
                } else if (jPushHikExtrasBean.getControl().contains("answer")) {
                    // An answer by this user posts 83; an answer by someone else posts 86, the
                    // same code as hangUp.
                    if (loginInfo.getUid().equals(jPushHikExtrasBean.getReceiver())) {
                        EventBus.getDefault().post(new MessageEvent(83, null));
                    } else {
                        EventBus.getDefault().post(new MessageEvent(86, null));
                    }
                } else if (jPushHikExtrasBean.getControl().contains("reject")) {
                    EventBus.getDefault().post(new MessageEvent(84, null));
                } else if (jPushHikExtrasBean.getControl().contains("bellTimeout")) {
                    EventBus.getDefault().post(new MessageEvent(85, null));
                } else if (jPushHikExtrasBean.getControl().contains("hangUp")) {
                    EventBus.getDefault().post(new MessageEvent(86, null));
                } else if (jPushHikExtrasBean.getControl().contains("deviceOnCall")) {
                    EventBus.getDefault().post(new MessageEvent(87, null));
                }
                break;
            }
            case "eps": {
                if (mqttResponse.getEps().size() > 0) {
                    // 按网关mac和消息id去重
                    String idKey = mqttResponse.getGwMac() + "_" + mqttResponse.getId();
                    // Example: gateway AABB and id 7 give the key AABB_7; a second message with
                    // that key is dropped.
                    if (ids.contains(idKey)) {
                        Log.i("MainActivity", "handleMqttDataTypeNotify: id重复" + idKey);
                        return;
                    }
                    // The oldest key is removed once the list holds more than 20, before the new
                    // one is added, so at most 21 remain.
                    if (ids.size() > 20) {
                        ids.remove(0);
                    }
                    ids.add(idKey);
                    if (mqttResponse.getEps().get(0) instanceof MqttCmd) {
                        MqttCmd mqttCmd = (MqttCmd) mqttResponse.getEps().get(0);
                        String epid = mqttCmd.getEpid();
                        DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(epid);
                        if (deviceViewBean == null) {
                            return;
                        }
                        // Only the first command is compared: if its value equals the cached one
                        // for that epid and oid, the whole message is dropped.
                        String val = MyApplication.getInstance().getCurrentDeviceState(epid, mqttCmd.getOid());
                        if (val.equals(mqttCmd.getVal())) {
                            Log.i("MainActivity", String.format("return的设备epid: %s, oid: %s, val: %s", mqttCmd.getEpid(), mqttCmd.getOid(), mqttCmd.getVal()));
                            return;
                        }
                        MyApplication.getInstance().setCurrentDeviceStatusList(mqttResponse);
                        if ("0x01148801".equals(deviceViewBean.getModel())) {
                            String oid = mqttCmd.getOid();
                            if (oid.equals("159")) {
                                // 门锁对讲
                                Bundle dBundle = new Bundle();
                                dBundle.putSerializable("key_device_bean", deviceViewBean);
                                startActivity(DoorRingActivity.class, dBundle);
                            }
                        } else {
                            int etypeInt = Integer.parseInt(deviceViewBean.getEtype(), 16);
                            if (etypeInt == Etype.AIR_CONDITION && "1".equals(deviceViewBean.getDeviceCmdBean().getRw())) {
                                // 红外设备
                                updateInfraredCode(epid);
                            }
                        }
                        // Batching: the pending flush is cancelled. The batch is posted at once
                        // when more than 9 updates are counted; otherwise a flush carrying this
                        // response is scheduled 200 ms later.
                        refreshCount++;
                        refreshList.addAll(mqttResponse.getEps());
                        eventBusHandler.removeMessages(9);
                        if (refreshCount > 9) {
                            mqttResponse.getEps().addAll(refreshList);
                            EventBus.getDefault().post(new MessageEvent(9, mqttResponse));
                            refreshCount = 0;
                            refreshList.clear();
                        } else {
                            Message message = new Message();
                            message.what = 9;
                            message.obj = mqttResponse;
                            eventBusHandler.sendMessageDelayed(message, 200);
                            refreshCount = 0;
                        }
                    }
                }
                break;
            }

        }
    }


    /**
     * d-onLine for a known gateway: the lock model posts 56. Other gateways clear the dedup keys,
     * mark the message epid online and post 36, and one second later mark all their devices
     * online. d-offLine for a known gateway: while an XML update is flagged it posts 35 and clears
     * the flag; otherwise its devices go offline one second later. In both d-offLine cases the
     * message epid is marked offline and 35 is posted.
     */
    private void handleMqttDataTypeD_OnOffline(MqttResponse mqttResponse) {
        if (mqttResponse.getType() != null && mqttResponse.getType().equals("d-onLine")) {
            mHandler.removeCallbacks(runnable);
            DeviceViewBean gatewayBean = IndexUtil.getGatewayByMac(mqttResponse.getMac());
            if (gatewayBean == null) {
                return;
            }
            if (gatewayBean.getModel().equals("0x01148801")) {
                EventBus.getDefault().post(new MessageEvent(56, mqttResponse));
            } else {
                runnable=new Runnable() {
                    @Override
                    public void run() {
                        List<DeviceViewBean> deviceListByGwMac = IndexUtil.getDeviceListByGwMac(mqttResponse.getMac());
                        for (int i = 0; i < deviceListByGwMac.size(); i++) {
                            DeviceViewBean deviceViewBean = deviceListByGwMac.get(i);
                            MyApplication.getInstance().setCurrentDeviceStatusOnline(deviceViewBean.getEpid());
                        }
                        EventBus.getDefault().post(new MessageEvent(4376, mqttResponse));
                    }
                };
                mHandler.postDelayed(runnable, 1000);
                // Clearing ids lets this gateway's eps messages through even if their ids repeat
                // earlier keys.
                ids.clear();
                MyApplication.getInstance().setCurrentDeviceStatusOnline(mqttResponse.getEpid());
                EventBus.getDefault().post(new MessageEvent(36, null));
            }
        } else if (mqttResponse.getType() != null && mqttResponse.getType().equals("d-offLine")) {
            final String mac = mqttResponse.getMac();
            if (IndexUtil.getGatewayByMac(mac) == null) {
                return;
            }
            if (MyApplication.isUpdateXml) {
                EventBus.getDefault().post(new MessageEvent(35, null));
                MyApplication.getInstance().setUpdateXml(false);
            } else {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        List<DeviceViewBean> deviceListByGwMac = IndexUtil.getDeviceListByGwMac(mac);
                        for (int i = 0; i < deviceListByGwMac.size(); i++) {
                            DeviceViewBean deviceViewBean = deviceListByGwMac.get(i);
                            MyApplication.getInstance().setCurrentDeviceStatusOffline(deviceViewBean.getEpid());
                        }
                        EventBus.getDefault().post(new MessageEvent(4376, mqttResponse));
                    }
                };
                // Only d-onLine removes a pending runnable; a later d-offLine just replaces the
                // field, so an earlier runnable still runs.
                mHandler.postDelayed(runnable, 1000);
            }
            MyApplication.getInstance().setCurrentDeviceStatusOffline(mqttResponse.getEpid());
            EventBus.getDefault().post(new MessageEvent(35, null));
        }
    }

    /**
     * 设置设备的在线/离线状态，并同步到相关的子设备或父设备上
     */
    private void setOnlineOfflineByEpid(String epid, String onlineOffline) {
        // The epid itself is always updated, but propagation applies only to ctrlType "10" or
        // "11". A device with a parent updates the parent and its own sub lights, except panel
        // sub-devices of model 0x01028601. Otherwise panels and controllers update their sub
        // lights, a gateway updates all its devices, and air conditioner model 0x01048601 updates
        // its subs. "1" means offline.
        MyApplication.getInstance().setCurrentDeviceOnlineOffline(epid, onlineOffline);
        DeviceViewBean deviceBean = IndexUtil.getDeviceByEpid(epid);
        if (deviceBean == null) {
            return;
        }
        if (!"10".equals(deviceBean.getCtrlType()) &&
                !"11".equals(deviceBean.getCtrlType())) {
            return;
        }

        //判断当前操作的是否是灯组里的子设备
        String parentEpid = IndexUtil.getEpidFindParentEpid(deviceBean.getEpid());
        if (!StringUtils.isEmpty(parentEpid)) {
            DeviceViewBean groupBean = IndexUtil.getDeviceByEpid(parentEpid);
            //Etype	十六进制
            //面板子设备,传感器不处理点击子设备刷新
            if (deviceBean.getModel().equals("0x01028601") && Integer.parseInt(groupBean.getEtype(), 16) == Etype.PANEL) {
                return;
            }

            List<SLightBean> sLightBeanList = IndexUtil.getEpidFindSubLightList(epid);
            for (int i = 0; i < sLightBeanList.size(); i++) {
                SLightBean sLightBean = sLightBeanList.get(i);
                MyApplication.getInstance().setCurrentDeviceOnlineOffline(sLightBean.getEpid(), onlineOffline);
            }
            MyApplication.getInstance().setCurrentDeviceOnlineOffline(parentEpid, onlineOffline);

            EventBus.getDefault().post(new MessageEvent(4376, null));
            return;
        }

        // etype is hex, for example "0A" gives 10.
        int etype = Integer.valueOf(deviceBean.getEtype(), 16);
        if (etype == Etype.PANEL || etype == Etype.CONTROLLER) {
            List<SLightBean> sLightBeanList = IndexUtil.getEpidFindSubLightList(epid);
            for (int i = 0; i < sLightBeanList.size(); i++) {//使当前面板上所有的开关离线
                SLightBean sLightBean = sLightBeanList.get(i);
                MyApplication.getInstance().setCurrentDeviceOnlineOffline(sLightBean.getEpid(), onlineOffline);
            }
            EventBus.getDefault().post(new MessageEvent(4376, null));
        } else if (etype == Etype.GATEWAY) {//处理网关在线和离线情况
            List<DeviceViewBean> sLightBeanList = IndexUtil.getDeviceListByGwMac(deviceBean.getGwMac());
            for (int i = 0; i < sLightBeanList.size(); i++) {
                DeviceViewBean sLightBean = sLightBeanList.get(i);
                if ("1".equals(onlineOffline)) {
                    MyApplication.getInstance().setCurrentDeviceStatusOffline(sLightBean.getEpid());
                } else {
                    MyApplication.getInstance().setCurrentDeviceStatusOnline(sLightBean.getEpid());
                }
            }
            EventBus.getDefault().post(new MessageEvent(4376, null));
            return;
        } else if (etype == Etype.AIR_CONDITION) {
            if ("0x01048601".equals(deviceBean.getModel())) {
                List<SLightBean> sLightBeanList = IndexUtil.getEpidFindSubLightList(epid);
                for (int i = 0; i < sLightBeanList.size(); i++) {
                    SLightBean sLightBean = sLightBeanList.get(i);
                    MyApplication.getInstance().setCurrentDeviceOnlineOffline(sLightBean.getEpid(), onlineOffline);
                }
                EventBus.getDefault().post(new MessageEvent(4376, null));
            }
        } else if (etype == Etype.SCENE) {
            // Scene devices post nothing; every other path ends by posting 4376.
            return;
        }
        EventBus.getDefault().post(new MessageEvent(4376, null));
    }


    /**
     * 播放界面
     */
    private void playMonitor() {
        // Switches to tab index 3 (FOURTH) as if it were tapped: a repeat within 500 ms pops it to
        // MonitorFragment, then fragments and icons are swapped. The player bar is not changed and
        // no tab event is posted.
        int lastIndex = mCurrentPageIndex;
        mCurrentPageIndex = 3;

        long clickSpace = System.currentTimeMillis() - lastClick;
        if (lastClickPosition == mCurrentPageIndex && clickSpace <= 500) {
            // 当快速点击时,将fragment的内容初始化
            ((LinkageListBaseFragment)mFragments[mCurrentPageIndex]).popToChild(MonitorFragment.class, false);
        }
        lastClick = System.currentTimeMillis();
        lastClickPosition = mCurrentPageIndex;
        changeTabImgAndColor(lastIndex, mCurrentPageIndex);
    }


    /**
     * 更新UI上用户信息
     */
    private void resetUIByUserData() {
        // Login info is reloaded first; when none is stored, the header stays as it is. The name
        // uses userBean when present, the account prefers the mobile number over the login name,
        // and the role line hides when the user type is empty.
        loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
        if (loginInfo == null) {
            return;
        }
        //设置头像
        GlideUtil.loadAvatarImage(StoreAppMember.getInstance().loadHeadImg(mActivity), mIv_menu_head);
        //显示昵称
        if(userBean != null){
            mTv_menu_name.setText(userBean.getName());
        }else{
            mTv_menu_name.setText(loginInfo.getLoginName());
        }
        //显示账号
        String account = StringUtils.isEmpty(loginInfo.getMobile()) ? loginInfo.getLoginName() : loginInfo.getMobile();
        mTv_menu_account.setText("账号："+account);
        if(StringUtils.isEmpty(loginInfo.getUserType())){
            mTv_role.setVisibility(View.GONE);
        }else{
            mTv_role.setVisibility(View.VISIBLE);
            mTv_role.setText(CommonToolUtils.getRoleName(loginInfo.getUserType()));
        }
    }

    /**
     * Refreshes mFragments, finds the current tab's child fragment, then acts on the clicked id.
     * Drawer entries close the drawer before navigating; entries that need a device show the
     * no-gateway prompt instead. A NullPointerException anywhere in the switch is caught and
     * printed.
     */
    @Override
    public void viewClickEvent(View v) {
        refreshFragment();
        SupportFragment currentFragment = mFragments[mCurrentPageIndex];
        BaseSupportFragment currentChildFragment = null;
        if (currentFragment instanceof MainHomeBaseFragment) {
            currentChildFragment = ((MainHomeBaseFragment) currentFragment).getChildFragment();
        } else if (currentFragment instanceof MainDeivceBaseFragment) {
            currentChildFragment = ((MainDeivceBaseFragment) currentFragment).getChildFragment();
        } else if (currentFragment instanceof MainSceneBaseFragment) {
            currentChildFragment = ((MainSceneBaseFragment) currentFragment).getChildFragment();
        } else if (currentFragment instanceof LinkageListBaseFragment) {
            currentChildFragment = ((LinkageListBaseFragment) currentFragment).getChildFragment();
        } else if (currentFragment instanceof MainPageBaseFragment) {
            currentChildFragment = ((MainPageBaseFragment) currentFragment).getChildFragment();
        }
        try {
            switch (v.getId()) {
                case R.id.iv_player_control: // 播放控制
                    // Checked means playing, so oid 10 is sent with "0". Otherwise power (oid 1)
                    // is switched on first when its cached state is "0", and play is sent 100 ms
                    // later.
                    if (ivPlayerControl.isChecked()) {
                        mqttControlDevice("10", "0");//关闭音频播放
                    } else {
                        String backAudioEpid = StoreAppMember.getInstance().getBackAudioBean().getEpid();
                        String status = MyApplication.getInstance().getCurrentDeviceState(backAudioEpid, "1");
                        //需要打开电源再播发
                        if ("0".equals(status)) {
                            mqttControlDevice("1", "1");//打开电源
                        }
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mqttControlDevice("10", "1");//打开音频播放
                            }
                        }, 100);
                    }
                    break;
                case R.id.ll_player: // 播放页
                    DeviceViewBean bean = StoreAppMember.getInstance().getBackAudioBean();
                    if (bean != null && currentChildFragment != null) {
                        MusicDetailFragment musicFragment = new MusicDetailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("key_device_bean", bean);
                        musicFragment.setArguments(bundle);
                        currentChildFragment.start(musicFragment);
                    }
                    break;
                case R.id.iv_player_menu: // 菜单
                    BdToastUtil.show("菜单");
                    break;
                case R.id.iv_menu_head:
                    if (currentChildFragment != null) {
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                        currentChildFragment.start(new ModifyUserHeadFragment());
                    }
                    break;
                case R.id.view_setting:
                    if (currentChildFragment != null) {
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                        currentChildFragment.start(new SettingFragment());
                    }
                    break;
                case R.id.view_about:
                    if (currentChildFragment != null) {
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                        currentChildFragment.start(new AboutFragment());
                    }
                    break;
                case R.id.view_group_manager://灯组管理
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                    if(MyApplication.getInstance().isHasDevice()){
                        startActivity(AddDeviceGroupActivity.class);
                    }else{
                        MyApplication.getInstance().showNoGateway();
                    }
                    break;
                case R.id.view_scene_manager://场景管理
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                    if(MyApplication.getInstance().isHasDevice()){
                        startActivity(AddSceneActivity.class);
                    }else{
                        MyApplication.getInstance().showNoGateway();
                    }
                    break;
                case R.id.view_remind:
                    if (currentChildFragment != null) {
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                        currentChildFragment.start(new ReminderFragment());
                    }
                    break;
                case R.id.view_area_manager://区域管理
                    // Area management needs at least one gateway; its result comes back under
                    // REQUEST_CODE_AREA and triggers updateXml.
                    int gateWaySize = IndexUtil.getGatewayEpidList().size();
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                    if(gateWaySize == 0){
                        MyApplication.getInstance().showNoGateway();
                        return;
                    }
                    Intent intent = new Intent(mActivity, AreaManagerActivity.class);
                    mActivity.startActivityForResult(intent, REQUEST_CODE_AREA);
                    break;
                case R.id.view_device_manager:
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                    showDeviceManagerPopupWindow();
                    break;
                case R.id.view_home_bridge://家庭桥接
                   if (currentChildFragment != null) {
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                        currentChildFragment.start(new HomeBridgeFragment());
                    }
                    break;
                case R.id.view_monitor_manager://摄像头
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                    if(MyApplication.getInstance().isHasDevice()){
                        currentChildFragment.startForResult(new EZLoginFragment(),CODE_REQUEST_YINGSHI_ADD_ACCOUNT);
                    }else{
                        MyApplication.getInstance().showNoGateway();
                    }
                    break;
                case R.id.view_update://固件更新
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                    if(MyApplication.getInstance().isHasDevice()){
                        startActivity(BleFirmwareUpdateActivity.class);
                    }else{
                        MyApplication.getInstance().showNoGateway();
                    }
                    break;
                case R.id.view_home_manager://家庭管理
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                    startActivity(FamilyManagerActivity.class);
                    break;
                case R.id.view_energy_manager:
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                    if(MyApplication.getInstance().isHasDevice()){
                        EnergyManagerFragment energyManagerFragment = new EnergyManagerFragment();
                        Bundle energyBundle = new Bundle();
                        List<DeviceViewBean> airSwitches = IndexUtil.getDeviceListByEtype(Etype.AIRSWITCH);
                        // The first air switch is passed, or null when there is none.
                        energyBundle.putSerializable(EnergyManagerFragment.KEY_DEVICE_BEAN, airSwitches.isEmpty() ? null : airSwitches.get(0));
                        energyManagerFragment.setArguments(energyBundle);
                        currentChildFragment.start(energyManagerFragment);
                    }else{
                        MyApplication.getInstance().showNoGateway();
                    }
                    break;
                case R.id.view_exit:
                    BdDialogUtil.logoutDialog(mActivity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The push id is cleared on the server before logout; logoutHttp then
                            // logs out locally whatever the outcome.
                            AoogeeApi.getInstance().registerJPush(mActivity, "", "Android", null);
                            showLoading("正在退出", 15);
                            logoutHttp();
                        }
                    });
                    break;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }



    /**
     * Local logout runs on success, failure and network error alike; only success dismisses the
     * loading view first.
     */
    private void logoutHttp(){
        AoogeeApi.getInstance().logout(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object obj) throws Exception {
                loadingDismiss();
                logout();
            }

            @Override
            public void onFailure(String code, Object result) {
                logout();
            }

            @Override
            public void onNetworkError() {
                logout();
            }
        });
    }


    /**
     * Order: disconnect MQTT and stop affairs, overwrite the stored xml_md5 value, drop both push
     * registrations, clear stored user, scene, account, mesh and state data, and post 4617.
     * LoginActivity is then started as a new task and this activity finishes.
     */
    private void logout(){
        mqttDisconnect();
        mAffairManager.getmAffairList().clear();
        mAffairManager.stopAffair();
        SharedPreUtils.putString("xml_md5", "", mActivity);
        releaseJPush();
        releaseTPush();
        StoreAppMember.getInstance().clearUserInfo(mActivity);
        IndexUtil.getAreaSceneMap().clear();
        IndexUtil.clearAccount();
        MyApplication.getInstance().clearMeshInfo();
        MyApplication.getInstance().clearCurrentStateMap();
        EventBus.getDefault().post(new MessageEvent(4617, null));
        Intent intent = new Intent(mActivity, LoginActivity.class);
        intent.putExtra("check_version", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }


    /**
     * Inflates the bottom popup, dims the window through popOutShadow and shows the popup at the
     * bottom of R.id.parent. Third-party setup returns under 10501, which triggers an XML update;
     * search device opens SearchDeviceFragment from the current tab's child.
     */
    private void showDeviceManagerPopupWindow() {
        View inflate = LayoutInflater.from(mActivity).inflate(R.layout.pop_device_manager, null);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_add_device:
                        if (IndexUtil.getGatewayEpidList().size() == 0 && IndexUtil.getHomeIdList().size() == 0) {
                            MyApplication.getInstance().showNoGateway();
                            return;
                        }
                        startActivity(SearchDeviceActivity.class);
                        break;
                    case R.id.tv_add_gateway:
                        startActivity(SearchGatewayActivity.class);
                        break;
                    case R.id.tv_add_third:
                        if (IndexUtil.getGatewayEpidList().size() == 0 && IndexUtil.getHomeIdList().size() == 0) {
                            MyApplication.getInstance().showNoGateway();
                            return;
                        }
                        Intent thirdIntent = new Intent(mActivity, ThirdDeviceActivity.class);
                        mActivity.startActivityForResult(thirdIntent, 10501);
                        break;
                    case R.id.tv_add_wifi:
                        startActivity(ApHotspotActivity.class);
                        break;
                    case R.id.tv_search_device:
                        refreshFragment();
                        BaseSupportFragment childFragment = null;
                        // 获得当前的子Fragemnt
                        SupportFragment curFragment = mFragments[mCurrentPageIndex];
                        if (curFragment instanceof MainHomeBaseFragment) {
                            MainHomeBaseFragment parentFragment = (MainHomeBaseFragment) curFragment;
                            childFragment = parentFragment.getChildFragment();
                        } else if (curFragment instanceof MainDeivceBaseFragment) {
                            MainDeivceBaseFragment parentFragment = (MainDeivceBaseFragment) curFragment;
                            childFragment = parentFragment.getChildFragment();
                        } else if (curFragment instanceof MainSceneBaseFragment) {
                            MainSceneBaseFragment parentFragment = (MainSceneBaseFragment) curFragment;
                            childFragment = parentFragment.getChildFragment();
                        }
                        else if (curFragment instanceof LinkageListBaseFragment) {
                            LinkageListBaseFragment parentFragment = (LinkageListBaseFragment) curFragment;
                            childFragment = parentFragment.getChildFragment();
                        }
                        else if (curFragment instanceof MainPageBaseFragment) {
                            MainPageBaseFragment parentFragment = (MainPageBaseFragment) curFragment;
                            childFragment = parentFragment.getChildFragment();
                        }

                        if (childFragment != null) {
                            childFragment.start(new SearchDeviceFragment());
                        }
                        break;
                    case R.id.tv_cancel:
                        break;
                }
                qpwDeviceManager.dismiss();
            }
        };
        inflate.findViewById(R.id.tv_add_device).setOnClickListener(onClickListener);
        inflate.findViewById(R.id.tv_add_gateway).setOnClickListener(onClickListener);
        inflate.findViewById(R.id.tv_add_third).setOnClickListener(onClickListener);
        inflate.findViewById(R.id.tv_add_wifi).setOnClickListener(onClickListener);
        inflate.findViewById(R.id.tv_search_device).setOnClickListener(onClickListener);
        inflate.findViewById(R.id.tv_cancel).setOnClickListener(onClickListener);
        qpwDeviceManager = new QuickPopupWindow.Builder(mActivity)
                .setView(inflate)
                .setAnimationStyle(R.style.animUp)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();

        popOutShadow(qpwDeviceManager);
        qpwDeviceManager.showAtLocation((View) findView(R.id.parent), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Window alpha is 0.5 while the popup shows and returns to 1 on dismiss; setting the dismiss
     * listener replaces any earlier one on that popup.
     */
    private void popOutShadow(PopupWindow popWindow) {
        //设置背景颜色变暗
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        //关闭时恢复
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                final WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Cancels and then dismisses mDialog when it exists; any exception is printed.
     */
    public void cancel() {
        try {

            if (mDialog != null) {
                mDialog.cancel();
                mDialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Skipped in BLE mode and when smooth mode is enabled. The counter, the found flag and any
     * earlier local config (also in Constant) are reset first, so LocMqtt will accept the next
     * reply.
     */
    void startPingLocalGateway() {
        if (CommonToolUtils.isBleConnect()) {
            return;
        }
        //开启流畅模式
        if (IndexUtil.getAdvanceSetting("key_sp_adv_setting_smooth_mode").isEnable()) {
            return;
        }
        mPingLocalGatewayCount = 0;
        mContinuePingLocalGateway = true;
        mIsFindLocalMqttConfig = false;
        localConfig = null;
        Constant.setMqttLocalConfig(null);
        hostNoPort = "";

        pingLocalGateway();
    }

    /**
     * unregisterReceiver throws when the receiver was never registered, which happens when
     * onCreate found no device; the exception is caught and the field is nulled.
     */
    @Override
    protected void onDestroy() {
        AppLog.e("MainActivity", "主工程onDestroy()");
        BdDialogUtil.cancel();
        if (mNetworkReceiver != null) {
            try {
                unregisterReceiver(mNetworkReceiver);
                mNetworkReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mqttDisconnect();

        if (mAffairManager != null) {
            mAffairManager.stopAffair();
            mAffairManager.getmAffairList().clear();
        }
        super.onDestroy();
    }


    /*
     * 切换tab图片资源和颜色
     */
    private void changeTabImgAndColor(final int prePosition, final int position) {
        // Icons update on the UI thread. showHideFragment shows the new tab's root and hides the
        // previous one. If the new root's child stack holds more than one entry, it is popped
        // back; a NullPointerException is caught.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateBottomUI(position);

            }
        });
        try {
            showHideFragment(mFragments[position], mFragments[prePosition]);

            SupportFragment correctFM = mFragments[position];
            if (correctFM == null) {
                correctFM = findFragmentByPos(position);
            }
            if (correctFM.getChildFragmentManager().getBackStackEntryCount() > 1) {
                if (correctFM instanceof MainHomeBaseFragment) {
                    MainHomeBaseFragment parentFragment = (MainHomeBaseFragment) correctFM;
                    parentFragment.popToChild(MainHomeBaseFragment.class, false);
                } else if (correctFM instanceof MainDeivceBaseFragment) {
                    MainDeivceBaseFragment parentFragment = (MainDeivceBaseFragment) correctFM;
                    parentFragment.popToChild(MainDeivceBaseFragment.class, false);
                } else if (correctFM instanceof MainSceneBaseFragment) {
                    MainSceneBaseFragment parentFragment = (MainSceneBaseFragment) correctFM;
                    parentFragment.popToChild(MainSceneBaseFragment.class, false);
                } else if (correctFM instanceof LinkageListBaseFragment) {
                    LinkageListBaseFragment parentFragment = (LinkageListBaseFragment) correctFM;
                    parentFragment.popToChild(LinkageListBaseFragment.class, false);
                } else if (correctFM instanceof MainPageBaseFragment) {
                    MainPageBaseFragment parentFragment = (MainPageBaseFragment) correctFM;
                    parentFragment.popToChild(MainPageBaseFragment.class, false);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新底部UI
     *
     * @param position
     */
    private void updateBottomUI(int position) {
        // Resets tabs 1 to 4 to normal icons and names, then highlights the given one. Position 4
        // (MAIN) leaves all four normal and does not touch mIv_tab5.
        String[] tabNames = getResources().getStringArray(R.array.home_tab_name);
        mIv_tab1.setImageResource(R.mipmap.ic_tab1_nor);
        mIv_tab2.setImageResource(R.mipmap.ic_tab2_nor);
        mIv_tab3.setImageResource(R.mipmap.ic_tab3_nor);
        mIv_tab4.setImageResource(R.mipmap.ic_tab4_nor);
        mTv_tab1.setTextColor(getResources().getColor(R.color.tab_text_nor));
        mTv_tab1.setText(tabNames[0]);
        mTv_tab2.setTextColor(getResources().getColor(R.color.tab_text_nor));
        mTv_tab2.setText(tabNames[1]);
        mTv_tab3.setTextColor(getResources().getColor(R.color.tab_text_nor));
        mTv_tab3.setText(tabNames[2]);
        mTv_tab4.setTextColor(getResources().getColor(R.color.tab_text_nor));
        mTv_tab4.setText(tabNames[3]);
        if (position == 0) {
            mIv_tab1.setImageResource(R.mipmap.ic_tab1_sel);
            mTv_tab1.setTextColor(getResources().getColor(R.color.tab_text_sel));
        } else if (position == 1) {
            mIv_tab2.setImageResource(R.mipmap.ic_tab2_sel);
            mTv_tab2.setTextColor(getResources().getColor(R.color.tab_text_sel));
        } else if (position == 2) {
            mIv_tab3.setImageResource(R.mipmap.ic_tab3_sel);
            mTv_tab3.setTextColor(getResources().getColor(R.color.tab_text_sel));
        } else if (position == 3) {
            mIv_tab4.setImageResource(R.mipmap.ic_tab4_sel);
            mTv_tab4.setTextColor(getResources().getColor(R.color.tab_text_sel));
        }
    }


    /**
     * Pops the activity's fragment stack while it holds more than one entry; otherwise it finishes
     * after the transition.
     */
    @Override
    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
//原生返回
            ActivityCompat.finishAfterTransition(this);
        }
    }

    /**
     * Two presses within 800 ms go to the home screen; otherwise a hint is shown and the time
     * recorded.
     */
    @Override
    public void onBackToFirstFragment() {
        long secondTime = System.currentTimeMillis();
        // Example: presses at 1000 and 1500 ms go home; presses at 1000 and 2000 ms show the hint
        // again.
        if (secondTime - firstTime > 800) {
            BdToastUtil.show("再按一次返回桌面");
            firstTime = secondTime;
        } else {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }


    /**
     * Overlay and credential results are handled for any result code. Every other request needs
     * RESULT_OK; head, scene picture, area picture, device-type picture and logo results are
     * forwarded as events 3, 4, 5, 6 and 4441.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_OVERLAY_PERMISSION:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        BdToastUtil.show("Permission Denieddd by user.Please Check it in Settings");
                    } else {
                        startService(new Intent(this, WindowService.class));
                    }
                }
                break;

            case REQUEST_CODE_CHECK_PHONE_PWD:
                if (resultCode == Activity.RESULT_OK) {
                    BdToastUtil.show("校验成功");
                } else {
                    BdToastUtil.show("校验失败");
                }
                break;


        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1008:
                loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
                break;
            case CODE_FRAGMENT_MODIFY_USER_HEAD:
                EventBus.getDefault().post(new MessageEvent(3, data));
                break;
            case CODE_FRAGMENT_SEL_SCENE_PIC:
                EventBus.getDefault().post(new MessageEvent(4, data));
                break;
            case REQUEST_CODE_FRAGMENT_MODIFY_LOGO:
                EventBus.getDefault().post(new MessageEvent(4441, data));
                break;
            case CODE_FRAGMENT_SEL_AREA_PIC:
                // 图片选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

                // The chosen area picture's path is stored under the zone set through
                // setCurSelPicZoneBean; event 5 is posted even when nothing was stored.
                if (null != selectList && !selectList.isEmpty()
                        && null != mCurrentSelPicZoneBean) {
                    StoreAppMember.getInstance().setLocalAreaPicUrl(mCurrentSelPicZoneBean.getId(),
                            selectList.get(0).getPath(), mActivity);
                    AppLog.e("MainActivity", "选择区域图片" + selectList.get(0).getPath());
                }
                EventBus.getDefault().post(new MessageEvent(5, data));
                break;
            case CODE_FRAGMENT_SEL_DEVICE_TYPE_PIC:
                // 图片选择结果回调
                List<LocalMedia> deviceTypeSelectList = PictureSelector.obtainMultipleResult(data);

                if (null != deviceTypeSelectList && !deviceTypeSelectList.isEmpty()
                        && null != mCurrentSelDeviceTypeBean) {
                    StoreAppMember.getInstance().setLocalDeviceTypePicUrl(mCurrentSelDeviceTypeBean.getDeviceType(),
                            deviceTypeSelectList.get(0).getPath(), mActivity);
                    AppLog.e("MainActivity", "选择设备类型图片" + deviceTypeSelectList.get(0).getPath());
                }
                EventBus.getDefault().post(new MessageEvent(6, data));

                break;
            case REQUEST_CODE_AREA:
                updateXml();
                break;
            case 10501:
                // 第三方接入完成
                AoogeeApi.getInstance().updateXml(mActivity, null);
                break;
        }
    }

    public static void setCurSelPicZoneBean(ZoneBean bean) {
        mCurrentSelPicZoneBean = bean;
    }

    public static void setCurSelDeviceTypeBean(DeviceTypeBean bean) {
        mCurrentSelDeviceTypeBean = bean;
    }

    /**
     * Instance getter for the static value shared by all instances.
     */
    public int getImportType() {
        return importType;
    }

    public static void setImportType(int importType) {
        MainActivity.importType = importType;
    }

    /**
     * Ethernet and Wi-Fi actions are added as well, but only CONNECTIVITY_ACTION triggers
     * reconnection in mNetworkReceiver; every action still stops queued affairs.
     */
    private void initNetworkListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.ethernet.ETHERNET_STATE_CHANGED");
        filter.addAction("android.net.ethernet.STATE_CHANGE");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mNetworkReceiver, filter);
    }

    /**
     * True only when there is an active network and its type is Wi-Fi.
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * Decides only by the active network's subtype, from the listed cellular subtypes; with no
     * active network it returns false.
     */
    public static boolean isMobile(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            switch (activeNetInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_GSM:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                case TelephonyManager.NETWORK_TYPE_NR:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }


    /**
     * Returns true only when the active network is ethernet.
     */
    private boolean isNetworkEnabled(Context context) {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        return (activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_ETHERNET);
    }


    private boolean isConnect(Context context) {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        return (activeInfo != null && activeInfo.isConnected());
    }

    /**
     * Checks whether Wi-Fi is available, not whether it is connected; a null context gives false.
     */
    private boolean isWifiNet(Context context) {
        if (context != null) {
            ConnectivityManager connMgr = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    private boolean isMobileConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mMobileNetworkInfo = mConnectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mMobileNetworkInfo != null) {
                return mMobileNetworkInfo.isAvailable();
            }
        }
        return false;
    }


    /**
     * Each call builds a single-thread scheduler and queues two tasks 100 ms ahead: another
     * pingLocalGateway while pinging continues and fewer than 10 calls have been made, and always
     * one discovery broadcast. shutdown still lets queued delayed tasks run. Calls 1 to 9
     * reschedule; the tenth takes the closing branch.
     */
    private void pingLocalGateway() {
        ScheduledExecutorService mScheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        mPingLocalGatewayCount++;
        try {
            if (mContinuePingLocalGateway && mPingLocalGatewayCount < 10) {
                mScheduledExecutor.schedule(mRunnablePingLocal, 100, TimeUnit.MILLISECONDS);
            } else {
                if (mSocket_pingGateway != null && mSocket_pingGateway.isConnected()) {
                    mSocket_pingGateway.close();
                    mSocket_pingGateway = null;
                }
            }
        } catch (Exception e) {
            AppLog.e("pingLocalGateway", "Exception e===========================");
            e.printStackTrace();
        }

        mScheduledExecutor.schedule(mRunnablePing, 100, TimeUnit.MILLISECONDS);
        mScheduledExecutor.shutdown();
    }

    /**
     * Binds the shared socket to port 1901 with broadcast enabled on first use, sends the request
     * to host:1901, then reads replies until one is a 200 OK, pinging stops or the socket closes.
     * Any exception returns null.
     */
    public String startFind(String host, String broadAddress) {
        String findResult = null;
        try {
            InetAddress broadcastAddr = InetAddress.getByName(host);
            if (mSocket_pingGateway == null) {
                mSocket_pingGateway = new DatagramSocket(1901);
                mSocket_pingGateway.setBroadcast(true);
            }

            byte[] data = broadAddress.getBytes();

            DatagramPacket sendPacket = new DatagramPacket(data, data.length);
            sendPacket.setAddress(broadcastAddr);
            sendPacket.setPort(1901);
            mSocket_pingGateway.send(sendPacket);
            while (mContinuePingLocalGateway && mSocket_pingGateway != null && !mSocket_pingGateway.isClosed()) {

                findResult = receiveData();
                if (findResult != null) {
                    break;
                }
            }
        } catch (Exception e) {
            findResult = null;
        }
        return findResult;
    }

    /**
     * Reads one datagram of up to 1024 bytes. A reply containing HTTP/1.1 200 OK is split into
     * header lines and known headers are collected by substring matching. Any 200 OK reply ends
     * startFind's loop, even one that does not match this account.
     */
    public String receiveData() {
        byte[] data = new byte[1024];
        DatagramPacket packet = new DatagramPacket(data, data.length);
        String dev_ip = packet.getAddress() + "";

        try {
            if (mSocket_pingGateway == null) {
                Log.e("dataSocket", "null");
            } else {
                mSocket_pingGateway.receive(packet);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (packet.getLength() != 0) {

            String findResult = new String(data, 0, packet.getLength());
            if (findResult.indexOf("HTTP/1.1 200 OK") >= 0) {
                String data_ = findResult.replace(" ", "");
                String[] strs = data_.split("\\r\\n");
                Map<String, String> map = new HashMap();
                for (int i = 0; i < strs.length; i++) {
                    if (strs[i].contains("HOST")) {
                        map.put("HOST", strs[i].substring(5));
                    } else if (strs[i].contains("Location")) {
                        map.put("Location", strs[i].substring(9));
                    } else if (strs[i].contains("MODEL")) {
                        map.put("MODEL", strs[i].substring(6));
                    } else if (strs[i].contains("ST")) {
                        map.put("ST", strs[i].substring(3));
                    } else if (strs[i].contains("MAC")) {
                        map.put("MAC", strs[i].substring(4));
                    } else if (strs[i].contains("MAN")) {
                        map.put("MAN", strs[i].substring(4));
                    } else if (strs[i].contains("EXT")) {
                        map.put("EXT", strs[i].substring(4));
                    } else if (strs[i].contains("Self_mac")) {
                        map.put("Self_mac", strs[i].substring(9));
                    }
                }
                String host = map.get("HOST");
                String MAC = map.get("MAC");
                String EXT = map.get("EXT");

                // Accepted only when HOST, MAC and EXT are present, the MAC contains the logged-in
                // serial, and the parsed EXT has status "user-valid".
                if (host != null && MAC != null && loginInfo != null && loginInfo.getSn() != null && !StringUtils.isEmpty(loginInfo.getSn()) && MAC.contains(loginInfo.getSn()) && !StringUtils.isEmpty(EXT)) {
                    String hostAddress = host.split(":")[0];
                    ExtBean extBean = JSON.parseObject(EXT, ExtBean.class);
                    if (extBean != null && "user-valid".equals(extBean.getStatus())) {
                        String mqInfo = extBean.getMqInfo();
                        MqttLocalConfig mqttLocalConfig = null;
                        try {
                            //MessageFormat適用於小量格式化訊息.
                            String params = MessageFormat.format("mac={0}&uid={1}@mqtt.example&str=MQTT_KEY_SALT_PLACEHOLDER", MAC.toLowerCase(), loginInfo.getLoginName());
                            // The AES key is the MD5 of a parameter string built from the
                            // lowercase MAC and the login name; mqInfo is decrypted with it into
                            // the local broker config.
                            String aesKey = MD5Utils.MD5Encode(params);
                            String decrypt2PHP = AESencrypt.decrypt2PHP(aesKey, mqInfo);
                            mqttLocalConfig = JSON.parseObject(decrypt2PHP, MqttLocalConfig.class);
                            Log.i("MainActivity", "receiveData: ip: " + mqttLocalConfig.getIp() + "; port: " + mqttLocalConfig.getPort());
                            Log.i("MainActivity", "receiveData: user: " + mqttLocalConfig.getUser());
                            if (StringUtils.isEmpty(mqttLocalConfig.getIp())) {
                                mqttLocalConfig.setIp(hostAddress);
                                hostNoPort = hostAddress;
                            } else {
                                hostNoPort = mqttLocalConfig.getIp();
                            }
                            localConfig = mqttLocalConfig;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Constant and LocMqtt receive null when decryption or parsing failed, and
                        // then no local connection is made.
                        Constant.setMqttLocalConfig(mqttLocalConfig);
                        LocMqtt(mqttLocalConfig);
                    }
                }
                // Returns the raw reply for any 200 OK, whether or not a config was accepted.
                return findResult;
            }
        }

        return null;
    }

    /**
     * Runs on the UI thread, so the flag check and set cannot interleave. The first non-null
     * config stops pinging, sets the found flag and connects local MQTT; later configs are ignored
     * until startPingLocalGateway resets the flag.
     */
    private void LocMqtt(MqttLocalConfig mqttConfig) {
        if (CommonToolUtils.isBleConnect()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTv_role.setText("内网");

                if (mqttConfig != null) {
                    if (mIsFindLocalMqttConfig) {
                        return;
                    }
                    mContinuePingLocalGateway = false;
                    mIsFindLocalMqttConfig = true;
                    AppLog.e("MainActivity", "*********************************************开始走本地Mqtt控制*********************************************");
                    connectLocMqtt();
                }
            }
        });

    }

    /**
     * 连接远程mqtt
     */
    private void connectRemMqtt() {
        // Disconnects and then reconnects the remote broker. It does nothing in BLE mode or before
        // the service is bound, and offline it only logs.
        if (CommonToolUtils.isBleConnect()) {
            return;
        }
        if (MyApplication.isNetworkOnline(this)) {
            Log.e("MainActivity", "connectRemMqtt: 连接远程mqtt");
            if (iService != null) {
                iService.disconnectRemMqtt();
                iService.connectRemMqtt();
            }
        } else {
            Log.e("MainActivity", "connectRemMqtt: 网络不可用");
        }
    }

    /**
     * 连接本地mqtt
     */
    private void connectLocMqtt() {
        if (CommonToolUtils.isBleConnect()) {
            return;
        }

        Log.e("MainActivity", "connectLocMqtt: 连接本地mqtt");
        if (iService != null) {
            iService.disconnectLocalMqtt();
            iService.connectLocalMqtt();
        }
    }

    /**
     * The lowest byte becomes the first octet, and the fourth octet is always 255. For example
     * 0x0101A8C0 gives 192.168.1.255.
     */
    private String long2ip(long ip) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.valueOf((int) (ip & 255)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 8) & 255)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 16) & 255)));
        sb.append('.');


        sb.append("255");

        return sb.toString();
    }

    public void showConnectStatusView(final String tip) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mView_connect_status.setVisibility(View.VISIBLE);
                mTv_connect_tip.setText(tip);
            }
        });
    }

    public void hideConnectStatusView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mView_connect_status.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Unlike connectRemMqtt and connectLocMqtt, it neither disconnects first nor checks BLE mode
     * or network.
     */
    public void reConnectMqtt() {
        if (iService != null) {
            iService.connectRemMqtt();
            iService.connectLocalMqtt();
        }
    }

    /**
     * Each call raises reConnectCount; 3 s later the check reconnects while the count is below 15
     * and otherwise resets it to 0. A looper is prepared when the calling thread has none, so the
     * Handler can be created.
     */
    public void timeToReConnectMqtt() {
        reConnectCount++;
        try {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (reConnectCount < 15) {
                        reConnectMqtt();
                    } else {
                        reConnectCount = 0;
                    }
                }
            }, 3 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送 mqtt app 上 下线
     */
    private void sendMqttOnOffLine(boolean isOnLine) {
        // Posts the app online or offline presence request as event 4615.
        MqttRequestOnOffline mqttReqBase = MqttTools.getInstance(mActivity).getMqttOnOfflineBean(isOnLine);
        MessageEvent msgEvent = new MessageEvent(4615, mqttReqBase);
        EventBus.getDefault().post(msgEvent);
    }

    //背景音乐控制
    public void mqttControlDevice(String oid, String val) {
        // Targets the stored background audio device, so one must be stored; the request is posted
        // as event 4612.
        String epid = StoreAppMember.getInstance().getBackAudioBean().getEpid();
        MqttRequestControl mqttReqBase       = MqttTools.getInstance(mActivity).getMqttRequestControl(epid,val,oid);


        MessageEvent msgEvent = new MessageEvent(4612, mqttReqBase);

        EventBus.getDefault().post(msgEvent);
    }


    /**
     * 获取设备在线离线状态
     */
    private void sendMqttGetDevOnOfflineListMsg() {
        // In cascaded mode every gateway is queried; otherwise only the first one in the list.
        // Requests go out as event 4609, and a null request from MqttTools is skipped.
        if (IndexUtil.isCascade()) {
            for (int i = 0; i < IndexUtil.getGatewayEpidList().size(); i++) {
                DeviceViewBean gatewayBean = IndexUtil.getDeviceByEpid(IndexUtil.getGatewayEpidList().get(i));
                if (gatewayBean != null) {
                    MqttBleRequestBase mqttReqBase = MqttTools.getInstance(mActivity).getMqttOnOfflineDeviceList(gatewayBean);
                    if (mqttReqBase != null) {
                        MessageEvent msgEvent = new MessageEvent(4609, mqttReqBase);
                        EventBus.getDefault().post(msgEvent);
                    }
                }
            }
        } else {
            if (IndexUtil.getGatewayEpidList().size() <= 0) {
                return;
            }
            DeviceViewBean gatewayBean = IndexUtil.getDeviceByEpid(IndexUtil.getGatewayEpidList().get(0));
            MqttBleRequestBase mqttReqBase = MqttTools.getInstance(mActivity).getMqttOnOfflineDeviceList(gatewayBean);
            if (mqttReqBase == null) {
                return;
            }
            MessageEvent msgEvent = new MessageEvent(4609, mqttReqBase);
            EventBus.getDefault().post(msgEvent);
        }
    }

    /**
     * 查询各网关下所有设备的状态
     */
    final void sendMqttSearchAllDevStatusMsg() {
        // Groups device epids by gateway mac, for gateways whose etype is Etype.GATEWAY. A gateway
        // at version stage 2 or higher gets one bulk request. Older gateways get one query per
        // device through a fresh AffairManager with an interval argument of 75, unless smooth mode
        // is on, which ends the whole method.
        Log.e("MainActivity", "sendMqttSearchAllDevStatusMsg: ");
        List<String> gatewayList = IndexUtil.getGatewayEpidList();
        Map<String, List<String>> gatewayDevMap = new HashMap<>();
        for (String gatewayEpid : gatewayList) {
            DeviceViewBean device = IndexUtil.getDeviceByEpid(gatewayEpid);
            if (device == null) {
                continue;
            }
            if (Integer.parseInt(device.getEtype(), 16) != Etype.GATEWAY) {//非零火线类型
                continue;
            }
            List<DeviceViewBean> list_dev = IndexUtil.getDeviceListByGwMac(device.getGwMac());
            if (list_dev.size() == 0) {
                continue;
            }
            List<String> tepList = new ArrayList<>();
            for (int i = 0; i < list_dev.size(); i++) {
                tepList.add(list_dev.get(i).getEpid());
            }
            gatewayDevMap.put(device.getGwMac(), tepList);
        }
        MessageEvent msgEvent;
        MqttBleRequestBase mqttReqBase;
        for (String gatewayMac : gatewayDevMap.keySet()) {
            List<String> sarchList = gatewayDevMap.get(gatewayMac);
            if (sarchList == null || sarchList.size() == 0) {
                continue;
            }
            if (CommonToolUtils.getGatewayVersionStage(gatewayMac) >= 2) {
                int[] epids = new int[sarchList.size()];
                for (int i = 0; i < sarchList.size(); i++) {
                    // Epids must be decimal integers here, as the bulk request takes an int array.
                    epids[i] = Integer.parseInt(sarchList.get(i));
                }
                mqttReqBase = MqttTools.getInstance(mActivity).getAllDeviceStatus(gatewayMac, epids);
                msgEvent = new MessageEvent(4609, mqttReqBase);
                EventBus.getDefault().post(msgEvent);
            } else {
                //流畅模式
                if (IndexUtil.getAdvanceSetting("key_sp_adv_setting_smooth_mode").isEnable()) {
                    return;
                }
                mAffairManager = new AffairManager();
                mAffairManager.setOnAffairListener(new AffairManager.OnAffairListener() {

                    @Override
                    public void doAffair(Object object) {
                        if (object instanceof String) {
                            String devEpid = (String) object;
                            BusinessHandle.getInstance(mActivity).getDevStatusMsg(devEpid);
                        }
                    }

                    @Override
                    public void affairDestroy() {
                    }
                });
                for (int i = 0; i < sarchList.size(); i++) {
                    String devEpid = sarchList.get(i);
                    mAffairManager.handleAffair(devEpid, 75L);
                }
            }
        }
    }

    public void playBtnBeef() {
        if (StoreAppMember.getInstance().getIsPlayBtnClickBeef(mActivity)) {
            mAudioPlayUtil.playAudioFile(AudioPlayUtil.BTN_SOUND2);
        }
    }

    /**
     * Vibrates for 100 ms only when vibration is enabled in settings and VIBRATE is granted.
     */
    public void playVibrator() {
        if (!StoreAppMember.getInstance().getIsPlayBtnClickVibrate(mActivity)) {
            return;
        }
        final boolean hasVibrationMode = PermissionX.isGranted(mActivity, Manifest.permission.VIBRATE);
        if (hasVibrationMode) {
            ((Vibrator) getSystemService(Service.VIBRATOR_SERVICE)).vibrate(100);
        }
    }

    /**
     * Loops the ring (count -1) when button sound is enabled. The vibration pattern waits 300 ms
     * and vibrates 600 ms, twice, then keeps repeating from index 2 until stopDoorRing cancels it.
     */
    public void playDoorRing() {
        Log.i("MainActivity", "playDoorRing: ");
        if (StoreAppMember.getInstance().getIsPlayBtnClickBeef(mActivity)) {
            mAudioPlayUtil.playAudioFileLoop(AudioPlayUtil.CALL_RING, -1);
        }

        if (!StoreAppMember.getInstance().getIsPlayBtnClickVibrate(mActivity)) {
            return;
        }
        boolean hasVibrationMode = PermissionX.isGranted(mActivity, Manifest.permission.VIBRATE);
        if (hasVibrationMode) {
            Vibrator vibrator = ((Vibrator) getSystemService(Service.VIBRATOR_SERVICE));

            long[] callRingPattern = {300, 600, 300, 600};
            //second _parameter:-1不重复，非-1为从pattern的指定下标开始重复,参数0为一直震动，直到cancel()被调用
            vibrator.vibrate(callRingPattern, 2);
        }
    }

    public void stopDoorRing() {
        mAudioPlayUtil.stopAudioPlay();
        ((Vibrator) getSystemService(Service.VIBRATOR_SERVICE)).cancel();
    }

    public void stopVibrator() {
        ((Vibrator) getSystemService(Service.VIBRATOR_SERVICE)).cancel();
    }

    //关闭摄像头视频流
    public void stopPlayVideo() {
        MessageEvent msgEvent = new MessageEvent(13, null);
        EventBus.getDefault().post(msgEvent);
    }

    /**
     * The media picURL is Base64 and is decoded before the cover loads. netRadio shows the song
     * name. cloudMusic and localMusic show "song - singer" when the first singer has a name, the
     * song alone when that name is empty, and leave the text unchanged when there are no singers.
     */
    public void updatePlayerUI(String songJson) {
        BackAudioPlaySongBean song = JSON.parseObject(songJson, BackAudioPlaySongBean.class);
        //加载图片
        GlideUtil.loadImage(new String(Base64.decode(song.getMedia().getPicURL().trim())), rciPlayerCover, R.mipmap.icon_disc, R.mipmap.icon_disc);
        //播放源  netRadio 网络电台 cloudMusic 网络曲库 localMusic 本地曲库
        String mediaSrc = song.getMedia().getMediaSrc();
        switch (mediaSrc) {
            case "netRadio"://网络电台
                tvSongName.setText(song.getMedia().getSongName());
                break;
            case "cloudMusic"://歌曲名 + 歌手
            case "localMusic":
                if (song.getMedia().getSinger() == null || song.getMedia().getSinger().size() <= 0) {
                    return;
                }
                if (StringUtils.isEmpty(song.getMedia().getSinger().get(0).getName())) {
                    tvSongName.setText(song.getMedia().getSongName());
                    return;
                }
                tvSongName.setText(song.getMedia().getSongName() + " - " + song.getMedia().getSinger().get(0).getName());
                break;
            default:
                break;
        }
    }

    /**
     * Only "1" counts as playing; the checked state then decides between stop and play in
     * viewClickEvent.
     */
    public void updatePlayerState(String playerState) {
        //播放状态 0-停止1-播放等待播放
        if ("1".equals(playerState)) {
            ivPlayerControl.setBackgroundResource(R.mipmap.ic_backaudio_player_pause);
            ivPlayerControl.setChecked(true);
        } else {
            ivPlayerControl.setBackgroundResource(R.mipmap.ic_backaudio_player_play);
            ivPlayerControl.setChecked(false);
        }
    }

    //---------------------------红外 零火开关的一些公共方法 start---------------------------

    private void updateInfraredCode(String epid) {

        // Rebuilds an air conditioner's infrared frame from cached oids: 255 is the current frame
        // (the default when empty or "0"), 1 mode, 2 temperature, 3 wind and 4 wind strength. Each
        // getInfraredVal call writes one byte and refreshes the checksum. The result is cached as
        // oid 255 and passed to setAirConditionerArg.
        String mIrrCode = MyApplication.getInstance().getCurrentDeviceState(epid, "255");
        if (StringUtils.isEmpty(mIrrCode) || "0".equals(mIrrCode)) {
            mIrrCode = "16 02 10 00 00 01 0B 02 01 00 00 00 00 00 00 20 00 00 00 00 08";
        }


        String mode = MyApplication.getInstance().getCurrentDeviceState(epid, "1");
        String temp = MyApplication.getInstance().getCurrentDeviceState(epid, "2");
        String wind = MyApplication.getInstance().getCurrentDeviceState(epid, "3");
        String windStrength = MyApplication.getInstance().getCurrentDeviceState(epid, "4");

        // Mode "1" writes byte 21 at tag position 10 (array index 15); every other mode writes 20.
        String temp_ = "1".equals(mode) ? "10,21" : "10,20";

        String mTemp = getInfraredVal(mIrrCode, temp_);
        //红外温度为IC温度-16,红外码0x00-0x0f对应温度16-31,设置红外码的时候对应进行偏移
        int ictemps = Integer.parseInt(temp, 10);

        // Example: a temperature of 26 gives 10, written as hex "a" and padded to "0a"; values
        // below 16 clamp to 0.
        ictemps -= 16;
        if (ictemps < 0) {
            ictemps = 0;
        }
        mTemp = getInfraredVal(mTemp, "1," + Integer.toHexString(ictemps));
        // wind and windStrength are written as given, so they must already be hex; any value that
        // is not two characters long gets a leading "0".
        mTemp = getInfraredVal(mTemp, "0," + wind);
        mTemp = getInfraredVal(mTemp, "2," + windStrength);

        MyApplication.getInstance().setCurrentDeviceState(epid, "255", mTemp);
        MyApplication.getInstance().setAirConditionerArg(epid, mTemp);
    }


	
	/**
	 * 海康摄像机回调
	 */
	public interface HikCallback {
		void onSuccess();
		
		void onFailure();
		
		void onNetworkError();
	}
	
	/**
	 * 通过标识从字符串中截取属性值并设置指定值
	 *
	 * @param mCurrentInfraredCMDCode
	 * @param viewTag
	 */
	private String getInfraredVal(String mCurrentInfraredCMDCode, String viewTag) throws NumberFormatException {
		// Frames longer than the 62-character default are replaced by it. viewTag holds a position
		// and a value: the value goes to index position + 5, so "1,0a" sets index 6. Index 19 is
		// then recomputed as the sum of indexes 0 to 18 modulo 255, in two hex digits; for example
		// a sum of 600 gives 90, which is 5A.
		if (mCurrentInfraredCMDCode.length() > 62) {
			mCurrentInfraredCMDCode = "16 02 10 00 00 01 0B 02 01 00 00 00 00 00 00 20 00 00 00 00 08";
		}
		String[] strings = mCurrentInfraredCMDCode.split(AppConfig.SEPARATOR_BLANK);
		
		String[] v = viewTag.split(AppConfig.SEPARATOR_DOTE);
		int viewPositionTag = Integer.parseInt(v[0]);
		String tagValue = v[1];
		strings[viewPositionTag + 5] = tagValue.length() != 2 ? "0" + tagValue : tagValue;// viewTag：0 负责对于红外码的0号位， 需要+起始位5
		int valueAll = 0;
		for (int i = 0; i < strings.length; i++) {
			if(i<19){
				valueAll+=Integer.parseInt(strings[i],16);
			}
		}
		strings[19] = StringUtils.getDigitHexStr(valueAll%255, 2);
		
		String realCommond = "";
		for (int i = 0; i < strings.length; i++) {
			realCommond += strings[i];
			if(i<(strings.length-1)){
				realCommond +=AppConfig.SEPARATOR_BLANK;
			}
		}
		
		return realCommond;
	}
	
	/**
	 *
	 * @param isShowTipIpc
	 * @param msg
	 * @param listenerConfirm
	 */
	private void showTipDialog(final boolean isShowTipIpc, final String msg, final View.OnClickListener listenerConfirm) {
		// The dialog is built once and reused; each call resets the message and which buttons
		// show. With isShowTipIpc, the tip and button group show; without it, a single close
		// button shows. The confirm listener is replaced on every call, and null clears it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mTipDialog == null) {// 初始化弹窗
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					mView_tipDialog = inflater.inflate(R.layout.dialog_alarm_dialog, null);
					mTipDialog = new MyDialog(mActivity, R.style.MyDialog, mView_tipDialog);
					mTipDialog.setCanceledOnTouchOutside(false);// 点击 dialog 外部不消失
					mTipDialog.setCancelable(false);
					mTipDialog.setContentView(mView_tipDialog);
				}
				final TextView tv_msg = mView_tipDialog.findViewById(R.id.tv_msg);
				TextView tv_msgTip = mView_tipDialog.findViewById(R.id.tv_msg_tip);
				TextView tv_cancel1 = mView_tipDialog.findViewById(R.id.tv_cancel1);
				View view_btnGroup = mView_tipDialog.findViewById(R.id.view_btnGroup);
				if (!StringUtils.isEmpty(msg)) {
					tv_msg.setText(msg);
					tv_msg.setVisibility(View.VISIBLE);
				} else {
					tv_msg.setVisibility(View.GONE);
				}
				
				if (isShowTipIpc) {
					tv_msgTip.setVisibility(View.VISIBLE);
					view_btnGroup.setVisibility(View.VISIBLE);
					tv_cancel1.setVisibility(View.GONE);
				} else {
					tv_msgTip.setVisibility(View.GONE);
					view_btnGroup.setVisibility(View.GONE);
					tv_cancel1.setVisibility(View.VISIBLE);
				}
				mView_tipDialog.findViewById(R.id.tv_confirm).setOnClickListener(listenerConfirm);
				mView_tipDialog.findViewById(R.id.tv_cancel1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mTipDialog.dismiss();
					}
				});
				mView_tipDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mTipDialog.dismiss();
					}
				});
				mTipDialog.show();
				AppLog.e("显示警告弹窗", "msg="+msg);
			}
		});
	}
	// end show tip dialog
	
	/**
	 * 登陆
	 */
	public void getLoginInfo() {
		// On status "0", the stored user's id, login name and session are merged into the fetched
		// login, and noDataScope is split on commas into a list. The result is stored and handed
		// to MqttTools, 57 is posted, the default MAC is set and LAN discovery starts. "-1" is
		// silent; "-2" and other statuses show a message.
		AoogeeApi.getInstance().postGetUserLoginInfo(mActivity, new RequestCallBack() {
			@Override
			public void onSuccess(String hashCode, Object result) throws Exception {
				LoginInfo loginInfo = (LoginInfo) result;
				if ("0".equals(loginInfo.getStatus())) {
					UserBean userBean = StoreAppMember.getInstance().getUserBean(mActivity);
					loginInfo.setUserId(userBean.getId());
					loginInfo.setLoginName(userBean.getLoginName());
					loginInfo.setSessionid(userBean.getSessionid());
					// 赋值noDataScopeList保存下来
					String ndataScope = loginInfo.getNoDataScope();
					String[] split = ndataScope.split(",");
					loginInfo.setNoDataScopeList(new ArrayList<>(Arrays.asList(split)));
					StoreAppMember.getInstance().setLoginInfo(loginInfo, mActivity);
					
					// 初始化MQTT连接工具和信息
					MqttTools.getInstance(mActivity).setLoginInfo(loginInfo);
					
					// 并刷新devices状态显示
					EventBus.getDefault().post(new MessageEvent(57, null));
					
					Constant.DEFAULT_MAC = loginInfo.getSn();
					
					// 连接网关
					startPingLocalGateway();
				} else if ("-1".equals(loginInfo.getStatus())) {// 用户名或密码错误

				} else if ("-2".equals(loginInfo.getStatus())) {
					BdToastUtil.show("无该家庭的权限");
				} else {
					BdToastUtil.show(loginInfo.getMsg());
				}
			}
			
			@Override
			public void onFailure(String hashCode, Object result) {
				BdToastUtil.show("失败，请联系技术人员处理");
			}
			
			@Override
			public void onNetworkError() {
			}
		});
	}
	
	/**
	 * 重置设备默认状态
	 */
	private void resetNodeState() {
		// Every node of the application's mesh is set offline with lum and temp set to 0.
		MeshInfo mesh = MyApplication.getInstance().getMeshInfo();
		if (mesh != null && mesh.nodes != null) {
			for (NodeInfo node : mesh.nodes) {
				node.setOnlineState(OnlineState.OFFLINE);
				node.lum = 0;// 亮度
				node.temp = 0;// 色温
			}
		}
	}
	
	/**
	 * Removes the device and its sub lights from the sensor list and the device from the
	 * application's view-bean map, then deletes it on the server. Status "0" or "-5" sets the
	 * static isDeleteDevice flags of DeviceListFragment and AreaDeviceFragment.
	 */
	private void deleteDeviceFromPlatform(final String epid) {
		// list
		for (int i = 0; i < mDeviceViewBeanList.size(); i++) {
			if (mDeviceViewBeanList.get(i).getEpid().equals(epid)) {
				mDeviceViewBeanList.remove(i);
				break;
			}
		}// end
		// 分散面板删除
		DeviceViewBean dvb = IndexUtil.getDeviceByEpid(epid);
		if (dvb != null && dvb.getSub().getsLightBeanList().size() > 0) {
			for (int i = 0; i < dvb.getSub().getsLightBeanList().size(); i++) {
				String sub_epid = dvb.getSub().getsLightBeanList().get(i).getEpid();
				for (int j = 0; j < mDeviceViewBeanList.size(); j++) {
					if (mDeviceViewBeanList.get(j).getEpid().equals(sub_epid)) {
						mDeviceViewBeanList.remove(j);
						break;
					}
				}
			}
		}// end
		// map
		String key = String.format("map_key_viewbean_%1$s", epid);
		MyApplication.getInstance().getDeviceViewBeanMap().remove(key);// end
		
		AoogeeApi.getInstance().deleteDevice(mActivity, epid, new RequestCallBack() {
			@Override
			public void onSuccess(String hashCode, Object result) throws Exception {
				OnlyEpidResBean resBean = (OnlyEpidResBean) result;
				if (resBean.getStatus().equals("0") || resBean.getStatus().equals("-5")) {
					DeviceListFragment.isDeleteDevice = true;
					AreaDeviceFragment.isDeleteDevice = true;
				} else {
					BdToastUtil.show(resBean.getMsg());
				}
			}
			
			@Override
			public void onFailure(String hashCode, Object result) {
				BdToastUtil.show("失败，请联系技术人员处理");
			}
			
			@Override
			public void onNetworkError() {
			
			}
		});
	}
	
	/**
	 * Mesh event handling: node status and on/off set messages are only logged. Unknown
	 * notifications with opcode 0x211E1 go to BleHandleUtils.handleStatusReport, and a
	 * subscription status posts 16401 whether or not it succeeded. On auto-connect login in proxy
	 * mode, the loading dialog closes, states are refreshed in BLE mode and the keys are uploaded.
	 */
	@Override
	public void performed(Event<String> event) {
		super.performed(event);
		
		if ("com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED".equals(event.getType())) {
			//handler the event: node status changed
			NodeInfo nodeInfo = ((NodeStatusChangedEvent) event).getNodeInfo();
			
			String onlineState = nodeInfo.getOnlineState() == OnlineState.ON ? "1" : "0";
			Log.i("MainActivity", "_ble: address: " + nodeInfo.meshAddress + "; onlineState : " + onlineState);
			
		} else if (OnOffSetMessage.class.getName().equals(event.getType())) {
			Log.i("MainActivity", "_ble onOffSetMessage");
			
		} else if ("com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN".equals(event.getType())) {
			NotificationMessage notificationMessage = ((StatusNotificationEvent) event).getNotificationMessage();
			if (notificationMessage.getOpcode() == 0x211E1) {
				Log.e("MainActivity", "dst : --- " + notificationMessage.getSrc() + " ---" +
						"\ndata: --- " + MeshUtils.bytesToHex(notificationMessage.getParams()) + " ---");
				BleHandleUtils.getInstance(this).handleStatusReport(notificationMessage.getSrc(), notificationMessage.getParams());
			}
			
		} else if (ModelSubscriptionStatusMessage.class.getName().equals(event.getType())) {
			//handle the event: group address add/delete/retrieve status
			ModelSubscriptionStatusMessage message = (ModelSubscriptionStatusMessage)
					((StatusNotificationEvent) event).getNotificationMessage().getStatusMessage();
			
			if (message.getStatus() == ConfigStatus.SUCCESS.code) {
				//success
				Log.i("MainActivity", "add group: success"
						+ ", address: " + message.getAddress()
						+ "; elemAddr :" + message.getElementAddress());
				EventBus.getDefault().post(new MessageEvent(16401, message));
			} else {
				//failed
				Log.i("MainActivity", "add group: failed"
						+ ", address: " + message.getAddress()
						+ "; elemAddr :" + message.getElementAddress());
				EventBus.getDefault().post(new MessageEvent(16401, message));
			}
			
		} else if ("com.telink.ble.mesh.EVENT_TYPE_AUTO_CONNECT_LOGIN".equals(event.getType())) {
			if (MeshService.getInstance().isProxyLogin()) {
				BdLoadingUtil.cancel();
				
				// 更新状态
				if (CommonToolUtils.isBleConnect()) {
					BdToastUtil.show("蓝牙已连接上设备");
					// 获取所有设备状态
					BusinessHandle.getInstance(mActivity).getAllDevStatusMsg();
					
					hideConnectStatusView();
				}
				
				// 上报当前seq num
				int seqNum = BleCacheUtil.getInt(String.format("key_seq_number_%s", loginInfo.getHomeId()), 0, mActivity);
				
				// The upload carries the cached sequence number (0 when none) and the IV index as
				// upper-case hex, so 26 gives "1A". It is skipped when the app key equals
				// MeshInfo.getByteAppKey(16) or the net key equals MeshInfo.getByteNetWorkKey(16).
				MeshInfo mesh = MeshManagerUtils.getInstance().readMeshInfoByHomeId(mActivity, loginInfo.getHomeId());
				if (mesh == null)
					return;
				
				UpdateSecKeysReqBean secKeysReqBean = new UpdateSecKeysReqBean();
				secKeysReqBean.getSecKeys().setIvIndex(String.format("%X", mesh.ivIndex));
				if (Arrays.equals(mesh.appKeyList.get(0).key, MeshInfo.getByteAppKey(16))) {
					return;
				} else {
					if (Arrays.equals(mesh.meshNetKeyList.get(0).key, MeshInfo.getByteNetWorkKey(16))) {
						return;
					}
				}
				String netKey = MeshUtils.bytesToHex(mesh.meshNetKeyList.get(0).key);
				secKeysReqBean.getSecKeys().setNetKey(netKey);
				String appKey = MeshUtils.bytesToHex(mesh.appKeyList.get(0).key);
				secKeysReqBean.getSecKeys().setAppKey(appKey);
				secKeysReqBean.getSecKeys().setExtInfo(mesh.getExtInfo());
				secKeysReqBean.getSecKeys().setSeqNum(String.valueOf(seqNum));
				secKeysReqBean.setSecKeys(secKeysReqBean.getSecKeys());
				secKeysReqBean.setDevMac(loginInfo.getSn());
				
				AoogeeApi.getInstance().updateSecKeys(mActivity, secKeysReqBean, null);
			}
		}
	}
	
	/**
	 * 获取当前所有设备状态
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)
	private void getAllDeviceState() {
	}
	
	/**
	 * On connect the binder is kept both as IService and as MyBinder, and a callback is registered
	 * that, on success, starts the service (as a foreground service on API 26 and later) and binds
	 * again. Local MQTT is then reconnected when a local config exists, and remote MQTT when
	 * online. A disconnect is only logged.
	 */
	private class MyServiceConnection implements ServiceConnection {
		
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			iService = (MyMqttService.IService) service;
			myBinder = (MyMqttService.MyBinder) service;
			//注册回调
			myBinder.getService().setConnectCallback(new MyMqttService.ConnectCallback() {
				@Override
				@Subscribe(threadMode = ThreadMode.MAIN)
				public void onSuccess() {
					// 启动推送监听进程
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						startForegroundService(new Intent(mActivity, MyMqttService.class));
					} else {
						startService(new Intent(mActivity, MyMqttService.class));
					}
					// Binding again refreshes isBind; onFail sets it to false.
					isBind = bindService(new Intent(MainActivity.this, MyMqttService.class), conn, Context.BIND_AUTO_CREATE);
					
					// 标记已加载数据
					if (!isLoadedData) {
						isLoadedData = true;
					}
				}
				
				@Override
				public void onFail() {
					isBind = false;
				}
			});
			if (localConfig != null) {
				iService.disconnectLocalMqtt();
				iService.connectLocalMqtt();
			}
			if (MyApplication.isNetworkOnline(mActivity)) {
				iService.disconnectRemMqtt();
				iService.connectRemMqtt();
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.e("MainActivity", "==============onServiceDisconnected: mqtt 断连了！！===============");
		}
	}
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.activity_main_menu;
	}
}
