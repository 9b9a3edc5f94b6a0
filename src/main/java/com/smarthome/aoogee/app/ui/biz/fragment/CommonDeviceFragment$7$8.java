/*
 * Pull-to-refresh listener that ends the indicator after 1000 ms. For device type 4 it queries
 * status by package with the flag true; for every other type it reloads all device status.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

class CommonDeviceFragment$7$8 implements OnRefreshListener {
    final CommonDeviceFragment$7 parent;

    CommonDeviceFragment$7$8(final CommonDeviceFragment$7 parent) {
        this.parent = parent;
    }

    @Override
    public void onRefresh(final RefreshLayout refreshLayout) {
        refreshLayout.finishRefresh(1000);
        // mDeviceType is parsed as hexadecimal, so "4" and "04" both match. A value that is not
        // hex throws here, after the indicator is already set to finish.
        if (Integer.parseInt(this.parent.this$0.mDeviceType, 16) == 4) {
            this.parent.this$0.sendSearchStatusByPackage(this.parent.this$0.mDeviceViewBeanList, true);
            return;
        }
        this.parent.this$0.getAllDeviceStatus(this.parent.this$0.mDeviceViewBeanList);
    }
}
