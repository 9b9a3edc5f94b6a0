/*
 * Confirmation handler that calls deleteDeviceAff with mDeviceTypeList when mDataType is 1, or
 * with mDeviceViewBeanList when it is 3 or 8.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.view.View;

import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;

    class CommonDeviceFragment$45$1 implements View.OnClickListener {
        final CommonDeviceFragment$45 this$1;

        CommonDeviceFragment$45$1(CommonDeviceFragment$45 this$1) {
            this.this$1 = this$1;
        }

        public void onClick(View view) {
            // For any value other than 1, 3 or 8, no deletion runs and only the dialog is closed.
            switch (this.this$1.this$0.mDataType) {
                case 1:
                    this.this$1.this$0.deleteDeviceAff(this.this$1.this$0.mDeviceTypeList);
                    break;
                case 3:
                case 8:
                    this.this$1.this$0.deleteDeviceAff(this.this$1.this$0.mDeviceViewBeanList);
                    break;
            }
            BdDialogUtil.cancel();
        }
    }
