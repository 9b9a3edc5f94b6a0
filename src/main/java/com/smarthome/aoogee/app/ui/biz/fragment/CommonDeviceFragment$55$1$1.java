/*
 * Timeout listener for the scene-deletion loading dialog that CommonDeviceFragment$55$1 shows;
 * onTimeout takes no action.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;

    class CommonDeviceFragment$55$1$1 implements BdLoadingUtil.MyDialogListener {
        final CommonDeviceFragment$55$1 this$2;

        CommonDeviceFragment$55$1$1(CommonDeviceFragment$55$1 this$2) {
            this.this$2 = this$2;
        }

        public void onTimeout() {
        }
    }
