/*
 * Reacts to Hik cloud SDK real-play events for a RealPlayActivity through its static accessors.
 * Success marks playback open, hides the large play button and the progress bar, and marks sound
 * on if openSound succeeds. A stop marks play and sound off, hides the control bar and brings the
 * large button back. A failure toasts the code, clears both flags and hides the loading bar, then
 * refreshes device info, asks for a verification code, or stops playback.
 */
package com.smarthome.aoogee.app.ui.biz;

import android.view.View;

import com.hikvision.cloud.sdk.core.CloudOpenSDKListener;
import com.smarthome.aoogee.app.utils.BdToastUtil;

class RealPlayListener implements CloudOpenSDKListener.OnRealPlayListener {
    /**
     * this指针
     */
    final RealPlayActivity activity;

    RealPlayListener(final RealPlayActivity activity) {
        this.activity = activity;
    }

    /**
     * 视频播放成功
     */
    public void onRealPlaySuccess() {
        RealPlayActivity.setPlayOpenStatus(activity, true);

        RealPlayActivity.hideLargePlayBtn(activity);

        // 视频加载成功，隐藏loading
        RealPlayActivity.getProgressBar(activity).setVisibility(View.GONE);

        if (RealPlayActivity.getEZPlayer(activity).openSound()) {
            RealPlayActivity.setSoundOpenStatus(activity, true);
        }
    }

    /**
     * 停止播放成功
     */
    public void onStopRealPlaySuccess() {
        RealPlayActivity.setPlayOpenStatus(activity, false);
        RealPlayActivity.setSoundOpenStatus(activity, false);
        RealPlayActivity.getPlayerControlLl(activity).setVisibility(View.GONE);
        RealPlayActivity.showLargePlayBtn(activity);
    }

    /**
     * 视频播放失败
     */
    public void onRealPlayFailed(int code, String moduleCode, String description, String solution) {
        BdToastUtil.show(String.format("errorCode：%d, %s", code, description));

        RealPlayActivity.setPlayOpenStatus(activity, false);
        RealPlayActivity.setSoundOpenStatus(activity, false);
        // 关闭loading
        RealPlayActivity.getProgressBar(activity).setVisibility(View.GONE);

        // Codes 10125, 110002, 320007, 361008, 395406 and 400902 reload device info, then fall
        // through to stopPlay after the switch. Codes 400035 and 400036 show the verification
        // dialog if it is not already open and return without stopping. Any other code just stops.
        switch (code) {
            case 10125:
            case 110002:
            case 320007:
            case 361008:
            case 395406:
            case 400902:
                RealPlayActivity.getDeviceInfo(activity);
                break;
            case 400035:
            case 400036:
                // 需要输入设备验证码
                if (!RealPlayActivity.getVerifyCodeAlertDialog(activity).isShowing()) {
                    RealPlayActivity.getVerifyCodeAlertDialog(activity).show();
                }
                return;
        }
        RealPlayActivity.stopPlay(activity);
    }

    /**
     * 视频清晰度发生改变
     */
    public void onVideoSizeChanged(int width, int height) {
    }
}
