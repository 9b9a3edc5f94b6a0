/*
 * Screen that remote-controls one infrared-driven amplifier over MQTT by posting EventBus
 * messages: type 4612 for control commands, 4611 for status queries and 4614 to start or stop
 * infrared learning. The device bean is read from the arguments before the views are bound. A
 * background step then builds the list of OIDs the device supports and the list of extra commands
 * for the "more" dialog. Clicks check that list before sending a command. Incoming type-9 status
 * events redraw the buttons from the state cached in MyApplication and collect the OIDs reported
 * for this device. During learning, that collected list decides how the buttons and the "more"
 * dialog are drawn.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestIrstudy;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.business.BottomGridViewDialog;
import com.smarthome.aoogee.app.ui.general.widget.seekbar.VerticalSeekBar;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.SelectorUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 功放详情
 */
public class AmplifierDetailFragment extends BaseSupportBackFragment {

    /**
     * Argument key whose value must be a Serializable DeviceViewBean; initParams reads it, and
     * every later method depends on that bean.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";

    //开关
    //val=1是开，val=0是关
    public static final String OID_POWER = "1";
    //菜单
    public static final String OID_MENU = "2";
    //返回
    public static final String OID_BACK = "3";
    //确定
    public static final String OID_OK = "4";
    //上
    public static final String OID_UP = "5";
    //下
    public static final String OID_DOWN = "6";
    //左
    public static final String OID_LEFT = "7";
    //右
    public static final String OID_RIGHT = "8";
    //静音开关
    public static final String OID_SILENCE_CANCELLATION = "9";
    //音源
    public static final String OID_SOUND_SOURCE = "36";
    //音量加
    public static final String OID_VOICE_ADD = "11";
    //音量减
    public static final String OID_VOICE_SUB = "12";
    //焦距
    public static final String OID_ZOOM = "28";

    /**
     * The on and off buttons send fixed values 1 and 0 rather than toggling.
     */
    private ImageView mIv_power_on;
    private ImageView mIv_power_off;
    private ImageView mIv_top;
    private ImageView mIv_bottom;
    private ImageView mIv_left;
    private ImageView mIv_right;
    /**
     * Icon only; clicks on mute arrive through the container view bound in initView.
     */
    private ImageView mIv_silence_cancellation;

    private ImageView mIv_shuruyuan;
    private ImageView mIv_tuichu;
    /**
     * The more, menu and back icons are only redrawn; their clicks come from the container views.
     */
    private ImageView mIv_more;
    private ImageView mIv_menu;
    private ImageView mIv_back;
    private TextView mTv_voice_add;
    private TextView mTv_voice_sub;
    private TextView mTv_ok;
    //界面上已有按钮对应的OID，其余指令归入“更多”
    private final String[] mDefaultOidArr = {
        OID_POWER, OID_ZOOM, OID_VOICE_ADD ,OID_VOICE_SUB,
        OID_UP ,OID_DOWN ,OID_LEFT ,OID_RIGHT ,OID_OK ,OID_MENU ,OID_BACK, OID_SILENCE_CANCELLATION};

    /**
     * Sends its position as the zoom value once, when the thumb is released.
     */
    private VerticalSeekBar mVerticalSeekBar;
    private MyActionBar mMyActionBar;

    /**
     * Its epid addresses every MQTT message and every cached-state lookup, and its rw flag selects
     * the refresh and click branches.
     */
    private DeviceViewBean mDeviceViewBean;
    /**
     * Distinct OIDs the device declares, filled in initData; until then it is empty, so any gated
     * click only shows the "not supported" message.
     */
    private final List<String> mListOid = new ArrayList<>();
    /**
     * Commands whose OID has no button on the screen; duplicates are kept, unlike mListOid.
     */
    private List<DeviceIBean> mList_othersDeviceCmdBean = new ArrayList<>();
    private LoginInfo loginInfo;
    /**
     * Reset to false on every refresh and set from the reported power state only when rw is not
     * "1".
     */
    private boolean mIsPowerOn;
    /**
     * Last reported mute state; chooses the value sent when mute is toggled on devices whose rw is
     * not "1".
     */
    private boolean mIsSlience;
    /**
     * 红外学习
     */
    private boolean mIsInfraredLearning = false;
    /**
     * Time learning started, in epoch milliseconds; 0 until learning is first started.
     */
    private long mInfraredLearningTime;
    /**
     * OIDs seen in this device's status reports since the last learning start, or since the screen
     * opened; drives learning-mode button states and the "more" grid.
     */
    private final List<String> mListOid_infrared = new ArrayList<>();
    private BottomGridViewDialog mBottomGridViewDialog;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_amplifier;
    }

    /**
     * Only type-9 events are handled, and their content is taken to be an MqttResponse whose eps
     * list holds per-OID reports.
     */
    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        if (messageEvent.getType() == 9) {
            List<MqttCmd> list = ((MqttResponse) messageEvent.getContent()).getEps();
            if (list == null || list.isEmpty()) {
                return;
            }

            // The device is refreshed once if any entry carries this device's epid.
            boolean isShouldRefresh = false;
            for (MqttCmd mqttCmd : list) {
                if (mqttCmd.getEpid().equals(mDeviceViewBean.getEpid())) {
                    isShouldRefresh = true;
                    break;
                }
            }

            if (isShouldRefresh) {
                updateDeviceUI();
            }

            if (!isShouldRefresh) {
                return;
            }

            //红外学习：拦截上次结果
            if (new Date().getTime() - mInfraredLearningTime <= 0) {
                return;
            }

            // Each matching entry adds its OID once, whether or not learning is on, and triggers
            // another refresh; three matching entries give four refreshes including the one above.
            for (MqttCmd mqttCmd : list) {
                if (mqttCmd.getEpid().equals(mDeviceViewBean.getEpid())) {
                    if (!mListOid_infrared.contains(mqttCmd.getOid())) {
                        mListOid_infrared.add(mqttCmd.getOid());
                    }

                    updateDeviceUI();
                }
            }
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);

        // Runs before initView, which already reads the bean's name for the title.
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
    }

    @Override
    public void initView(View view) {
        mMyActionBar = findView(R.id.myActionBar);
        mMyActionBar.setTitle(mDeviceViewBean.getName());

        mIv_power_on = findView(R.id.iv_power_on);
        mIv_power_off = findView(R.id.iv_power_off);
        mVerticalSeekBar = findView(R.id.verticalSeekBar);
        mTv_voice_add = findView(R.id.tv_voice_add);
        mTv_voice_sub = findView(R.id.tv_voice_sub);
        mIv_top = findView(R.id.iv_top);
        mIv_bottom = findView(R.id.iv_bottom);
        mIv_left = findView(R.id.iv_left);
        mIv_right = findView(R.id.iv_right);
        mTv_ok = findView(R.id.tv_ok);
        mIv_menu = findView(R.id.iv_menu);
        mIv_tuichu = findView(R.id.iv_tuichu);
        mIv_shuruyuan = findView(R.id.iv_shuruyuan);
        mIv_back = findView(R.id.iv_back);
        mIv_silence_cancellation = findView(R.id.iv_silence_cancellation);
        mIv_more = findView(R.id.iv_more);

        // These buttons receive clicks themselves; menu, back, mute and more use the larger
        // container views found below.
        mIv_power_on.setOnClickListener(this);
        mIv_power_off.setOnClickListener(this);
        mTv_voice_add.setOnClickListener(this);
        mTv_voice_sub.setOnClickListener(this);
        mIv_top.setOnClickListener(this);
        mIv_bottom.setOnClickListener(this);
        mIv_left.setOnClickListener(this);
        mIv_right.setOnClickListener(this);
        mTv_ok.setOnClickListener(this);

        // Container views whose ids match the switch cases in viewClickEvent.
        View view_menu = findView(R.id.view_menu);
        View view_back = findView(R.id.view_back);

        View view_silence_cancellation = findView(R.id.view_silence_cancellation);
        View view_more = findView(R.id.view_more);

        view_menu.setOnClickListener(this);
        view_back.setOnClickListener(this);
        view_silence_cancellation.setOnClickListener(this);
        view_more.setOnClickListener(this);

        //关闭系统点击音效，由应用自行播放
        mIv_power_on.setSoundEffectsEnabled(false);
        mIv_power_off.setSoundEffectsEnabled(false);
        mTv_voice_add.setSoundEffectsEnabled(false);
        mTv_voice_sub.setSoundEffectsEnabled(false);
        mIv_top.setSoundEffectsEnabled(false);
        mIv_bottom.setSoundEffectsEnabled(false);
        mIv_left.setSoundEffectsEnabled(false);
        mIv_right.setSoundEffectsEnabled(false);
        mTv_ok.setSoundEffectsEnabled(false);
        view_menu.setSoundEffectsEnabled(false);
        view_back.setSoundEffectsEnabled(false);
        view_silence_cancellation.setSoundEffectsEnabled(false);
        view_more.setSoundEffectsEnabled(false);

        // Only the release callback does work, so one drag sends one command.
        mVerticalSeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar verticalSeekBar, long progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(VerticalSeekBar verticalSeekBar) {
            }

            @Override
            public void onStopTrackingTouch(VerticalSeekBar verticalSeekBar) {
                MyApplication.playBtnBeef();
                int progress = verticalSeekBar.getProgress();
                // A release at 40 sends OID "28" with value "40".
                sendMqttControlDevMsg(OID_ZOOM, progress + "");
            }
        });

        // Must exist before the first updateDeviceUI, which always pushes state into this dialog.
        mBottomGridViewDialog = new BottomGridViewDialog(mActivity);
        mBottomGridViewDialog.setDialogBottomOnClickListener(new BottomGridViewDialog.DialogBottomOnClickListener() {
            @Override
            public void onClick(int position, DeviceIBean deviceIBean) {
                MyApplication.playBtnBeef();

                // Each grid item carries its own OID and value, so no support check is done here.
                sendMqttControlDevMsg(deviceIBean.getOid(), deviceIBean.getVal());
            }
        });
    }

    @Override
    public void initData() {
        // handleData gathers the lists without touching views; handleView then uses them to set up
        // the action bar and draw the screen.
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);

                List<DeviceIBean> mDeviceIBeanList_add = new ArrayList<>();
                mList_othersDeviceCmdBean = new ArrayList<>();
                List<DeviceIBean> mDeviceIBeanList = mDeviceViewBean.getDeviceCmdBean().getmDeviceIList();
                String OID_currentDevice;
                // Removes duplicates: declared OIDs 1, 11, 1, 36 give mListOid 1, 11, 36. The list
                // is never cleared, so entries from an earlier call remain.
                for (DeviceIBean deviceIBean : mDeviceIBeanList) {
                     OID_currentDevice = deviceIBean.getOid();
                    if (!mListOid.contains(OID_currentDevice)) {
                        mListOid.add(OID_currentDevice);

                        mDeviceIBeanList_add.add(deviceIBean);
                    }
                }

                mList_othersDeviceCmdBean.clear();
                // Anything without an on-screen button goes to "more": OID 36 (sound source) lands
                // there, while 11 stays on its own button.
                List<String> listOid_default =  Arrays.asList(mDefaultOidArr);
                for (DeviceIBean deviceIBean : mDeviceIBeanList) {
                    if (!listOid_default.contains(deviceIBean.getOid())) {
                        mList_othersDeviceCmdBean.add(deviceIBean);
                    }
                }
            }

            @Override
            public void handleView() {
                // The infrared-learning toggle appears only with login info, a user type and rw
                // "1"; every other case gets the device-info entry, shown only if the account may
                // edit.
                if (loginInfo == null || loginInfo.getUserType() == null ||
                        !mDeviceViewBean.getDeviceCmdBean().getRw().equals("1")) {
                    if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
                        mMyActionBar.showImgRight();
                    } else {
                        mMyActionBar.hideImgRight();
                    }

                    mMyActionBar.setRightImg(R.mipmap.icon_more_white);
                    mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
                        @Override
                        public void click() {
                            Bundle bundle = new Bundle();
                            bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                            // Opens device details with request code 101, passing the epid under
                            // this key.
                            startActivityForResult(DeviceInfoDetailActivity.class, bundle, 101);
                        }
                    });
                } else {
                    mMyActionBar.showTextRight();
                    mMyActionBar.setRightText("红外学习");
                    mMyActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
                        @Override
                        public void click() {
                            MyApplication.playBtnBeef();
                            // The flag is flipped first so that sendMqttControlDevMsg and
                            // updateDeviceUI see the new mode.
                            mIsInfraredLearning = !mIsInfraredLearning;

                            if (mIsInfraredLearning) {
                                startInfraredLearning();
                            } else {
                                endInfraredLearning();
                            }
                        }
                    });
                }

                // Asks for fresh status, then draws at once from whatever state is already cached;
                // the reply redraws through onMoonEvent.
                sendMqttSearchDevStatusMsg();
                updateDeviceUI();
            }
        });
    }

    @Override
    public void viewClickEvent(View view) {
        // Beep and vibration happen on every click, including unsupported buttons and unknown ids.
        MyApplication.playBtnBeef();
        MyApplication.playVibrator();
        switch (view.getId()) {
            case R.id.iv_power_on:
                // Each key first checks that the device declares the OID; if not, it shows a
                // message naming the key and sends nothing.
                if (!mListOid.contains(OID_POWER)) {
                    showNoneOptMsg("开关");

                    return;
                }
                sendMqttControlDevMsg(OID_POWER, "1");
                break;
            case R.id.iv_power_off:
                if (!mListOid.contains(OID_POWER)) {
                    showNoneOptMsg("开关");

                    return;
                }
                sendMqttControlDevMsg(OID_POWER, "0");
                break;
            case R.id.tv_voice_add:
                if (!mListOid.contains(OID_VOICE_ADD)) {
                    showNoneOptMsg("声音加");

                    return;
                }
                // Volume and navigation keys send "0"; only the OID tells the device which key was
                // pressed.
                sendMqttControlDevMsg(OID_VOICE_ADD, "0");
                break;
            case R.id.tv_voice_sub:
                if (!mListOid.contains(OID_VOICE_SUB)) {
                    showNoneOptMsg("声音减");

                    return;
                }
                sendMqttControlDevMsg(OID_VOICE_SUB, "0");
                break;
            case R.id.iv_top:
                if (!mListOid.contains(OID_UP)) {
                    showNoneOptMsg("上");

                    return;
                }
                sendMqttControlDevMsg(OID_UP, "0");
                break;
            case R.id.iv_bottom:
                if (!mListOid.contains(OID_DOWN)) {
                    showNoneOptMsg("下");

                    return;
                }
                sendMqttControlDevMsg(OID_DOWN, "0");
                break;
            case R.id.iv_left:
                if (!mListOid.contains(OID_LEFT)) {
                    showNoneOptMsg("左");

                    return;
                }
                sendMqttControlDevMsg(OID_LEFT, "0");
                break;
            case R.id.iv_right:
                if (!mListOid.contains(OID_RIGHT)) {
                    showNoneOptMsg("右");

                    return;
                }
                sendMqttControlDevMsg(OID_RIGHT, "0");
                break;
            case R.id.tv_ok:
                if (!mListOid.contains(OID_OK)) {
                    showNoneOptMsg("确定");

                    return;
                }
                sendMqttControlDevMsg(OID_OK, "0");
                break;
            case R.id.view_menu:
                if (!mListOid.contains(OID_MENU)) {
                    showNoneOptMsg("菜单");

                    return;
                }
                sendMqttControlDevMsg(OID_MENU, "0");
                break;
            case R.id.view_back:
                if (!mListOid.contains(OID_BACK)) {
                    showNoneOptMsg("返回");

                    return;
                }
                sendMqttControlDevMsg(OID_BACK, "0");
                break;
            case R.id.view_silence_cancellation:
                if (!mListOid.contains(OID_SILENCE_CANCELLATION)) {
                    showNoneOptMsg("静音");

                    return;
                }

                // rw "1" devices always get "0", like a key press; otherwise the reported state is
                // inverted: muted sends "0", unmuted sends "1".
                if (mDeviceViewBean.getDeviceCmdBean().getRw().equals("1")) {
                    sendMqttControlDevMsg(OID_SILENCE_CANCELLATION, "0");
                } else {
                    sendMqttControlDevMsg(OID_SILENCE_CANCELLATION, mIsSlience ? "0" : "1");
                }
                break;
            case R.id.view_more:
                // Re-pushes the current lists so the grid matches the latest learning state before
                // it opens.
                mBottomGridViewDialog.updateUIByState(mIsInfraredLearning, mList_othersDeviceCmdBean, mListOid_infrared);
                mBottomGridViewDialog.show();
                break;
            default:
                break;
        }
    }

    private void startInfraredLearning() {
        mMyActionBar.setRightText("结束学习");

        // onMoonEvent compares report times against this stamp.
        mInfraredLearningTime = new Date().getTime();
        // Cleared so that only OIDs reported after this start count as learned.
        mListOid_infrared.clear();

        BdToastUtil.show("开始红外学习");

        // Posts the start request (true) for this epid, then queries status.
        MqttRequestIrstudy mqttRequestIrstudy = MqttTools.getInstance(mActivity).getMqttRequestIrstudy(mDeviceViewBean.getEpid(), true);
        EventBus.getDefault().post(new MessageEvent(4614, mqttRequestIrstudy));

        sendMqttSearchDevStatusMsg();
    }

    /**
     * Leaves the learned list intact and does not redraw; the buttons change when the next status
     * event for this device arrives.
     */
    private void endInfraredLearning() {
        mMyActionBar.setRightText("红外学习");

        BdToastUtil.show("结束红外学习");

        MqttRequestIrstudy mqttRequestIrstudy = MqttTools.getInstance(mActivity).getMqttRequestIrstudy(mDeviceViewBean.getEpid(), false);
        EventBus.getDefault().post(new MessageEvent(4614, mqttRequestIrstudy));

        sendMqttSearchDevStatusMsg();
    }

    private void sendMqttSearchDevStatusMsg() {
        MqttRequestSearch mqttRequestSearch = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(mDeviceViewBean.getEpid());
        EventBus.getDefault().post(new MessageEvent(4611, mqttRequestSearch));
    }

    public void sendMqttControlDevMsg(String oid, String val) {
        MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(mDeviceViewBean.getEpid(), val, oid);
        // Argument order to getMqttRequestControl is epid, value, OID.
        EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));

        //红外学习
        if (mIsInfraredLearning) {
            // During learning, each command is followed by a status query so its reply can add the
            // OID to the learned list.
            sendMqttSearchDevStatusMsg();
        }
    }

    /**
     * 刷新设备UI
     *
     */
    private void updateDeviceUI() {
        mIsPowerOn = false;

        // Both values come from MyApplication's cache, keyed by epid and OID, and may be null or
        // empty.
        String status = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_POWER);
        String status_silence = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_SILENCE_CANCELLATION);

        // rw "1" devices have no power or mute feedback in this method; other devices are drawn
        // from the reported power and mute state.
        if (mDeviceViewBean.getDeviceCmdBean().getRw().equals("1")) {
            if (!mIsInfraredLearning) {
                //开关：独立操作
                {
                    mIv_power_on.setImageResource(R.mipmap.device_power_on_white);
                    SelectorUtil.addImageTintSelector(mActivity, false, mIv_power_on, R.mipmap.device_power_on_white, R.mipmap.device_power_on_blue);

                    mIv_power_off.setImageResource(R.mipmap.device_power_off_white);
                    SelectorUtil.addImageTintSelector(mActivity, false, mIv_power_off, R.mipmap.device_power_off_white, R.mipmap.device_power_off_blue);
                }

                // Normal mode passes state 1 when the device lacks the OID and 0 when it has it.
                setTextBtn(mTv_voice_add, !mListOid.contains(OID_VOICE_ADD) ? 1 : 0);
                setTextBtn(mTv_voice_sub, !mListOid.contains(OID_VOICE_SUB) ? 1 : 0);
                setImageBtn(mIv_top, !mListOid.contains(OID_UP) ? 1 : 0, R.mipmap.device_up_white, R.mipmap.device_up_blue);
                setImageBtn(mIv_bottom, !mListOid.contains(OID_DOWN) ? 1 : 0, R.mipmap.device_down_white, R.mipmap.device_down_blue);
                setImageBtn(mIv_left, !mListOid.contains(OID_LEFT) ? 1 : 0, R.mipmap.device_left_white, R.mipmap.device_left_blue);
                setImageBtn(mIv_right, !mListOid.contains(OID_RIGHT) ? 1 : 0, R.mipmap.device_right_white, R.mipmap.device_right_blue);
                setTextBtn(mTv_ok, !mListOid.contains(OID_OK) ? 1 : 0);
                setImageBtn(mIv_menu, !mListOid.contains(OID_MENU) ? 1 : 0, R.mipmap.device_caidan_black, R.mipmap.device_caidan_blue);
                setImageBtn(mIv_back, !mListOid.contains(OID_BACK) ? 1 : 0, R.mipmap.device_fanhui_black, R.mipmap.device_fanhui_blue);
                // mIsPowerOn is always false in this branch, so mute is always passed state 1.
                setImageBtn(mIv_silence_cancellation, !mIsPowerOn || !mListOid.contains(OID_SILENCE_CANCELLATION) ? 1 : 0, R.mipmap.device_jingyin_black, R.mipmap.device_jingyin_blue);
                mIv_more.setImageResource(R.mipmap.device_gengduo);
            } else {
                // Power has no unsupported state during learning; a learned power OID switches the
                // tint selector's flag to true and its base image to white.
                if (!mListOid_infrared.contains(OID_POWER)) {
                    mIv_power_on.setImageResource(R.mipmap.device_power_on_black);
                    SelectorUtil.addImageTintSelector(mActivity, false, mIv_power_on, R.mipmap.device_power_on_black, R.mipmap.device_power_on_blue);

                    mIv_power_off.setImageResource(R.mipmap.device_power_off_black);
                    SelectorUtil.addImageTintSelector(mActivity, false, mIv_power_off, R.mipmap.device_power_off_black, R.mipmap.device_power_off_blue);
                } else {
                    mIv_power_on.setImageResource(R.mipmap.device_power_on_black);
                    SelectorUtil.addImageTintSelector(mActivity, true, mIv_power_on, R.mipmap.device_power_on_white, R.mipmap.device_power_on_blue);

                    mIv_power_off.setImageResource(R.mipmap.device_power_off_black);
                    SelectorUtil.addImageTintSelector(mActivity, true, mIv_power_off, R.mipmap.device_power_off_white, R.mipmap.device_power_off_blue);
                }

                // Learning mode passes state 2 for OIDs reported since learning started and 0 for
                // the rest, whether or not the device declares them.
                setTextBtn(mTv_voice_add, !mListOid_infrared.contains(OID_VOICE_ADD) ?  0 : 2);
                setTextBtn(mTv_voice_sub, !mListOid_infrared.contains(OID_VOICE_SUB) ? 0 : 2);
                setImageBtn(mIv_top, !mListOid_infrared.contains(OID_UP) ?  0: 2, R.mipmap.device_up_black, R.mipmap.device_up_blue);
                setImageBtn(mIv_bottom, !mListOid_infrared.contains(OID_DOWN) ? 0 : 2, R.mipmap.device_down_black, R.mipmap.device_down_blue);
                setImageBtn(mIv_left, !mListOid_infrared.contains(OID_LEFT) ?  0 : 2, R.mipmap.device_left_black, R.mipmap.device_left_blue);
                setImageBtn(mIv_right, !mListOid_infrared.contains(OID_RIGHT) ?  0: 2, R.mipmap.device_right_black, R.mipmap.device_right_blue);
                setTextBtn(mTv_ok, !mListOid_infrared.contains(OID_OK) ?  0 : 2);
                setImageBtn(mIv_menu, !mListOid_infrared.contains(OID_MENU) ? 0 : 2, R.mipmap.device_caidan_black, R.mipmap.device_caidan_blue);
                setImageBtn(mIv_back, !mListOid_infrared.contains(OID_BACK) ?  0 : 2, R.mipmap.device_fanhui_black, R.mipmap.device_fanhui_blue);
                setImageBtn(mIv_silence_cancellation, mListOid_infrared.contains(OID_SILENCE_CANCELLATION) ? 2 : 0, R.mipmap.device_jingyin_black, R.mipmap.device_jingyin_blue);
                mIv_more.setImageResource(R.mipmap.device_gengduo);
            }
        } else {
            // Any non-empty status other than "0" counts as on: "1" or "2" give true, while null
            // or "" give false.
            mIsPowerOn = !StringUtils.isEmpty(status) && !status.equals("0");

            mIv_power_on.setImageResource(R.mipmap.device_power_on_white);
            SelectorUtil.addImageTintSelector(mActivity, false, mIv_power_on, R.mipmap.device_power_on_white, R.mipmap.device_power_on_blue);

            mIv_power_off.setImageResource(R.mipmap.device_power_off_white);
            SelectorUtil.addImageTintSelector(mActivity, false, mIv_power_off, R.mipmap.device_power_off_white, R.mipmap.device_power_off_blue);

            setTextBtn(mTv_voice_add, !mListOid.contains(OID_VOICE_ADD) ? 1 : 0);
            setTextBtn(mTv_voice_sub, !mListOid.contains(OID_VOICE_SUB) ? 1 : 0);
            setImageBtn(mIv_top, !mListOid.contains(OID_UP) ? 1 : 0, R.mipmap.device_up_white, R.mipmap.device_up_blue);
            setImageBtn(mIv_bottom, !mListOid.contains(OID_DOWN) ? 1 : 0, R.mipmap.device_down_white, R.mipmap.device_down_blue);
            setImageBtn(mIv_left, !mListOid.contains(OID_LEFT) ? 1 : 0, R.mipmap.device_left_white, R.mipmap.device_left_blue);
            setImageBtn(mIv_right, !mListOid.contains(OID_RIGHT) ? 1 : 0, R.mipmap.device_right_white, R.mipmap.device_right_blue);
            setTextBtn(mTv_ok, !mListOid.contains(OID_OK) ? 1 : 0);
            setImageBtn(mIv_menu, !mListOid.contains(OID_MENU) ? 1 : 0, R.mipmap.device_caidan_black, R.mipmap.device_caidan_blue);
            setImageBtn(mIv_back, !mListOid.contains(OID_BACK) ? 1 : 0, R.mipmap.device_fanhui_black, R.mipmap.device_fanhui_blue);
            // Only the exact value "1" counts as muted; it sets mIsSlience for the next toggle and
            // switches to the white icon.
            if (!StringUtils.isEmpty(status_silence) && status_silence.equals("1")) {
                mIsSlience = true;
                setImageBtn(mIv_silence_cancellation, !mListOid.contains(OID_SILENCE_CANCELLATION) ? 1 : 0, R.mipmap.device_jingyin_white, R.mipmap.device_jingyin_blue);

            } else {
                mIsSlience = false;
                setImageBtn(mIv_silence_cancellation, !mListOid.contains(OID_SILENCE_CANCELLATION) ? 1 : 0, R.mipmap.device_jingyin_black, R.mipmap.device_jingyin_blue);
            }
            mIv_more.setImageResource(R.mipmap.device_gengduo);
        }

        // Runs in every branch so that the "more" grid follows the learning flag and learned OIDs
        // even while it is closed.
        mBottomGridViewDialog.updateUIByState(mIsInfraredLearning, mList_othersDeviceCmdBean, mListOid_infrared);
    }
}
