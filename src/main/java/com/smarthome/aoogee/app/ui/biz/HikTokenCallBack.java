/*
 * Handles the server reply to a Hik token request made for a RealPlayActivity. On success the
 * token from the returned HikBean is stored in StoreAppMember. The app then initialises the Hik
 * cloud SDK with a HikCloudInitCallBack, which goes on to start cloud playback. Failure and
 * network-error replies only show a toast.
 */
package com.smarthome.aoogee.app.ui.biz;

import android.util.Log;

import com.norteren.org.testbean.HikBean;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.utils.BdToastUtil;

class HikTokenCallBack implements RequestCallBack {
    /**
     * this指针
     */
    final RealPlayActivity activity;

    HikTokenCallBack(final RealPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String resultCode, Object object) throws Exception {
        // The cast throws if the success payload is not a HikBean.
        HikBean resBean = (HikBean) object;

        // 保存新token
        StoreAppMember.HikObject.OAUTH_TOKEN = resBean.getToken();
        Log.i("RealPlayActivity", "onSuccess: oauth_token received");

        // 初始化海康SDK
        MyApplication.getInstance().initHikCloud(new HikCloudInitCallBack(this));
    }

    @Override
    public void onFailure(String resultCode, Object object) {
        BdToastUtil.show("token已失效，请联系管理人员");
    }

    @Override
    public void onNetworkError() {
        BdToastUtil.show("加载失败，请检查您的网络");
    }
}
