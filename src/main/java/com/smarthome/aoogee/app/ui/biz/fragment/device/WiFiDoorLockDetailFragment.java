/*
 * Shows a Wi-Fi door lock's locked or unlocked state and battery level, and sends open or close
 * commands. initData asks for the current status and sets the title; events of type 9 for this
 * epid redraw the view from state cached in MyApplication, and events of type 4376 forward the
 * reported online value through BusinessHandle. Open and close taps play a sound and vibration,
 * then send oid "1" with "1" or "0". WiFiDoorLockPasswordListener calls sendMqttControlDevMsg and
 * dismisses mCommonDialog, which is why those two members are not private.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.org.mqtt.MqttCmd;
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
import com.smarthome.aoogee.app.ui.biz.others.DialogCommonView;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WiFiDoorLockDetailFragment extends BaseSupportBackFragment {
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    public static final String OID_BATTERY_STATE = "153";//电池状态
    public static final String OID_BATTERY_VAL = "154";//电池电量
    public static final String OID_LOCK_STATE = "152";//门锁状态
    public static final String OID_WEAK_VAL = "160";//WIFI在线状态
    /**
     * Oid used for both the open ("1") and close ("0") commands, including the one sent after a
     * correct password.
     */
    public static final String OID_POWER = "1";

    private DeviceViewBean mDeviceViewBean;
    private MyActionBar mMyActionBar;
    private ImageView mIv_enectricity, mIv_lock_state, mIv_open, mIv_close;
    private TextView tvState;
    /**
     * Package-visible so WiFiDoorLockPasswordListener can dismiss it.
     */
    DialogCommonView mCommonDialog;

    @Override
    public void onMoonEvent(final MessageEvent event) {
        int type = event.getType();
        if (type == 9) {
            MqttResponse deviceRef = (MqttResponse) event.getContent();
            List<MqttCmd> cmdList = deviceRef.getEps();
            if (cmdList == null || cmdList.isEmpty()) {
                return;
            }
            for (MqttCmd cmd : cmdList) {
                String epid = cmd.getEpid();
                if (epid.equals(mDeviceViewBean.getEpid())) {
                    updateDeviceUI();
                    break;
                }
            }
        } else if (type == 4376) {
            MqttResponse deviceRef = (MqttResponse) event.getContent();
            List<MqttCmd> cmdList = deviceRef.getEps();
            if (cmdList == null || cmdList.isEmpty()) {
                return;
            }
            for (MqttCmd cmd : cmdList) {
                String epid = cmd.getEpid();
                if (epid.equals(mDeviceViewBean.getEpid())) {
                    updateOnlineStatus(cmd.getVal());
                    break;
                }
            }
        }
    }

    @Override
    protected void initParams(final Bundle savedInstanceState) {
        super.initParams(savedInstanceState);
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_wifi_door_lock;
    }

    @Override
    public void initView(final View view) {
        mMyActionBar = findView(R.id.myActionBar);
        mIv_enectricity = findView(R.id.iv_enectricity);
        mIv_lock_state = findView(R.id.iv_lock_state);
        mIv_open = findView(R.id.iv_open);
        mIv_close = findView(R.id.iv_close);
        tvState = findView(R.id.tv_state);
        View view_open = findView(R.id.view_open);
        View view_close = findView(R.id.view_close);
        view_open.setOnClickListener(this);
        view_close.setOnClickListener(this);
        // The default click sound is turned off because viewClickEvent plays its own button sound
        // and vibration for these two views.
        view_open.setSoundEffectsEnabled(false);
        view_close.setSoundEffectsEnabled(false);
    }

    @Override
    public void initData() {
        // The status request goes out before the title is set; the lock and battery views stay as
        // laid out until a type 9 response arrives.
        sendMqttSearchDevStatusMsg();
        initTitle();
    }

    private void initTitle() {
        mMyActionBar.setTitle(mDeviceViewBean.getName());
        if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
            mMyActionBar.showImgRight();
        } else {
            mMyActionBar.hideImgRight();
        }
        mMyActionBar.setRightImg(R.mipmap.icon_more_white);
        mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                Bundle mBundle = new Bundle();
                // The key string must match the one DeviceInfoDetailActivity reads the epid from;
                // 101 is the request code for the result.
                mBundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                startActivityForResult(DeviceInfoDetailActivity.class, mBundle, 101);
            }
        });
    }

    @Override
    public void viewClickEvent(final View v) {
        // Sound and vibration run for every click routed here, even for ids the switch ignores.
        MyApplication.playBtnBeef();
        MyApplication.playVibrator();
        switch (v.getId()) {
            case R.id.view_close:
                sendMqttControlDevMsg(OID_POWER, "0");
                break;
            case R.id.view_open:
                sendMqttControlDevMsg(OID_POWER, "1");
                break;
            default:
                break;
        }
    }

    /**
     * 数据更新发送请求指令
     */
    private void sendMqttSearchDevStatusMsg() {
        MqttRequestSearch requestSearch_scene = MqttTools.getInstance(mActivity)
                .getMqttRequestSearch_scene(mDeviceViewBean.getEpid());
        EventBus.getDefault().post(new MessageEvent(4611, requestSearch_scene));
    }

    /**
     * 控制指令
     */
    public void sendMqttControlDevMsg(final String oid, final String val) {
        // Unlike the status request, control commands go through BusinessHandle instead of an
        // EventBus post.
        BusinessHandle.getInstance(mActivity).controlDevMsg(mDeviceViewBean.getEpid(), oid, val);
    }

    private void updateDeviceUI() {
        // Reads the last cached value for this epid and oid; an empty value or "0" shows the
        // locked icon, any other value the unlocked one.
        String lockState = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_LOCK_STATE);
        if (!StringUtils.isEmpty(lockState) && !lockState.equals("0")) {
            mIv_lock_state.setImageResource(R.mipmap.icon_door_lock_state_open);
            tvState.setText("已开锁");
        } else {
            mIv_lock_state.setImageResource(R.mipmap.icon_door_lock_state_lock);
            tvState.setText("已锁");
        }
        //电量
        String batteryState = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(),
                OID_BATTERY_STATE);
        String batteryEnectricity = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_BATTERY_VAL);
        // The icon is hidden only when both the battery state and the battery level are empty; if
        // either has a value it is shown.
        if (StringUtils.isEmpty(batteryState) && StringUtils.isEmpty(batteryEnectricity)) {
            mIv_enectricity.setVisibility(View.GONE);
        } else {
            mIv_enectricity.setVisibility(View.VISIBLE);
            // This model uses only the battery state: "0" shows the empty icon, anything else the
            // full one. An empty state with a non-empty level also shows the full one.
            if ("0x01148801".equals(mDeviceViewBean.getModel())) {
                if (batteryState.equals("0")) {
                    mIv_enectricity.setImageResource(R.mipmap.lock_enectricity_0);
                } else {
                    mIv_enectricity.setImageResource(R.mipmap.lock_enectricity_4);
                }
            } else {
                // Other models map the percentage to five icons: above 80 is level 4, above 60
                // level 3, above 40 level 2, above 20 level 1, else 0. For example 75 shows level
                // 3 and exactly 20 shows level 0. An empty or non-numeric level hides the icon.
                int electricity;
                try {
                    electricity = Integer.parseInt(batteryEnectricity);
                } catch (NumberFormatException e) {
                    mIv_enectricity.setVisibility(View.GONE);
                    return;
                }
                if (electricity > 80) {
                    mIv_enectricity.setImageResource(R.mipmap.lock_enectricity_4);
                } else if (electricity > 60) {
                    mIv_enectricity.setImageResource(R.mipmap.lock_enectricity_3);
                } else if (electricity > 40) {
                    mIv_enectricity.setImageResource(R.mipmap.lock_enectricity_2);
                } else if (electricity > 20) {
                    mIv_enectricity.setImageResource(R.mipmap.lock_enectricity_1);
                } else {
                    mIv_enectricity.setImageResource(R.mipmap.lock_enectricity_0);
                }
            }
        }
    }

    private void updateOnlineStatus(String onlineStatus) {
        // Sends the reported online value with OID_WEAK_VAL through the same controlDevMsg call
        // used for user commands.
        BusinessHandle.getInstance(mActivity).controlDevMsg(mDeviceViewBean.getEpid(), OID_WEAK_VAL, onlineStatus);
    }

}
