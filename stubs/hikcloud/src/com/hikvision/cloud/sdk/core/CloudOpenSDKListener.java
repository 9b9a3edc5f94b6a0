// Stand-in for the Hik-Cloud open SDK (not served here): the listeners of live play and voice talk.
package com.hikvision.cloud.sdk.core;

public class CloudOpenSDKListener {

    public interface OnRealPlayListener {
        void onRealPlaySuccess();

        void onStopRealPlaySuccess();

        void onRealPlayFailed(int code, String moduleCode, String description, String solution);

        void onVideoSizeChanged(int width, int height);
    }

    public interface OnVoiceTalkListener {
        void onStartVoiceTalkSuccess();

        void onStopVoiceTalkSuccess();

        void onVoiceTalkFail(int code, String moduleCode, String description, String solution);
    }
}
