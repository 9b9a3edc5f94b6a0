/*
 * Confirmation handler that deletes the route for the device in the captured view bean and then
 * closes the shared dialog.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.view.View;

import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;

    class CommonDeviceFragment$10$1 implements View.OnClickListener {
        final CommonDeviceFragment$10 this$1;
        final DeviceViewBean val$deviceViewBean;

        CommonDeviceFragment$10$1(CommonDeviceFragment$10 this$1, DeviceViewBean deviceViewBean) {
            this.this$1 = this$1;
            this.val$deviceViewBean = deviceViewBean;
        }

        public void onClick(View v) {
            // The epid is read from the bean at click time, and the dialog closes only after
            // deleteDeviceRoute returns.
            this.this$1.this$0.deleteDeviceRoute(this.val$deviceViewBean.getEpid());
            BdDialogUtil.cancel();
        }
    }
