/*
 * Confirmation handler that closes its dialog, shows a progress indicator, and posts a delete
 * request for the captured linkage's id. CommonDeviceFragment$24$1$1 receives the reply and
 * dismisses the indicator.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.view.View;

import com.norteren.org.testbean.LinkageBean;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;

    class CommonDeviceFragment$24$1 implements View.OnClickListener {
        final CommonDeviceFragment$24 this$1;
        final LinkageBean val$linkageBean;

        CommonDeviceFragment$24$1(CommonDeviceFragment$24 this$1, LinkageBean linkageBean) {
            this.this$1 = this$1;
            this.val$linkageBean = linkageBean;
        }

        public void onClick(View view) {
            BdDialogUtil.cancel();
            BdProgressDialog.show(this.this$1.this$0.mActivity);
            // The callback keeps this handler as its outer reference so it can reach the linkage
            // bean when the reply arrives.
            AoogeeApi.getInstance().postDeleteLinkage(this.val$linkageBean.getId(), this.this$1.this$0.mActivity, new CommonDeviceFragment$24$1$1(this));
        }
    }
