package com.smarthome.aoogee.app.ui.biz;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import com.norteren.org.affair.AffairManager;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttLocalConfig;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceTypeBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.LinkageAlarmBean;
import com.norteren.org.testbean.UserBean;
import com.norteren.org.testbean.ZoneBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MyMqttService;
import com.smarthome.aoogee.app.ui.biz.fragment.LinkageListBaseFragment;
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
import com.smarthome.aoogee.app.ui.general.base.BaseMainFragment;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.MyDialog;
import com.smarthome.aoogee.app.ui.general.widget.round.CircleImageView;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.videogo.util.ConnectionDetector;
import java.net.DatagramSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Main screen that hosts five tab fragments, tracks connectivity to reach a gateway locally or
 * remotely over MQTT, and keeps a player bar whose visibility is remembered separately for the
 * first two tabs.
 */
public class MainActivity extends BleBaseActivity implements BaseMainFragment.OnBackToFirstListener {
    private static final String TAG = "MainActivity";
    public static final String ADD_GATEWAY = "add_gateway";
    public static final String UPDATE_HOMEBEAN = "update_homebean";
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;
    public static final int FOURTH = 3;
    public static final int MAIN = 4;
    public static final int IMPORT_TYPE_ADD_BLE_DEV = 2;
    public static final int IMPORT_TYPE_MIGRATE = 1;
    public static final int IMPORT_TYPE_NOTHING = 0;
    public final static int CODE_FRAGMENT_MODIFY_USER_HEAD = 1001;
    public final static int CODE_FRAGMENT_SEL_SCENE_PIC = 1002;
    public final static int CODE_FRAGMENT_SEL_AREA_PIC = 1003;
    public final static int CODE_FRAGMENT_SEL_DEVICE_TYPE_PIC = 1004;
    public final static int CODE_REQUEST_STORAGE_PERMS = 1005;
    public final static int CODE_REQUEST_OVERLAY = 1006;
    public final static int CODE_REQUEST_BLUETOOTH_PERMS = 1007;
    public final static int CODE_REQUEST_YINGSHI_ADD_ACCOUNT = 1008;
    public static final int REQUEST_CODE_AREA = 1101;
    public static final int REQUEST_CODE_OVERLAY_PERMISSION = 1102;
    public static final int REQUEST_CODE_CHECK_PHONE_PWD = 1103;
    public static final int REQUEST_CODE_FRAGMENT_MODIFY_LOGO = 1104;
    /**
     * Topic templates for MQTT subscriptions; the literal "mac" segment is part of each template
     * as written here.
     */
    private final String[] mMqttTopics = new String[]{"wg/mac/app/nid", "wg/mac/app/all", "wg/mac/app/alarm", "wg/mac/platform", "wg/mac/dev"};
    private final List<DeviceViewBean> mDeviceViewBeanList = new ArrayList<>();
    private final List<DeviceViewBean> mAllDeviceList = new ArrayList<>();
    private AffairManager mAffairManager = new AffairManager();
    private static int importType;
    private static DeviceTypeBean mCurrentSelDeviceTypeBean;
    private static ZoneBean mCurrentSelPicZoneBean;

    private String[] tempTopics;

    /**
     * One slot per tab, indexed by FIRST..MAIN (0..4); slots are filled lazily the first time
     * their tab is tapped, so any slot may still be null.
     */
    private final SupportFragment[] mFragments = new SupportFragment[5];
    /**
     * Starts on MAIN (index 4), so the fifth tab is the initial page, not the first.
     */
    private int mCurrentPageIndex = MAIN;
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


    private DrawerLayout mDrawerLayout;


    QuickPopupWindow qpwGw;
    QuickPopupWindow qpwDeviceManager;
    private boolean mContinuePingLocalGateway = false;
    private boolean mIsFindLocalMqttConfig = false;
    private int mPingLocalGatewayCount = 0;
    private View mView_connect_status;
    private final boolean mIsConnectToMqtt = false;
    private final Handler mHandler = new Handler();
    private ImageView mIv_menu_head;
    private TextView mTv_menu_name;
    private TextView mTv_menu_account;
    private TextView mTv_role;

    public static DatagramSocket mSocket_pingGateway;
    private AudioPlayUtil mAudioPlayUtil1;
    private ImageView ivPlayerMenu;
    private CircleImageView rciPlayerCover;
    private TextView tvSongName;
    private LinearLayout llPlayer;
    /**
     * Remembered visibility of the player bar while on the first tab; restored when returning to
     * it from another tab.
     */
    private int playerShowStatus0 = View.GONE;
    /**
     * Same as playerShowStatus0 but for the second tab; tabs three to five always hide the bar.
     */
    private int playerShowStatus1 = View.GONE;
    private final static String OID_PLAY_STATE = "10";
    private final static String OID_PLAYER_PLAY = "105";
    private CheckedTextView ivPlayerControl;
    private TextView tvTestTag;
    private TextView tvWink;
    private LinearLayout llArea;
    private LinearLayout llDevice;
    private LinearLayout llScene;
    private LinearLayout llGroup;
    private LinearLayout llHomeKit;
    private LinearLayout llOTA;
    private TextView mTv_connect_tip;
    private boolean isLoadedData = false;
    private long currentTime_mqtt_connected = 0;
    private UserBean userBean;
    private LoginInfo loginInfo;
    MqttLocalConfig localConfig = null;
    String hostNoPort = "";
    KeyguardManager mKeyguardMgr = null;
    private Thread mMqttThread;
    private Thread mThread_getWifiUdpData;
    Runnable runnable;
    Runnable rOnOffline;

    MyServiceConnection conn;
    MyMqttService.IService iService;
    MyMqttService.MyBinder myBinder;
    boolean isBind = false;
    LinkageAlarmBean linkageAlarmBean = null;

    private final View.OnClickListener mOnClickListenerTab = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Kept so changeTabImgAndColor can reset the previously selected tab's image and
            // color.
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
                    lastClick = System.currentTimeMillis();
                    // Leaving the second tab: save its player bar state before the bar is switched
                    // to this tab's state.
                    if (lastClickPosition == SECOND) {
                        playerShowStatus1 = llPlayer.getVisibility();
                    }
                    // Only on an actual tab change is the saved state applied and event 16 posted;
                    // a repeated tap keeps the current bar.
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
                    // Leaving the first tab: save its player bar state so it can be restored on
                    // return.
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
                    // Tabs three and four never show the player bar, whatever the first two tabs
                    // had saved.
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
                            // A quick double tap on MAIN returns early, so lastClick,
                            // lastClickPosition and the tab colors are not updated and no
                            // online/offline query is sent.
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
            // Runs for every tab except the early-return double tap on MAIN.
            changeTabImgAndColor(oldPage, mCurrentPageIndex);
        }
    };

    private List<DeviceIBean> sceneList = new ArrayList<>();

    private final List<String> ids = new ArrayList<>();

    private int refreshCount = 0;
    private final List<MqttCmd> refreshList = new ArrayList<>();
    /**
     * Message 9 merges the commands buffered in refreshList into the response before posting it,
     * then empties the buffer so the same commands are never delivered twice.
     */
    Handler eventBusHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 9) {
                MqttResponse mqttResponse = (MqttResponse) msg.obj;
                // Assumes msg.obj is an MqttResponse whose getEps() returns a non-null, modifiable
                // list.
                mqttResponse.getEps().addAll(refreshList);
                refreshList.clear();
                EventBus.getDefault().post(new MessageEvent(9, mqttResponse));
            }
            return false;
        }
    });
    /**
     * Time of the last tab tap in ms; used for the 500 ms double-tap check.
     */
    long lastClick = 0;
    /**
     * Index of the last tapped tab; stored as long and compared against the int page constants.
     * Starts at 0 (FIRST), even though the first page shown is MAIN.
     */
    long lastClickPosition = 0;
    /**
     * Time of the last online/offline query; 0 lets the first MAIN tap send one at once.
     */
    long onlineOfflineClick = 0;
    /**
     * Reacts to connectivity changes by trying the remote MQTT connection and, on a local network,
     * looking for the gateway on the LAN.
     */
    BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Whatever affair is running is stopped on every broadcast, before the action is
            // checked.
            mAffairManager.stopAffair();
            // Assumes the broadcast intent always carries an action; a null action would throw
            // here.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                hideConnectStatusView();
                // Before API 21 each network type is queried on its own; later versions use the
                // helper checks in the else branch.
                if (Build.VERSION.SDK_INT < 21) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mEthernet = connectivityManager
                            .getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
                    NetworkInfo mWifi = connectivityManager
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetworkInfo mMobile = connectivityManager
                            .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (ConnectionDetector.isNetworkAvailable(mActivity)) {
                        connectRemMqtt();
                    } else {
                        if (mMobile != null && mMobile.isConnected()) {

                        }
                    }
                    // mWifi is dereferenced without a null check, unlike mEthernet and mMobile.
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
                    // Local gateway discovery starts on Wi-Fi or whenever any network is enabled,
                    // so it can also start on mobile data.
                    if (isWifi || hasNetwork) {
                        startPingLocalGateway();
                    }
                }
            }
        }
    };


    MyDialog mDialog;
    Dialog mTipDialog;
    private View mView_tipDialog;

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
            // The gateway address from DHCP is an int; long2ip turns it into dotted form to use as
            // the discovery target.
            String ip = long2ip(wifiMgr.getDhcpInfo().gateway);
            // "hh" is the 12-hour clock, so the SN field repeats every 12 hours; for example,
            // 13:05:09 formats as "010509".
            SimpleDateFormat df = new SimpleDateFormat("hhmmss");

            // SSDP-style request sent to the gateway; the UID line carries the login name, so
            // loginInfo must be set before this runnable runs or it throws.
            String discoverMsg = "M-SEARCH * HTTP/1.1\r\n"
                    + "HOST: 255.255.255.255:1901\r\n" + "MAN:  \"nsdp:discover\"\r\n" + "UID:  "
                    + loginInfo.getLoginName() + "\r\nST: nsdp:all\r\n"
                    + "MX: 3\r\n" + "SN: " + df.format(new Date())
                    + "\r\n\r\n\r\n";
            startFind(ip, discoverMsg);

        }
    };
    int reConnectCount = 0;

    private final String CMD_VAL_OPEN = "16 02 10 00 00 01 0B 02 01 00 00 00 00 00 00 20 00 00 00 00 08";
}
