/*
 * Request callback for unbinding the device. On success it shows an unbind-succeeded toast and
 * then calls DeviceInfoDetailActivity.access$6001 on the enclosing activity. onFailure and
 * onNetworkError do nothing, so a failed unbind gives no feedback.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.utils.BdToastUtil;

class DeviceInfoDetailActivity$90$1 implements RequestCallBack {
    final DeviceInfoDetailActivity$90 this$1;
    
    DeviceInfoDetailActivity$90$1(final DeviceInfoDetailActivity$90 this$1) {
        this.this$1 = this$1;
    }
    
    @Override
    public void onSuccess(final String tag, final Object obj) throws Exception {
        BdToastUtil.show("解绑成功");
        DeviceInfoDetailActivity.access$6001(this.this$1.this$0);
    }
    
    @Override
    public void onFailure(final String tag, final Object obj) {
    }
    
    @Override
    public void onNetworkError() {
    }
}
