/*
 * Confirmation handler that closes its dialog, opens a scene-deletion loading dialog, and passes
 * the captured DeviceIBean's epid and val to the fragment's delScene.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.view.View;

import com.norteren.org.testbean.DeviceIBean;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;

    class CommonDeviceFragment$20$1 implements View.OnClickListener {
        final CommonDeviceFragment$20 this$1;
        final DeviceIBean val$deviceIBean;

        CommonDeviceFragment$20$1(CommonDeviceFragment$20 this$1, DeviceIBean deviceIBean) {
            this.this$1 = this$1;
            this.val$deviceIBean = deviceIBean;
        }

        public void onClick(View v) {
            // The confirmation dialog is dismissed first so that the loading dialog opens in its
            // place.
            BdDialogUtil.cancel();
            // The loading dialog is shown before delScene runs, so it is visible for the whole
            // deletion.
            BdLoadingUtil.createIOSLoading(this.this$1.this$0.mActivity, "正在删除该场景", 10, false, null, new CommonDeviceFragment$20$1$1(this)).show();
            this.this$1.this$0.delScene(this.val$deviceIBean.getEpid(), this.val$deviceIBean.getVal());
        }
    }
