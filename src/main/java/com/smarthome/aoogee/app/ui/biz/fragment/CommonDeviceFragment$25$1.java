/*
 * Click handler that deletes the route for a captured epid and then closes the dialog.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.view.View;

import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;

    class CommonDeviceFragment$25$1 implements View.OnClickListener {
        final CommonDeviceFragment$25 this$1;
        final String val$epid;

        CommonDeviceFragment$25$1(CommonDeviceFragment$25 this$1, String epid) {
            this.this$1 = this$1;
            this.val$epid = epid;
        }

        public void onClick(View v) {
            // The dialog is cancelled only after deleteDeviceRoute returns; if that call throws,
            // the dialog stays open.
            this.this$1.this$0.deleteDeviceRoute(this.val$epid);
            BdDialogUtil.cancel();
        }
    }
