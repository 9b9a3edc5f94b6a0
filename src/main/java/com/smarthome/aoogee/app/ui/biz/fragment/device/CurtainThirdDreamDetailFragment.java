/*
 * Shows the detail screen for one curtain device and sends its commands. The user can open, close
 * or pause the curtain, turn it left, right or stop, and drag a circular seek bar to set its
 * travel percentage. Every control builds an MQTT control request for the device's epid from an
 * oid/value pair and posts it on the EventBus. On load the fragment posts a status search and
 * shows the cached travel state. After that, onMoonEvent refreshes the seek bar whenever a type 9
 * response names this epid. initParams must run before initView, because initView reads
 * mDeviceViewBean and both flags.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.seekbar.CircleSeekBar;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CurtainThirdDreamDetailFragment extends BaseSupportBackFragment {


    /**
     * Argument key under which initParams reads the serialized DeviceViewBean.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    /**
     * Request code passed when the more icon opens DeviceInfoDetailActivity.
     */
    private static final int REQUEST_CODE_UPDATE_DEVICE = 101;
    private DeviceViewBean mDeviceViewBean;
    private static final int NORMAL = 0;
    private static final int UNABLE = 1;
    /**
     * True by default: back and save pop this fragment and swipe-back is on. False: they finish
     * the hosting activity instead.
     */
    private boolean isPop;
    /**
     * When true, the right action-bar slot shows a save text button instead of the more icon.
     */
    private boolean isPreset;
    private ImageView mIv_open, mIv_close, mIv_pause, mIv_left, mIv_right, mIv_stop;
    private MyActionBar mMyActionBar;
    private CircleSeekBar mCircleSeekBar;
    private TextView mTv_progress;

    @Override
    public void onMoonEvent(MessageEvent event) {
        // For type 9 events, the response's eps list is scanned for this device's epid. The loop
        // breaks on the first match, so the UI refreshes at most once per event even if the epid
        // repeats.
        switch (event.getType()) {
            case 9:
                List<MqttCmd> eps = ((MqttResponse) event.getContent()).getEps();
                if (eps == null || eps.isEmpty()) return;
                for (MqttCmd mqttCmd : eps) {
                    if (mqttCmd.getEpid().equals(mDeviceViewBean.getEpid())) {
                        updateDeviceUI();
                        break;
                    }
                }
                break;
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // Falls back to true when the caller gave no "is_pop" argument.
        isPop = getArguments().getBoolean("is_pop", true);
        isPreset = getArguments().getBoolean("is_preset", false);
        setSwipeBackEnable(isPop);
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_curtain_dream;
    }

    @Override
    public void initView(View container) {
        mMyActionBar = findView(R.id.myActionBar);
        mMyActionBar.setTitle(mDeviceViewBean.getName());
        if (isPreset) {
            mMyActionBar.showTextRight();
            mMyActionBar.hideImgRight();
            mMyActionBar.setRightText("保存");
            // Saving only shows a success toast and closes the screen; it sends no MQTT message.
            mMyActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
                public void click() {
                    BdToastUtil.show("保存成功！");
                    if (isPop) {
                        pop();
                    } else {
                        if (getActivity() != null) getActivity().finish();
                    }
                }
            });
        } else {
            // Edit permission decides only whether the more icon is visible. The icon and its
            // click listener are set either way.
            boolean hasEditPer = CommonToolUtils.getAccountHasEditPer(mActivity);
            if (hasEditPer) mMyActionBar.showImgRight();
            else mMyActionBar.hideImgRight();
            mMyActionBar.setRightImg(R.mipmap.icon_more_white);
            mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
                public void click() {
                    Bundle args = new Bundle();
                    // DeviceInfoDetailActivity receives only the epid, under this exact key.
                    args.putString("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                    startActivityForResult(DeviceInfoDetailActivity.class, args, REQUEST_CODE_UPDATE_DEVICE);
                }
            });
        }

        mMyActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            public void click() {
                if (isPop) {
                    pop();
                } else {
                    if (getActivity() != null) getActivity().finish();
                }
            }
        });

        mCircleSeekBar = findView(R.id.circleSeekBar);
        mTv_progress = findView(R.id.tv_progress);
        if (mDeviceViewBean != null) {
            mMyActionBar.setTitle(mDeviceViewBean.getName());
            // 根据 alkFlag 显示或隐藏进度条
            String alkFlag = mDeviceViewBean.getAlkFlag();
            // An alkFlag of "0" shows the seek bar, and any other non-empty value hides it while
            // keeping its layout space. An empty or null flag leaves the layout's default
            // visibility.
            if (!TextUtils.isEmpty(alkFlag)) {
                if ("0".equalsIgnoreCase(alkFlag)) mCircleSeekBar.setVisibility(View.VISIBLE);
                else mCircleSeekBar.setVisibility(View.INVISIBLE);
            }
        }

        // The seek bar starts at 50 until updateDeviceUI finds a cached travel value.
        mCircleSeekBar.setProgress(50);
        mCircleSeekBar.setMax(100);
        mCircleSeekBar.setOnSeekBarChangeListener(new CircleSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircleSeekBar seekBar, long curValue, boolean fromUser) {
                mTv_progress.setText(curValue + "%");
            }

            @Override
            public void onStartTrackingTouch(CircleSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(CircleSeekBar seekBar) {
                // A command is sent only when the finger lifts, so one drag sends one travel
                // command. For example, releasing at 73 sends oid "2" with value "73".
                long curValue = seekBar.getProgress();
                MyApplication.playBtnBeef();
                mTv_progress.setText(curValue + "%");
                sendMqttControlDevMsg(OID_TRIP, curValue + "");
            }
        });

        mIv_open = findView(R.id.iv_open);
        mIv_close = findView(R.id.iv_close);
        mIv_pause = findView(R.id.iv_pause);
        mIv_left = findView(R.id.iv_left);
        mIv_right = findView(R.id.iv_right);
        mIv_stop = findView(R.id.iv_stop);
        View view_open = findView(R.id.view_open);
        View view_close = findView(R.id.view_close);
        View view_pause = findView(R.id.view_pause);
        // Clicks are routed through this fragment to viewClickEvent. System click sounds are
        // turned off because viewClickEvent plays its own beep.
        view_open.setOnClickListener(this);
        view_close.setOnClickListener(this);
        view_pause.setOnClickListener(this);
        view_open.setSoundEffectsEnabled(false);
        view_close.setSoundEffectsEnabled(false);
        view_pause.setSoundEffectsEnabled(false);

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
        // handleView posts the status search first and then draws whatever state is already
        // cached; handleData does nothing.
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleView() {
                sendMqttSearchDevStatusMsg();
                updateDeviceUI();
            }

            @Override
            public void handleData() {

            }
        });


    }

    /**
     * Open, close and pause all use oid "1" and differ only by value (1, 0, 2). Turning uses oid
     * "7" with 0, 1 or 2. Travel uses oid "2" and carries the percentage.
     */
    public static String OID_POWER_ON = "1";
    public static String OID_POWER_OFF = "1";
    public static String OID_PAUSE = "1";
    public static String OID_TURN = "7";
    public static String OID_TRIP = "2";
    public static String OID_ANGLE = "8";

    private final String mCmdVal_on = "1";
    private final String mCmdVal_off = "0";
    private final String mCmdVal_pause = "2";

    private final String mCmdVal_left = "0";
    private final String mCmdVal_right = "1";
    private final String mCmdVal_stop = "2";

    private final String mCmdVal_angle = "";

    private final List<String> mListOid = new ArrayList<String>();


    @Override
    public void viewClickEvent(View v) {
        // The beep and vibration run for every click, including ids that fall through to default.
        MyApplication.playBtnBeef();
        MyApplication.playVibrator();
        switch (v.getId()) {
            case R.id.view_open:
                // 发送
                sendMqttControlDevMsg(OID_POWER_ON, mCmdVal_on);
                // Open and close move the seek bar to 100 or 0 right away. A later status refresh
                // can overwrite this with the device's reported value.
                mCircleSeekBar.setProgress(100);
                mTv_progress.setText("100%");
                break;
            case R.id.view_close:
                // 发送
                sendMqttControlDevMsg(OID_POWER_OFF, mCmdVal_off);
                mCircleSeekBar.setProgress(0);
                mTv_progress.setText("0%");
                break;
            case R.id.view_pause:

                // Pause sends only the command and leaves the seek bar and label unchanged.
                sendMqttControlDevMsg(OID_PAUSE, mCmdVal_pause);
                break;
            case R.id.view_dream_left:
                // 发送
                sendMqttControlDevMsg(OID_TURN, mCmdVal_left);
                break;
            case R.id.view_dream_right:
                // 发送
                sendMqttControlDevMsg(OID_TURN, mCmdVal_right);
                break;
            case R.id.view_dream_stop:
                // 发送
                sendMqttControlDevMsg(OID_TURN, mCmdVal_stop);
                break;

            default:
                break;
        }
    }

    private void sendMqttSearchDevStatusMsg() {
        // Builds the search request for this epid through MqttTools and posts it on the default
        // EventBus as a type 4611 MessageEvent.
        MqttRequestSearch mqttRequestSearch = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(mDeviceViewBean.getEpid());
        EventBus.getDefault().post(new MessageEvent(4611, mqttRequestSearch));
    }

    public void sendMqttControlDevMsg(String oid, String oval) {
        // MqttTools takes the value before the oid, the reverse of this method's parameter order.
        // The request is posted as a type 4612 MessageEvent.
        MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(mDeviceViewBean.getEpid(), oval, oid);
        EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
    }

    private void updateDeviceUI() {
        // Reads the cached travel state for this epid. An empty or null result leaves the seek bar
        // as it is.
        String tripData = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_TRIP);
        if (!StringUtils.isEmpty(tripData)) {
            // Expects a whole-number string such as "40", which becomes progress 40.
            int data = Integer.parseInt(tripData);
            // setProgress is skipped when the bar already shows the cached value.
            if (mCircleSeekBar.getProgress() != data)
                mCircleSeekBar.setProgress(data);
        }
    }

    private void setImageBtn(ImageView iv, int type, int resNormal) {
        // Both states use the same image: NORMAL shows it fully opaque and UNABLE dims it to 30%
        // alpha. Any other type leaves the view untouched.
        if (type == NORMAL) {
            iv.setImageResource(resNormal);
            iv.setAlpha(1.0f);
        } else if (type == UNABLE) {
            iv.setImageResource(resNormal);
            iv.setAlpha(0.3f);
        }
    }
}
