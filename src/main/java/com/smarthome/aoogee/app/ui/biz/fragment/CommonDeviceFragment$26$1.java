/*
 * Click handler that sends a device-status query for a captured epid and then closes the dialog.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.view.View;

import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;

    class CommonDeviceFragment$26$1 implements View.OnClickListener {
        final CommonDeviceFragment$26 this$1;
        final String val$epid;

        CommonDeviceFragment$26$1(CommonDeviceFragment$26 this$1, String epid) {
            this.this$1 = this$1;
            this.val$epid = epid;
        }

        public void onClick(View v) {
            // The query is sent before the dialog is cancelled, so an exception here leaves the
            // dialog open.
            this.this$1.this$0.sendMqttSearchDevStatusMsg(this.val$epid);
            BdDialogUtil.cancel();
        }
    }
