package com.smarthome.aoogee.app.ui.biz;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.OnlyEpidResBean;
import com.nineoldandroids.view.ViewHelper;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.bean.MigrateResultBean;
import com.smarthome.aoogee.app.model.bean.RecoverResultBean;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.ui.biz.fragment.LinkageListBaseFragment;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainDeivceBaseFragment;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainHomeBaseFragment;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainHomeFragment;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainPageBaseFragment;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainSceneBaseFragment;
import com.smarthome.aoogee.app.ui.biz.others.AudioPlayUtil;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseMainFragment;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.telink.ble.mesh.foundation.MeshService;
import com.videogo.util.ConnectionDetector;
import java.util.List;
import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// This file is an excerpt of MainActivity, the main screen's activity. This part handles incoming
// bus events, activity creation, view setup, and fragment lookup. It uses these members declared elsewhere:
//   private void findView()
//   private void refreshFragment()
//   public void initData()
//   private void initProjectData()
//   private void requestBleInfo()
//   private void bleConnectInit()
//   private void jumpTPush(Uri uri)
//   private void updatePerUI()
//   private void getBleInfoForBleGateway()
//   private void connectLocalMesh()
//   public void getSceneList()
//   private void initPlayerView()
//   private void checkXmlMd5()
//   private void postGetLinkageList()
//   public void mqttDisconnect()
//   private void getAllDeviceStateFromHttp()
//   public void handleReceiveMqttData(MqttResponse mqttResponse)
//   private void resetUIByUserData()
//   private void logoutHttp()
//   private void initNetworkListener()
//   void startPingLocalGateway()
//   private void connectRemMqtt()
//   public void showConnectStatusView(final String errorTip)
//   public void hideConnectStatusView()
//   public void reConnectMqtt()
//   private void sendMqttOnOffLine(boolean isOnLine)
//   private void sendMqttGetDevOnOfflineListMsg()
//   final void sendMqttSearchAllDevStatusMsg()
//   public void updatePlayerUI(String s)
//   public void updatePlayerState(String s)
//   public void getLoginInfo()
//   private void resetNodeState()
public class MainActivity extends BleBaseActivity implements BaseMainFragment.OnBackToFirstListener {
    public static final int MAIN = 4;

    private final SupportFragment[] mFragments = new SupportFragment[5];
    private final Handler mHandler;
    private DrawerLayout mDrawerLayout;
    private TextView mTv_dataTransmissionMode;

    private TextView tvWink;
    private TextView tvTestTag;
    private View mView_connect_status;
    private TextView mTv_connect_tip;

    private boolean isLoadedData = false;// 已加载过数据了
    private LinearLayout llPlayer;// 播放器
    private AudioPlayUtil mAudioPlayUtil1;

    private long currentTime_mqtt_connected = 0; // mqtt第一次连接

    private LoginInfo loginInfo;

    private static int importType;


    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        super.onMoonEvent(event);
        if (event.getType() == 4624) {
            MqttResponse mqttResp = (MqttResponse) event.getContent();
            handleReceiveMqttData(mqttResp);
        } else if (event.getType() == 2) {
            BdToastUtil.show("保存成功");
            resetUIByUserData();
        } else if (event.getType() == 14) {
            // The player bar is shown only when a background audio device exists, so an empty bar
            // is never displayed.
            if (llPlayer != null && StoreAppMember.getInstance().getBackAudioBean() != null) {
                llPlayer.setVisibility(View.VISIBLE);
            }
        } else if (event.getType() == 15) {
            if (llPlayer != null)
                llPlayer.setVisibility(View.GONE);
        } else if (event.getType() == 10) {
            ((MainHomeBaseFragment) mFragments[0]).popToChild(MainHomeFragment.class, false);
            sendMqttGetDevOnOfflineListMsg();
            getSceneList();
        } else if (event.getType() == 19) {
            // The offline notice is sent before disconnecting, since it needs the MQTT connection
            // to go out.
            sendMqttOnOffLine(false);
            mqttDisconnect();
        } else if (event.getType() == 20) {
            // Removing the pending runnable first collapses a burst of type 20 events into one
            // run, 1500 ms after the last; without it each event would resend the three MQTT
            // queries.
            mHandler.removeCallbacks(rOnOffline);
            // The field is reassigned to the new runnable so the next type 20 event can cancel it.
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
            getLoginInfo();
            checkXmlMd5();
        } else if (event.getType() == 1) {
            initData();
            connectRemMqtt();
            startPingLocalGateway();
            AoogeeApi.getInstance().updateXmlApp(mActivity);
        } else if (event.getType() == 27) {
            // Reloading the login info and clearing the loaded flag, the MQTT connect time and the
            // cached device states makes the next connection behave like a first load.
            loginInfo = StoreAppMember.getInstance().getLoginInfo(this);
            isLoadedData = false;
            currentTime_mqtt_connected = 0;
            MyApplication.getInstance().clearCurrentStateMap();
            EventBus.getDefault().post(new MessageEvent(4617, null));

            initProjectData();
            MeshService.getInstance().idle(true);
            updatePerUI();
            // With BLE connected the mesh path is set up; otherwise the local gateway is pinged
            // and event 4618 is posted instead.
            if (CommonToolUtils.isBleConnect()) {
                bleConnectInit();
            } else {
                startPingLocalGateway();
                EventBus.getDefault().post(new MessageEvent(4618, null));
            }
        } else if (event.getType() == 31) {
            String epid = (String) event.getContent();
            DeviceViewBean device = IndexUtil.getDeviceByEpid(epid);
            // The device looked up by epid is not null-checked here, so an epid unknown to
            // IndexUtil throws a NullPointerException.
            tvWink.setText(String.format("Wink提醒：%s - %s 正在发送Wink信号", CommonToolUtils.getAreaNameByDevice(device), device.getName()));
            tvWink.setVisibility(View.VISIBLE);
        } else if (event.getType() == 48) {
            logoutHttp();
        } else if (event.getType() == 37) {
            // State "0" means the migration succeeded; anything else, including a missing state,
            // is reported as a gateway write failure.
            MigrateResultBean migrateResultBean = com.alibaba.fastjson.JSONObject.parseObject(JSON.toJSONString(((MqttResponse) event.getContent()).getParam()), MigrateResultBean.class);
            if ("0".equals(migrateResultBean.getState())) {
                BdToastUtil.show("操作成功");
            } else {
                BdToastUtil.show("迁移失败，网关写入失败");
            }
        } else if (event.getType() == 40) {
            final RecoverResultBean recoverResultBean = com.alibaba.fastjson.JSONObject.parseObject(JSON.toJSONString(((MqttResponse) event.getContent()).getParam()), RecoverResultBean.class);
            // Result "0" or "9" counts as success; the success toast and return to login only
            // happen when importType is 1, so with any other importType a success is silent.
            if ("0".equals(recoverResultBean.getResult()) || "9".equals(recoverResultBean.getResult())) {
                if (importType == 1) {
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
            connectLocalMesh();
        } else if (event.getType() == 8465) {
            MqttResponse mqttResponse = (MqttResponse) event.getContent();
            OnlyEpidResBean onlyEpidResBean = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), OnlyEpidResBean.class);
            DeviceViewBean device = IndexUtil.getDeviceByEpid(onlyEpidResBean.getEpid());
            if (device != null) {
                device.setAddSubDev(false);
            }
        } else if (event.getType() == 4405) {
            updatePerUI();
        } else if (event.getType() == 58) {
            Boolean isEverMeshDevice = (Boolean) event.getContent();
            MyApplication.getInstance().setAffair(isEverMeshDevice);
        } else if (event.getType() == 9) {
            // Player updates only apply when a background audio device is set, and only commands
            // whose epid matches that device are used.
            if (StoreAppMember.getInstance().getBackAudioBean() == null) return;
            MqttResponse mqttResp = (MqttResponse) event.getContent();
            List<?> eps = mqttResp.getEps();
            if (eps != null && !eps.isEmpty()) {
                for (Object epObj : eps) {
                    MqttCmd mqttCmd = (MqttCmd) epObj;

                    if (mqttCmd.getEpid().equals(StoreAppMember.getInstance().getBackAudioBean().getEpid())) {
                        String cmd = mqttCmd.getOid();
                        // Oid "10" carries the player state and "105" the player UI data; other
                        // oids are ignored. A null oid would throw in the switch.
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
            jumpTPush((Uri) event.getContent());
        } else if (event.getType() == 64) {
            mqttDisconnect();
        } else if (event.getType() == 65) {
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
            MqttResponse mqttResponse = (MqttResponse) event.getContent();
            // Only the first endpoint is read, and only when it is an MqttCmd.
            if (mqttResponse.getEps().size() > 0 && mqttResponse.getEps().get(0) instanceof MqttCmd) {
                final MqttCmd cmd = (MqttCmd) mqttResponse.getEps().get(0);
                String mac1 = mqttResponse.getGwMac();
                // The gateway MAC is preferred; the plain MAC is used only when the gateway MAC is
                // empty.
                final DeviceViewBean device = IndexUtil.getGatewayByMac(TextUtils.isEmpty(mqttResponse.getGwMac()) ? mqttResponse.getMac() : mac1);
                if ("152".equals(cmd.getOid())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Val "1" means unlocked and "0" locked; any other value still shows
                            // the banner with its previous text. A null device throws here.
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
            showConnectStatusView("蓝牙未连接，点击重连");
        } else if (event.getType() == 16402) {
            if (CommonToolUtils.isBleConnect()) {
                requestBleInfo();
            }
        }
    }

    Runnable rOnOffline;

    private SupportFragment findFragmentByPos(final int pos) {
        SupportFragment supportFragment = findFragment(MainPageBaseFragment.class);

        // No existing MainPageBaseFragment means a fresh start, so all five tab fragments are
        // created; otherwise they are restored instances and must be found again rather than
        // recreated, or duplicates would stack up.
        if (supportFragment == null) {
            mFragments[0] = new MainHomeBaseFragment();
            mFragments[1] = new MainDeivceBaseFragment();
            mFragments[2] = new MainSceneBaseFragment();
            mFragments[3] = new LinkageListBaseFragment();
            mFragments[4] = new MainPageBaseFragment();
        } else {
            mFragments[4] = supportFragment;
            // Slot 0 is looked up as MainHomeFragment here but created as MainHomeBaseFragment
            // above; onMoonEvent type 10 casts mFragments[0] to MainHomeBaseFragment and would
            // throw if the lookup returned anything else.
            mFragments[0] = findFragment(MainHomeFragment.class);
            mFragments[1] = findFragment(MainDeivceBaseFragment.class);
            mFragments[2] = findFragment(MainSceneBaseFragment.class);
            mFragments[3] = findFragment(LinkageListBaseFragment.class);
        }

        // A pos of 5 or more yields null; a negative pos is not guarded and throws
        // ArrayIndexOutOfBoundsException.
        if (pos < mFragments.length)
            return mFragments[pos];
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Swipe-back is turned off before super.onCreate, so it is already off when the base class
        // sets up the activity.
        setSwipeBackHelper(false);
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().setMainActivity(this);
        // Network listening, sensor defaults and the linkage list are only loaded when the account
        // has a device; the linkage request also needs a network.
        if (MyApplication.getInstance().isHasDevice()) {
            initNetworkListener();
            MyApplication.getInstance().getDefaultEntitySensorSetting();
            if (ConnectionDetector.isNetworkAvailable(mActivity)) {
                postGetLinkageList();
            }
        }

        mAudioPlayUtil1 = AudioPlayUtil.getInstance(getApplication());
        resetNodeState();
        // The loading dialog opened here stays up until other code dismisses it.
        BdProgressDialog.show(this, "加载中...");
    }

    @Override
    public void initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mView_connect_status = findView(R.id.view_connect_status);
        mTv_connect_tip = (TextView) findView(R.id.tv_connect_tip);
        mView_connect_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the status bar retries BLE when BLE is connected and MQTT otherwise,
                // then hides the bar either way.
                if (CommonToolUtils.isBleConnect()) {
                    requestBleInfo();
                } else {
                    BdToastUtil.show("重连中...");
                    reConnectMqtt();
                }
                hideConnectStatusView();
            }
        });
        // The status bar starts hidden and only appears when a connection problem is reported.
        hideConnectStatusView();
        mDrawerLayout = (DrawerLayout) findView(R.id.drawerLayout);
        DrawerLayout.DrawerListener listener = new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // slideOffset runs from 0 (closed) to 1 (open), so scale = 1 - slideOffset. At
                // slideOffset 0.5, rightScale = 0.6 + 0.5 * 0.4 = 0.8 for the drawer alpha, and
                // the content shifts by half the drawer width.
                float scale = 1 - slideOffset;
                float rightScale = 0.6f + (1 - scale) * 0.4f;

                // Child 0 of the DrawerLayout is the main content, which is pushed aside with the
                // drawer rather than covered by it.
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
        // Locked closed, so the drawer cannot be opened by swiping; the slide effect above applies
        // only if other code opens it.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // The tab views and fragments must exist before refreshFragment runs.
        findView();
        refreshFragment();

        mTv_dataTransmissionMode = (TextView) findView(R.id.tv_dataTransmissionMode);

        initPlayerView();
        tvTestTag = (TextView) findView(R.id.tv_test);

        // The test tag is visible only in debug builds.
        if (Constant.isDebug()) {
            tvTestTag.setVisibility(View.VISIBLE);
        } else {
            tvTestTag.setVisibility(View.GONE);
        }


        // 展示版本号
        TextView tvVersion1 = (TextView) findView(R.id.tv_version1);
        TextView tvVersion2 = (TextView) findView(R.id.tv_version2);

        tvVersion1.setText("1.3.7");
        tvVersion2.setText("1.3.7");
    }
}
