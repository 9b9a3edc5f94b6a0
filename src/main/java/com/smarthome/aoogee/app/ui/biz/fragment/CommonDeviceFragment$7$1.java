/*
 * Pull-to-refresh listener that ends the refresh indicator after a 1000 ms delay. It then reloads
 * the status of the devices in the list returned by CommonDeviceFragment.access$200 on the
 * enclosing fragment.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

class CommonDeviceFragment$7$1 implements OnRefreshListener {
    final CommonDeviceFragment$7 parent;

    CommonDeviceFragment$7$1(final CommonDeviceFragment$7 parent) {
        this.parent = parent;
    }

    @Override
    public void onRefresh(final RefreshLayout refreshLayout) {
        refreshLayout.finishRefresh(1000);
        this.parent.this$0.getAllDeviceStatus(CommonDeviceFragment.access$200(this.parent.this$0));
    }
}
