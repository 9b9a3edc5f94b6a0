/*
 * Shows and controls one RGB+CW light: a power button, brightness and colour-temperature sliders,
 * a colour picker and a colour-brightness slider. User actions become MQTT control commands
 * through BusinessHandle, and brightness, temperature and colour also write to or clear
 * MyApplication's per-device state cache. Status events for this device's epid refresh the sliders
 * from that cache, but events arriving within 2 s of a slider release are held and replayed later.
 * The colour picker and every slider drag share one timestamp, currentTimeMillis, which throttles
 * how often sends go out. Colour travels as HSL JSON strings whose lightness is half the colour
 * slider's value.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.HomeBean;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.RectProgress;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.ColorUtils;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public
class LightDetailRGBCWColorFragment extends BaseSupportBackFragment {
    /**
     * Argument key for the DeviceViewBean; initParams dereferences the bean at once, so every
     * Bundle passed in must carry one under this key.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    /**
     * Matched in onActivityResult to accept a device returned by the device info screen.
     */
    private static final int REQUEST_CODE_UPDATE_DEVICE = 101;
    private HomeBean mHomeBean;
    private DeviceViewBean mDeviceViewBean;
    private ImageView ivBtn;
    private ColorPickerView colorPickerView;
    private RectProgress rpBright;
    private RectProgress rpRGB;
    private RectProgress rpTemp;
    /**
     * True only when the cached power state is "1"; updateBrightUI also sets it false when the
     * cached brightness is 0.
     */
    private boolean mIsPowerOn;

    public static final String OID_POWER = "1";
    /**
     * Values sent and cached under this oid are HSL JSON strings, as built by HSL.toString().
     */
    public static final String OID_COLORED_HSL = "4";//彩光
    public static final String OID_BRIGHT = "2";//亮度
    /**
     * Sent as 2500 plus 100 per slider step, and read back by the inverse in updateTempUI.
     */
    public static final String OID_COLOR_TEMP = "3";//色温
    private boolean isUpdateBrightness;
    /**
     * Time of the last slider release; updateDeviceUI holds incoming status for 2000 ms after it.
     */
    private long updateTime = 0;

    private String isOffLine;

    @Override
    protected void initParams(Bundle args) {
        super.initParams(args);
        mDeviceViewBean = (DeviceViewBean) args.getSerializable(KEY_DEVICE_BEAN);
        isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());
        String currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(),
                OID_POWER);
        mIsPowerOn = "1".equals(currentDeviceState);//当前状态
    }

    /**
     * Only events of type 9 are handled; their content is cast to MqttResponse.
     */
    @Override
    public void onMoonEvent( final MessageEvent event) {
         //判断是否有设备状态的更新
        if(event.getType() == 9){
            MqttResponse mqttResponse = (MqttResponse) event.getContent();
            List<MqttCmd> eplist = mqttResponse.getEps();
            if(eplist==null||eplist.isEmpty()){
                return;
            }
            // Each command for this epid is handled on its own, so one response can refresh
            // several sliders.
            for (MqttCmd cmd : eplist){
                if (cmd.getEpid().equals(mDeviceViewBean.getEpid())) {
                    updateDeviceUI(cmd);
                }
            }
        }
    }

    @Override
    public void initView(View rootView) {
        colorPickerView = findView(R.id.colorPickerView);
        //亮度调节
        rpBright = findView(R.id.rp_bright);
        rpBright.setChangedListener(new RectProgress.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, int max) {
            }

            @Override
            public void onMoveUp(int maxProgress) {
                // The raw slider value is sent only on release; dragging this slider sends
                // nothing.
                sendMqttControlDevMsg(OID_BRIGHT, maxProgress + "");
                if (!isUpdateBrightness) isUpdateBrightness = true;
                updateTime = System.currentTimeMillis();
            }

            @Override
            public void onMoveDown() {
                if (isUpdateBrightness) isUpdateBrightness = false;
            }

            @Override
            public void onMove(int present) {
                // Dragging only advances the shared timestamp, at most every 200 ms, and that can
                // make the colour picker defer its next send.
                if (currentTimeMillis == 0 || (System.currentTimeMillis() - currentTimeMillis) > 200) {
                    currentTimeMillis = System.currentTimeMillis();
                }
                if (isUpdateBrightness) isUpdateBrightness = false;
            }
        });
        //色温调节
        rpTemp = findView(R.id.rp_temp);
        rpTemp.setValueType(1);
        rpTemp.setChangedListener(new RectProgress.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, int max) {

            }

            @Override
            public void onMoveUp(int maxProgress) {
                // Example: progress 10 is sent as 10*100+2500 = 3500.
                sendMqttControlDevMsg(OID_COLOR_TEMP, (maxProgress * 100 + 2500) + "");
                if (!isUpdateBrightness) isUpdateBrightness = true;
                updateTime = System.currentTimeMillis();
            }

            @Override
            public void onMoveDown() {
                if (isUpdateBrightness) isUpdateBrightness = false;
            }

            @Override
            public void onMove(int present) {
                if (currentTimeMillis == 0 || (System.currentTimeMillis() - currentTimeMillis) > 200) {
                    currentTimeMillis = System.currentTimeMillis();
                }
                if (isUpdateBrightness) isUpdateBrightness = false;
            }
        });
        //彩光亮度调节
        rpRGB = findView(R.id.rp_rgb);
        rpRGB.setChangedListener(new RectProgress.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, int max) {

            }

            @Override
            public void onMoveUp(int maxProgress) {
                // Index 0 of the picker's ARGB array is alpha, so indices 1 to 3 feed the RGB.
                // Lightness is half the progress with integer division: 75 gives "37".
                int[] argb = colorPickerView.getColorEnvelope().getArgb();
                ColorUtils.HSL hsl = ColorUtils.RGB2HSL(new ColorUtils.RGB(argb[1], argb[2], argb[3]));
                HSL mHSL = new HSL(hsl.getH() + "", hsl.getS() + "", (maxProgress / 2) + "");
                sendMqttControlDevMsg(mHSL);
                if (!isUpdateBrightness) isUpdateBrightness = true;
                updateTime = System.currentTimeMillis();
            }

            @Override
            public void onMoveDown() {
                if (isUpdateBrightness) isUpdateBrightness = false;
            }

            @Override
            public void onMove(int present) {
                // Sends during a drag at most once per 200 ms; the first move sends at once while
                // the shared timestamp is still 0.
                if (currentTimeMillis == 0 || (System.currentTimeMillis() - currentTimeMillis) > 200) {
                    int[] argb = colorPickerView.getColorEnvelope().getArgb();
                    ColorUtils.HSL hsl = ColorUtils.RGB2HSL(new ColorUtils.RGB(argb[1], argb[2], argb[3]));
                    HSL mHSL = new HSL(hsl.getH() + "", hsl.getS() + "", (present / 2) + "");
                    sendMqttControlDevMsg(mHSL);
                    currentTimeMillis = System.currentTimeMillis();
                    if (isUpdateBrightness) isUpdateBrightness = false;
                }
            }
        });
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
                // The cached state is shown first, then a status query asks the device for fresh
                // values.
                initDeviceState();
                sendMqttSearchDevStatusMsg();
                colorPickerView.setColorListener(new ColorEnvelopeListener() {
                    @Override
                    public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                        // Tints the colour slider with the picked colour.
                        rpRGB.setProgressColor(envelope.getColor());
                        int[] argb = envelope.getArgb();
                        ColorUtils.HSL hsl = ColorUtils.RGB2HSL(new ColorUtils.RGB(argb[1], argb[2], argb[3]));
                        // Lightness comes from the current colour-slider position, so picking a
                        // new hue keeps the current brightness.
                        HSL hslValue = new HSL(hsl.getH() + "", hsl.getS() + "", (rpRGB.getProgress() / 2) + "");
                        // Writes the slider back as L*2, so an odd position is rounded down: 75
                        // becomes 37*2 = 74.
                        updateProgressHSL(hslValue);
                        boolean canUpdate = true;
                        // Picker changes are sent at most once per 100 ms. A change skipped here
                        // is sent 100 ms later unless a newer one replaces it.
                        if (currentTimeMillis > 0 && System.currentTimeMillis() - currentTimeMillis <= 100) {
                            canUpdate = false;
                        }
                        // Cancelling first keeps at most one delayed send pending; each delayed
                        // send carries the hslValue of its own pick.
                        mHandler.removeCallbacks(colorRunnable);
                        if (canUpdate) {
                            currentTimeMillis = System.currentTimeMillis();
                            sendMqttControlDevMsg(hslValue);
                        } else {
                            mHandler.postDelayed(colorRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    currentTimeMillis = System.currentTimeMillis();
                                    sendMqttControlDevMsg(hslValue);
                                }
                            }, 100L);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shared by the colour picker and the onMove handlers of all three sliders; 0 means no
     * throttled send has happened yet.
     */
    long currentTimeMillis = 0;

    /**
     * 初始化设备状态
     */
    private void initDeviceState() {
        updateBrightUI();
        updateTempUI();
        updateProgressHSL();
    }

    /**
     * 控件的点击监听回调
     *
     * @param view
     */
    @Override
    public void viewClickEvent(View view) {
        MyApplication.playBtnBeef();
        if (view.getId() == R.id.iv_btn_onoff) {//开关按钮
            // Toggles against the last known power state; mIsPowerOn changes only when cached
            // state is re-read, and a click does not set updateTime.
            sendMqttControlDevMsg(OID_POWER, mIsPowerOn ? "0" : "1");
            isUpdateBrightness = true;
        }
    }

    /**
     * 发送 Mqtt 消息，获取设备实时信息
     */
    private void sendMqttSearchDevStatusMsg() {
        // The device's answer arrives later as a type-9 MessageEvent handled by onMoonEvent.
        BusinessHandle.getInstance(mActivity).getDevStatusMsg(mDeviceViewBean.getEpid());
    }

    /**
     * 发送 Mqtt 消息，控制智能设备
     *
     * @param oid oid
     * @param val val
     */
    public void sendMqttControlDevMsg(String oid, String val) {
        // Brightness and temperature clear their cached value to an empty string before sending,
        // and updateBrightUI and updateTempUI only move a slider when the cached value passes
        // StringUtils.isEmpty.
        if (oid.equals(OID_BRIGHT) || oid.equals(OID_COLOR_TEMP)) {
            MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(), oid, "");
        }
        BusinessHandle.getInstance(mActivity).controlDevMsg(mDeviceViewBean.getEpid(), oid, val);
    }

    /**
     * 发送 Mqtt 消息，控制智能设备
     *
     * @param cmd
     */
    public void sendMqttControlDevMsg(MqttCmd cmd) {
        BusinessHandle.getInstance(mActivity).controlDevMsg(cmd);
    }


    public void sendMqttControlDevMsg(Object val) {
        // val.toString() is cached as the colour state; for an HSL this is the JSON that
        // updateProgressHSL() parses back.
        MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(), OID_COLORED_HSL, val.toString());
        BusinessHandle.getInstance(mActivity).controlDevMsg(mDeviceViewBean.getEpid(), OID_COLORED_HSL, val);
    }

    private Runnable updateRunnable;
    private Runnable colorRunnable;
    /**
     * Latest deferred status command per "epid_oid" key, replayed by updateRunnable.
     */
    private final Map<String, MqttCmd> queue = new HashMap<>();
    /**
     * Created with the constructing thread's Looper, so the delayed runnables run on that thread.
     */
    private final Handler mHandler = new Handler();

    /**
     * 接收 Mqtt 消息中的设备实时信息，更新设备UI
     *
     * @param cmd
     */
    private void updateDeviceUI(MqttCmd cmd) {
        // Example: a release at t=0 and status at t=500 is deferred; the replay 1600 ms later runs
        // at t=2100, past the 2000 ms window, and is applied.
        if (System.currentTimeMillis() - updateTime > 2000) {
            // Power is re-read from the cache each time, since it decides whether brightness is
            // shown.
            String currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_POWER);
            mIsPowerOn = "1".equals(currentDeviceState);//更新当前状态
            // The new value is read from the cache, not from cmd; cmd only picks the slider. Other
            // oids, power among them, move no slider.
            switch (cmd.getOid()) {//更新UI
                case OID_BRIGHT://更新滑块
                    updateBrightUI();
                    break;
                case OID_COLOR_TEMP:
                    updateTempUI();
                    break;
                case OID_COLORED_HSL://更新彩光滑块
                    updateProgressHSL();
                    break;
            }
        } else {
            // A later command with the same epid and oid replaces the earlier one, so only the
            // newest is replayed.
            String str = cmd.getEpid() + "_" + cmd.getOid();
            queue.put(str, cmd);
            // Cancel-and-repost makes the replay run 1600 ms after the last deferred event. The
            // replay calls updateDeviceUI again, so it is deferred once more if a newer release
            // moved updateTime.
            mHandler.removeCallbacks(updateRunnable);
            updateRunnable = new Runnable() {
                @Override
                public void run() {
                    for (MqttCmd cmd : queue.values()) updateDeviceUI(cmd);
                }
            };
            mHandler.postDelayed(updateRunnable, 1600);
        }
    }

    private void updateBrightUI() {
        String currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_BRIGHT);
        // While power is off, the brightness slider is forced to 0.
        if (mIsPowerOn) {// 设备开才更新滑块
            // If power is on but nothing is cached, the slider and power flag stay as they are.
            if (!StringUtils.isEmpty(currentDeviceState)) {
                int defaultProgrocess = Integer.parseInt(currentDeviceState);
                // A cached brightness of 0 or less counts as off.
                if (defaultProgrocess > 0) {
                    rpBright.setProgress(defaultProgrocess);
                    mIsPowerOn = true;
                } else {
                    rpBright.setProgress(0);
                    mIsPowerOn = false;
                }
            }
        } else {
            rpBright.setProgress(0);
            mIsPowerOn = false;
        }
    }

    private void updateTempUI() {
        String currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_COLOR_TEMP);
        if (!StringUtils.isEmpty(currentDeviceState)) {
            int temp = Integer.parseInt(currentDeviceState);
            // Inverse of the send formula: 3500 gives (3500-2500)/100 = 10.
            temp = (temp - 2500) / 100;
            rpTemp.setProgress(temp);
        }
    }

    private void updateProgressHSL() {
        String currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_COLORED_HSL);
        if(  !StringUtils.isEmpty(currentDeviceState) ){
            // A cached "0" is not HSL JSON, so it is skipped.
            if ("0".equals(currentDeviceState))
                return;
            try {
                // fastjson fills the h, s and l fields through the no-argument constructor and the
                // setters; malformed JSON only logs a stack trace.
                HSL hsl = JSONObject.parseObject(currentDeviceState, HSL.class);
                updateProgressHSL(hsl);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    private void updateProgressHSL(HSL hsl) {
        try {
            //更新彩光滑块
            int progress = Integer.parseInt(hsl.getL());
            // The slider holds twice the lightness: l "50" gives progress 100.
            rpRGB.setProgress(progress * 2);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // A non-numeric lightness resets the slider to 0.
            rpRGB.setProgress(0);
        }

    }


    /**
     * 接收设备信息页面返回的设备数据
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_UPDATE_DEVICE && resultCode == Activity.RESULT_OK) {
            DeviceViewBean previous = mDeviceViewBean;
            // An epid extra wins: the device is looked up by it, and the serialized bean is only
            // used when the epid is empty.
            String epid = data.getStringExtra("DeviceInfoDetailActivitkey_device_bean_epid");
            if (StringUtils.isEmpty(epid)) {
                mDeviceViewBean = (DeviceViewBean) data.getSerializableExtra("DeviceInfoDetailActivitkey_device_bean");
            } else {
                mDeviceViewBean = IndexUtil.getDeviceByEpid(epid);
            }
            if (mDeviceViewBean == null) mDeviceViewBean = previous; // the device is gone: the previous one stays
        }
    }

    /**
     * 布局资源Id
     *
     * @return
     */
    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_light_rgbcw_color;
    }


    /**
     * String-valued HSL colour; its JSON form is what is sent to the device and kept in the state
     * cache.
     */
    static class HSL implements Serializable {
        private String h;
        private String s;
        private String l;

        /**
         * No-argument constructor used by fastjson when parsing; every component starts as "0".
         */
        public HSL() {
            h = "0";
            s = "0";
            l = "0";
        }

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

        @Override
        public String toString() {
            // Example: h "120", s "50", l "37" gives {"h": "120", "s": "50", "l": "37"}.
            return String.format("{\"h\": \"%s\", \"s\": \"%s\", \"l\": \"%s\"}", h, s, l);
        }
    }
}
