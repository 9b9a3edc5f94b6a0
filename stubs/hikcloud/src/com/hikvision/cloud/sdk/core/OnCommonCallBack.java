// Stand-in for the Hik-Cloud open SDK (not served here): the callback of an asynchronous call.
package com.hikvision.cloud.sdk.core;

public interface OnCommonCallBack {

    void onSuccess();

    void onFailed(Exception e);
}
