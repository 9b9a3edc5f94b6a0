/*
 * Keeps talk and playback sound exclusive for a RealPlayActivity. When talk starts, it marks talk
 * open, closes sound if it was on and, for half-duplex devices, sets the half-duplex talk view's
 * status. When talk stops, it marks talk closed and reopens sound if it was off. A failure only
 * toasts the SDK's description.
 */
package com.smarthome.aoogee.app.ui.biz;

import com.hikvision.cloud.sdk.core.CloudOpenSDKListener;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.videogo.openapi.EZConstants;

class VoiceTalkListener implements CloudOpenSDKListener.OnVoiceTalkListener {
    /**
     * this指针
     */
    final RealPlayActivity activity;

    VoiceTalkListener(final RealPlayActivity activity) {
        this.activity = activity;
    }

    /**
     * 对讲开始
     */
    public void onStartVoiceTalkSuccess() {
        RealPlayActivity.setTalkOpenStatus(activity, true);

        // The sound flag is cleared before closeSound is called, whatever that call returns.
        if (RealPlayActivity.isSoundOpenStatus(activity)) {
            RealPlayActivity.setSoundOpenStatus(activity, false);
            RealPlayActivity.getEZPlayer(activity).closeSound();
        }
        // 半双工对讲时更新对讲状态
        if (RealPlayActivity.getTalkAbility(activity) == EZConstants.EZTalkbackCapability.EZTalkbackHalfDuplex) {
            RealPlayActivity.getHalfVideoTalkView(activity).setVoiceTalkStatus(true);
        }
    }

    /**
     * 对讲停止
     */
    public void onStopVoiceTalkSuccess() {
        RealPlayActivity.setTalkOpenStatus(activity, false);
        if (!RealPlayActivity.isSoundOpenStatus(activity)) {
            RealPlayActivity.setSoundOpenStatus(activity, true);
            RealPlayActivity.getEZPlayer(activity).openSound();
        }
    }

    /**
     * 对讲失败
     */
    public void onVoiceTalkFail(int code, String moduleCode, String description, String solution) {
        BdToastUtil.show(description);
    }
}
