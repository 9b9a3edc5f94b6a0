/*
 * Checks a password typed into the fragment's edit dialog against a local password, comparing both
 * after trimming, so " 1234 " matches "1234". On a mismatch only an error toast shows and the
 * dialog stays open; on a match the keyboard hides, mCommonDialog closes and the open command is
 * sent.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import com.smarthome.aoogee.app.ui.biz.others.DialogCommonView;
import com.smarthome.aoogee.app.utils.BdToastUtil;

class WiFiDoorLockPasswordListener implements DialogCommonView.OnEditClickListener {
    final String localPassword;
    final WiFiDoorLockDetailFragment fragment;

    WiFiDoorLockPasswordListener(final WiFiDoorLockDetailFragment fragment, final String localPassword) {
        this.fragment = fragment;
        this.localPassword = localPassword;
    }

    @Override
    public void onNameEdit(final String s) {
        if (!s.trim().equals(localPassword.trim())) {
            BdToastUtil.show("密码错误");
        } else {
            fragment.hideSoftInput();
            fragment.mCommonDialog.dismiss();
            BdToastUtil.show("密码正确");
            fragment.sendMqttControlDevMsg("1", "1");
        }
    }
}
