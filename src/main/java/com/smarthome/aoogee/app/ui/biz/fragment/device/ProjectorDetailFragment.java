/*
 * Drives a projector remote-control screen: it reads a device bean from the arguments, collects
 * the command oids that device offers, and turns each button tap into an MQTT control request
 * posted on the EventBus. Incoming MQTT responses reach onMoonEvent, which redraws the buttons
 * through updateDeviceUI and, while infrared learning is on, records which oids the device
 * reported. updateDeviceUI follows one of three paths: a learnable device outside learning, a
 * learnable device during learning, or a device with state feedback, whose power state comes from
 * the application's device-state store. The oid lists built in initData and the learned-oid list
 * are shared by the click handler, the redraw and both bottom dialogs, and every method reads the
 * mDeviceViewBean set in initParams.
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
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.SelectorUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/*******************************************************************************
 * 功能描述：投影仪
 *******************************************************************************/
public class ProjectorDetailFragment extends BaseSupportBackFragment {

    /**
     * Argument key under which the caller must store a serializable DeviceViewBean; initParams
     * reads it back, and a missing bean would fail on first use in initView.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";

    /**
     * Oid strings are sent as the object id of control requests and compared with the oids in the
     * device's command list; a fixed button only sends when its oid appears in mListOid.
     */
    public static final String OID_POWER = "1";
    public static final String OID_MENU = "2";
    public static final String OID_EXIT = "3";
    public static final String OID_OK = "4";
    public static final String OID_UP = "5";
    public static final String OID_DOWN = "6";
    public static final String OID_LEFT = "7";
    public static final String OID_RIGHT = "8";
    public static final String OID_VIDEO_SOURCE = "9";
    public static final String OID_VOICE_ADD = "12";
    public static final String OID_VOICE_SUB = "13";
    public static final String OID_2D_3D = "18";
    public static final String OID_ZOOM = "28";
    public static final String OID_SILENCE_CANCELLATION = "29";

    /**
     * Bottom dialog opened by the more button; it lists every command whose oid is not in
     * mDefaultOidArr and sends the tapped entry's own oid and value.
     */
    private BottomGridViewDialog mBottomGridViewDialog;
    /**
     * Bottom dialog opened by the input-source button; it lists only commands whose oid equals
     * OID_VIDEO_SOURCE.
     */
    private BottomGridViewDialog mBottomGridView_Dialog_videoSource;
    private MyActionBar mMyActionBar;
    private TextView mTv_zoom_add, mTv_zoom_sub, mTv_voice_add, mTv_voice_sub, mTv_ok;
    private ImageView mIv_power_on, mIv_power_off, mIv_top, mIv_bottom, mIv_left, mIv_right, mIv_menu, mIv_tuichu, mIv_shuruyuan, mIv_back, mIv_silence_cancellation, mIv_more;
    /**
     * mIsPowerOn is reset to false at the start of every redraw and set only on the state-feedback
     * path; mIsInfraredLearning is flipped by the title bar text and read by the redraw, the
     * dialogs and sendMqttControlDevMsg.
     */
    private boolean mIsPowerOn,mIsInfraredLearning;
    private LoginInfo loginInfo;
    private DeviceViewBean mDeviceViewBean;
    /**
     * Oids that have a fixed button on the layout; any command whose oid is missing here goes to
     * the more dialog, so a command with OID_2D_3D ("18") appears there because that constant is
     * not in this array.
     */
    private final String[] mDefaultOidArr = new String[]{OID_POWER, OID_ZOOM, OID_VOICE_ADD, OID_VOICE_SUB, OID_UP, OID_DOWN, OID_LEFT, OID_RIGHT, OID_OK, OID_MENU, OID_EXIT, OID_VIDEO_SOURCE, OID_SILENCE_CANCELLATION};
    /**
     * Distinct oids from the device's command list, in the order first seen; this is what decides
     * whether a fixed button sends or shows the not-available message.
     */
    private final List<String> mListOid = new ArrayList<>();
    /**
     * Rebuilt in initData; entries are not deduplicated, so one oid with several values yields
     * several dialog entries.
     */
    private List<DeviceIBean> mList_othersDeviceCmdBean = new ArrayList<>();
    private final List<DeviceIBean> mList_videoSource = new ArrayList<>();
    /**
     * Millisecond timestamp taken when learning starts; incoming responses are checked against it
     * before their oids are recorded.
     */
    private long mInfraredLearningTime;

    /**
     * 红外学习开始后，状态回应中记录到的oid
     */
    private final List<String> mListOid_infrared = new ArrayList<>();

    /**
     * 接收消息
     *
     * @param event
     */
    @Override
    public void onMoonEvent(com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent event) {
        // Only event type 9 is handled; every other type is ignored.
        switch (event.getType()) {
            case 9:///mqtt命令接收
                MqttResponse mqttResponse = (MqttResponse) event.getContent();
                List<MqttCmd> eps = mqttResponse.getEps();
                // A response without endpoint commands changes nothing, so it returns before any
                // redraw.
                if (eps == null || eps.isEmpty()) {
                    return;
                }
                // A response can carry endpoints of several devices; this scan only records
                // whether this device's epid is among them.
                boolean isContains = false;
                for (MqttCmd cmdBean : eps) {
                    if (cmdBean.getEpid().equals(mDeviceViewBean.getEpid())) {
                        isContains = true;
                        break;
                    }
                }
                // The redraw runs for every non-empty response, whether or not it mentions this
                // device.
                updateDeviceUI();
                //学习中的红外状态记录
                if (isContains && mIsInfraredLearning && new Date().getTime() - mInfraredLearningTime > 0) {
                    // Collects each distinct oid reported for this epid; responses carrying oids
                    // "1", "5" and then "5" again leave the list as ["1", "5"].
                    for (MqttCmd cmdBean : eps) {
                        if (cmdBean.getEpid().equals(mDeviceViewBean.getEpid())) {
                            if (!mListOid_infrared.contains(cmdBean.getOid())) {
                                mListOid_infrared.add(cmdBean.getOid());
                            }
                        }
                    }
                    // Second redraw so the oids just recorded show up on the buttons and dialogs.
                    updateDeviceUI();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initParams(Bundle argsBundle) {
        super.initParams(argsBundle);
        // getArguments() is used without a check, so the fragment must be created with an
        // arguments bundle holding the bean.
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
        loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_projector;
    }

    @Override
    public void initView(View parentView) {
        //Title Bar
        mMyActionBar = findView(R.id.myActionBar);
        // Title is the device name; the right side of the bar then depends on the command bean's
        // rw value.
        mMyActionBar.setTitle(mDeviceViewBean.getName());
        // When rw is "1" the right side becomes a text toggle for infrared learning; any other
        // value gives an image that opens the device detail screen instead.
        if (mDeviceViewBean.getDeviceCmdBean().getRw().equals("1")) {
            //infrared learning
            mMyActionBar.showTextRight();
            mMyActionBar.setRightText("红外学习");
            mMyActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
                @Override
                public void click() {
                    MyApplication.playBtnBeef();
                    // The flag is flipped before branching so start and end, and the
                    // sendMqttControlDevMsg calls they make, already see the new state.
                    mIsInfraredLearning = !mIsInfraredLearning;
                    if (mIsInfraredLearning) {//开始红外学习
                        startInfraredLearning();
                    } else {//结束红外学习
                        endInfraredLearning();
                    }
                }
            });
        }else {
            //more
            if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
                // The more image is visible only for accounts with edit permission, though its
                // click listener is set either way.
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
                    // The epid is passed under the key string exactly as written; request code 101
                    // identifies the result when it comes back.
                    startActivityForResult(DeviceInfoDetailActivity.class, bundle, 101);
                }
            });
        }
        //Control-Layout
        mIv_power_on = findView(R.id.iv_power_on);
        mIv_power_off = findView(R.id.iv_power_off);
        mTv_zoom_add = findView(R.id.tv_zoom_add);
        mTv_zoom_sub = findView(R.id.tv_zoom_sub);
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
        //listener
        mIv_power_on.setOnClickListener(this);
        mIv_power_off.setOnClickListener(this);
        mTv_zoom_add.setOnClickListener(this);
        mTv_zoom_sub.setOnClickListener(this);
        mTv_voice_add.setOnClickListener(this);
        mTv_voice_sub.setOnClickListener(this);
        mIv_top.setOnClickListener(this);
        mIv_bottom.setOnClickListener(this);
        mIv_left.setOnClickListener(this);
        mIv_right.setOnClickListener(this);
        mTv_ok.setOnClickListener(this);
        findView(R.id.view_menu).setOnClickListener(this);
        findView(R.id.view_tuichu).setOnClickListener(this);
        findView(R.id.view_shuruyuan).setOnClickListener(this);
        findView(R.id.view_back).setOnClickListener(this);
        findView(R.id.view_silence_cancellation).setOnClickListener(this);
        findView(R.id.view_more).setOnClickListener(this);
        //---更多dialog
        mBottomGridViewDialog =new BottomGridViewDialog(mActivity);
        mBottomGridViewDialog.setDialogBottomOnClickListener(new BottomGridViewDialog.DialogBottomOnClickListener() {
            @Override
            public void onClick(int index, DeviceIBean deviceIBean) {
                sendMqttControlDevMsg(deviceIBean.getOid(),deviceIBean.getVal());
            }
        });
        //---输入源dialog
        mBottomGridView_Dialog_videoSource =new BottomGridViewDialog(mActivity);
        mBottomGridView_Dialog_videoSource.setDialogBottomOnClickListener(new BottomGridViewDialog.DialogBottomOnClickListener() {
            @Override
            public void onClick(int index, DeviceIBean deviceIBean) {
                sendMqttControlDevMsg(deviceIBean.getOid(),deviceIBean.getVal());
            }
        });
    }

    @Override
    public void initData() {
        // handleData builds the oid lists from the device's command list and handleView asks for
        // the device state and draws the buttons from those lists.
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                List<DeviceIBean> listCmdBean = new ArrayList<>();
                mList_othersDeviceCmdBean = new ArrayList<>();
                List<DeviceIBean> deviceIList = mDeviceViewBean.getDeviceCmdBean().getmDeviceIList();
                for (DeviceIBean cmdBean : deviceIList) {
                    String oid = cmdBean.getOid();
                    // Deduplication applies to mListOid only; a device with two input-source
                    // entries under oid "9" puts "9" once in mListOid but both entries in
                    // mList_videoSource.
                    if (!mListOid.contains(oid)) {
                        mListOid.add(oid);
                        listCmdBean.add(cmdBean);
                    }
                    if (cmdBean.getOid().equals(OID_VIDEO_SOURCE)) {
                        mList_videoSource.add(cmdBean);
                    }
                }
                mList_othersDeviceCmdBean.clear();
                List<String> defaultOids = Arrays.asList(mDefaultOidArr);
                // Second pass over the full list, so commands outside the default oids keep every
                // value entry for the more dialog.
                for (DeviceIBean deviceIBean : deviceIList) {
                    if (!defaultOids.contains(deviceIBean.getOid())) {
                        mList_othersDeviceCmdBean.add(deviceIBean);
                    }
                }
            }

            @Override
            public void handleView() {
                // A status search is posted first so the device's current state can come back
                // through onMoonEvent, then the buttons are drawn from what is known now.
                sendMqttSearchDevStatusMsg();
                updateDeviceUI();
            }
        });
    }

    @Override
    public void viewClickEvent(View view) {
        // Sound and vibration play before any check, so a tap on an unavailable button still gives
        // feedback.
        MyApplication.playBtnBeef();
        MyApplication.playVibrator();

        // Each fixed-button case checks its oid in mListOid; if absent it shows the not-available
        // message with the button's label and returns without sending.
        switch (view.getId()) {
            case R.id.iv_power_on:
                if (!mListOid.contains(OID_POWER)) {
                    showNoneOptMsg("开");
                    return;
                }
                // Power sends value "1" for on and "0" for off; the other fixed buttons send value
                // "0".
                sendMqttControlDevMsg(OID_POWER, "1");
                break;
            case R.id.iv_power_off:
                if (!mListOid.contains(OID_POWER)) {
                    showNoneOptMsg("关");
                    return;
                }
                sendMqttControlDevMsg(OID_POWER, "0");
                break;
            case R.id.tv_zoom_add:
                if (!mListOid.contains(OID_ZOOM)) {
                    showNoneOptMsg("缩放+");
                    return;
                }
                sendMqttControlDevMsg(OID_ZOOM, "0");
                break;
            case R.id.tv_zoom_sub:
                if (!mListOid.contains(OID_ZOOM)) {
                    showNoneOptMsg("缩放-");
                    return;
                }
                sendMqttControlDevMsg(OID_ZOOM, "0");
                break;
            case R.id.tv_voice_add:
                if (!mListOid.contains(OID_VOICE_ADD)) {
                    showNoneOptMsg("声音加");
                    return;
                }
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
            case R.id.view_tuichu:
                if (!mListOid.contains(OID_EXIT)) {
                    showNoneOptMsg("退出");
                    return;
                }
                sendMqttControlDevMsg(OID_EXIT, "0");
                break;
            case R.id.view_shuruyuan:
                // Input source does not send directly; it refreshes the source dialog with the
                // current learning state and learned oids, then shows it so the user picks a
                // concrete source.
                if (!mListOid.contains(OID_VIDEO_SOURCE)) {
                    showNoneOptMsg("输入源");
                    return;
                }
                mBottomGridView_Dialog_videoSource.updateUIByState(mIsInfraredLearning,mList_videoSource,mListOid_infrared);
                mBottomGridView_Dialog_videoSource.show();
                break;
            case R.id.view_back:
                // Back only shows a toast and sends nothing.
                BdToastUtil.show("暂无返回");
                break;
            case R.id.view_silence_cancellation:
                if (!mListOid.contains(OID_SILENCE_CANCELLATION)) {
                    showNoneOptMsg("静音");
                    return;
                }
                sendMqttControlDevMsg(OID_SILENCE_CANCELLATION, "0");
                break;
            case R.id.view_more:
                // More has no oid check; the dialog is refreshed before showing so its entries
                // reflect the learning state.
                mBottomGridViewDialog.updateUIByState(mIsInfraredLearning,mList_othersDeviceCmdBean,mListOid_infrared);
                mBottomGridViewDialog.show();
                break;
        }
    }

    private void startInfraredLearning(){
        // Order matters: the learned list is cleared and the timestamp taken before the start
        // request goes out, so only responses after this point fill the list.
        mMyActionBar.setRightText("结束学习");
        mInfraredLearningTime =new Date().getTime();
        mListOid_infrared.clear();
        BdToastUtil.show("开始红外学习");
        // The irstudy request is built with true to start learning for this epid and posted with
        // event type 4614.
        MqttRequestIrstudy irstudy = MqttTools.getInstance(mActivity).getMqttRequestIrstudy(mDeviceViewBean.getEpid(),true);
        EventBus.getDefault().post(new MessageEvent(4614,irstudy));
        // A status search follows so the device reports back and the screen can refresh.
        sendMqttSearchDevStatusMsg();
    }

    /**
     * Ending does not clear mListOid_infrared; the learned oids stay and are still read by the
     * non-learning redraw until the next start clears them.
     */
    private void endInfraredLearning(){
        mMyActionBar.setRightText("红外学习");
        BdToastUtil.show("结束红外学习");
        // Same request as startInfraredLearning but built with false.
        MqttRequestIrstudy irstudy = MqttTools.getInstance(mActivity).getMqttRequestIrstudy(mDeviceViewBean.getEpid(),false);
        EventBus.getDefault().post(new MessageEvent(4614,irstudy));
        sendMqttSearchDevStatusMsg();
    }

    private void sendMqttSearchDevStatusMsg() {
        // Search request for this epid, posted with event type 4611; its answer returns through
        // onMoonEvent.
        MqttRequestSearch mqttReqSearch =  MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(mDeviceViewBean.getEpid());
        EventBus.getDefault().post(new MessageEvent(4611, mqttReqSearch));
    }

    public void sendMqttControlDevMsg(String oidString, String valString) {
        // getMqttRequestControl takes epid, value, oid in that order, which differs from this
        // method's oid, value order.
        MqttRequestControl request = MqttTools.getInstance(mActivity).getMqttRequestControl(mDeviceViewBean.getEpid(), valString, oidString);
        EventBus.getDefault().post(new MessageEvent(4612, request));
        // During learning each command is followed by a status search so the device's reply can
        // mark the oid as learned.
        if (mIsInfraredLearning) {//红外学习模式下可以自动刷新
            sendMqttSearchDevStatusMsg();
        }
    }

    /**
     * 按设备状态和已学习的红外oid刷新按键
     */
    private void updateDeviceUI() {
        //初始化状态
        mIsPowerOn = false;
        // Oid "1" matches OID_POWER; the stored state for it is only used on the state-feedback
        // path below.
        String oid = "1";
        String state = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), oid);
        /**-----------------可红外学习的设备-------------------*/
        if (mDeviceViewBean.getDeviceCmdBean().getRw().equals("1")){
            if(!mIsInfraredLearning){
                //Day Model:动作名称
                mIv_power_on.setImageResource(R.mipmap.device_power_on_white);
                SelectorUtil.addImageTintSelector(mActivity,false,mIv_power_on,R.mipmap.device_power_on_white,R.mipmap.device_power_on_blue);
                mIv_power_off.setImageResource(R.mipmap.device_power_off_white);
                SelectorUtil.addImageTintSelector(mActivity,false,mIv_power_off,R.mipmap.device_power_off_white,R.mipmap.device_power_off_blue);
                //Day Model:文字Color & 能否点击
                setTextBtn(mTv_zoom_add, mListOid.contains(OID_ZOOM) ? 0 : 1);
                setTextBtn(mTv_zoom_sub, mListOid.contains(OID_ZOOM) ? 0 : 1);
                setTextBtn(mTv_voice_add, mListOid.contains(OID_VOICE_ADD) ? 0 : 1);
                setTextBtn(mTv_voice_sub, mListOid.contains(OID_VOICE_SUB) ? 0 : 1);
                //Day Model:图片 & 能否点击
                setImageBtn(mIv_top, mListOid.contains(OID_UP) ? 0 : 1, R.mipmap.device_up_white, R.mipmap.device_up_blue);
                setImageBtn(mIv_bottom, mListOid.contains(OID_DOWN) ? 0 : 1, R.mipmap.device_down_white, R.mipmap.device_down_blue);
                setImageBtn(mIv_left, mListOid.contains(OID_LEFT) ? 0 : 1, R.mipmap.device_left_white, R.mipmap.device_left_blue);
                setImageBtn(mIv_right, mListOid.contains(OID_RIGHT) ? 0 : 1, R.mipmap.device_right_white, R.mipmap.device_right_blue);
                //ok
                setTextBtn(mTv_ok, mListOid.contains(OID_OK) ? 0 : 1);
                //其他
                setImageBtn(mIv_menu, mListOid.contains(OID_MENU) ? 0 : 1, R.mipmap.device_caidan_black, R.mipmap.device_caidan_blue);
                setImageBtn(mIv_tuichu, mListOid.contains(OID_EXIT) ? 0 : 1, R.mipmap.device_tuichu_black, R.mipmap.device_tuichu_blue);
                setImageBtn(mIv_shuruyuan, mListOid.contains(OID_VIDEO_SOURCE) ? 0 : 1, R.mipmap.device_shuruyuan_black, R.mipmap.device_shuruyuan_blue);
                setImageBtn(mIv_silence_cancellation, mIsPowerOn && mListOid.contains(OID_SILENCE_CANCELLATION) ? 0 : 1, R.mipmap.device_jingyin_black, R.mipmap.device_jingyin_blue);
                mIv_more.setImageResource(R.mipmap.device_gengduo);
                //infrared Model:动作名称
                setImageBtn(mIv_power_on, mListOid_infrared.contains(OID_POWER) ? 2 : 0, R.mipmap.device_power_on_white, R.mipmap.device_power_on_blue);
                setImageBtn(mIv_power_off, mListOid_infrared.contains(OID_POWER) ? 2 : 0, R.mipmap.device_power_off_white, R.mipmap.device_power_off_blue);
                //infrared Model:文字Color & 能否点击
                setTextBtn(mTv_zoom_add, mListOid_infrared.contains(OID_ZOOM) ? 2 : 0);
                setTextBtn(mTv_zoom_sub, mListOid_infrared.contains(OID_ZOOM) ? 2 : 0);
                setTextBtn(mTv_voice_add, mListOid_infrared.contains(OID_VOICE_ADD) ? 2 : 0);
                setTextBtn(mTv_voice_sub, mListOid_infrared.contains(OID_VOICE_SUB) ? 2 : 0);
                //infrared Model:图片 & 能否点击
                mIv_top.setImageResource(mListOid_infrared.contains(OID_UP) ? R.mipmap.device_up_blue : R.mipmap.device_up_white);
                mIv_bottom.setImageResource(mListOid_infrared.contains(OID_DOWN) ? R.mipmap.device_down_blue : R.mipmap.device_down_white);
                mIv_left.setImageResource(mListOid_infrared.contains(OID_LEFT) ? R.mipmap.device_left_blue : R.mipmap.device_left_white);
                mIv_right.setImageResource(mListOid_infrared.contains(OID_RIGHT) ? R.mipmap.device_right_blue : R.mipmap.device_right_white);
                //ok
                setTextBtn(mTv_ok, mListOid_infrared.contains(OID_OK) ? 2 : 0);
                //其他
                setImageBtn(mIv_menu, mListOid_infrared.contains(OID_MENU) ? 2 : 0, R.mipmap.device_caidan_black, R.mipmap.device_caidan_blue);
                setImageBtn(mIv_tuichu, mListOid_infrared.contains(OID_EXIT) ? 2 : 0, R.mipmap.device_tuichu_black, R.mipmap.device_tuichu_blue);
                setImageBtn(mIv_shuruyuan, mListOid_infrared.contains(OID_VIDEO_SOURCE) ? 2 : 0, R.mipmap.device_shuruyuan_black, R.mipmap.device_shuruyuan_blue);
                setImageBtn(mIv_silence_cancellation, mListOid_infrared.contains(OID_SILENCE_CANCELLATION) ? 2 : 0, R.mipmap.device_jingyin_black, R.mipmap.device_jingyin_blue);
            }else {
                //infrared Model:动作名称
                if (!mListOid_infrared.contains(OID_POWER)) {
                    mIv_power_on.setImageResource(R.mipmap.device_power_on_black);
                    SelectorUtil.addImageTintSelector(mActivity,false,mIv_power_on,R.mipmap.device_power_on_black,R.mipmap.device_power_on_blue);
                    mIv_power_off.setImageResource(R.mipmap.device_power_off_black);
                    SelectorUtil.addImageTintSelector(mActivity,false,mIv_power_off,R.mipmap.device_power_off_black,R.mipmap.device_power_off_blue);
                } else {
                    mIv_power_on.setImageResource(R.mipmap.device_power_on_black);
                    SelectorUtil.addImageTintSelector(mActivity,true,mIv_power_on,R.mipmap.device_power_on_white,R.mipmap.device_power_on_blue);
                    mIv_power_off.setImageResource(R.mipmap.device_power_off_black);
                    SelectorUtil.addImageTintSelector(mActivity,true,mIv_power_off,R.mipmap.device_power_off_white,R.mipmap.device_power_off_blue);
                }
                //infrared Model:文字Color & 能否点击
                setTextBtn(mTv_zoom_add, mListOid_infrared.contains(OID_ZOOM) ? 2 : 0);
                setTextBtn(mTv_zoom_sub, mListOid_infrared.contains(OID_ZOOM) ? 2 : 0);
                setTextBtn(mTv_voice_add, mListOid_infrared.contains(OID_VOICE_ADD) ? 2 : 0);
                setTextBtn(mTv_voice_sub, mListOid_infrared.contains(OID_VOICE_SUB) ? 2 : 0);
                //infrared Model:图片 & 能否点击
                setImageBtn(mIv_top, mListOid_infrared.contains(OID_UP) ? 2 : 0, R.mipmap.device_up_black, R.mipmap.device_up_blue);
                setImageBtn(mIv_bottom, mListOid_infrared.contains(OID_DOWN) ? 2 : 0, R.mipmap.device_down_black, R.mipmap.device_down_blue);
                setImageBtn(mIv_left, mListOid_infrared.contains(OID_LEFT) ? 2 : 0, R.mipmap.device_left_black, R.mipmap.device_left_blue);
                setImageBtn(mIv_right, mListOid_infrared.contains(OID_RIGHT) ? 2 : 0, R.mipmap.device_right_black, R.mipmap.device_right_blue);
                //ok
                setTextBtn(mTv_ok, mListOid_infrared.contains(OID_OK) ? 2 : 0);
                //其他
                setImageBtn(mIv_menu, mListOid_infrared.contains(OID_MENU) ? 2 : 0, R.mipmap.device_caidan_black, R.mipmap.device_caidan_blue);
                setImageBtn(mIv_tuichu, mListOid_infrared.contains(OID_EXIT) ? 2 : 0, R.mipmap.device_tuichu_black, R.mipmap.device_tuichu_blue);
                setImageBtn(mIv_shuruyuan, mListOid_infrared.contains(OID_VIDEO_SOURCE) ? 2 : 0, R.mipmap.device_shuruyuan_black, R.mipmap.device_shuruyuan_blue);
                setImageBtn(mIv_silence_cancellation, mListOid_infrared.contains(OID_SILENCE_CANCELLATION) ? 2 : 0, R.mipmap.device_jingyin_black, R.mipmap.device_jingyin_blue);
                mIv_more.setImageResource(R.mipmap.device_gengduo);
            }
        }
        /**-----------------带状态反馈的设备-------------------*/
        else {
            //State
            mIsPowerOn = !StringUtils.isEmpty(state) && !state.equals("0");
            //动作名称
            mIv_power_on.setImageResource(R.mipmap.device_power_on_white);
            SelectorUtil.addImageTintSelector(mActivity,false,mIv_power_on,R.mipmap.device_power_on_white,R.mipmap.device_power_on_blue);
            mIv_power_off.setImageResource(R.mipmap.device_power_off_white);
            SelectorUtil.addImageTintSelector(mActivity,false,mIv_power_off,R.mipmap.device_power_off_white,R.mipmap.device_power_off_blue);
            //文字Color & 能否点击
            setTextBtn(mTv_zoom_add, mListOid.contains(OID_ZOOM) ? 0 : 1);
            setTextBtn(mTv_zoom_sub, mListOid.contains(OID_ZOOM) ? 0 : 1);
            setTextBtn(mTv_voice_add, mListOid.contains(OID_VOICE_ADD) ? 0 : 1);
            setTextBtn(mTv_voice_sub, mListOid.contains(OID_VOICE_SUB) ? 0 : 1);
            //图片 & 能否点击
            setImageBtn(mIv_top, mListOid.contains(OID_UP) ? 0 : 1, R.mipmap.device_up_white, R.mipmap.device_up_blue);
            setImageBtn(mIv_bottom, mListOid.contains(OID_DOWN) ? 0 : 1, R.mipmap.device_down_white, R.mipmap.device_down_blue);
            setImageBtn(mIv_left, mListOid.contains(OID_LEFT) ? 0 : 1, R.mipmap.device_left_white, R.mipmap.device_left_blue);
            setImageBtn(mIv_right, mListOid.contains(OID_RIGHT) ? 0 : 1, R.mipmap.device_right_white, R.mipmap.device_right_blue);
            //ok
            setTextBtn(mTv_ok, mListOid.contains(OID_OK) ? 0 : 1);
            //其他
            setImageBtn(mIv_menu, mListOid.contains(OID_MENU) ? 0 : 1, R.mipmap.device_caidan_black, R.mipmap.device_caidan_blue);
            setImageBtn(mIv_tuichu, mListOid.contains(OID_EXIT) ? 0 : 1, R.mipmap.device_tuichu_black, R.mipmap.device_tuichu_blue);
            setImageBtn(mIv_shuruyuan, mListOid.contains(OID_VIDEO_SOURCE) ? 0 : 1, R.mipmap.device_shuruyuan_black, R.mipmap.device_shuruyuan_blue);
            setImageBtn(mIv_silence_cancellation, mListOid.contains(OID_SILENCE_CANCELLATION) ? 0 : 1, R.mipmap.device_jingyin_black, R.mipmap.device_jingyin_blue);
            // The more button always receives 0 and the same image for both states.
            setImageBtn(mIv_more, 0, R.mipmap.device_gengduo, R.mipmap.device_gengduo);
        }

        //dialog更新
        mBottomGridViewDialog.updateUIByState(mIsInfraredLearning,mList_othersDeviceCmdBean,mListOid_infrared);
        mBottomGridView_Dialog_videoSource.updateUIByState(mIsInfraredLearning,mList_videoSource,mListOid_infrared);
    }
}
