/*
 * Runnable posted to the UI thread after the downloaded file is read back; it starts bleOTA on the
 * activity's current mDeviceViewBean with the captured firmware bytes.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

class DeviceInfoDetailActivity$48$3 implements Runnable {
    final DeviceInfoDetailActivity$48 this$1;
    final byte[] val$firmware;
    
    DeviceInfoDetailActivity$48$3(final DeviceInfoDetailActivity$48 this$1, final byte[] val$firmware) {
        this.this$1 = this$1;
        this.val$firmware = val$firmware;
    }
    
    @Override
    public void run() {
        this.this$1.this$0.bleOTA(this.this$1.this$0.mDeviceViewBean, this.val$firmware);
    }
}
