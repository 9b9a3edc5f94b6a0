/*
 * Click listener that sends an MQTT status query for the captured device's epid through the
 * enclosing fragment, then dismisses the dialog.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.view.View;

import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;

class CommonDeviceFragment$9$1 implements View.OnClickListener {
    final CommonDeviceFragment$9 parent;
    final DeviceViewBean deviceViewBean;

    CommonDeviceFragment$9$1(final CommonDeviceFragment$9 parent, final DeviceViewBean deviceViewBean) {
        this.parent = parent;
        this.deviceViewBean = deviceViewBean;
    }

    @Override
    public void onClick(View v) {
        parent.this$0.sendMqttSearchDevStatusMsg(deviceViewBean.getEpid());
        // The dialog closes right after the query is sent, without waiting for any reply.
        BdDialogUtil.cancel();
    }
}
