/*
 * Runnable posted to the UI thread after each downloaded chunk; it shows a loading message with
 * the percent captured in val$progress, for example 42%.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

class DeviceInfoDetailActivity$48$1 implements Runnable {
    final DeviceInfoDetailActivity$48 this$1;
    final int val$progress;
    
    DeviceInfoDetailActivity$48$1(final DeviceInfoDetailActivity$48 this$1, final int val$progress) {
        this.this$1 = this$1;
        this.val$progress = val$progress;
    }
    
    @Override
    public void run() {
        this.this$1.this$0.showLoading("正在下载：" + this.val$progress + "%", 60);
    }
}
