/*
 * Shows the music-radio module layout inside a BaseFragment, reusing BaseSupportBackFragment's
 * TimeConsumingOperationListener for initData. handleView calls updateDeviceUI, whose body is
 * empty. onMoonEvent reads the command list from type-9 MQTT responses but does not use it.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.view.View;

import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.general.base.BaseFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * 音乐电台
 */
public class BackAudioModuleRadioFragment extends BaseFragment {


    /**
     * Same argument key string as the other background-audio fragments.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    private DeviceViewBean mDeviceViewBean;

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);

    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_back_audio_module_radio;
    }

    @Override
    public void initView(View container) {

    }

    @Override
    public void initData() {
        // The listener interface is taken from BaseSupportBackFragment even though this class
        // extends BaseFragment.
        handleTimeConsumingOperation(new BaseSupportBackFragment.TimeConsumingOperationListener() {
            @Override
            public void handleView() {
                updateDeviceUI();
            }

            @Override
            public void handleData() {

            }
        });
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {

        }
    }


    private void updateDeviceUI() {
    }

    /**
     * Builds a status search request for the device's epid and posts it as event 4611.
     */
    private void sendMqttSearchDevStatusMsg() {
        MqttRequestSearch requestSearch = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(mDeviceViewBean.getEpid());
        EventBus.getDefault().post(new MessageEvent(4611, requestSearch));
    }


    @Override
    public void onMoonEvent(MessageEvent event) {
        // Type-9 events carry an MqttResponse, which is cast here.
        if (event.getType() == 9) {
            MqttResponse response = (MqttResponse) event.getContent();
            response.getEps();
        }
    }
}
