/*
 * Shows a TV remote-control screen for one device and turns taps into MQTT control requests, which
 * are posted on the EventBus together with a numeric event code. initParams reads the device bean,
 * and initView wires the buttons and two dialogs. initData then splits the device's command beans
 * into the set of supported oids and the extra commands for the more dialog, and afterwards
 * queries status and draws. Incoming type 9 events carrying an MqttResponse redraw the screen and
 * record oids seen for this device's epid, which drive the infrared-learning display. Devices
 * whose command bean has rw "1" get a learning toggle; other devices block every button except
 * power until the stored power state says on.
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

public class TvDetailFragment extends BaseSupportBackFragment {
    /**
     * Argument key under which the caller must store a Serializable DeviceViewBean; initParams
     * reads it, and every later method dereferences the result.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";

    /**
     * Oid values are strings placed in the oid field of control requests and compared with the
     * oids of the device's command beans; no constant uses 5.
     */
    public static final String OID_POWER = "1"; // 1-电源开关
    public static final String OID_SILENCE_CANCELLATION = "2"; // 2-静音
    public static final String OID_VOICE_ADD = "3"; // 3-音量加
    public static final String OID_VOICE_SUB = "4"; // 4-音量减
    public static final String OID_NUMBER_0 = "6"; // 6-数字0
    public static final String OID_NUMBER_1 = "7"; // 7-数字1
    public static final String OID_NUMBER_2 = "8"; // 8-数字2
    public static final String OID_NUMBER_3 = "9"; // 9-数字3
    public static final String OID_NUMBER_4 = "10"; // 10-数字4
    public static final String OID_NUMBER_5 = "11"; // 11-数字5
    public static final String OID_NUMBER_6 = "12"; // 12-数字6
    public static final String OID_NUMBER_7 = "13"; // 13-数字7
    public static final String OID_NUMBER_8 = "14"; // 14-数字8
    public static final String OID_NUMBER_9 = "15"; // 15-数字9
    public static final String OID_UP = "16"; // 16-上
    public static final String OID_DOWN = "17"; // 17-下
    public static final String OID_LEFT = "18"; // 18-左
    public static final String OID_RIGHT = "19"; // 19-右
    public static final String OID_OK = "20"; // 20-确定
    public static final String OID_BACK = "21"; // 21-返回
    public static final String OID_PRE = "22"; // 22-前一频道
    public static final String OID_NEXT = "23"; // 23-下一频道
    public static final String OID_LOOK_BACK = "24"; // 24-回看
    public static final String OID_MENU = "25"; // 25-菜单
    public static final String OID_VIDEO_SOURCE = "26"; // 26-视频来源
    public static final String OID_INFO = "27"; // 27-信息
    public static final String OID_PICTURE_QULITY_MODE = "28"; // 28-画质模式
    public static final String OID_VOICE_MODE = "29"; // 29-音效模式
    public static final String OID_BRIGHTNESS = "30"; // 30-亮度设置
    public static final String OID_RESTORE_SETTING = "31"; // 31-恢复设置
    public static final String OID_SIGNAL_SOURCE = "32"; // 32-信号源
    public static final String OID_PICTURE_STILL = "33"; // 33-画面定格

    /**
     * Oids that have a dedicated control on the main screen or in the number keyboard. Any device
     * command whose oid is missing here, such as 24 or 26 to 33, goes to the more dialog instead.
     */
    private final String[] mDefaultOidArr = {
            OID_POWER,
            OID_SILENCE_CANCELLATION,
            OID_VOICE_ADD,
            OID_VOICE_SUB,
            OID_NUMBER_0,
            OID_NUMBER_1,
            OID_NUMBER_2,
            OID_NUMBER_3,
            OID_NUMBER_4,
            OID_NUMBER_5,
            OID_NUMBER_6,
            OID_NUMBER_7,
            OID_NUMBER_8,
            OID_NUMBER_9,
            OID_UP,
            OID_DOWN,
            OID_LEFT,
            OID_RIGHT,
            OID_OK,
            OID_BACK,
            OID_PRE,
            OID_NEXT,
            OID_MENU,
    };

    /**
     * Digit oids handed to the keyboard dialog, ordered from digit 0 to 9, which is oids 6 to 15.
     */
    private final String[] mNumberOidArr = {
            OID_NUMBER_0,
            OID_NUMBER_1,
            OID_NUMBER_2,
            OID_NUMBER_3,
            OID_NUMBER_4,
            OID_NUMBER_5,
            OID_NUMBER_6,
            OID_NUMBER_7,
            OID_NUMBER_8,
            OID_NUMBER_9,
    };

    private MyActionBar mMyActionBar;
    private ImageView mIv_power_on, mIv_power_off;
    private TextView mTv_program_add, mTv_program_sub;
    private TextView mTv_voice_add, mTv_voice_sub;
    private ImageView mIv_top, mIv_bottom, mIv_left, mIv_right;
    private TextView mTv_ok;
    private ImageView mIv_more, mIv_silence_cancellation, mIv_menu, mIv_keySet, mIv_back;
    private KeyboardDialog mKeyboardDialog; // 数字键盘弹窗
    private BottomGridViewDialog mBottomGridViewDialog; // 更多弹窗

    private LoginInfo loginInfo;

    /**
     * Android needs a public no-argument constructor to recreate fragments, so data arrives only
     * through the arguments bundle.
     */
    public TvDetailFragment() {
    }

    /**
     * Distinct oids of the device's command beans, filled by initData. A main button may send only
     * when its oid is here. The list is never cleared, so a repeated initData adds nothing twice.
     */
    private final List<String> mListOid = new ArrayList<>();

    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        // Only events of type 9 are handled, and their content is cast to MqttResponse.
        if (messageEvent.getType() == 9) {
            MqttResponse mqttResponse = (MqttResponse) messageEvent.getContent();
            List<MqttCmd> mlist_mqttCmd = mqttResponse.getEps();
            if (mlist_mqttCmd != null && !mlist_mqttCmd.isEmpty()) {
                // The first command whose epid matches this device triggers one redraw and ends
                // the scan, so responses that name only other devices leave the screen untouched.
                boolean isContains = false;
                for (MqttCmd mqttCmd : mlist_mqttCmd) {
                    String epid = mqttCmd.getEpid();
                    if (!epid.equals(mDeviceViewBean.getEpid())) {
                        continue;
                    }
                    updateDeviceUI();
                    isContains = true;
                    break;
                }
                if (isContains) {
                    // 处理红外学习
                    long time = new Date().getTime();
                    // Compares the current time in milliseconds with the moment learning last
                    // started; that field stays 0 until startInfraredLearning first runs.
                    if (time - mInfraredLearningTime > 0) {
                        // Every matching command adds its oid to the learned list, skipping
                        // duplicates, and redraws. A response with three matching commands
                        // therefore redraws four times in all, counting the one from the first
                        // loop.
                        for (MqttCmd mqttCmd : mlist_mqttCmd) {
                            String epid = mqttCmd.getEpid();
                            if (epid.equals(mDeviceViewBean.getEpid())) {
                                String oid = mqttCmd.getOid();
                                if (!mListOid_infrared.contains(oid)) {
                                    mListOid_infrared.add(oid);
                                }
                                updateDeviceUI();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Device shown on this screen; its epid addresses every request and filters every response.
     */
    private DeviceViewBean mDeviceViewBean;
    /**
     * Commands whose oids fall outside mDefaultOidArr, shown in the more dialog. Unlike mListOid,
     * beans that share an oid are all kept.
     */
    private List<DeviceIBean> mList_othersDeviceCmdBean = new ArrayList<DeviceIBean>();

    @Override
    protected void initParams(Bundle paramBundle) {
        super.initParams(paramBundle);
        // getArguments() must be non-null and carry the bean, or later code that dereferences
        // mDeviceViewBean fails.
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
        loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_tv;
    }

    @Override
    public void initView(View rootView) {
        mMyActionBar = findView(R.id.myActionBar);
        // The title comes from the device name, so the bean must already be set by initParams.
        mMyActionBar.setTitle(mDeviceViewBean.getName());

        // rw "1" marks a passthrough device. For it, the right action bar slot becomes a text
        // toggle for infrared learning instead of the settings icon.
        if (mDeviceViewBean.getDeviceCmdBean().getRw().equals("1")) {
            // 透传设备
            mMyActionBar.showTextRight();
            mMyActionBar.setRightText("红外学习");
            mMyActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
                @Override
                public void click() {
                    MyApplication.playBtnBeef();
                    // The flag flips before the call, so the label, the request flag and later
                    // redraws all see the new state. sendMqttControlDevMsg and updateDeviceUI read
                    // it afterwards.
                    mIsInfraredLearning = !mIsInfraredLearning;
                    if (mIsInfraredLearning) {
                        startInfraredLearning();
                    } else {
                        endInfraredLearning();
                    }
                }
            });
        } else {
            // The settings icon is visible only for accounts with edit permission, but its
            // listener and image are set either way.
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
                    // Only the epid is passed, under this exact key string; any result returns
                    // with request code 101.
                    bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                    startActivityForResult(DeviceInfoDetailActivity.class, bundle, 101);
                }
            });
        }

        mIv_power_on = findView(R.id.iv_power_on);
        mIv_power_off = findView(R.id.iv_power_off);

        mTv_program_add = findView(R.id.tv_program_add);
        mTv_program_sub = findView(R.id.tv_program_sub);

        mTv_voice_add = findView(R.id.tv_voice_add);
        mTv_voice_sub = findView(R.id.tv_voice_sub);

        mIv_top = findView(R.id.iv_top);
        mIv_bottom = findView(R.id.iv_bottom);
        mIv_left = findView(R.id.iv_left);
        mIv_right = findView(R.id.iv_right);
        mTv_ok = findView(R.id.tv_ok);

        mIv_more = findView(R.id.iv_more);
        mIv_silence_cancellation = findView(R.id.iv_silence_cancellation);
        mIv_menu = findView(R.id.iv_menu);
        mIv_keySet = findView(R.id.iv_keySet);
        mIv_back = findView(R.id.iv_back);

        // All these views route to viewClickEvent through this fragment. The five lower controls
        // register their surrounding view_ containers, not the icons, so those are the ids matched
        // in the switch.
        mIv_power_on.setOnClickListener(this);
        mIv_power_off.setOnClickListener(this);
        mTv_program_add.setOnClickListener(this);
        mTv_program_sub.setOnClickListener(this);
        mTv_voice_add.setOnClickListener(this);
        mTv_voice_sub.setOnClickListener(this);
        mIv_top.setOnClickListener(this);
        mIv_bottom.setOnClickListener(this);
        mIv_left.setOnClickListener(this);
        mIv_right.setOnClickListener(this);
        mTv_ok.setOnClickListener(this);
        findView(R.id.view_more).setOnClickListener(this);
        findView(R.id.view_silence_cancellation).setOnClickListener(this);
        findView(R.id.view_menu).setOnClickListener(this);
        findView(R.id.view_keySet).setOnClickListener(this);
        findView(R.id.view_back).setOnClickListener(this);

        // 数字键盘 Dialog
        mKeyboardDialog = new KeyboardDialog(mActivity, mNumberOidArr);
        mKeyboardDialog.setDialogKeyboardOnClickListener(new KeyboardDialog.DialogKeyboardOnClickListener() {
            @Override
            public void onClick(String id) {
                // Digit taps send the tapped oid with value "0", the same value every non-power
                // key uses.
                sendMqttControlDevMsg(id, "0");
            }
        });
        // 更多 Dialog
        mBottomGridViewDialog = new BottomGridViewDialog(mActivity);
        mBottomGridViewDialog.setDialogBottomOnClickListener(new BottomGridViewDialog.DialogBottomOnClickListener() {
            @Override
            public void onClick(int i, DeviceIBean deviceIBean) {
                // Tapping an extra command sends that bean's own oid with value "0".
                sendMqttControlDevMsg(deviceIBean.getOid(), "0");
            }
        });
    }

    /**
     * Start time in milliseconds of the current or last learning session; 0 before the first one.
     */
    private long mInfraredLearningTime;
    /**
     * True between the two taps of the learning toggle. Only passthrough devices show that toggle.
     */
    private boolean mIsInfraredLearning = false;
    /**
     * Oids reported for this device's epid since learning last started. Only startInfraredLearning
     * clears it, and it is passed to both dialogs.
     */
    private final List<String> mListOid_infrared = new ArrayList<>();

    @Override
    public void initData() {
        // handleView queries status and draws from mListOid and mList_othersDeviceCmdBean, which
        // handleData fills.
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                List<DeviceIBean> list_epidOrTid = new ArrayList<>();
                mList_othersDeviceCmdBean = new ArrayList<>();

                List<DeviceIBean> mList_DeviceCmdBean = mDeviceViewBean.getDeviceCmdBean().getmDeviceIList();
                // First pass keeps the first bean for each oid. Beans with oids 1, 3, 3 add just 1
                // and 3 to mListOid.
                for (DeviceIBean mDeviceCmdBean : mList_DeviceCmdBean) {
                    String oid = mDeviceCmdBean.getOid();
                    if (mListOid.contains(oid)) {
                        continue;
                    }
                    mListOid.add(oid);
                    list_epidOrTid.add(mDeviceCmdBean);
                }

                mList_othersDeviceCmdBean.clear();

                // Second pass scans every bean again, duplicates included, and keeps those whose
                // oid has no place on the main screen or keyboard.
                List<String> list = Arrays.asList(mDefaultOidArr);
                for (DeviceIBean mDeviceCmdBean : mList_DeviceCmdBean) {
                    String oid = mDeviceCmdBean.getOid();
                    if (list.contains(oid)) {
                        continue;
                    }
                    mList_othersDeviceCmdBean.add(mDeviceCmdBean);
                }
            }

            @Override
            public void handleView() {
                sendMqttSearchDevStatusMsg();
                updateDeviceUI();
            }
        });
    }

    @Override
    public void viewClickEvent(View view) {
        MyApplication.playBtnBeef();
        MyApplication.playVibrator();
        // For non-passthrough devices that are not known to be on, every control except the two
        // power buttons is refused with a toast, including the more and keyboard dialogs.
        // Passthrough devices skip this check, so their stored power state is never read here.
        if (view.getId() != R.id.iv_power_on && view.getId() != R.id.iv_power_off && !mDeviceViewBean.getDeviceCmdBean().getRw().equals("1") && !mIsPowerOn) {
            BdToastUtil.show("请先开机");
            return;
        }
        switch (view.getId()) {
            // 开机
            case R.id.iv_power_on:
                // Each button first checks that the device's commands include its oid. If not,
                // showNoneOptMsg is given the button's label and nothing is sent.
                if (!mListOid.contains(OID_POWER)) {
                    showNoneOptMsg("开关");
                    return;
                }
                // Power on and off share OID_POWER and differ only in the value: 1 for on, 0 for
                // off.
                sendMqttControlDevMsg(OID_POWER, "1");
                break;
            // 关机
            case R.id.iv_power_off:
                if (!mListOid.contains(OID_POWER)) {
                    showNoneOptMsg("开关");
                    return;
                }
                sendMqttControlDevMsg(OID_POWER, "0");
                break;
            // 节目加
            case R.id.tv_program_add:
                // Program up maps to OID_NEXT and program down to OID_PRE.
                if (!mListOid.contains(OID_NEXT)) {
                    showNoneOptMsg("节目加");
                    return;
                }
                sendMqttControlDevMsg(OID_NEXT, "0");
                break;
            // 节目减
            case R.id.tv_program_sub:
                if (!mListOid.contains(OID_PRE)) {
                    showNoneOptMsg("节目减");
                    return;
                }
                sendMqttControlDevMsg(OID_PRE, "0");
                break;
            // 声音加
            case R.id.tv_voice_add:
                if (!mListOid.contains(OID_VOICE_ADD)) {
                    showNoneOptMsg("声音加");
                    return;
                }
                sendMqttControlDevMsg(OID_VOICE_ADD, "0");
                break;
            // 声音减
            case R.id.tv_voice_sub:
                if (!mListOid.contains(OID_VOICE_SUB)) {
                    showNoneOptMsg("声音减");
                    return;
                }
                sendMqttControlDevMsg(OID_VOICE_SUB, "0");
                break;
            // 上
            case R.id.iv_top:
                if (!mListOid.contains(OID_UP)) {
                    showNoneOptMsg("上");
                    return;
                }
                sendMqttControlDevMsg(OID_UP, "0");
                break;
            // 下
            case R.id.iv_bottom:
                if (!mListOid.contains(OID_DOWN)) {
                    showNoneOptMsg("下");
                    return;
                }
                sendMqttControlDevMsg(OID_DOWN, "0");
                break;
            // 左
            case R.id.iv_left:
                if (!mListOid.contains(OID_LEFT)) {
                    showNoneOptMsg("左");
                    return;
                }
                sendMqttControlDevMsg(OID_LEFT, "0");
                break;
            // 右
            case R.id.iv_right:
                if (!mListOid.contains(OID_RIGHT)) {
                    showNoneOptMsg("右");
                    return;
                }
                sendMqttControlDevMsg(OID_RIGHT, "0");
                break;
            // 确定
            case R.id.tv_ok:
                if (!mListOid.contains(OID_OK)) {
                    showNoneOptMsg("确定");
                    return;
                }
                sendMqttControlDevMsg(OID_OK, "0");
                break;
            // 更多
            case R.id.view_more:
                // Refreshed with the current learning state and both lists right before showing,
                // so it includes oids learned since the last redraw.
                mBottomGridViewDialog.updateUIByState(mIsInfraredLearning, mList_othersDeviceCmdBean, mListOid_infrared);
                mBottomGridViewDialog.show();
                break;
            // 静音
            case R.id.view_silence_cancellation:
                if (!mListOid.contains(OID_SILENCE_CANCELLATION)) {
                    showNoneOptMsg("静音");
                    return;
                }
                sendMqttControlDevMsg(OID_SILENCE_CANCELLATION, "0");
                break;
            // 菜单
            case R.id.view_menu:
                if (!mListOid.contains(OID_MENU)) {
                    showNoneOptMsg("菜单");
                    return;
                }
                sendMqttControlDevMsg(OID_MENU, "0");
                break;
            // 按键
            case R.id.view_keySet:
                // Like the more dialog, the keyboard gets the learning state and learned oids just
                // before it is shown.
                mKeyboardDialog.updateUIByState(mIsInfraredLearning, mListOid_infrared);
                mKeyboardDialog.show();
                break;
            // 返回
            case R.id.view_back:
                if (!mListOid.contains(OID_BACK)) {
                    showNoneOptMsg("返回");
                    return;
                }
                sendMqttControlDevMsg(OID_BACK, "0");
                break;
            default:
                break;
        }
    }

    /**
     * Starts a session. It stamps the start time and clears the learned oids before posting, so
     * oids reported before this point are dropped. It then posts an infrared-study request with
     * flag true under event code 4614 and asks for a status update.
     */
    private void startInfraredLearning() {
        mMyActionBar.setRightText("结束学习");
        mInfraredLearningTime = new Date().getTime();
        mListOid_infrared.clear();
        BdToastUtil.show("开始红外学习");
        MqttRequestIrstudy mqttRequestIrstudy = MqttTools.getInstance(mActivity).getMqttRequestIrstudy(
                mDeviceViewBean.getEpid(), true);
        EventBus.getDefault().post(new MessageEvent(4614, mqttRequestIrstudy));
        sendMqttSearchDevStatusMsg();
    }

    /**
     * Ends the session by posting the same request with flag false. The learned list is kept and
     * still reaches the dialogs until learning starts again.
     */
    private void endInfraredLearning() {
        mMyActionBar.setRightText("红外学习");
        BdToastUtil.show("结束红外学习");
        MqttRequestIrstudy mqttRequestIrstudy = MqttTools.getInstance(mActivity).getMqttRequestIrstudy(
                mDeviceViewBean.getEpid(), false);
        EventBus.getDefault().post(new MessageEvent(4614, mqttRequestIrstudy));
        sendMqttSearchDevStatusMsg();
    }

    // 发送查询命令
    private void sendMqttSearchDevStatusMsg() {
        // Builds a status query for this device's epid and posts it under event code 4611.
        MqttRequestSearch mqttRequestSearch = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(
                mDeviceViewBean.getEpid());
        EventBus.getDefault().post(new MessageEvent(4611, mqttRequestSearch));
    }

    // 发送控制命令
    public void sendMqttControlDevMsg(String oid, String val) {
        // Builds the request from epid, value and oid, in that argument order, and posts it under
        // event code 4612.
        MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(
                mDeviceViewBean.getEpid(), val, oid);
        EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
        // While learning, each control is followed by a status query for the same epid, so a reply
        // naming that oid can add it to the learned list in onMoonEvent.
        if (mIsInfraredLearning) {
            sendMqttSearchDevStatusMsg();
        }
    }

    /**
     * Computed only for non-passthrough devices from the stored power value; viewClickEvent reads
     * it to block controls.
     */
    private boolean mIsPowerOn;

    private void updateDeviceUI() {
        // 设备是否已开机
        mIsPowerOn = false;
        // Last stored value of the power oid for this epid; only the non-passthrough branch uses
        // it.
        String power = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_POWER);

        // Button states are chosen here. Outside learning, a control gets 0 when the device
        // supports its oid and 1 otherwise. During learning, it gets 2 for oids already learned
        // and 0 for the rest. For example, with mListOid {1, 16} and learning off, the up arrow
        // gets 0 and the down arrow 1.
        if (mDeviceViewBean.getDeviceCmdBean().getRw().equals("1")) {
            // 透传设备
            if (!mIsInfraredLearning) {
                mIv_power_on.setImageResource(R.mipmap.device_power_on_white);
                SelectorUtil.addImageTintSelector(mActivity, false, mIv_power_on, R.mipmap.device_power_on_white, R.mipmap.device_power_on_blue);
                mIv_power_off.setImageResource(R.mipmap.device_power_off_white);
                SelectorUtil.addImageTintSelector(mActivity, false, mIv_power_off, R.mipmap.device_power_off_white, R.mipmap.device_power_off_blue);
                setTextBtn(mTv_program_add, mListOid.contains(OID_NEXT) ? 0 : 1);
                setTextBtn(mTv_program_sub, mListOid.contains(OID_PRE) ? 0 : 1);
                setTextBtn(mTv_voice_add, mListOid.contains(OID_VOICE_ADD) ? 0 : 1);
                setTextBtn(mTv_voice_sub, mListOid.contains(OID_VOICE_SUB) ? 0 : 1);
                setImageBtn(mIv_top, mListOid.contains(OID_UP) ? 0 : 1, R.mipmap.device_up_white, R.mipmap.device_up_blue);
                setImageBtn(mIv_bottom, mListOid.contains(OID_DOWN) ? 0 : 1, R.mipmap.device_down_white, R.mipmap.device_down_blue);
                setImageBtn(mIv_left, mListOid.contains(OID_LEFT) ? 0 : 1, R.mipmap.device_left_white, R.mipmap.device_left_blue);
                setImageBtn(mIv_right, mListOid.contains(OID_RIGHT) ? 0 : 1, R.mipmap.device_right_white, R.mipmap.device_right_blue);
                setTextBtn(mTv_ok, mListOid.contains(OID_OK) ? 0 : 1);
                mIv_more.setImageResource(R.mipmap.device_gengduo);
                setImageBtn(mIv_silence_cancellation, mIsPowerOn && mListOid.contains(OID_SILENCE_CANCELLATION) ? 0 : 1, R.mipmap.device_jingyin_black, R.mipmap.device_jingyin_blue);
                setImageBtn(mIv_menu, mListOid.contains(OID_MENU) ? 0 : 1, R.mipmap.device_caidan_black, R.mipmap.device_caidan_blue);
                mIv_keySet.setImageResource(R.mipmap.device_anjian);
                setImageBtn(mIv_back, mListOid.contains(OID_BACK) ? 0 : 1, R.mipmap.device_fanhui_black, R.mipmap.device_fanhui_blue);
            } else {
                // The power buttons get no state. Their images and the flag passed to the tint
                // selector instead depend on whether OID_POWER has been learned.
                if (mListOid_infrared.contains(OID_POWER)) {
                    mIv_power_on.setImageResource(R.mipmap.device_power_on_black);
                    SelectorUtil.addImageTintSelector(mActivity, true, mIv_power_on, R.mipmap.device_power_on_white, R.mipmap.device_power_on_blue);
                    mIv_power_off.setImageResource(R.mipmap.device_power_off_black);
                    SelectorUtil.addImageTintSelector(mActivity, true, mIv_power_off, R.mipmap.device_power_on_white, R.mipmap.device_power_off_blue);
                } else {
                    mIv_power_on.setImageResource(R.mipmap.device_power_on_black);
                    SelectorUtil.addImageTintSelector(mActivity, false, mIv_power_on, R.mipmap.device_power_on_black, R.mipmap.device_power_on_blue);
                    mIv_power_off.setImageResource(R.mipmap.device_power_off_black);
                    SelectorUtil.addImageTintSelector(mActivity, false, mIv_power_off, R.mipmap.device_power_off_black, R.mipmap.device_power_off_blue);
                }
                // Learned oids come from mListOid_infrared, not mListOid. With learned oids {23},
                // program up gets 2 and every other arrow or key gets 0.
                setTextBtn(mTv_program_add, mListOid_infrared.contains(OID_NEXT) ? 2 : 0);
                setTextBtn(mTv_program_sub, mListOid_infrared.contains(OID_PRE) ? 2 : 0);
                setTextBtn(mTv_voice_add, mListOid_infrared.contains(OID_VOICE_ADD) ? 2 : 0);
                setTextBtn(mTv_voice_sub, mListOid_infrared.contains(OID_VOICE_SUB) ? 2 : 0);
                setImageBtn(mIv_top, mListOid_infrared.contains(OID_UP) ? 2 : 0, R.mipmap.device_up_black, R.mipmap.device_up_blue);
                setImageBtn(mIv_bottom, mListOid_infrared.contains(OID_DOWN) ? 2 : 0, R.mipmap.device_down_black, R.mipmap.device_down_blue);
                setImageBtn(mIv_left, mListOid_infrared.contains(OID_LEFT) ? 2 : 0, R.mipmap.device_left_black, R.mipmap.device_left_blue);
                setImageBtn(mIv_right, mListOid_infrared.contains(OID_RIGHT) ? 2 : 0, R.mipmap.device_right_black, R.mipmap.device_right_blue);
                setTextBtn(mTv_ok, mListOid_infrared.contains(OID_OK) ? 2 : 0);
                mIv_more.setImageResource(R.mipmap.device_gengduo);
                setImageBtn(mIv_silence_cancellation, mListOid_infrared.contains(OID_SILENCE_CANCELLATION) ? 2 : 0, R.mipmap.device_jingyin_black, R.mipmap.device_jingyin_blue);
                setImageBtn(mIv_menu, mListOid_infrared.contains(OID_MENU) ? 2 : 0, R.mipmap.device_caidan_black, R.mipmap.device_caidan_blue);
                mIv_keySet.setImageResource(R.mipmap.device_anjian);
                setImageBtn(mIv_back, mListOid_infrared.contains(OID_BACK) ? 2 : 0, R.mipmap.device_fanhui_black, R.mipmap.device_fanhui_blue);
            }

        } else {
            // 非透传设备
            mIsPowerOn = !(StringUtils.isEmpty(power) || power.equals("0"));
            mIv_power_on.setImageResource(R.mipmap.device_power_on_white);
            SelectorUtil.addImageTintSelector(mActivity, false, mIv_power_on, R.mipmap.device_power_on_white, R.mipmap.device_power_on_blue);
            mIv_power_off.setImageResource(R.mipmap.device_power_off_white);
            SelectorUtil.addImageTintSelector(mActivity, false, mIv_power_off, R.mipmap.device_power_off_white, R.mipmap.device_power_off_blue);
            setTextBtn(mTv_program_add, mIsPowerOn && mListOid.contains(OID_NEXT) ? 0 : 1);
            setTextBtn(mTv_program_sub, mIsPowerOn && mListOid.contains(OID_PRE) ? 0 : 1);
            setTextBtn(mTv_voice_add, mIsPowerOn && mListOid.contains(OID_VOICE_ADD) ? 0 : 1);
            setTextBtn(mTv_voice_sub, mIsPowerOn && mListOid.contains(OID_VOICE_SUB) ? 0 : 1);
            setImageBtn(mIv_top, mIsPowerOn && mListOid.contains(OID_UP) ? 0 : 1, R.mipmap.device_up_white, R.mipmap.device_up_blue);
            setImageBtn(mIv_bottom, mIsPowerOn && mListOid.contains(OID_DOWN) ? 0 : 1, R.mipmap.device_down_white, R.mipmap.device_down_blue);
            setImageBtn(mIv_left, mIsPowerOn && mListOid.contains(OID_LEFT) ? 0 : 1, R.mipmap.device_left_white, R.mipmap.device_left_blue);
            setImageBtn(mIv_right, mIsPowerOn && mListOid.contains(OID_RIGHT) ? 0 : 1, R.mipmap.device_right_white, R.mipmap.device_right_blue);
            setTextBtn(mTv_ok, mIsPowerOn && mListOid.contains(OID_OK) ? 0 : 1);
            // The more and keyboard icons depend only on the power state, not on any oid, and use
            // the same image for both tint states.
            setImageBtn(mIv_more, mIsPowerOn ? 0 : 1, R.mipmap.device_gengduo, R.mipmap.device_gengduo);
            setImageBtn(mIv_silence_cancellation, mIsPowerOn && mListOid.contains(OID_SILENCE_CANCELLATION) ? 0 : 1, R.mipmap.device_jingyin_black, R.mipmap.device_jingyin_blue);
            setImageBtn(mIv_menu, mIsPowerOn && mListOid.contains(OID_MENU) ? 0 : 1, R.mipmap.device_caidan_black, R.mipmap.device_caidan_blue);
            setImageBtn(mIv_keySet, mIsPowerOn ? 0 : 1, R.mipmap.device_anjian, R.mipmap.device_anjian);
            setImageBtn(mIv_back, mIsPowerOn && mListOid.contains(OID_BACK) ? 0 : 1, R.mipmap.device_fanhui_black, R.mipmap.device_fanhui_blue);
        }

        // Both dialogs are refreshed on every redraw, even when not open, so their state matches
        // the main buttons.
        mKeyboardDialog.updateUIByState(mIsInfraredLearning, mListOid_infrared);
        mBottomGridViewDialog.updateUIByState(mIsInfraredLearning, mList_othersDeviceCmdBean, mListOid_infrared);
    }
}
