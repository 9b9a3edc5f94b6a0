/*
 * Shows one light device and lets the user switch it and set its brightness over MQTT. initParams
 * reads the device bean and flags from the arguments. initView wires the controls, and initData
 * sets the title, asks for the device status and draws the controls from the state MyApplication
 * holds. User actions go out through BusinessHandle as control messages keyed by the device epid
 * and a property id. Message events for this epid redraw the power or brightness parts from
 * MyApplication again, and mIsPowerOn decides which value the next power tap sends.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.ArcSeekBar;
import com.smarthome.aoogee.app.ui.general.widget.RectProgress;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.List;

public class LightDetailFragment extends BaseSupportBackFragment {

    /**
     * Ties the result from DeviceInfoDetailActivity back to onActivityResult.
     */
    private static final int REQUEST_CODE_UPDATE_DEVICE = 101;

    private DeviceViewBean mDeviceViewBean;
    private MyActionBar mMyActionBar;
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    public static final String KEY_SHOW_BRIGHT = "key_show_bright";
    public static final String OID_POWER = "1";//电源
    public static final String OID_BRIGHTNESS = "2";//灯的亮度
    public static final String OID_COLOR_TEM = "3";//灯的色温
    private boolean isPop;//返回时出栈还是关闭页面
    private boolean isPreset;//是否来自创建预设
    /**
     * Last power state read by updatePowerUI; a power tap sends its opposite.
     */
    private boolean mIsPowerOn;
    private ImageView ivBtn;
    private ImageView ivLight;
    private ImageView ivPower;
    private ArcSeekBar arcSeekBar;
    private RectProgress rectProgress;
    private boolean isShowBright;//判断有无进度条
    /**
     * Time in milliseconds of the last brightness message sent while dragging; 0 means none has
     * been sent yet, so the first drag step always goes out.
     */
    private long currentTime;
    /**
     * Online marker for this epid; "1" adds the offline tag to the title.
     */
    private String isOffLine ;
    ImageView ivRefreshOffline;

    @Override
    public void onMoonEvent(MessageEvent event) {
        // Type 9 carries an MqttResponse whose endpoint list may name several devices, and only
        // entries with this device's epid redraw the part named by their oid. Types other than 9
        // and 4376 are ignored.
        if (event.getType() == 9) {
            MqttResponse mqttResponse = (MqttResponse) event.getContent();
            List<MqttCmd> eps = mqttResponse.getEps();
            if (eps != null && !eps.isEmpty()) {
                for (MqttCmd mc : eps) {
                    if (mc.getEpid().equals(mDeviceViewBean.getEpid())) {
                        updateDeviceUI(mc.getOid());
                    }
                }
            }
        } else if (event.getType() == 4376) {
            // Re-reads the online marker and rebuilds the title with it.
            isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());
            mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // The bean must be present, because most later calls read its epid.
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
        // Defaults to true, so back pops this fragment and swipe back stays on; false finishes the
        // hosting activity and turns swipe back off.
        isPop = getArguments().getBoolean("is_pop", true);
        isPreset = getArguments().getBoolean("is_preset", false);
        // Defaults to false, which hides the brightness controls and shows the large light image
        // instead.
        isShowBright = getArguments().getBoolean(KEY_SHOW_BRIGHT, false);
        setSwipeBackEnable(isPop);
        isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());
    }

    @Override
    public void initView(View view) {
        // 标题
        mMyActionBar = findView(R.id.myActionBar);
        // 开灯按钮
        ivBtn = findView(R.id.iv_btn_onoff);
        // The three power views share one click path in viewClickEvent.
        ivBtn.setOnClickListener(this);
        // 灯
        ivLight = findView(R.id.iv_light);
        ivLight.setOnClickListener(this);
        ivPower = findView(R.id.iv_icon_power);
        ivPower.setOnClickListener(this);
        // 表盘
        arcSeekBar = findView(R.id.arc_seek_bar);
        // 亮度进度条
        rectProgress = findView(R.id.rectProgress);
        // Dragging the bar moves the dial at once, sends throttled values while moving and sends
        // the final value on release.
        rectProgress.setChangedListener(new RectProgress.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int currentValue, int percent) {
                // The dial's own listener copies values back to the bar, so the two controls stay
                // in step.
                if (arcSeekBar != null) arcSeekBar.setProgress(currentValue);
            }

            @Override
            public void onMoveUp(int currentVal) {
                // Release sends without the throttle, so the device ends on the last position even
                // if the throttle skipped it.
                sendMqttControlDevMsg(OID_BRIGHTNESS, String.valueOf(currentVal));
            }

            @Override
            public void onMoveDown() {
            }

            @Override
            public void onMove(int progress) {
                // 拖动时最多每300毫秒发送一次
                if (currentTime == 0 || (System.currentTimeMillis() - currentTime) > 300) {
                    MqttCmd mqttCmd = new MqttCmd(mDeviceViewBean.getEpid(), OID_BRIGHTNESS, String.valueOf(progress));
                    sendMqttControlDevMsg(mqttCmd);
                    currentTime = System.currentTimeMillis();
                }
            }
        });
        // In preset mode the menu becomes a Save text that only shows a toast and leaves the
        // screen.
        if (isPreset) {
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
        } else if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
            mMyActionBar.showImgRight();
            mMyActionBar.setRightImg(R.mipmap.icon_more_white);

            mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
                @Override
                public void click() {
                    Bundle bundle = new Bundle();
                    // This extra key must match the one read back in onActivityResult.
                    bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                    startActivityForResult(DeviceInfoDetailActivity.class, bundle, REQUEST_CODE_UPDATE_DEVICE);
                }
            });
        } else {
            mMyActionBar.hideImgRight();
        }
        mMyActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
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
        ivRefreshOffline = findView(R.id.iv_refresh_offline);//刷新离线
        ivRefreshOffline.setOnClickListener(this);
    }

    @Override
    public void initData() {
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleView() {
                mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
                // The status query is sent before drawing from the held state; a reply that comes
                // as a type 9 event for this epid redraws the controls.
                sendMqttSearchDevStatusMsg();
                initDeviceState();
                rectProgress.setVisibility(isShowBright ? View.VISIBLE : View.GONE);
                // With brightness, the dial, power icon and bar are shown and the large light
                // image is hidden; without it, only the light image is shown of these four.
                if (isShowBright) {
                    arcSeekBar.setVisibility(View.VISIBLE);
                    ivPower.setVisibility(View.VISIBLE);
                    rectProgress.setVisibility(View.VISIBLE);
                    ivLight.setVisibility(View.GONE);
                } else {
                    arcSeekBar.setVisibility(View.GONE);
                    ivPower.setVisibility(View.GONE);
                    rectProgress.setVisibility(View.GONE);
                    ivLight.setVisibility(View.VISIBLE);
                }
                // Dial changes are copied to the bar, and only the end of a dial drag sends a
                // brightness message.
                arcSeekBar.setOnProgressChangeListener(new ArcSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(ArcSeekBar seekBar, int progress, boolean isUser) {
                        if (rectProgress != null) {
                            rectProgress.setProgress(progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(ArcSeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(ArcSeekBar seekBar) {
                        sendMqttControlDevMsg(OID_BRIGHTNESS, String.valueOf(seekBar.getProgress()));
                    }
                });
            }

            @Override
            public void handleData() {
            }
        });
    }

    /**
     * 初始化设备状态
     */
    private void initDeviceState() {
        updatePowerUI();
        updateProgressUI();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_light;
    }

    @Override
    public void viewClickEvent(View v) {
        // Beep and vibration play for every click, before the switch.
        MyApplication.playBtnBeef();
        MyApplication.playVibrator();
        switch (v.getId()) {
            case R.id.iv_btn_onoff:
            case R.id.iv_icon_power:
            case R.id.iv_light:
                // Sends the opposite of mIsPowerOn: "0" when on, "1" when off. The icons change
                // only when updatePowerUI runs again.
                sendMqttControlDevMsg(OID_POWER, mIsPowerOn ? "0" : "1");
                break;
            case R.id.iv_refresh_offline:
                // Refresh spins the icon and asks for the device status again.
                startAnimationOnce(ivRefreshOffline);
                sendMqttSearchDevStatusMsg();
        }
    }

    /**
     * 旋转一周结束旋转
     *
     * @param img 要旋转的图标
     */
    private void startAnimationOnce(ImageView img) {
        Animation operatingAnim = AnimationUtils.loadAnimation(mActivity, R.anim.round_rotate_repeat1);
        operatingAnim.setRepeatMode(Animation.INFINITE);
        img.setVisibility(View.VISIBLE);
        img.startAnimation(operatingAnim);
    }

    /**
     * 查询设备当前状态
     */
    private void sendMqttSearchDevStatusMsg() {
        BusinessHandle.getInstance(mActivity).getDevStatusMsg(mDeviceViewBean.getEpid());
    }

    /**
     * 控制设备
     *
     * @param oid 灯的状态或进度
     * @param val 值
     */
    public void sendMqttControlDevMsg(String oid, String val) {
        // The value is sent as text: "0" or "1" for power, and the integer progress for
        // brightness.
        BusinessHandle.getInstance(mActivity).controlDevMsg(mDeviceViewBean.getEpid(), oid, val);
    }

    /**
     * Overload for callers that build the MqttCmd themselves, as the drag throttle does.
     */
    public void sendMqttControlDevMsg(MqttCmd mqttCmd) {
        BusinessHandle.getInstance(mActivity).controlDevMsg(mqttCmd);
    }

    /**
     * 更新设备UI
     *
     * @param property 变化的属性
     */
    private void updateDeviceUI(String property) {
        // Only the power and brightness oids redraw; colour temperature and other oids cause no
        // change.
        switch (property) {
            case OID_POWER:
                updatePowerUI();
                break;
            case OID_BRIGHTNESS:
                updateProgressUI();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 灯开关
     */
    private void updatePowerUI() {
        // Only the exact text "1" counts as on, while empty, null or any other value shows off.
        String powerState = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_POWER);
        if (!StringUtils.isEmpty(powerState) && powerState.equals("1")) {
            mIsPowerOn = true;
            ivBtn.setImageResource(R.mipmap.ic_btn_new_on);
            ivLight.setImageResource(R.mipmap.icon_light_long_on);
            ivPower.setImageResource(R.mipmap.ic_scene_light_on);
        } else {
            mIsPowerOn = false;
            // Switching off zeroes the bar; the dial is not touched here.
            rectProgress.setProgress(0);
            ivBtn.setImageResource(R.mipmap.ic_btn_new_off);
            ivLight.setImageResource(R.mipmap.icon_light_long_off);
            ivPower.setImageResource(R.mipmap.ic_scene_light_off);
        }
    }

    /**
     * 获取当前进度值
     */
    private void updateProgressUI() {
        // The power flag is left to the power state, whatever the cached brightness. A value that
        // is not a whole number makes Integer.parseInt throw.
        String temState = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_BRIGHTNESS);
        if (!StringUtils.isEmpty(temState)) {
            int tem = Integer.parseInt(temState);
            // Example: "40" sets both controls to 40, while "0" or "-5" sets both to 0.
            if (tem > 0) {
                rectProgress.setProgress(tem);
                arcSeekBar.setProgress(tem);
            } else {
                rectProgress.setProgress(0);
                arcSeekBar.setProgress(0);
            }
        } else {
            // A missing or empty brightness state sets both controls to 0.
            rectProgress.setProgress(0);
            arcSeekBar.setProgress(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from this request changes the device.
        if (requestCode == REQUEST_CODE_UPDATE_DEVICE && resultCode == Activity.RESULT_OK) {
            DeviceViewBean previous = mDeviceViewBean;
            String epid = data.getStringExtra("DeviceInfoDetailActivitkey_device_bean_epid");
            // A returned epid takes priority and the device is looked up again by it; without one,
            // a serialized bean from the extras is used.
            if (StringUtils.isEmpty(epid)) {
                mDeviceViewBean = (DeviceViewBean) data.getSerializableExtra("DeviceInfoDetailActivitkey_device_bean");
            } else {
                mDeviceViewBean = IndexUtil.getDeviceByEpid(epid);
            }
            // If the lookup gave nothing, the previous device is kept.
            if (mDeviceViewBean == null) mDeviceViewBean = previous;
            // The title keeps the online marker read earlier, because isOffLine is not read again
            // here.
            mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
        }
    }
}
