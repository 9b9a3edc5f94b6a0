/*
 * Continues the token flow once the Hik cloud SDK has initialised. Success starts cloud real play
 * for the activity's device serial, with the activity reached through the token callback. Failure
 * only prints the stack trace.
 */
package com.smarthome.aoogee.app.ui.biz;

import com.hikvision.cloud.sdk.core.OnCommonCallBack;

class HikCloudInitCallBack implements OnCommonCallBack {
    /**
     * this指针
     */
    final HikTokenCallBack tokenCallBack;

    HikCloudInitCallBack(final HikTokenCallBack tokenCallBack) {
        this.tokenCallBack = tokenCallBack;
    }

    public void onSuccess() {
        RealPlayActivity.startCloudRealPlay(tokenCallBack.activity, RealPlayActivity.getDeviceSerial(tokenCallBack.activity));
    }

    public void onFailed(Exception e) {
        e.printStackTrace();
    }
}
