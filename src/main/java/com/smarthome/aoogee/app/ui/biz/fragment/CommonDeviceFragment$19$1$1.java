/*
 * Timeout listener for the loading dialog that CommonDeviceFragment$19$1 shows during scene
 * deletion; its onTimeout does nothing.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;

    class CommonDeviceFragment$19$1$1 implements BdLoadingUtil.MyDialogListener {
        final CommonDeviceFragment$19$1 this$2;

        CommonDeviceFragment$19$1$1(CommonDeviceFragment$19$1 this$2) {
            this.this$2 = this$2;
        }

        public void onTimeout() {
        }
    }
