/*
 * Shows a dream-window curtain device and controls it over MQTT. initParams reads the device bean
 * and the mode flags from the arguments, then initView builds the action bar, the circular
 * position bar and the two groups of buttons. initData sends a status query and draws the cached
 * state, and each button or seek-bar release sends one control command through
 * sendMqttControlDevMsg. MQTT replies arrive as type-9 events in onMoonEvent, which redraws the
 * position only when the reply names this fragment's device epid.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.server.mqtt.MyMqttService;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.seekbar.CircleSeekBar;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 新梦窗
 */

public class CurtainDreamDetailFragment extends BaseSupportBackFragment {

    // TAG
    public final static String KEY_DEVICE_BEAN = "key_device_bean";//传设备对象
    /**
     * Request code passed with the device bean when the more-icon opens DeviceInfoDetailActivity.
     */
    private final static int REQUEST_CODE_UPDATE_DEVICE = 101;//设备更新

    /**
     * Open, close and pause all target operation id "1", so on the wire they differ only by the
     * value sent: "1", "0" and "2" respectively.
     */
    public static String OID_PAUSE = "1";//启停触发
    public static String OID_POWER_ON = "1";//开关
    public static String OID_POWER_OFF = "1";//开关
    /**
     * Operation id for the travel position; its value is a percent string such as "35", and
     * updateDeviceUI reads the cached state under this same id.
     */
    public static String OID_TRIP = "2";//行程控制
    /**
     * Left, right and stop share operation id "7" with values "0", "1" and "2".
     */
    public static String OID_TURN = "7";//左、右、停
    public static String OID_ANGLE = "8";//角度
    private final static int NORMAL = 0, UNABLE = 1;//状态
    private final String mCmdVal_on = "1";//开
    private final String mCmdVal_off = "0";//关
    private final String mCmdVal_pause = "2";//暂停
    private final String mCmdVal_left = "0";//左
    private final String mCmdVal_right = "1";//右
    private final String mCmdVal_stop = "2";//停
    private final String mCmdVal_angle = "";//角度值

    /**
     * 布局View
     */
    private MyActionBar mMyActionBar;
    private CircleSeekBar mCircleSeekBar;
    private TextView mTv_progress;
    /**
     * 行程控制
     */
    private ImageView mIv_open, mIv_close, mIv_pause;
    /**
     * 梦窗左右转
     */
    private ImageView mIv_left, mIv_right, mIv_stop;
    /**
     * Bean
     */
    private DeviceViewBean mDeviceViewBean;//设备的对象
    /**
     * 列表操作位
     */
    private final List<String> mListOid = new ArrayList<>();
    /**
     * isPop picks between pop() and finishing the host activity on exit; isPreset switches the
     * action bar to a save-only mode.
     */
    private boolean isPop, isPreset;//是否Pop

    @Override
    public void onMoonEvent(MessageEvent event) {
        switch (event.getType()) {
            /**
             * Mqtt
             */
            case 9://Mqtt返回
                // A type-9 event carries an MqttResponse whose eps list holds one entry per
                // reported device.
                MqttResponse mqttResponse = (MqttResponse) event.getContent();
                List<MqttCmd> eps = mqttResponse.getEps();
                if (eps == null || eps.isEmpty()) return;
                for (MqttCmd mqttCmd : eps) {
                    String serverEpid = mqttCmd.getEpid();
                    String currentEpid = mDeviceViewBean.getEpid();
                    // The loop returns on the first entry for this device, so a response that
                    // repeats the epid still causes only one UI refresh.
                    if (serverEpid.equals(currentEpid)) {//相同设备
                        updateDeviceUI();
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initParams(Bundle savedInstanceState) {
        super.initParams(savedInstanceState);
        // Defaults are is_pop true and is_preset false; getArguments() must be non-null or these
        // reads fail before the bean is loaded.
        isPop = getArguments().getBoolean("is_pop", true);
        isPreset = getArguments().getBoolean("is_preset", false);
        // Swipe-back is enabled only when the fragment is popped off a stack, not when it owns the
        // whole activity.
        CurtainDreamDetailFragment.this.setSwipeBackEnable(isPop);
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_curtain_dream;
    }

    @Override
    public void initView(View view) {
        /** 标题 */
        mMyActionBar = findView(R.id.myActionBar);
        mMyActionBar.setTitle(mDeviceViewBean.getName());
        // In preset mode the save button only shows a toast and closes; it sends no MQTT message.
        if (isPreset){//预设状态
            mMyActionBar.showTextRight();
            mMyActionBar.hideImgRight();
            mMyActionBar.setRightText("保存");
            mMyActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
                @Override
                public void click() {
                    BdToastUtil.show("保存成功！");
                    if (isPop) {
                        pop();
                    } else {
                        if (getActivity() != null)
                            getActivity().finish();
                    }
                }
            });
        }else {
            // The more-icon is hidden for accounts without edit permission, but its listener is
            // still attached.
            if (CommonToolUtils.getAccountHasEditPer(mActivity)) {//拥有编辑权限
                mMyActionBar.showImgRight();
            } else {
                mMyActionBar.hideImgRight();
            }
            mMyActionBar.setRightImg(R.mipmap.icon_more_white);
            mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
                @Override
                public void click() {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(KEY_DEVICE_BEAN, mDeviceViewBean);
                    startActivityForResult(DeviceInfoDetailActivity.class, bundle, REQUEST_CODE_UPDATE_DEVICE);
                }
            });
        }
        mMyActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                if (isPop) {
                    pop();
                } else {
                    if (getActivity() != null)
                        getActivity().finish();
                }
            }
        });
        /**
         * 调节条
         */
        mCircleSeekBar = findView(R.id.circleSeekBar);
        mTv_progress = findView(R.id.tv_progress);
        //设备名
        if (mDeviceViewBean != null) {
            mMyActionBar.setTitle(mDeviceViewBean.getName());
            //是否有告警
            String alkFlag = mDeviceViewBean.getAlkFlag();
            // Alarm flag "0" (any case) shows the bar and any other non-empty value hides it; a
            // null or empty flag leaves the layout's visibility unchanged.
            if (!TextUtils.isEmpty(alkFlag)) {
                //没有告警
                if ("0".equalsIgnoreCase(alkFlag)) {
                    mCircleSeekBar.setVisibility(View.VISIBLE);
                } else {
                    mCircleSeekBar.setVisibility(View.INVISIBLE);
                }
            }
        }
        mCircleSeekBar.setProgress(50);
        mCircleSeekBar.setMax(100);
        //调节条变化-刷新进度值
        mCircleSeekBar.setOnSeekBarChangeListener(new CircleSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircleSeekBar seekBar, long progress, boolean fromUser) {
                // Keeps the label in step with every progress change, whether from a drag or from
                // setProgress.
                mTv_progress.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(CircleSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(CircleSeekBar seekBar) {
                // The command is sent only on release, not on every drag step; releasing at 35
                // sends operation "2" with value "35".
                long progress = seekBar.getProgress();
                MyApplication.playBtnBeef();
                mTv_progress.setText(progress + "%");
                sendMqttControlDevMsg(OID_TRIP, progress + "");
            }
        });
        mIv_open = findView(R.id.iv_open);
        mIv_close = findView(R.id.iv_close);
        mIv_pause = findView(R.id.iv_pause);
        View view_open = findView(R.id.view_open);
        View view_close = findView(R.id.view_close);
        View view_pause = findView(R.id.view_pause);
        view_open.setOnClickListener(this);
        view_close.setOnClickListener(this);
        view_pause.setOnClickListener(this);
        // System click sounds are turned off because viewClickEvent plays the app's own beep for
        // every press.
        view_open.setSoundEffectsEnabled(false);
        view_close.setSoundEffectsEnabled(false);
        view_pause.setSoundEffectsEnabled(false);
        /**
         * 梦窗左右
         */
        mIv_left = findView(R.id.iv_left);
        mIv_right = findView(R.id.iv_right);
        mIv_stop = findView(R.id.iv_stop);
        View view_dream_left = findView(R.id.view_dream_left);
        View view_dream_right = findView(R.id.view_dream_right);
        View view_dream_stop = findView(R.id.view_dream_stop);
        view_dream_left.setOnClickListener(this);
        view_dream_right.setOnClickListener(this);
        view_dream_stop.setOnClickListener(this);
        view_dream_left.setSoundEffectsEnabled(false);
        view_dream_right.setSoundEffectsEnabled(false);
        view_dream_stop.setSoundEffectsEnabled(false);
    }

    @Override
    public void initData() {
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleView() {
                //发送Mqtt查询设备
                sendMqttSearchDevStatusMsg();
                //更新UI状态
                updateDeviceUI();
            }

            @Override
            public void handleData() {

            }
        });
    }

    @Override
    public void viewClickEvent(View v) {
        // Every click beeps before the switch, including ids that fall to default.
        MyApplication.playBtnBeef();
        switch (v.getId()) {
            case R.id.view_open://全开
                sendMqttControlDevMsg(OID_POWER_ON, mCmdVal_on);
                // The bar is moved to 100 at once, without waiting for the device; a later MQTT
                // reply with a different travel value overwrites it.
                mCircleSeekBar.setProgress(100);
                mTv_progress.setText("100%");
                break;
            case R.id.view_close://全关
                sendMqttControlDevMsg(OID_POWER_OFF, mCmdVal_off);
                mCircleSeekBar.setProgress(0);
                mTv_progress.setText("0%");
                break;
            case R.id.view_pause://暂停
                // Pause sends value "2" on operation "1", the same value that mCmdVal_pause holds.
                sendMqttControlDevMsg(OID_PAUSE, mCmdVal_stop);
                break;
            case R.id.view_dream_left://左
                sendMqttControlDevMsg(OID_TURN, mCmdVal_left);
                break;
            case R.id.view_dream_right://右
                sendMqttControlDevMsg(OID_TURN, mCmdVal_right);
                break;
            case R.id.view_dream_stop://停
                sendMqttControlDevMsg(OID_TURN, mCmdVal_stop);
                break;
            default:
                break;
        }
    }

    /**
     * 发送Mqtt-查询设备
     */
    private void sendMqttSearchDevStatusMsg() {
        String mqttRequestSearch = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(mDeviceViewBean.getEpid());
        MyMqttService.sendMqttMessage(mqttRequestSearch);
    }

    /**
     * 发送Mqtt-控制设备
     */
    public void sendMqttControlDevMsg(String oid, String tvalue) {
        // getMqttRequestControl takes epid, value, operation id, an order different from this
        // method's (oid, tvalue) parameters.
        String mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(mDeviceViewBean.getEpid(),tvalue,oid);
        MyMqttService.sendMqttMessage(mqttRequestControl);
    }

    /**
     * 设备实际状态和UI同步
     */
    private void updateDeviceUI() {
        //进度
        String currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_TRIP);
        // The cached travel state must be a decimal integer string such as "75"; Integer.parseInt
        // throws on anything else, and an empty state leaves the bar untouched.
        if (!StringUtils.isEmpty(currentDeviceState)) {
            int i = Integer.parseInt(currentDeviceState);
            long progress = mCircleSeekBar.getProgress();
            // setProgress is called only on a real change, so an unchanged reply does not fire the
            // progress listener again.
            if (progress != i) {
                mCircleSeekBar.setProgress(i);
            }
        }
    }

    /**
     * @param iv     ImageView
     * @param status 状态
     */
    private void setImageBtn(ImageView iv, int status, int mImgResID) {
        // NORMAL draws the image at full opacity and UNABLE at 30 percent; any other status leaves
        // the ImageView untouched.
        switch (status) {
            case NORMAL:
                iv.setImageResource(mImgResID);
                iv.setAlpha(1.0f);
                break;
            case UNABLE:
                iv.setImageResource(mImgResID);
                iv.setAlpha(0.3f);
                break;
            default:
                break;
        }
    }
}
