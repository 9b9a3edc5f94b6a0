/*
 * Control screen for a full-colour light: a power toggle, a brightness bar and a colour picker.
 * User actions become MQTT control requests posted on the EventBus, and the drag and colour
 * actions are rate limited through the shared currentTimeMillis. Device replies (type 9 events)
 * pass through updateDeviceUI. Within 2 s of the last brightness release it holds them in a map
 * and retries them after a delay; otherwise it redraws power or brightness from the application's
 * state cache. The isUpdateBrightness flag keeps replies from moving the brightness bar while the
 * user is dragging it.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestControlJson;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.views.MyActionBar;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.RectProgress;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.ColorUtils;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 全彩灯
 */
public class LightDetailColoredFragment extends BaseSupportBackFragment {
    private DeviceViewBean mDeviceViewBean;//程序就它了
    public static final String KEY_DEVICE_BEAN = "key_device_bean";

    /**
     * The oids serve both as keys for control requests and as keys for reads from the state cache.
     * OID_COLORED_HSL is only sent, and replies for it do not change the screen.
     */
    public static final String OID_POWER = "1";
    public static final String OID_BRIGHTNESS = "2";
    public static final String OID_COLORED_HSL = "5";

    private HomeBean mHomeBean;
    /**
     * Set only by updatePowerUI. The toggle button sends the opposite of this value, so it
     * reflects the last state read from the cache.
     */
    private boolean mIsPowerOn;
    /**
     * The last scheduled runnables are kept so that removeCallbacks can cancel a pending retry or
     * colour send, both while running and in onDestroy.
     */
    private Runnable updateRunnable;
    private Runnable colorRunnable;
    /**
     * Keyed by "epid_oid", so a newer reply for the same oid replaces the older one while waiting.
     */
    private final Map<String, MqttCmd> queue = new HashMap<>();
    private final Handler mHandler = new Handler();

    private RectProgress rectProgress;
    private ImageView ivBtn;
    private ImageView ivLight;
    private ColorPickerView colorPickerView;

    /**
     * The value "1" adds the " (离线)" suffix to the title; any other value, including null, gives
     * the bare name.
     */
    private String isOffLine;

    ImageView ivRefreshOffline;
    private MyActionBar mMyActionBar;
    private static final int REQUEST_CODE_UPDATE_DEVICE = 101;


    /**
     * Replies update the brightness bar only while this is true. A press or drag on the bar clears
     * it; a release or a power toggle sets it.
     */
    private boolean isUpdateBrightness;
    private boolean isPop;//是否pop出去
    private boolean isPreset;//是否设置预设值

    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        switch (messageEvent.getType()) {
            case 9:
                MqttResponse mqttResponse = (MqttResponse) messageEvent.getContent();
                List<MqttCmd> mDeviceCmdList = mqttResponse.getEps();
                if (mDeviceCmdList != null && !mDeviceCmdList.isEmpty()) {
                    for (MqttCmd mqttCmd : mDeviceCmdList) {
                        if (mqttCmd.getEpid().equals(mDeviceViewBean.getEpid())) {
                            updateDeviceUI(mqttCmd);
                        }
                    }
                }
                break;
            case 4376:
                isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());
                mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
                break;
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
        // When "is_pop" is missing, isPop defaults to true and swipe back is enabled. When
        // "is_preset" is missing, isPreset defaults to false.
        isPop = getArguments().getBoolean("is_pop", true);
        isPreset = getArguments().getBoolean("is_preset", false);
        setSwipeBackEnable(isPop);
        isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());
    }


    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_light_colored;
    }

    @Override
    public void initView(View view) {
        mMyActionBar = findView(R.id.myActionBar);
        ivBtn = findView(R.id.iv_btn_onoff);
        ivBtn.setOnClickListener(this);
        ivLight = findView(R.id.iv_light);
        colorPickerView = findView(R.id.colorPickerView);
        rectProgress = findView(R.id.rectProgress);
        rectProgress.setChangedListener(new RectProgress.OnProgressChangedListener() {

            @Override
            public void onMoveUp(int value) {
                //放手的时候发送一个
                sendMqttControlDevMsg(OID_BRIGHTNESS, value + "");
                if (!isUpdateBrightness) {
                    isUpdateBrightness = true;
                }
                // Marks the release time: for the next 2000 ms, updateDeviceUI queues replies
                // instead of drawing them.
                updateTime = System.currentTimeMillis();
            }

            @Override
            public void onProgressChanged(int oldValue, int newValue) {

            }

            @Override
            public void onMoveDown() {
                if (isUpdateBrightness) {
                    isUpdateBrightness = false;
                }
            }

            @Override
            public void onMove(int offset) {
                // Sends at most once every 200 ms. For example, moves at 0, 150 and 260 ms send
                // only at 0 and 260. The timestamp is shared with the colour limit.
                if (currentTimeMillis == 0 || System.currentTimeMillis() - currentTimeMillis > 200) {
                    sendMqttControlDevMsg(OID_BRIGHTNESS, String.valueOf(offset));
                    currentTimeMillis = System.currentTimeMillis();
                }
                if (isUpdateBrightness) {
                    isUpdateBrightness = false;
                }
            }
        });
        // In preset mode, the right button shows "保存"; pressing it only shows a toast and leaves
        // the screen, without posting a request.
        if (isPreset) {//预设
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
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }
            });
        } else {
            // The more menu button is shown only when the account has edit permission, although
            // its click listener is still set.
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
                    startActivityForResult(DeviceInfoDetailActivity.class, bundle, REQUEST_CODE_UPDATE_DEVICE);
                }
            });
        }
        mMyActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                // Goes back by popping the fragment when isPop is set, and otherwise by finishing
                // the hosting activity.
                if (isPop) {
                    pop();
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });
        View viewRight = findView(R.id.view_right);
        viewRight.setVisibility(View.VISIBLE);
        ivRefreshOffline = findView(R.id.iv_refresh_offline);
        ivRefreshOffline.setOnClickListener(this);
    }

    @Override
    public void initData() {
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                mHomeBean = StoreAppMember.getInstance().getHomeBean(mActivity);
            }

            @Override
            public void handleView() {
                // Asks for the current state when the view is ready. Until replies come in, the
                // toggle and lights keep the images from the layout.
                sendMqttSearchDevStatusMsg();
                mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
                colorPickerView.setColorListener(new ColorEnvelopeListener() {

                    @Override
                    public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                        rectProgress.setProgressColor(envelope.getColor());
                        // getArgb gives alpha at index 0 and red, green, blue at indexes 1 to 3.
                        // The alpha value is dropped.
                        int[] rgb = envelope.getArgb();
                        ColorUtils.RGB rgb2 = new ColorUtils.RGB(rgb[1], rgb[2], rgb[3]);
                        ColorUtils.HSL hsl = ColorUtils.RGB2HSL(rgb2);
                        final HSL hslValue = new HSL(String.valueOf(hsl.getH()), String.valueOf(hsl.getS()), String.valueOf(hsl.getL()));
                        // True when no send has happened yet or more than 500 ms have passed. For
                        // example, colours picked at 0, 300 and 600 ms: the first is sent at once;
                        // the second is scheduled for 800 and then cancelled; the third is sent at
                        // 1100, so the last colour of a burst is never lost.
                        boolean isOneMinuteBefore = currentTimeMillis <= 0 || System.currentTimeMillis() - currentTimeMillis > 500;
                        // A pending delayed send is cancelled in either branch, so an immediate
                        // send is never followed by an older colour.
                        mHandler.removeCallbacks(colorRunnable);
                        if (isOneMinuteBefore) {
                            currentTimeMillis = System.currentTimeMillis();
                            sendMqttControlDevMsg(OID_COLORED_HSL, hslValue);
                        } else {
                            mHandler.postDelayed(colorRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    currentTimeMillis = System.currentTimeMillis();
                                    sendMqttControlDevMsg(OID_COLORED_HSL, hslValue);
                                }
                            }, 500L);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void viewClickEvent(View view) {
        // Every click gives sound and vibration feedback before it is handled.
        MyApplication.playBtnBeef();
        MyApplication.playVibrator();
        switch (view.getId()) {
            case R.id.iv_refresh_offline:
                startAnimationOnce(ivRefreshOffline);
                sendMqttSearchDevStatusMsg();
                break;
            case R.id.iv_btn_onoff:
                // The screen does not change until a reply arrives and updatePowerUI reads the new
                // state from the cache.
                sendMqttControlDevMsg(OID_POWER, mIsPowerOn ? "0" : "1");
                // Setting the flag lets the brightness reply that follows a power change redraw
                // the bar.
                isUpdateBrightness = true;
                break;
        }
    }

    private void startAnimationOnce(ImageView ivRefreshOneTime) {
        // Starts the rotation on the refresh icon to show that a status request was sent.
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.round_rotate_repeat1);
        animation.setRepeatMode(-1);
        ivRefreshOneTime.setVisibility(View.VISIBLE);
        ivRefreshOneTime.startAnimation(animation);
    }

    /**
     * Holds the hue, saturation and lightness from ColorUtils as strings. It is passed as the
     * value object for the JSON control request.
     */
    static class HSL implements Serializable {
        private String h;
        private String s;
        private String l;


        public HSL(String h, String s, String l) {
            this.h = h;
            this.s = s;
            this.l = l;
        }

        public String getH() {
            return h;
        }

        public void setH(String h) {
            this.h = h;
        }

        public String getS() {
            return s;
        }

        public void setS(String s) {
            this.s = s;
        }

        public String getL() {
            return l;
        }

        public void setL(String l) {
            this.l = l;
        }
    }

    private void sendMqttSearchDevStatusMsg() {
        // Builds a search request for this device's epid and posts it as event type 4611.
        MqttRequestSearch mqttRequestSearch = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(mDeviceViewBean.getEpid());
        EventBus.getDefault().post(new MessageEvent(4611, mqttRequestSearch));
    }

    /**
     * The String value version posts a MqttRequestControl as type 4612. The Object version below
     * builds a MqttRequestControlJson and posts it as type 4613.
     */
    public void sendMqttControlDevMsg(String oid, String value) {
        MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(mDeviceViewBean.getEpid(), value, oid);
        EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
    }

    public void sendMqttControlDevMsg(String oid, Object value) {
        MqttRequestControlJson mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(mDeviceViewBean.getEpid(), value, oid);
        EventBus.getDefault().post(new MessageEvent(4613, mqttRequestControl));

    }

    /**
     * Time of the last rate-limited send. The brightness drag (200 ms) and the colour picker (500
     * ms) share it, so a drag can delay the next colour send and a colour send can delay the next
     * drag send.
     */
    long currentTimeMillis = 0;
    private long updateTime = 0;


    private void updateDeviceUI(MqttCmd mqttCmd) {
        // The command only chooses which view to redraw; the values themselves come from the state
        // cache. For example, a reply 1 s after a brightness release is queued and retried 1.6 s
        // later, at 2.6 s, when it is drawn. Each new queued reply restarts that 1.6 s delay.
        if (System.currentTimeMillis() - updateTime > 2000) {
            switch (mqttCmd.getOid()) {
                case OID_POWER:
                    updatePowerUI();
                    break;
                case OID_BRIGHTNESS:
                    if (isUpdateBrightness) {
                        updateProgressUI();
                    }
                    break;
            }
        } else {
            //等待更新的队列
            queue.put(mqttCmd.getEpid() + "_" + mqttCmd.getOid(), mqttCmd);
            mHandler.removeCallbacks(updateRunnable);
            mHandler.postDelayed(updateRunnable = new Runnable() {
                @Override
                public void run() {
                    // The retry goes back through updateDeviceUI, so it queues again if another
                    // release has happened in the meantime.
                    for (MqttCmd mqttCmd : queue.values()) {
                        updateDeviceUI(mqttCmd);
                    }
                }
            }, 1600L);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending retry and colour send, so neither runs after the fragment is
        // destroyed. Removing a null runnable is allowed.
        mHandler.removeCallbacks(updateRunnable);
        mHandler.removeCallbacks(colorRunnable);
    }

    private void updatePowerUI() {
        // Only the value "1" counts as on. An empty, null or other value counts as off and also
        // moves the brightness bar to 0.
        String powerValue = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_POWER);
        if (!StringUtils.isEmpty(powerValue) && powerValue.equals("1")) {//开
            mIsPowerOn = true;
            ivBtn.setImageResource(R.mipmap.ic_btn_new_on);
            ivLight.setImageResource(R.mipmap.icon_light_long_on);
        } else {//关
            mIsPowerOn = false;
            rectProgress.setProgress(0);
            ivBtn.setImageResource(R.mipmap.ic_btn_new_off);
            ivLight.setImageResource(R.mipmap.icon_light_long_off);
        }
    }

    private void updateProgressUI() {
        // A missing brightness value, or one that is 0 or less, sets the bar to 0. For example,
        // "45" gives 45.
        String brightnessValue = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_BRIGHTNESS);
        if (!StringUtils.isEmpty(brightnessValue)) {
            // A non-numeric brightness value throws NumberFormatException. The power flag is left
            // to the power state, whatever the value.
            int value = Integer.parseInt(brightnessValue);
            if (value > 0) {//开
                rectProgress.setProgress(value);
            } else {//关
                rectProgress.setProgress(0);
            }
        } else {
            rectProgress.setProgress(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_UPDATE_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    DeviceViewBean previous = mDeviceViewBean;
                    // Data must not be null here, because it is read without a check when the
                    // result is RESULT_OK.
                    String epid = data.getStringExtra("DeviceInfoDetailActivitkey_device_bean_epid");
                    if (StringUtils.isEmpty(epid)) {
                        mDeviceViewBean = (DeviceViewBean) data.getSerializableExtra("DeviceInfoDetailActivitkey_device_bean");
                    } else {
                        mDeviceViewBean = IndexUtil.getDeviceByEpid(epid);
                    }
                    if (mDeviceViewBean == null) mDeviceViewBean = previous; // the device is gone: the previous one stays
                    mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
                }
                break;
        }
    }
}
