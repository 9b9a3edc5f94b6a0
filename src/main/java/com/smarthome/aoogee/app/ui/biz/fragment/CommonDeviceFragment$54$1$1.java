/*
 * Timeout listener for a loading dialog built by CommonDeviceFragment$54$1; onTimeout is empty, so
 * a timeout triggers no action here.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;

    class CommonDeviceFragment$54$1$1 implements BdLoadingUtil.MyDialogListener {
        final CommonDeviceFragment$54$1 this$2;

        CommonDeviceFragment$54$1$1(CommonDeviceFragment$54$1 this$2) {
            this.this$2 = this$2;
        }

        public void onTimeout() {
        }
    }
