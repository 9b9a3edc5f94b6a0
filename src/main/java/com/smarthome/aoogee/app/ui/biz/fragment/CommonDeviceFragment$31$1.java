/*
 * Confirmation handler for a device shortcut. It closes the dialog, plays a button sound and a
 * vibration, reads the DeviceIBean at the captured adapter position and sends a control message
 * with that item's epid, oid and val. It then replaces the shortcut adapter's data with the list
 * that updateShortcutList returns.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norteren.org.testbean.DeviceIBean;
import com.smarthome.aoogee.app.model.bean.ShortcutMultiBean;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;

import java.util.List;

    class CommonDeviceFragment$31$1 implements View.OnClickListener {
        final BaseQuickAdapter val$adapter;
        final int val$position;
        final CommonDeviceFragment$31 this$1;

        CommonDeviceFragment$31$1(CommonDeviceFragment$31 this$1, BaseQuickAdapter adapter, int position) {
            this.this$1 = this$1;
            this.val$adapter = adapter;
            this.val$position = position;
        }

        public void onClick(View v) {
            BdDialogUtil.cancel();
            MyApplication.playBtnBeef();
            MyApplication.playVibrator();
            // The position was captured when the dialog was created, but the item is read from the
            // adapter at click time.
            DeviceIBean item = (DeviceIBean) this.val$adapter.getItem(this.val$position);
            this.this$1.this$0.sendMqttControlDevMsg(item.getEpid(), item.getOid(), item.getVal());
            // If there is no shortcut adapter, or updateShortcutList returns null, the control
            // message is still sent but the shortcut display is left as it was.
            if (this.this$1.this$0.mAdapter_shortcut_device != null) {
                List<ShortcutMultiBean> list = this.this$1.this$0.updateShortcutList(item.getEpid(), item.getVal());
                if (list != null) {
                    this.this$1.this$0.mAdapter_shortcut_device.setList(list);
                }
            }
        }
    }
