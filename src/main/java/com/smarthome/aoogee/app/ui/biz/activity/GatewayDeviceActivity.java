/*
 * Screen for the devices attached to a gateway. The gateway's DeviceViewBean comes in through the
 * launch bundle under KEY_DEVICE_BEAN. Tapping "add sub-device" forwards that bean to
 * SearchDeviceActivity. initData loads nothing.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.os.Bundle;
import android.view.View;

import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;

/**
 * 网关挂载的二级设备
 */

public class GatewayDeviceActivity extends BaseSupportActivity {
    public static final String KEY_DEVICE_BEAN = "key_device_bean";

    DeviceViewBean deviceViewBean;

    @Override
    protected void initParams(Bundle paramsBundle) {
        super.initParams(paramsBundle);
        // The cast result is null if the caller did not put the bean in the bundle. It is
        // forwarded unchanged either way.
        deviceViewBean = (DeviceViewBean) paramsBundle.getSerializable(KEY_DEVICE_BEAN);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_gateway_device;
    }

    @Override
    public void initView() {
        findView(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GatewayDeviceActivity.this.finish();
            }
        });
        findView(R.id.ll_add_sub_device).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.ll_add_sub_device:
                Bundle bundle = new Bundle();
                // The bean is forwarded under "key_device_info", a different key from the one this
                // screen reads.
                bundle.putSerializable("key_device_info", deviceViewBean);
                startActivity(SearchDeviceActivity.class, bundle);
                break;
        }
    }
}
