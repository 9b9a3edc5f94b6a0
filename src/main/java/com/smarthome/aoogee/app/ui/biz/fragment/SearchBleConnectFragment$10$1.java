/*
 * Success callback for a sync request, reached through the enclosing object outer.this$0. It shows
 * that object's Bluetooth-on toast and a sync-success toast, clears the add-node flag for the
 * selected gateway's MAC, then finishes the host activity.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

class SearchBleConnectFragment$10$1 implements com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack {

    final SearchBleConnectFragment$10 outer;

    SearchBleConnectFragment$10$1(SearchBleConnectFragment$10 outer) {
        this.outer = outer;
    }

    @java.lang.Override
    public void onSuccess(java.lang.String code, java.lang.Object object) throws java.lang.Exception {
        this.outer.this$0.bleOn();
        com.smarthome.aoogee.app.utils.BdToastUtil.show("同步成功");
        // The flag is cleared only on success and is keyed by the gateway MAC, so other gateways
        // keep their flags.
        com.smarthome.aoogee.app.config.StoreAppMember.getInstance().setIsAddNode(this.outer.this$0.mActivity, this.outer.this$0.deviceViewBean.getGwMac(), false);
        this.outer.this$0.mActivity.finish();
    }

    @java.lang.Override
    public void onFailure(java.lang.String code, java.lang.Object object) {

    }

    @java.lang.Override
    public void onNetworkError() {

    }

}
