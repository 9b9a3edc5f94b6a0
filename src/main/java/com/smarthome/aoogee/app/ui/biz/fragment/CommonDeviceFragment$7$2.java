/*
 * Pull-to-refresh listener that ends the indicator after 1000 ms and reloads status for every
 * device in the enclosing fragment's mDeviceViewBeanList.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

class CommonDeviceFragment$7$2 implements OnRefreshListener {
    final CommonDeviceFragment$7 parent;

    CommonDeviceFragment$7$2(final CommonDeviceFragment$7 parent) {
        this.parent = parent;
    }

    @Override
    public void onRefresh(final RefreshLayout refreshLayout) {
        refreshLayout.finishRefresh(1000);
        this.parent.this$0.getAllDeviceStatus(this.parent.this$0.mDeviceViewBeanList);
    }
}
