/*
 * Click handler that deletes the route for an epid captured when the dialog was built, then closes
 * the dialog.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.view.View;

import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;

    class CommonDeviceFragment$14$1 implements View.OnClickListener {
        final CommonDeviceFragment$14 this$1;
        final String val$epid;

        CommonDeviceFragment$14$1(CommonDeviceFragment$14 this$1, String epid) {
            this.this$1 = this$1;
            this.val$epid = epid;
        }

        public void onClick(View v) {
            // If deleteDeviceRoute throws, BdDialogUtil.cancel is not reached and the dialog stays
            // open.
            this.this$1.this$0.deleteDeviceRoute(this.val$epid);
            BdDialogUtil.cancel();
        }
    }
