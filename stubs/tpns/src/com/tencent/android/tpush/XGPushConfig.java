// Stand-in for the Tencent push SDK (TPNS, not served here): the push settings.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    private static boolean otherPush;
    private static boolean pullUpOtherApp;
    private static boolean debug;

    public static void enableOtherPush(Context context, boolean enable) {
        otherPush = enable;
    }

    public static void enablePullUpOtherApp(Context context, boolean enable) {
        pullUpOtherApp = enable;
    }

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }

    public static boolean isDebug() {
        return debug;
    }
}
