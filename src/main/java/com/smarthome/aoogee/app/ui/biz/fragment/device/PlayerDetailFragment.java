/*
 * Drives the remote-control screen for one media device: the device comes from the fragment
 * arguments, its command oids are gathered into mListOid, and each key sends a control request
 * only when its oid is in that list. Requests are posted on the EventBus as MessageEvents: 4611
 * carries a status search, 4612 a control request and 4614 an infrared-study request. Replies come
 * back through onMoonEvent as type 9. Devices whose command bean has rw "1" get an
 * infrared-learning toggle. Oids reported back for this device are collected in mListOid_infrared,
 * and updateDeviceUI draws every key from that list while learning is on.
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
import com.smarthome.aoogee.app.ui.general.widget.business.KeyboardDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.SelectorUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 多媒体设备
 */
public class PlayerDetailFragment extends BaseSupportBackFragment {
    //主数据对象
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    /**
     * Command oids compared against DeviceIBean.getOid() and sent as the oid of control requests.
     * Several keys share one oid and differ only in the value sent: power on and off, and play,
     * pause and stop. No constant uses "27", so the menu key's "28" directly follows "26".
     */
    public static final String OID_POWER = "1";
    public static final String OID_PLAY = "2";
    public static final String OID_SILENCE_CANCELLATION = "3";
    public static final String OID_VOICE_ADD = "4";
    public static final String OID_VOICE_SUB = "5";
    public static final String OID_ZIMU = "6";
    public static final String OID_FAST_FORWARD = "7";
    public static final String OID_FAST_BACK = "8";
    public static final String OID_NUMBER_0 = "9";
    public static final String OID_NUMBER_1 = "10";
    public static final String OID_NUMBER_2 = "11";
    public static final String OID_NUMBER_3 = "12";
    public static final String OID_NUMBER_4 = "13";
    public static final String OID_NUMBER_5 = "14";
    public static final String OID_NUMBER_6 = "15";
    public static final String OID_NUMBER_7 = "16";
    public static final String OID_NUMBER_8 = "17";
    public static final String OID_NUMBER_9 = "18";
    public static final String OID_UP = "19";
    public static final String OID_DOWN = "20";
    public static final String OID_LEFT = "21";
    public static final String OID_RIGHT = "22";
    public static final String OID_OK = "23";
    public static final String OID_BACK = "24";
    public static final String OID_PRE = "25";
    public static final String OID_NEXT = "26";
    public static final String OID_MENU = "28";
    private DeviceViewBean mDeviceViewBean;
    private MyActionBar mMyActionBar;
    private ImageView mIv_power_on;
    private ImageView mIv_power_off;
    private TextView mTv_voice_add;
    private TextView mTv_voice_sub;
    private ImageView mIv_top;
    private ImageView mIv_bottom;
    private ImageView mIv_left;
    private ImageView mIv_right;
    private TextView mTv_ok;
    private ImageView mIv_back;
    private ImageView mIv_pre;
    private ImageView mIv_next;
    private ImageView mIv_menu;
    private ImageView mIv_play;
    private ImageView mIv_pause;
    private ImageView mIv_stop;
    private ImageView mIv_fastForward;
    private ImageView mIv_fastBack;
    private ImageView mIv_silence_cancellation;
    private ImageView mIv_keySet;
    private ImageView mIv_zimu;
    private ImageView mIv_more;
    //测试项
    private final String[] mDefaultOidArr = {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","28"};
    /**
     * The ten digit-key oids, "9" through "18", matching OID_NUMBER_0 to OID_NUMBER_9. They are
     * handed to KeyboardDialog, which reports a pressed digit back by one of these oids.
     */
    private final String[] mNumberOidArr = {"9","10","11","12","13","14","15","16","17","18"};
    /**
     * Reset to false at the start of every updateDeviceUI and set from the device's "1" state only
     * in the non-infrared branch.
     */
    private boolean mIsPowerOn;//是否开机
    //其他项 加入当前对象的命令oid列表，用以检测哪些按键是可操作的
    private final List<String> mListOid = new ArrayList<>();
    /**
     * Commands of this device whose oid is not one of the fixed key oids, so they have no
     * dedicated button. initData replaces this list, and the "more" dialog receives the current
     * list each time it is refreshed.
     */
    private List<DeviceIBean> mList_othersDeviceCmdBean = new ArrayList<>();
    /**
     * Created once in initView. It is refreshed from updateDeviceUI and again just before it is
     * shown.
     */
    private KeyboardDialog mKeyboardDialog;
    private BottomGridViewDialog mBottomGridViewDialog;
    //红外学习项
    private boolean mIsInfraredLearning = false;
    //红外学习时间
    private long mInfraredLearningTime;
    //红外学习的oid列表
    private final List<String> mListOid_infrared = new ArrayList<>();
    //用户信息
    private LoginInfo loginInfo;
    /**
     * A Serializable DeviceViewBean must be stored under KEY_DEVICE_BEAN in the arguments. Without
     * it mDeviceViewBean stays null and initView fails at its first use.
     */
    @Override
    protected void initParams(Bundle savedInstanceState) {
        super.initParams(savedInstanceState);
        //获取参数
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
        //获取用户信息
        loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_player;
    }

    /**
     * The right side of the action bar depends on the device. When rw is "1", it shows a text
     * toggle for infrared learning. Otherwise it shows a "more" icon that opens
     * DeviceInfoDetailActivity, and the icon is visible only when the account has edit permission.
     * All key views are then bound, with the fragment as their click listener, and the two dialogs
     * are created once here for reuse.
     */
    @Override
    public void initView(View view) {
        mMyActionBar = findView(R.id.myActionBar);
        mMyActionBar.setTitle(mDeviceViewBean.getName());
        // The literal is compared against getRw(), so the device command bean and its rw value
        // must be non-null.
        if (mDeviceViewBean.getDeviceCmdBean().getRw().equals("1")) {
            mMyActionBar.showTextRight();
            mMyActionBar.setRightText("红外学习");
            mMyActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
                @Override
                public void click() {
                    MyApplication.playBtnBeef();
                    //红外学习
                    mIsInfraredLearning = !mIsInfraredLearning;
                    if (mIsInfraredLearning) {
                        startInfraredLearning();
                    } else {
                        endInfraredLearning();
                    }
                }
            });
        }else{
            if(CommonToolUtils.getAccountHasEditPer(mActivity)){
                mMyActionBar.showImgRight();
            }else{
                mMyActionBar.hideImgRight();
            }
            mMyActionBar.setRightImg(R.mipmap.icon_more_white);
            mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
                @Override
                public void click() {
                    Bundle bundle = new Bundle();
                    // Only the epid is handed to the detail screen. Request code 101 identifies
                    // this launch to the result callback.
                    bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                    // 更多设备信息
                    startActivityForResult(DeviceInfoDetailActivity.class, bundle, 101);
                }
            });
        }
        mIv_power_on = findView(R.id.iv_power_on);
        mIv_power_off = findView(R.id.iv_power_off);
        mTv_voice_add = findView(R.id.tv_voice_add);
        mTv_voice_sub = findView(R.id.tv_voice_sub);
        mIv_top = findView(R.id.iv_top);
        mIv_bottom = findView(R.id.iv_bottom);
        mIv_left = findView(R.id.iv_left);
        mIv_right = findView(R.id.iv_right);
        mTv_ok = findView(R.id.tv_ok);
        mIv_play = findView(R.id.iv_play);
        mIv_pause = findView(R.id.iv_pause);
        mIv_stop = findView(R.id.iv_stop);
        mIv_fastBack = findView(R.id.iv_fastBack);
        mIv_fastForward = findView(R.id.iv_fastForward);
        mIv_next = findView(R.id.iv_next);
        mIv_pre = findView(R.id.iv_pre);
        mIv_menu = findView(R.id.iv_menu);
        mIv_back = findView(R.id.iv_back);
        mIv_silence_cancellation = findView(R.id.iv_silence_cancellation);
        mIv_keySet = findView(R.id.iv_keySet);
        mIv_zimu = findView(R.id.iv_zimu);
        mIv_more = findView(R.id.iv_more);
        mIv_power_on.setOnClickListener(this);
        mIv_power_off.setOnClickListener(this);
        mTv_voice_add.setOnClickListener(this);
        mTv_voice_sub.setOnClickListener(this);
        mIv_top.setOnClickListener(this);
        mIv_bottom.setOnClickListener(this);
        mIv_left.setOnClickListener(this);
        mIv_right.setOnClickListener(this);
        mTv_ok.setOnClickListener(this);
        mIv_play.setOnClickListener(this);
        mIv_pause.setOnClickListener(this);
        mIv_stop.setOnClickListener(this);
        mIv_fastBack.setOnClickListener(this);
        mIv_fastForward.setOnClickListener(this);
        mIv_next.setOnClickListener(this);
        mIv_pre.setOnClickListener(this);
        // For menu, back, mute, key pad, subtitle and more, the listener sits on the surrounding
        // container view and not on the icon, which is why viewClickEvent switches on the view_
        // ids for these keys.
        findView(R.id.view_menu).setOnClickListener(this);
        findView(R.id.view_back).setOnClickListener(this);
        findView(R.id.view_silence_cancellation).setOnClickListener(this);
        findView(R.id.view_keySet).setOnClickListener(this);
        findView(R.id.view_zimu).setOnClickListener(this);
        findView(R.id.view_more).setOnClickListener(this);
        //弹窗
        mKeyboardDialog = new KeyboardDialog(mActivity,mNumberOidArr);
        mKeyboardDialog.setDialogKeyboardOnClickListener(new KeyboardDialog.DialogKeyboardOnClickListener() {
            @Override
            public void onClick(String oid) {
                sendMqttControlDevMsg(oid,"0");
            }
        });
        // Extra commands are sent with the oid and value stored in their own DeviceIBean, without
        // any availability check.
        mBottomGridViewDialog = new BottomGridViewDialog(mActivity);
        mBottomGridViewDialog.setDialogBottomOnClickListener(new BottomGridViewDialog.DialogBottomOnClickListener() {
            @Override
            public void onClick(int position, DeviceIBean deviceIBean) {
                sendMqttControlDevMsg(deviceIBean.getOid(),deviceIBean.getVal());
            }
        });
    }

    /**
     * Sound and vibration play for every click, even when the key is then refused. Each gated key
     * looks up its oid in mListOid, which holds the device's own commands and not the learned
     * list. If the oid is missing, showNoneOptMsg gets the key's label and nothing is sent.
     * Example: pressing stop on a device whose commands include oid "2" sends oid "2" with value
     * "2". The same device without oid "2" refuses play, pause and stop alike.
     */
    @Override
    public void viewClickEvent(View v) {
        MyApplication.playBtnBeef();
        MyApplication.playVibrator();
        switch (v.getId()) {
            // Power on and power off both need OID_POWER and differ only in the value: "1" for on,
            // "0" for off.
            case R.id.iv_power_on:
                if(!mListOid.contains(OID_POWER)){
                    showNoneOptMsg("开");
                    return;
                }
                sendMqttControlDevMsg(OID_POWER,"1");
                break;
            case R.id.iv_power_off:
                if(!mListOid.contains(OID_POWER)){
                    showNoneOptMsg("关");
                    return;
                }
                sendMqttControlDevMsg(OID_POWER,"0");
                break;
            // Play, pause and stop all share OID_PLAY and are told apart by the value: "1", "0"
            // and "2".
            case R.id.iv_play:
                if(!mListOid.contains(OID_PLAY)){
                    showNoneOptMsg("播放");
                    return;
                }
                sendMqttControlDevMsg(OID_PLAY,"1");
                break;
            case R.id.iv_pause:
                if(!mListOid.contains(OID_PLAY)){
                    showNoneOptMsg("暂停");
                    return;
                }
                sendMqttControlDevMsg(OID_PLAY,"0");
                break;
            case R.id.iv_stop:
                if(!mListOid.contains(OID_PLAY)){
                    showNoneOptMsg("停止");
                    return;
                }
                sendMqttControlDevMsg(OID_PLAY,"2");
                break;
            // Keys from here on are momentary and always send value "0" with their own oid.
            case R.id.iv_pre:
                if(!mListOid.contains(OID_PRE)){
                    showNoneOptMsg("上一首");
                    return;
                }
                sendMqttControlDevMsg(OID_PRE,"0");
                break;
            case R.id.iv_next:
                if(!mListOid.contains(OID_NEXT)){
                    showNoneOptMsg("下一首");
                    return;
                }
                sendMqttControlDevMsg(OID_NEXT,"0");
                break;
            case R.id.tv_voice_add:
                if(!mListOid.contains(OID_VOICE_ADD)){
                    showNoneOptMsg("声音加");
                    return;
                }
                sendMqttControlDevMsg(OID_VOICE_ADD,"0");
                break;
            case R.id.tv_voice_sub:
                if(!mListOid.contains(OID_VOICE_SUB)){
                    showNoneOptMsg("声音减");
                    return;
                }
                sendMqttControlDevMsg(OID_VOICE_SUB,"0");
                break;
            case R.id.view_silence_cancellation:
                if(!mListOid.contains(OID_SILENCE_CANCELLATION)){
                    showNoneOptMsg("静音");
                    return;
                }
                sendMqttControlDevMsg(OID_SILENCE_CANCELLATION,"0");
                break;
            case R.id.tv_ok:
                if(!mListOid.contains(OID_OK)){
                    showNoneOptMsg("确定");
                    return;
                }
                sendMqttControlDevMsg(OID_OK,"0");
                break;
            case R.id.view_zimu:
                if(!mListOid.contains(OID_ZIMU)){
                    showNoneOptMsg("字幕");
                    return;
                }
                sendMqttControlDevMsg(OID_ZIMU,"0");
                break;
            case R.id.iv_fastForward:
                if(!mListOid.contains(OID_FAST_FORWARD)){
                    showNoneOptMsg("快进");
                    return;
                }
                sendMqttControlDevMsg(OID_FAST_FORWARD,"0");
                break;
            case R.id.iv_fastBack:
                if(!mListOid.contains(OID_FAST_BACK)){
                    showNoneOptMsg("快退");
                    return;
                }
                sendMqttControlDevMsg(OID_FAST_BACK,"0");
                break;
            case R.id.iv_top:
                if(!mListOid.contains(OID_UP)){
                    showNoneOptMsg("上");
                    return;
                }
                sendMqttControlDevMsg(OID_UP,"0");
                break;
            case R.id.iv_bottom:
                if(!mListOid.contains(OID_DOWN)){
                    showNoneOptMsg("下");
                    return;
                }
                sendMqttControlDevMsg(OID_DOWN,"0");
                break;
            case R.id.iv_left:
                if(!mListOid.contains(OID_LEFT)){
                    showNoneOptMsg("左");
                    return;
                }
                sendMqttControlDevMsg(OID_LEFT,"0");
                break;
            case R.id.iv_right:
                if(!mListOid.contains(OID_RIGHT)){
                    showNoneOptMsg("右");
                    return;
                }
                sendMqttControlDevMsg(OID_RIGHT,"0");
                break;
            case R.id.view_menu:
                if(!mListOid.contains(OID_MENU)){
                    showNoneOptMsg("菜单");
                    return;
                }
                sendMqttControlDevMsg(OID_MENU,"0");
                break;
            case R.id.view_back:
                if(!mListOid.contains(OID_BACK)){
                    showNoneOptMsg("返回");
                    return;
                }
                sendMqttControlDevMsg(OID_BACK,"0");
                break;
            // The key pad and more dialogs are not gated. Their state is refreshed from the
            // current learning flag and learned oids right before they open, so they match the
            // screen.
            case R.id.view_keySet:
                mKeyboardDialog.updateUIByState(mIsInfraredLearning,mListOid_infrared);
                mKeyboardDialog.show();
                break;
            case R.id.view_more:
                mBottomGridViewDialog.updateUIByState(mIsInfraredLearning,mList_othersDeviceCmdBean,mListOid_infrared);
                mBottomGridViewDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * handleData builds the oid lists, and handleView then sends a status search and draws the
     * keys. Until handleData has filled mListOid, every gated key in viewClickEvent is refused.
     * mListOid is never cleared, so a second run only appends oids that are not present yet.
     */
    @Override
    public void initData() {
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {

            @Override
            public void handleData() {
                //存储当前对象的命令oid
                List<DeviceIBean> list = new ArrayList<>();
                // A new list object is assigned, so the dialogs get the fresh list only on their
                // next updateUIByState call.
                mList_othersDeviceCmdBean = new ArrayList<>();
                // The device's full command list; it must be non-null for the loops below.
                List<DeviceIBean> list_deviceIBean = mDeviceViewBean.getDeviceCmdBean().getmDeviceIList();
                // Deduplicates by oid. Example: commands with oids "1", "4", "4", "30" leave
                // mListOid as ["1", "4", "30"].
                for (DeviceIBean deviceIBean : list_deviceIBean) {
                    String oid = deviceIBean.getOid();
                    if (!mListOid.contains(oid)) {
                        mListOid.add(oid);
                        list.add(deviceIBean);
                    }
                }
                //其他项list
                mList_othersDeviceCmdBean.clear();
                // A fixed-size view over mDefaultOidArr, which lists every OID_ constant value and
                // is used only for contains checks.
                List<String> list_testOid = Arrays.asList(mDefaultOidArr);
                // This second pass does not deduplicate. With the example above, only the "30"
                // command is outside the fixed oids, and two "30" commands would both be added.
                for (DeviceIBean deviceIBean : list_deviceIBean) {
                    if (!list_testOid.contains(deviceIBean.getOid())) {
                        mList_othersDeviceCmdBean.add(deviceIBean);
                    }
                }
            }

            @Override
            public void handleView() {
                //更新设备按键
                sendMqttSearchDevStatusMsg();
                updateDeviceUI();
            }
        });
    }


    //开始红外按键学习
    private void startInfraredLearning(){
        // The action-bar text now offers to end learning; endInfraredLearning restores it.
        mMyActionBar.setRightText("结束学习");
        //当前时间
        mInfraredLearningTime = new Date().getTime();
        //清空学习列表
        mListOid_infrared.clear();
        BdToastUtil.show("开始红外学习");
        // The second argument selects start (true) or end (false) of infrared study for this epid.
        // The request goes out as event type 4614.
        MqttRequestIrstudy mqttRequestIrstudy = MqttTools.getInstance(mActivity).getMqttRequestIrstudy(mDeviceViewBean.getEpid(),true);
        EventBus.getDefault().post(new MessageEvent(4614,mqttRequestIrstudy));
        //刷新设备状态
        sendMqttSearchDevStatusMsg();
    }
    //结束红外按键学习
    private void endInfraredLearning(){
        // mListOid_infrared is left as it is here. It is cleared only when the next learning
        // session starts.
        mMyActionBar.setRightText("红外学习");
        BdToastUtil.show("结束红外学习");
        MqttRequestIrstudy mqttRequestIrstudy = MqttTools.getInstance(mActivity).getMqttRequestIrstudy(mDeviceViewBean.getEpid(),false);
        EventBus.getDefault().post(new MessageEvent(4614,mqttRequestIrstudy));
        //刷新设备状态
        sendMqttSearchDevStatusMsg();
    }
    //发送设备查询命令
    private void sendMqttSearchDevStatusMsg(){
        // Every status search in this class goes through here, keyed by the device epid and sent
        // as event type 4611.
        MqttRequestSearch mqttRequestSearch = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(mDeviceViewBean.getEpid());
        EventBus.getDefault().post(new MessageEvent(4611,mqttRequestSearch));
    }
    //发送设备控制命令
    public void sendMqttControlDevMsg(String oid,String val){
        // The request builder takes the value before the oid, the reverse of this method's own
        // parameters. This method is public because the dialog callbacks in initView use it.
        MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(mDeviceViewBean.getEpid(),val,oid);
        EventBus.getDefault().post(new MessageEvent(4612,mqttRequestControl));
        //红外学习时需获取设备命令
        if(mIsInfraredLearning){
            // While learning, each command is followed by a status search, so a newly learned key
            // is reported back and added to mListOid_infrared.
            sendMqttSearchDevStatusMsg();
        }
    }
    /**
     * MQTT交互
     */
    @Override
    public void onMoonEvent(MessageEvent event) {
        //查询设备结果
        if(event.getType() == 9){
            // Only events of type 9 are handled; their content must be an MqttResponse. A null or
            // empty eps list is ignored. The first loop redraws the keys once if any entry carries
            // this device's epid.
            MqttResponse mDeviceStatusResponse = (MqttResponse) event.getContent();
            List<MqttCmd> eps = mDeviceStatusResponse.getEps();
            if(eps != null && !eps.isEmpty()){
                boolean hasSwi = false;
                //当前设备对象数据信息
                for(MqttCmd mqttCmd : eps){
                    if(mqttCmd.getEpid().equals(mDeviceViewBean.getEpid())){
                        hasSwi = true;
                        updateDeviceUI();
                        break;
                    }
                }
                //记录已学习的oid
                if(hasSwi && new Date().getTime() - mInfraredLearningTime > 0){
                    for(MqttCmd mqttCmd : eps){
                        if(mqttCmd.getEpid().equals(mDeviceViewBean.getEpid())){
                            // Each oid is added once, so repeated reports of the same learned key
                            // do not grow the list.
                            if(!mListOid_infrared.contains(mqttCmd.getOid())){
                                mListOid_infrared.add(mqttCmd.getOid());
                            }
                            // Runs once per matching entry, so a reply with several entries for
                            // this device redraws the keys several times.
                            updateDeviceUI();
                        }
                    }
                }
            }
        }
    }
    /**
     * 根据当前设备状态更新按钮显示
     */
    private void updateDeviceUI() {
        //开关
        mIsPowerOn = false;
        //设备状态
        String state_show_default = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), "1");
        // This second state lookup, for key "3", has its result ignored. The lookup on the line
        // above, for "1", is the one whose value is used.
        MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), "3");
        // There are three drawing modes. With rw "1" and learning off, each key gets state 0 if
        // its oid is in mListOid and 1 otherwise, using white and blue icons. With rw "1" and
        // learning on, a key gets 2 if its oid is in mListOid_infrared and 0 otherwise, using
        // black icons. Other devices use the first rule and also derive mIsPowerOn.
        if (mDeviceViewBean.getDeviceCmdBean().getRw().equals("1")) {
            //红外控制
            if(!mIsInfraredLearning){
                //普通情况
                //开
                mIv_power_on.setImageResource(R.mipmap.device_power_on_white);
                // The power keys are not switched by oid outside learning mode. Both always get
                // the white image with the non-flagged tint selector.
                SelectorUtil.addImageTintSelector(mActivity, false, mIv_power_on, R.mipmap.device_power_on_white, R.mipmap.device_power_on_blue);
                //关
                mIv_power_off.setImageResource(R.mipmap.device_power_off_white);
                SelectorUtil.addImageTintSelector(mActivity, false, mIv_power_off, R.mipmap.device_power_off_white, R.mipmap.device_power_off_blue);
                //声音加
                setTextBtn(mTv_voice_add,mListOid.contains(OID_VOICE_ADD)?0:1);
                //声音减
                setTextBtn(mTv_voice_sub,mListOid.contains(OID_VOICE_SUB)?0:1);
                //上
                setImageBtn(mIv_top,mListOid.contains(OID_UP)?0:1,R.mipmap.device_up_white,R.mipmap.device_up_blue);
                //下
                setImageBtn(mIv_bottom,mListOid.contains(OID_DOWN)?0:1,R.mipmap.device_down_white,R.mipmap.device_down_blue);
                //左
                setImageBtn(mIv_left,mListOid.contains(OID_LEFT)?0:1,R.mipmap.device_left_white,R.mipmap.device_left_blue);
                //右
                setImageBtn(mIv_right,mListOid.contains(OID_RIGHT)?0:1,R.mipmap.device_right_white,R.mipmap.device_right_blue);
                //确定
                setTextBtn(mTv_ok,mListOid.contains(OID_OK)?0:1);
                //播放
                setImageBtn(mIv_play,mListOid.contains(OID_PLAY)?0:1,R.mipmap.player_btn_play_default,R.mipmap.player_btn_play_learning);
                //暂停
                setImageBtn(mIv_pause,mListOid.contains(OID_PLAY)?0:1,R.mipmap.player_btn_pause_default,R.mipmap.player_btn_pause_learning);
                //停止
                setImageBtn(mIv_stop,mListOid.contains(OID_PLAY)?0:1,R.mipmap.player_btn_stop_default,R.mipmap.player_btn_stop_learning);
                //快退
                setImageBtn(mIv_fastBack,mListOid.contains(OID_FAST_BACK)?0:1,R.mipmap.player_btn_rewing_default,R.mipmap.player_btn_rewind_learning);
                //快进
                setImageBtn(mIv_fastForward,mListOid.contains(OID_FAST_FORWARD)?0:1,R.mipmap.player_btn_forward_default,R.mipmap.player_btn_forward_learning);
                //上一首
                setImageBtn(mIv_pre,mListOid.contains(OID_PRE)?0:1,R.mipmap.player_btn_preone_default,R.mipmap.player_btn_previous_learning);
                //下一首
                setImageBtn(mIv_next,mListOid.contains(OID_NEXT)?0:1,R.mipmap.player_btn_nextone_default,R.mipmap.player_btn_next_learning);
                //菜单
                setImageBtn(mIv_menu,mListOid.contains(OID_MENU)?0:1,R.mipmap.device_caidan_black,R.mipmap.device_caidan_blue);
                //返回
                setImageBtn(mIv_back,mListOid.contains(OID_BACK)?0:1,R.mipmap.device_fanhui_black,R.mipmap.device_fanhui_blue);
                //静音
                setImageBtn(mIv_silence_cancellation,mListOid.contains(OID_SILENCE_CANCELLATION)?0:1,R.mipmap.device_jingyin_black,R.mipmap.device_jingyin_blue);
                //键盘
                mIv_keySet.setImageResource(R.mipmap.device_anjian);
                //字幕
                setImageBtn(mIv_zimu,mListOid.contains(OID_ZIMU)?0:1,R.mipmap.square_btn_zimu_default,R.mipmap.player_btn_subtitle_learning);
                //更多
                mIv_more.setImageResource(R.mipmap.device_gengduo);
            }else{
                //开
                if (!mListOid_infrared.contains(OID_POWER)) {
                    // Both power keys follow the single learned OID_POWER status. The selector
                    // gets false until power has been learned, and true once it has.
                    mIv_power_on.setImageResource(R.mipmap.device_power_on_black);
                    SelectorUtil.addImageTintSelector(mActivity, false, mIv_power_on, R.mipmap.device_power_on_black, R.mipmap.device_power_on_blue);
                    mIv_power_off.setImageResource(R.mipmap.device_power_off_black);
                    SelectorUtil.addImageTintSelector(mActivity, false, mIv_power_off, R.mipmap.device_power_off_black, R.mipmap.device_power_off_blue);
                }else{
                    // Once OID_POWER is learned, both power keys start from the black image, and
                    // their selectors are built with the flag set to true.
                    mIv_power_on.setImageResource(R.mipmap.device_power_on_black);
                    SelectorUtil.addImageTintSelector(mActivity, true, mIv_power_on, R.mipmap.device_power_on_white, R.mipmap.device_power_on_blue);
                    mIv_power_off.setImageResource(R.mipmap.device_power_off_black);
                    SelectorUtil.addImageTintSelector(mActivity, true, mIv_power_off, R.mipmap.device_power_on_white, R.mipmap.device_power_off_blue);
                }
                //声音加
                setTextBtn(mTv_voice_add,mListOid_infrared.contains(OID_VOICE_ADD)?2:0);
                //声音减
                setTextBtn(mTv_voice_sub,mListOid_infrared.contains(OID_VOICE_SUB)?2:0);
                //上
                setImageBtn(mIv_top,mListOid_infrared.contains(OID_UP)?2:0,R.mipmap.device_up_black,R.mipmap.device_up_blue);
                //下
                setImageBtn(mIv_bottom,mListOid_infrared.contains(OID_DOWN)?2:0,R.mipmap.device_down_black,R.mipmap.device_down_blue);
                //左
                setImageBtn(mIv_left,mListOid_infrared.contains(OID_LEFT)?2:0,R.mipmap.device_left_black,R.mipmap.device_left_blue);
                //右
                setImageBtn(mIv_right,mListOid_infrared.contains(OID_RIGHT)?2:0,R.mipmap.device_right_black,R.mipmap.device_right_blue);
                //确定
                setTextBtn(mTv_ok,mListOid_infrared.contains(OID_OK)?2:0);
                //播放
                setImageBtn(mIv_play,mListOid_infrared.contains(OID_PLAY)?2:0,R.mipmap.player_btn_play_default,R.mipmap.player_btn_play_learning);
                //暂停
                setImageBtn(mIv_pause,mListOid_infrared.contains(OID_PLAY)?2:0,R.mipmap.player_btn_pause_default,R.mipmap.player_btn_pause_learning);
                //停止
                setImageBtn(mIv_stop,mListOid_infrared.contains(OID_PLAY)?2:0,R.mipmap.player_btn_stop_default,R.mipmap.player_btn_stop_learning);
                //快退
                setImageBtn(mIv_fastBack,mListOid_infrared.contains(OID_FAST_BACK)?2:0,R.mipmap.player_btn_rewing_default,R.mipmap.player_btn_rewind_learning);
                //快进
                setImageBtn(mIv_fastForward,mListOid_infrared.contains(OID_FAST_FORWARD)?2:0,R.mipmap.player_btn_forward_default,R.mipmap.player_btn_forward_learning);
                //上一首
                setImageBtn(mIv_pre,mListOid_infrared.contains(OID_PRE)?2:0,R.mipmap.player_btn_preone_default,R.mipmap.player_btn_previous_learning);
                //下一首
                setImageBtn(mIv_next,mListOid_infrared.contains(OID_NEXT)?2:0,R.mipmap.player_btn_nextone_default,R.mipmap.player_btn_next_learning);
                //菜单
                setImageBtn(mIv_menu,mListOid_infrared.contains(OID_MENU)?2:0,R.mipmap.device_caidan_black,R.mipmap.device_caidan_blue);
                //返回
                setImageBtn(mIv_back,mListOid_infrared.contains(OID_BACK)?2:0,R.mipmap.device_fanhui_black,R.mipmap.device_fanhui_blue);
                //静音
                setImageBtn(mIv_silence_cancellation,mListOid_infrared.contains(OID_SILENCE_CANCELLATION)?2:0,R.mipmap.device_jingyin_black,R.mipmap.device_jingyin_blue);
                //键盘
                mIv_keySet.setImageResource(R.mipmap.device_anjian);
                //字幕
                setImageBtn(mIv_zimu,mListOid_infrared.contains(OID_ZIMU)?2:0,R.mipmap.square_btn_zimu_default,R.mipmap.player_btn_subtitle_learning);
                //更多
                mIv_more.setImageResource(R.mipmap.device_gengduo);
            }
        } else {
            // The state value for key "1" decides power. Example: "1" gives true, while "0", an
            // empty string or null give false.
            mIsPowerOn = !StringUtils.isEmpty(state_show_default) && !state_show_default.equals("0");
            //普通情况
            //开
            mIv_power_on.setImageResource(R.mipmap.device_power_on_white);
            // As in the infrared branch with learning off, the power keys always get the white
            // image and tint selector whatever mIsPowerOn holds.
            SelectorUtil.addImageTintSelector(mActivity, false, mIv_power_on, R.mipmap.device_power_on_white, R.mipmap.device_power_on_blue);
            //关
            mIv_power_off.setImageResource(R.mipmap.device_power_off_white);
            SelectorUtil.addImageTintSelector(mActivity, false, mIv_power_off, R.mipmap.device_power_off_white, R.mipmap.device_power_off_blue);
            //声音加
            setTextBtn(mTv_voice_add,mListOid.contains(OID_VOICE_ADD)?0:1);
            //声音减
            setTextBtn(mTv_voice_sub,mListOid.contains(OID_VOICE_SUB)?0:1);
            //上
            setImageBtn(mIv_top,mListOid.contains(OID_UP)?0:1,R.mipmap.device_up_white,R.mipmap.device_up_blue);
            //下
            setImageBtn(mIv_bottom,mListOid.contains(OID_DOWN)?0:1,R.mipmap.device_down_white,R.mipmap.device_down_blue);
            //左
            setImageBtn(mIv_left,mListOid.contains(OID_LEFT)?0:1,R.mipmap.device_left_white,R.mipmap.device_left_blue);
            //右
            setImageBtn(mIv_right,mListOid.contains(OID_RIGHT)?0:1,R.mipmap.device_right_white,R.mipmap.device_right_blue);
            //确定
            setTextBtn(mTv_ok,mListOid.contains(OID_OK)?0:1);
            //播放
            setImageBtn(mIv_play,mListOid.contains(OID_PLAY)?0:1,R.mipmap.player_btn_play_default,R.mipmap.player_btn_play_learning);
            //暂停
            setImageBtn(mIv_pause,mListOid.contains(OID_PLAY)?0:1,R.mipmap.player_btn_pause_default,R.mipmap.player_btn_pause_learning);
            //停止
            setImageBtn(mIv_stop,mListOid.contains(OID_PLAY)?0:1,R.mipmap.player_btn_stop_default,R.mipmap.player_btn_stop_learning);
            //快退
            setImageBtn(mIv_fastBack,mListOid.contains(OID_FAST_BACK)?0:1,R.mipmap.player_btn_rewing_default,R.mipmap.player_btn_rewind_learning);
            //快进
            setImageBtn(mIv_fastForward,mListOid.contains(OID_FAST_FORWARD)?0:1,R.mipmap.player_btn_forward_default,R.mipmap.player_btn_forward_learning);
            //上一首
            setImageBtn(mIv_pre,mListOid.contains(OID_PRE)?0:1,R.mipmap.player_btn_preone_default,R.mipmap.player_btn_previous_learning);
            //下一首
            setImageBtn(mIv_next,mListOid.contains(OID_NEXT)?0:1,R.mipmap.player_btn_nextone_default,R.mipmap.player_btn_next_learning);
            //菜单
            setImageBtn(mIv_menu,mListOid.contains(OID_MENU)?0:1,R.mipmap.device_caidan_black,R.mipmap.device_caidan_blue);
            //返回
            setImageBtn(mIv_back,mListOid.contains(OID_BACK)?0:1,R.mipmap.device_fanhui_black,R.mipmap.device_fanhui_blue);
            //静音
            setImageBtn(mIv_silence_cancellation,mListOid.contains(OID_SILENCE_CANCELLATION)?0:1,R.mipmap.device_jingyin_black,R.mipmap.device_jingyin_blue);
            //键盘
            mIv_keySet.setImageResource(R.mipmap.device_anjian);
            //字幕
            setImageBtn(mIv_zimu,mListOid.contains(OID_ZIMU)?0:1,R.mipmap.square_btn_zimu_default,R.mipmap.player_btn_subtitle_learning);
            //更多
            mIv_more.setImageResource(R.mipmap.device_gengduo);
        }
        // Both dialogs are refreshed on every redraw, even while closed, so they carry the current
        // learning flag and learned oids when they next open.
        mKeyboardDialog.updateUIByState(mIsInfraredLearning,mListOid_infrared);
        mBottomGridViewDialog.updateUIByState(mIsInfraredLearning,mList_othersDeviceCmdBean,mListOid_infrared);
    }

}
