/*
 * Click listener that first cancels the current BdDialogUtil dialog and then finishes the
 * enclosing activity, so the dialog is closed before the screen goes away.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.view.View;

import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;

class DeviceInfoDetailActivity$96 implements View.OnClickListener {
    final DeviceInfoDetailActivity this$0;
    
    DeviceInfoDetailActivity$96(final DeviceInfoDetailActivity this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void onClick(final View v) {
        BdDialogUtil.cancel();
        this.this$0.finish();
    }
}
