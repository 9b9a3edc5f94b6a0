/*
 * Shows one curtain device's name and two maintenance buttons, each of which sends a control
 * message for that device. The DeviceViewBean from the extras supplies the title, the model that
 * decides whether the reverse button appears, and the epid used as the message target.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.utils.BdToastUtil;

import org.greenrobot.eventbus.EventBus;

public class CurtainInfoDetailActivity extends BaseSupportActivity {

    /**
     * Extras key for the DeviceViewBean. initView and initData use the bean without a null check,
     * so the caller must supply it.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";

    TextView tvTitle;
    TextView tvReverse;
    TextView tvClear;
    DeviceViewBean mDeviceViewBean;
    private final String OID_CLEAR = "21";  // 清除操作
    private final String OID_REVERSE = "24";  // 反转操作

    @Override
    protected void initParams(Bundle extras) {
        super.initParams(extras);
        mDeviceViewBean = (DeviceViewBean) extras.getSerializable(KEY_DEVICE_BEAN);
    }

    @Override
    public void initView() {
        tvTitle = findView(R.id.tv_title);
        findView(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvReverse = findView(R.id.tv_reverse);
        tvReverse.setOnClickListener(this);
        tvClear = findView(R.id.tv_clear);
        tvClear.setOnClickListener(this);
        // 窗帘型号为0x01038602时，隐藏反转按钮
        if (mDeviceViewBean.getModel().equals("0x01038602")) {
            // GONE, unlike INVISIBLE, also removes the button's space from the layout.
            tvReverse.setVisibility(View.GONE);
        } else {
            tvReverse.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData() {
        // 控制UI显示
        tvTitle.setText(mDeviceViewBean.getName());
    }

    @Override
    public void viewClickEvent(View view) {
        MyApplication.playBtnBeef();  // 播放按钮音
        switch (view.getId()) {
            case R.id.tv_reverse:  // 反转操作
                // The toast appears as soon as the message is posted; nothing here waits for the
                // device to confirm.
                sendMqttControlDevMsg(OID_REVERSE, "1");  // 发送反转指令
                BdToastUtil.show("已反转");
                break;
            case R.id.tv_clear:  // 清除操作
                sendMqttControlDevMsg(OID_CLEAR, "1");  // 发送清零指令
                BdToastUtil.show("已清除");
                break;
        }
    }

    // 发送信息
    public void sendMqttControlDevMsg(String id, String value) {
        // 设备控制
        MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity)
                .getMqttRequestControl(mDeviceViewBean.getEpid(), value, id);
        // Builds the request from the device's epid, the value and the operation id (value comes
        // before id in this call). It then posts the request on the default EventBus under code
        // 4612, and whichever subscriber handles that event does the actual sending.
        EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_curtain_info_detail;
    }

}
