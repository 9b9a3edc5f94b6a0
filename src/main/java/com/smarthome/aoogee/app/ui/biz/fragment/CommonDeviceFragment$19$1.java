/*
 * Confirmation handler for deleting a scene. It closes the confirmation dialog, shows a loading
 * dialog with the fragment's activity, then asks the fragment to delete the scene named by the
 * captured bean's epid and val.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.view.View;

import com.norteren.org.testbean.DeviceIBean;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;

    class CommonDeviceFragment$19$1 implements View.OnClickListener {
        final CommonDeviceFragment$19 this$1;
        final DeviceIBean val$deviceIBean;

        CommonDeviceFragment$19$1(CommonDeviceFragment$19 this$1, DeviceIBean deviceIBean) {
            this.this$1 = this$1;
            this.val$deviceIBean = deviceIBean;
        }

        public void onClick(View v) {
            // The confirmation dialog is closed before the loading dialog opens, so only the
            // loading dialog is left on screen.
            BdDialogUtil.cancel();
            // The loading dialog is shown before delScene is called, so it is already visible when
            // the deletion starts.
            BdLoadingUtil.createIOSLoading(this.this$1.this$0.mActivity, "正在删除该场景", 10, false, null, new CommonDeviceFragment$19$1$1(this)).show();
            this.this$1.this$0.delScene(this.val$deviceIBean.getEpid(), this.val$deviceIBean.getVal());
        }
    }
