/*
 * Observable source that asks the cloud SDK for the device info matching the activity's device
 * serial and emits it. A null result is signalled as an error that carries no message.
 */
package com.smarthome.aoogee.app.ui.biz;

import com.hikvision.cloud.sdk.CloudOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

class DeviceInfoSubscribe implements ObservableOnSubscribe<EZDeviceInfo> {
    /**
     * this指针
     */
    final RealPlayActivity activity;

    DeviceInfoSubscribe(final RealPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void subscribe(ObservableEmitter<EZDeviceInfo> emitter) throws Exception {
        // The SDK lookup runs on whichever thread subscribes to the observable.
        EZDeviceInfo deviceInfo = CloudOpenSDK.getEZDeviceInfo(RealPlayActivity.getDeviceSerial(activity));
        if (deviceInfo != null) {
            emitter.onNext(deviceInfo);
        } else {
            emitter.onError(new Throwable());
        }

        emitter.onComplete();
    }
}
