/*
 * Runnable posted to the UI thread once the firmware stream is exhausted; it switches the loading
 * message to download complete.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

class DeviceInfoDetailActivity$48$2 implements Runnable {
    final DeviceInfoDetailActivity$48 this$1;
    
    DeviceInfoDetailActivity$48$2(final DeviceInfoDetailActivity$48 this$1) {
        this.this$1 = this$1;
    }
    
    @Override
    public void run() {
        this.this$1.this$0.showLoading("下载完成", 60);
    }
}
