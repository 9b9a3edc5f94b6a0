package com.smarthome.aoogee.app.ui.biz.fragment;

/**
 * Callback for the second sync request. On success it dismisses the loading dialog, clears the
 * gateway's add-node flag and finishes the activity. On failure or network error it dismisses the
 * loading dialog and shows a message.
 */
class SearchBleConnectFragment$11$1 implements com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack {

    final SearchBleConnectFragment$11 outer;

    SearchBleConnectFragment$11$1(SearchBleConnectFragment$11 outer) {
        this.outer = outer;
    }

    @java.lang.Override
    public void onSuccess(java.lang.String code, java.lang.Object object) throws java.lang.Exception {
        this.outer.this$0.loadingDismiss();
        com.smarthome.aoogee.app.utils.BdToastUtil.show("同步成功");
        com.smarthome.aoogee.app.config.StoreAppMember.getInstance().setIsAddNode(this.outer.this$0.mActivity, this.outer.this$0.deviceViewBean.getGwMac(), false);
        this.outer.this$0.mActivity.finish();
    }

    @java.lang.Override
    public void onFailure(java.lang.String code, java.lang.Object object) {
        this.outer.this$0.loadingDismiss();
        com.smarthome.aoogee.app.utils.BdToastUtil.show("同步失败");
    }

    @java.lang.Override
    public void onNetworkError() {
        this.outer.this$0.loadingDismiss();
        com.smarthome.aoogee.app.utils.BdToastUtil.show("同步失败");
    }
}
