/*
 * Scene-deletion confirmation handler that reads the bean through its enclosing handler instead of
 * capturing it. It closes the dialog, shows a loading dialog and calls delScene with the bean's
 * epid and val.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.view.View;

import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;

    class CommonDeviceFragment$55$1 implements View.OnClickListener {
        final CommonDeviceFragment$55 this$1;

        CommonDeviceFragment$55$1(CommonDeviceFragment$55 this$1) {
            this.this$1 = this$1;
        }

        public void onClick(View v) {
            BdDialogUtil.cancel();
            // The loading dialog appears before delScene is called, so it is already up while the
            // deletion runs.
            BdLoadingUtil.createIOSLoading(this.this$1.this$0.mActivity, "正在删除该场景", 10, false, null, new CommonDeviceFragment$55$1$1(this)).show();
            this.this$1.this$0.delScene(this.this$1.val$deviceIBean.getEpid(), this.this$1.val$deviceIBean.getVal());
        }
    }
