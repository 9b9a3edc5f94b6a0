/*
 * Confirmation handler that closes the dialog, sends an exit-mesh message for the captured device,
 * and then deletes that device from the platform, both by its epid.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.view.View;

import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;

    class CommonDeviceFragment$51$1 implements View.OnClickListener {
        final CommonDeviceFragment$51 this$1;

        CommonDeviceFragment$51$1(CommonDeviceFragment$51 this$1) {
            this.this$1 = this$1;
        }

        public void onClick(View view) {
            BdDialogUtil.cancel();
            // The exit-mesh message is sent before the platform deletion is requested.
            this.this$1.this$0.sendMqttExitMesh(this.this$1.val$deviceViewBean.getEpid());
            this.this$1.this$0.deleteDeviceFromPlatform(this.this$1.val$deviceViewBean.getEpid());
        }
    }
