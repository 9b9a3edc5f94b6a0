/*
 * Handles the server's reply to a request made from CommonDeviceFragment$67. It has the same steps
 * as its $66 counterpart: a fixed toast on failure, nothing on a network error, and on status "0"
 * a toast plus an "app,dev" update for the device's gateway.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import com.norteren.org.testbean.EntityBase222;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.utils.BdToastUtil;

class CommonDeviceFragment$67$1 implements RequestCallBack {
    final CommonDeviceFragment$67 parent;

    CommonDeviceFragment$67$1(final CommonDeviceFragment$67 parent) {
        this.parent = parent;
    }

    @Override
    public void onFailure(final String message, final Object object) {
        BdToastUtil.show("\u5220\u9664\u5931\u8d25\uff0c\u8bf7\u8054\u7cfb\u6280\u672f\u4eba\u5458\u89e3\u51b3");
    }

    @Override
    public void onNetworkError() {
    }

    @Override
    public void onSuccess(final String s, final Object o) throws Exception {
        final EntityBase222 response = (EntityBase222)o;
        // A non-"0" status is not treated as failure. It shows getMsg() from the response and
        // skips the gateway update.
        if ("0".equals(response.getStatus())) {
            BdToastUtil.show("\u5220\u9664\u6210\u529f");
            AoogeeApi.getInstance().updateXmlForSingle(this.parent.this$0.mActivity, "app,dev", this.parent.val$deviceViewBean.getGwMac(), null);
            return;
        }
        BdToastUtil.show(response.getMsg());
    }
}
