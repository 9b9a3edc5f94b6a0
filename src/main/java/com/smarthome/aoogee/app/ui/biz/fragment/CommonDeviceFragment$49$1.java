/*
 * Address-entry listener that accepts only a whole number from 1 to 64 and sends it, plus 63, as
 * the new sub-address of the captured device's epid.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;

    class CommonDeviceFragment$49$1 implements BdDialogUtil.EditTextListener {
        final CommonDeviceFragment$49 this$1;

        CommonDeviceFragment$49$1(CommonDeviceFragment$49 this$1) {
            this.this$1 = this$1;
        }

        public void onConfirm(String text) {
            int address;
            try {
                // trim lets surrounding spaces through. Non-numeric text, or a value outside the
                // int range, goes to the catch and shows a toast without sending anything.
                address = Integer.parseInt(text.trim());
                if (address < 1 || address > 64) {
                    BdToastUtil.show("输入错误！请输入 1~64的数字");
                    return;
                }
            } catch (NumberFormatException e) {
                BdToastUtil.show("请输入数字");
                e.printStackTrace();
                return;
            }
            // The value sent is address + 63, so input 1 sends "64" and input 64 sends "127".
            this.this$1.this$0.sendMqttModifySubAddr(this.this$1.val$deviceViewBean.getEpid(), String.valueOf(address + 63));
        }

        public void onTextEmpty() {
            BdToastUtil.show("请输入设备的地址");
        }
    }
