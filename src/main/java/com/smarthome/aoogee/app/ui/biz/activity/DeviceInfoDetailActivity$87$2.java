/*
 * Second click listener with the same behavior as its sibling: it calls BdDialogUtil.cancel to
 * close the current dialog and does nothing else.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.view.View;

import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;

class DeviceInfoDetailActivity$87$2 implements View.OnClickListener {
    final DeviceInfoDetailActivity$87 this$1;
    
    DeviceInfoDetailActivity$87$2(final DeviceInfoDetailActivity$87 this$1) {
        this.this$1 = this$1;
    }
    
    @Override
    public void onClick(final View v) {
        BdDialogUtil.cancel();
    }
}
