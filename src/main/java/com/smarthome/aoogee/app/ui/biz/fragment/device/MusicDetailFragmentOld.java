/*
 * Drives a music player control screen for a single device. It reads the device's command list to
 * learn which operation ids it supports, which loop-mode values it has and the volume range.
 * Button taps become MQTT control requests, which are posted on EventBus. Incoming MQTT responses
 * refresh the buttons, seek bar and spinning cover from the app's cached device state. When the
 * device has a parent epid, a child list is fetched, and commands and status queries are then
 * routed to the child epids. Users who are logged in can toggle an infrared learning session on
 * devices that allow writes.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestIrstudy;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.TempPanelGetChildListResBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Subclass of BaseSupportBackFragment; the base class calls initParams, initView, initData,
 * viewClickEvent and onMoonEvent.
 */
public class MusicDetailFragmentOld extends BaseSupportBackFragment {

    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    public static final String IS_FRAGMENT = "is_fragment";
    /**
     * initParams reads this flag with a default of true, and it switches swipe-back on or off.
     */
    public static final String IS_POP = "is_pop";

    private DeviceViewBean mDeviceViewBean;
    private LoginInfo loginInfo;

    private ImageView mIv_music_bg;
    private TextView mTv_name;
    private TextView mTv_autor;
    private SeekBar mSeekBar;
    private CheckedTextView mCTv_recycle;
    private CheckedTextView mCTv_pre;
    private CheckedTextView mCTv_btnPlay;
    private CheckedTextView mCTv_next;
    private CheckedTextView mCTv_volume;
    private CheckedTextView mCTv_power;

    private View mView_voice_add_or_sub;

    /**
     * Operation ids are compared with the oid of each DeviceIBean, sent as the oid of control
     * requests, and used as keys into getCurrentDeviceState.
     */
    public static final String OID_POWER = "1";//开关
    public static final String OID_SILENCE_CANCELLATION = "3";//消音
    public static final String OID_VOICE_SOURCE = "4";//声源
    public static final String OID_VOICE_PERCENT = "5";//声音百分比
    public static final String OID_PRE = "6";//上一首
    public static final String OID_NEXT = "7";//下一首
    public static final String OID_PLAY_STATE = "10";//播放状态  暂停/播放
    public static final String OID_SILENT_STATE = "11";//静音状态
    public static final String OID_VOICE_SUB = "12";//声音减
    public static final String OID_VOICE_ADD = "13";//声音加
    public static final String OID_RECYCLE_MODE = "14";//循环模式

    /**
     * Holds every oid the device declares, with no duplicates; every button except volume checks
     * this list before sending anything.
     */
    private final List<String> mListOid = new ArrayList<>();
    /**
     * Loop-mode values are kept in the order they first appear, and mCurrentModeIndex walks
     * through them cyclically.
     */
    private final List<String> mList_recycleModeVal = new ArrayList<>();//用于点击循环模式按钮时，发出控制指令
    /**
     * A click increments this index, and updateDeviceUI sets it back to the position of the
     * reported mode.
     */
    private int mCurrentModeIndex = 0;
    private RotateAnimation mRotateAnimation;
    private MyActionBar mMyActionBar;

    private boolean mIsInfraredLearning = false;//是否正在进行红外学习
    /**
     * Stays 0 until the first learning session starts.
     */
    private long mInfraredLearningTime;//红外学习开始时间
    private final List<String> mListOid_infrared = new ArrayList<>();//红外学习记录Oid，每个Oid 只添加一次
    /**
     * Child epids from the temperature-panel child list. While this list is non-empty, control
     * requests go to every entry and status queries go to its first entry.
     */
    private final List<String> mMusicDetailEpidList = new ArrayList<>();

    boolean isFragment;
    boolean isPop;
    /**
     * The animation listener sets and clears this flag; it stops updates from restarting a
     * rotation that is already running.
     */
    private boolean mAnimationIsDoing;
    View vStatusBar;
    LinearLayout llContent;

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // Later methods use mDeviceViewBean without a null check, so the arguments must carry it
        // under KEY_DEVICE_BEAN.
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
        isFragment = bundle.getBoolean(IS_FRAGMENT, false);
        isPop = bundle.getBoolean(IS_POP, true);
        setSwipeBackEnable(isPop);

    }

    @Override
    public void initView(View view) {
        mMyActionBar = findView(R.id.myActionBar);
        mMyActionBar.setTitle(mDeviceViewBean.getName());

        vStatusBar = findView(R.id.statusBar);
        llContent = findView(R.id.ll_content);
        // Embedded mode hides the status bar and action bar and drops the background image;
        // standalone mode shows them.
        if(isFragment){
            llContent.setBackgroundColor(Color.TRANSPARENT);
            vStatusBar.setVisibility(View.GONE);
            mMyActionBar.setVisibility(View.GONE);
        }else{
            llContent.setBackgroundResource(R.mipmap.music_bg);
            vStatusBar.setVisibility(View.VISIBLE);
            mMyActionBar.setVisibility(View.VISIBLE);
        }



        mCTv_power = findView(R.id.cTv_power);
        mIv_music_bg = findView(R.id.iv_music_bg);
        mTv_name = findView(R.id.tv_name);
        mTv_autor = findView(R.id.tv_autor);
        mSeekBar = findView(R.id.seekBar);
        mCTv_recycle = findView(R.id.cTv_recycle);
        mCTv_pre = findView(R.id.cTv_pre);
        mCTv_btnPlay = findView(R.id.cTv_btnPlay);
        mCTv_next = findView(R.id.cTv_next);
        mCTv_volume = findView(R.id.cTv_volume);

        // Only onStopTrackingTouch sends anything, so one drag produces a single volume command.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MyApplication.playBtnBeef();
                // For example, releasing the bar at 40 sends oid "5" with the value "40".
                mqttControlDevice(OID_VOICE_PERCENT, seekBar.getProgress() + "");
            }
        });

        mView_voice_add_or_sub = findView(R.id.view_voice_add_or_sub);
        findView(R.id.tv_voice_sub).setOnClickListener(this);
        findView(R.id.tv_voice_add).setOnClickListener(this);

        mCTv_power.setOnClickListener(this);
        mCTv_recycle.setOnClickListener(this);
        mCTv_pre.setOnClickListener(this);
        mCTv_btnPlay.setOnClickListener(this);
        mCTv_next.setOnClickListener(this);
        mCTv_volume.setOnClickListener(this);

        mTv_name.setText(mDeviceViewBean.getName());
        initAnim();
    }


    @Override
    public void initData() {
        // handleData collects the login info and the oid and loop-mode lists; handleView sets up
        // the action bar and asks for the current status.
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
                List<DeviceIBean> deviceIList = mDeviceViewBean.getDeviceCmdBean().getmDeviceIList();
                for(DeviceIBean deviceI: deviceIList){
                    String oid = deviceI.getOid();
                    // Each oid is recorded once, while every distinct loop-mode value is added to
                    // the cycle list, including values from later entries with the same oid.
                    if (!mListOid.contains(oid)) {
                        mListOid.add(oid);
                    }
                    if (deviceI.getOid().equals(OID_RECYCLE_MODE) && !mList_recycleModeVal.contains(deviceI.getVal())) {
                        mList_recycleModeVal.add(deviceI.getVal());
                    }

                    // The entry with id "8" holds a value split by AppConfig.SEPARATOR_TO_EN. When
                    // it splits into exactly two parts, the second part becomes the seek bar
                    // maximum; for example, a second part of "100" sets the max to 100.
                    if (deviceI.getId().equals("8")) {
                        String[] split = deviceI.getVal().split(AppConfig.SEPARATOR_TO_EN);
                        if (split.length == 2) {
                            int maxSize = Integer.parseInt(split[1]);
                            mSeekBar.setMax(maxSize);
                        }
                    }

                }

            }

            @Override
            public void handleView() {
                // The infrared-learning text action appears only for a logged-in user with a user
                // type on a device whose rw is "1". Otherwise the more-menu image is shown, and it
                // is visible only with edit permission.
                if(loginInfo != null && loginInfo.getUserType() != null
                        && mDeviceViewBean.getDeviceCmdBean().getRw().equals("1")){
                    //已登录且可读可写时才能红外学习
                    mMyActionBar.showTextRight();
                    mMyActionBar.setRightText("红外学习");
                    mMyActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
                        @Override
                        public void click() {
                            MyApplication.playBtnBeef();
                            // Each tap flips the flag and then starts or ends a session to match
                            // the new value.
                            mIsInfraredLearning = !mIsInfraredLearning;
                            if (mIsInfraredLearning) {
                                startInfraredLearning();
                            } else {
                                endInfraredLearning();
                            }
                        }
                    });
                }else{
                    //账号拥有编辑权限时才能进行设备的编辑
                    if(CommonToolUtils.getAccountHasEditPer(mActivity)){
                        mMyActionBar.showImgRight();
                    }else{
                        mMyActionBar.hideImgRight();
                    }
                    // The image and its listener are set even when the image is hidden.
                    mMyActionBar.setRightImg(R.mipmap.icon_more_white);
                    mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
                        @Override
                        public void click() {
                            Bundle bundle = new Bundle();
                            bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                            // Opens the device info screen for this epid with request code 101.
                            startActivityForResult(DeviceInfoDetailActivity.class, bundle, 101);
                        }
                    });

                }



                // The status query is sent asynchronously, so updateDeviceUI first draws whatever
                // state is already cached.
                sendMqttSearchDevStatusMsg();//发一次获取当前状态的通知，更新按钮状态
                updateDeviceUI();
            }
        });


        // A non-empty parent epid marks a panel device, and its children are fetched
        // asynchronously here.
        final String epid = mDeviceViewBean.getEpid();
        final String parentEpid = IndexUtil.getEpidFindParentEpid(epid);
        if (!StringUtils.isEmpty(parentEpid)) {
            AoogeeApi.getInstance().getTempPanelChildList(mActivity, parentEpid, "04", mDeviceViewBean.getEpid(), new RequestCallBack() {
                @Override
                public void onSuccess(String message, Object t) throws Exception {
                    TempPanelGetChildListResBean bean = (TempPanelGetChildListResBean) t;
                    if ("0".equals(bean.getStatus())) {

                        // Panel mode "1" adds every child epid, since the size-one branch and the
                        // loop both add each child. Any other mode adds only the first child. For
                        // example, three children give three epids in mode "1" and one epid in any
                        // other mode.
                        if ("1".equals(bean.getPanelMode())) {
                            int size = bean.getChildElemList().size();
                            if (size == 1) {
                                String childEpid = bean.getChildElemList().get(0).getChildEpid();
                                mMusicDetailEpidList.add(childEpid);
                            } else if (size > 1) {
                                for (int i = 0; i < size; i++) {
                                    mMusicDetailEpidList.add(bean.getChildElemList().get(i).getChildEpid());
                                }
                            }

                        } else {
                            String childEpid = "";
                            if (bean.getChildElemList().size() > 0) {
                                childEpid = bean.getChildElemList().get(0).getChildEpid();
                                mMusicDetailEpidList.add(childEpid);
                            }
                        }

                        // The status is queried again now that the list is filled, so the query
                        // goes to the first child rather than to the device itself.
                        sendMqttSearchDevStatusMsg();//发一次获取当前状态的通知，更新按钮状态
                    }

                }

                // Failures are ignored; the child list stays empty, and control falls back to the
                // device's own epid.
                @Override
                public void onFailure(String message, Object t) {

                }

                @Override
                public void onNetworkError() {

                }
            });
        }


    }

    @Override
    public void viewClickEvent(View v) {
        // Every click, including the one on the volume panel toggle, beeps and vibrates before the
        // switch runs.
        MyApplication.playBtnBeef();
        MyApplication.playVibrator();
        switch (v.getId()) {
            case R.id.tv_voice_sub:
                // An action whose oid the device did not declare shows a message and sends
                // nothing.
                if (!mListOid.contains(OID_VOICE_SUB)) {
                    showNoneOptMsg("声音减");
                    return;
                }
                // Step actions such as volume down, volume up, previous and next send the value
                // "0".
                mqttControlDevice(OID_VOICE_SUB, "0");
                break;
            case R.id.tv_voice_add:
                if (!mListOid.contains(OID_VOICE_ADD)) {
                    showNoneOptMsg("声音加");
                    return;
                }
                mqttControlDevice(OID_VOICE_ADD, "0");
                break;
            case R.id.cTv_power:
                if (!mListOid.contains(OID_POWER)) {
                    showNoneOptMsg("开关");
                    return;
                }
                // The checked state comes from the reported state in updateDeviceUI, not from the
                // click. Checked sends "0" and unchecked sends "1".
                if (mCTv_power.isChecked()) {
                    mqttControlDevice(OID_POWER, "0");
                } else {
                    mqttControlDevice(OID_POWER, "1");
                }
                break;
            case R.id.cTv_recycle:
                if (!mListOid.contains(OID_RECYCLE_MODE)) {
                    showNoneOptMsg("循环模式");
                    return;
                }
                // Example: with values ["0","1","2"] and the index at 0, a click moves the index
                // to 1 and sends "1". From index 2, the next click gives 3 % 3 = 0 and sends "0".
                mCurrentModeIndex++;
                mqttControlDevice(OID_RECYCLE_MODE, mList_recycleModeVal.get(mCurrentModeIndex % mList_recycleModeVal.size()));
                break;
            case R.id.cTv_pre:
                if (!mListOid.contains(OID_PRE)) {
                    showNoneOptMsg("上一首");
                    return;
                }
                // The cover stops spinning when the track changes, and it starts again when a
                // later update reports playback.
                mRotateAnimation.cancel();
                mqttControlDevice(OID_PRE, "0");
                break;
            case R.id.cTv_btnPlay:
                if (!mListOid.contains(OID_PLAY_STATE)) {
                    showNoneOptMsg("停止/播放");
                    return;
                }
                if (mCTv_btnPlay.isChecked()) {
                    mqttControlDevice(OID_PLAY_STATE, "0");
                } else {
                    mqttControlDevice(OID_PLAY_STATE, "1");
                }
                break;
            case R.id.cTv_next:
                if (!mListOid.contains(OID_NEXT)) {
                    showNoneOptMsg("下一首");
                    return;
                }
                mRotateAnimation.cancel();

                mqttControlDevice(OID_NEXT, "0");
                break;
            case R.id.cTv_volume:
                // Only toggles the visibility of the +/- panel; no command is sent.
                mView_voice_add_or_sub.setVisibility(mView_voice_add_or_sub.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
        }
    }

    /**
     * 初始化动画
     */
    public void initAnim() {
        // Rotates about the view's center, one full turn every 30 seconds, at constant speed and
        // with infinite repeats (count -1). Fill-after keeps the last transform applied once the
        // animation ends.
        mRotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(30000);
        mRotateAnimation.setFillAfter(true);
        mRotateAnimation.setRepeatMode(RotateAnimation.RESTART);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setRepeatCount(-1);
        // cancel() ends the animation, and the end callback clears the flag so that the next play
        // update can start the rotation again.
        mRotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mAnimationIsDoing = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimationIsDoing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 开始进行红外学习
     */
    private void startInfraredLearning() {
        // Records the start time and clears the learned oids before the start request is posted. A
        // status query then fills the cached attributes.
        mMyActionBar.setRightText("结束学习");
        mInfraredLearningTime = new Date().getTime();
        mListOid_infrared.clear();
        BdToastUtil.show("开始红外学习");
        MqttRequestIrstudy mqttRequestIrstudy = MqttTools.getInstance(mActivity).getMqttRequestIrstudy(mDeviceViewBean.getEpid(), true);
        EventBus.getDefault().post(new MessageEvent(4614, mqttRequestIrstudy));
        sendMqttSearchDevStatusMsg();//发一条获取状态数据的请求，初始化属性信息。
    }

    /**
     * 结束红外学习
     */
    private void endInfraredLearning() {
        mMyActionBar.setRightText("红外学习");
        BdToastUtil.show("结束红外学习");
        // Posts the same irstudy request as startInfraredLearning but with false, then asks for
        // the status again.
        MqttRequestIrstudy mqttRequestIrstudy = MqttTools.getInstance(mActivity).getMqttRequestIrstudy(mDeviceViewBean.getEpid(), false);
        EventBus.getDefault().post(new MessageEvent(4614, mqttRequestIrstudy));
        sendMqttSearchDevStatusMsg();//发一条获取状态数据的请求，初始化属性信息。
    }

    /**
     * 发送Mqtt通信 获取设备的当前状态，用于更新UI
     */
    private void sendMqttSearchDevStatusMsg() {
        // Queries the first child epid once panel children are known, and the device's own epid
        // otherwise.
        if (mMusicDetailEpidList.size() > 0) {
            sendMqttSearchDevStatusMsg(mMusicDetailEpidList.get(0));
        } else {
            sendMqttSearchDevStatusMsg(mDeviceViewBean.getEpid());
        }
    }


    /**
     * 发送Mqtt通信 获取设备的当前状态，用于更新UI
     */
    private void sendMqttSearchDevStatusMsg(String epid) {
        MqttRequestSearch mqttRequestSearch = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(epid);
        // The search request is wrapped in a MessageEvent of type 4611 and posted on the default
        // EventBus.
        EventBus.getDefault().post(new MessageEvent(4611, mqttRequestSearch));

    }

    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        // Handles only type-9 events whose content is an MqttResponse. The scan stops at the first
        // command that matches the device epid or any child epid. A response with no match is
        // ignored, and a response with a match refreshes the UI.
        if (messageEvent.getType() == 9) {
            MqttResponse mqttResponse = (MqttResponse) messageEvent.getContent();
            List<MqttCmd> mEps = mqttResponse.getEps();
            if (mEps == null || mEps.isEmpty()) return;
            //检查响应中是否包含当前epid.   不包含直接return
            boolean isResponseEpid = false;
            boolean isResponseMusicDetailEpid = false;
            for (MqttCmd mqttCmd : mEps) {
                if (mqttCmd.getEpid().equals(mDeviceViewBean.getEpid())) {
                    isResponseEpid = true;
                    break;
                } else if (mMusicDetailEpidList.contains(mqttCmd.getEpid())) {
                    isResponseMusicDetailEpid = true;
                    break;
                }
            }

            if (isResponseEpid || isResponseMusicDetailEpid) {
                updateDeviceUI();
            } else {
                return;
            }


            //只记录红外学习开始时间之后的响应
            if (new Date().getTime() - mInfraredLearningTime <= 0) return;
            // Each matching command records its oid once and triggers another refresh. A response
            // with n matching commands therefore updates the UI n + 1 times.
            for (MqttCmd mqttCmd : mEps) {
                if (mqttCmd.getEpid().equals(mDeviceViewBean.getEpid()) || mMusicDetailEpidList.contains(mqttCmd.getEpid())) {
                    if (!mListOid_infrared.contains(mqttCmd.getOid())) {
                        mListOid_infrared.add(mqttCmd.getOid());
                    }
                    updateDeviceUI();
                }
            }

        }

    }


    /**
     * MQTT 通信方式，对设备进行控制
     *
     * @param oid 设备参数
     * @param val 设备值
     */
    public void mqttControlDevice(String oid, String val) {
        // A panel device with known children gets the command sent to every child, and no status
        // query follows. Otherwise a single request goes to the device epid, followed by a status
        // query while learning is active.
        String parentEpid = IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid());
        if (!StringUtils.isEmpty(parentEpid) && mMusicDetailEpidList.size() > 0) {
            //说明是温度面板。
            sendMqttControlDevMsg(mMusicDetailEpidList, oid, val);
        } else {
            MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(mDeviceViewBean.getEpid(), val, oid);
            EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
            if (mIsInfraredLearning) {
                sendMqttSearchDevStatusMsg();//发一条获取状态数据的请求，初始化属性信息。
            }
        }

    }


    /**
     * MQTT 通信方式，设备群控
     */
    private void sendMqttControlDevMsg(List<String> mMusicDetailEpidList, String oid, String val) {

        // Sends one control request per child, in list order, each with the same oid and value.
        for (int i = 0; i < mMusicDetailEpidList.size(); i++) {
            MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(mMusicDetailEpidList.get(i), val, oid);
            EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
        }

    }

    /**
     * 更新页面UI
     */
    private void updateDeviceUI() {
        // For a panel device, the UI updates only when exactly one child is known; with zero or
        // several children, the screen keeps its current state. Any other device updates from its
        // own epid.
        String parentEpid = IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid());
        if (!StringUtils.isEmpty(parentEpid)) {
            //不为空,说明是温度面板。只有一个子设备时才更新
            if (mMusicDetailEpidList.size() == 1) {
                updateDeviceUI(mMusicDetailEpidList.get(0));
            } else {
                return;
            }
        } else {
            updateDeviceUI(mDeviceViewBean.getEpid());
        }
    }

    /**
     * 根据指定 epid 的设备状态更新页面UI
     */
    private void updateDeviceUI(String epid) {
        //检测开关状态,默认为关闭状态
        boolean powerIsOpen = false;
        // Power counts as on when the cached value is non-empty and not "0"; a missing value
        // counts as off.
        String power_val = MyApplication.getInstance().getCurrentDeviceState(epid, OID_POWER);
        if (!StringUtils.isEmpty(power_val) && !power_val.equals("0")) {
            powerIsOpen = true;
        }
        //监测播放状态,默认为关闭状态
        boolean playIsOpen = false;
        String play_val = MyApplication.getInstance().getCurrentDeviceState(epid, OID_PLAY_STATE);
        // Playback counts only while power is on. playIsOpen therefore implies powerIsOpen, and
        // the power button ends up checked exactly when power is on.
        if (powerIsOpen && !StringUtils.isEmpty(play_val) && !play_val.equals("0")) {
            playIsOpen = true;
        }
        //根据播放状态更新播放按钮和动画
        if (!StringUtils.isEmpty(play_val) && !play_val.equals("0")) {
            mCTv_btnPlay.setChecked(true);
            mCTv_btnPlay.setBackgroundResource(R.mipmap.btn_stop);
            // Without this check, every status update would restart the rotation from 0 degrees.
            if (!mAnimationIsDoing) {
                mIv_music_bg.startAnimation(mRotateAnimation);
            }
        } else {
            mCTv_btnPlay.setChecked(false);
            mCTv_btnPlay.setBackgroundResource(R.mipmap.btn_play);
            mRotateAnimation.cancel();
        }
        mCTv_power.setChecked(powerIsOpen || playIsOpen);

        String voice_val = MyApplication.getInstance().getCurrentDeviceState(epid, OID_VOICE_PERCENT);
        int progress = 0;
        // An empty volume value leaves the progress at 0; otherwise the value is parsed as an
        // integer.
        if (!StringUtils.isEmpty(voice_val)) {
            progress = Integer.parseInt(voice_val);
        }

        mSeekBar.setProgress(progress);


        //获取循环模式值，更新循环按钮图标
        String currentRecycleModeVal = MyApplication.getInstance().getCurrentDeviceState(epid, OID_RECYCLE_MODE);
        if (!StringUtils.isEmpty(currentRecycleModeVal)) {

            // Moves the cycle index to the reported mode so that the next click continues from it.
            // For example, with list ["0","1","3"] and a report of "3", the index becomes 2 and
            // the next click sends "0". An unknown value leaves the index unchanged.
            for (int i = 0; i < mList_recycleModeVal.size(); i++) {
                if (currentRecycleModeVal.equals(mList_recycleModeVal.get(i))) {
                    mCurrentModeIndex = i;
                    break;
                }
            }
            // Values "1" and "4" share the same icon; any value outside "0" to "4" leaves the icon
            // as it was.
            if (currentRecycleModeVal.equals("0")) {
                mCTv_recycle.setBackgroundResource(R.mipmap.btn_recycle_no);
            } else if (currentRecycleModeVal.equals("1")) {
                mCTv_recycle.setBackgroundResource(R.mipmap.btn_recycle_all);
            } else if (currentRecycleModeVal.equals("2")) {
                mCTv_recycle.setBackgroundResource(R.mipmap.btn_recycle_random);
            } else if (currentRecycleModeVal.equals("3")) {
                mCTv_recycle.setBackgroundResource(R.mipmap.btn_recycle_single);
            } else if (currentRecycleModeVal.equals("4")) {
                mCTv_recycle.setBackgroundResource(R.mipmap.btn_recycle_all);
            }


        } else {
            // A missing mode value shows the no-loop icon.
            mCTv_recycle.setBackgroundResource(R.mipmap.btn_recycle_no);
        }


    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_music_old;
    }
}
