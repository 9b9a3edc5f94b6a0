/*
 * Dialog listener whose onTimeout handler asks the enclosing activity to delete the shown device
 * from the platform, passing the epid of its mDeviceViewBean.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;

class DeviceInfoDetailActivity$37$1 implements BdLoadingUtil.MyDialogListener {
    final DeviceInfoDetailActivity$37 this$1;
    
    DeviceInfoDetailActivity$37$1(final DeviceInfoDetailActivity$37 this$1) {
        this.this$1 = this$1;
    }
    
    @Override
    public void onTimeout() {
        this.this$1.this$0.deleteDeviceFromPlatform(this.this$1.this$0.mDeviceViewBean.getEpid());
    }
}
