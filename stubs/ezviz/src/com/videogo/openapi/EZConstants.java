// Stand-in for the EZVIZ open SDK (not served here): the SDK's constants the app uses (player message ids as the app's handlers expect them).
package com.videogo.openapi;

public class EZConstants {

    public enum EZPTZCommand {
        EZPTZCommandLeft, EZPTZCommandRight, EZPTZCommandUp, EZPTZCommandDown
    }

    public enum EZPTZAction {
        EZPTZActionSTART, EZPTZActionSTOP
    }

    public enum EZTalkbackCapability {
        EZTalkbackNoSupport, EZTalkbackFullDuplex, EZTalkbackHalfDuplex
    }

    /** messages of live play sent to the player's handler (obj: ErrorInfo on failure) */
    public static class EZRealPlayConstants {
        public static final int MSG_REALPLAY_PLAY_SUCCESS = 102;
        public static final int MSG_REALPLAY_PLAY_FAIL = 103;
        public static final int MSG_REALPLAY_VOICETALK_SUCCESS = 113;
        public static final int MSG_REALPLAY_VOICETALK_STOP = 114;
        public static final int MSG_REALPLAY_VOICETALK_FAIL = 115;
    }

    /** messages of playback sent to the player's handler (obj: ErrorInfo on failure) */
    public static class EZPlaybackConstants {
        public static final int MSG_REMOTEPLAYBACK_PLAY_FINISH = 201;
        public static final int MSG_REMOTEPLAYBACK_PLAY_SUCCESS = 205;
        public static final int MSG_REMOTEPLAYBACK_PLAY_FAIL = 206;
    }

    /** error codes this stand-in reports, as the app's error handling reads them */
    public static class EZErrorCode {
        /** a cloud call on a device the account does not have */
        public static final int DEVICE_NOT_EXIST = 120002;
        /** a cloud call on a camera that is not online */
        public static final int DEVICE_OFFLINE = 20007;
        /** a PTZ command to a camera that does not turn */
        public static final int PTZ_NOT_SUPPORT = 160020;
        /** talk with a camera that has no two-way audio */
        public static final int TALK_NOT_SUPPORT = 360010;
        /** live play or playback of a camera that is not online */
        public static final int PLAY_DEVICE_NOT_EXIST = 400901;
    }
}
