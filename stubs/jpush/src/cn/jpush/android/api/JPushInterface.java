// Stand-in for the JPush SDK (not served here): the push interface of a push service that cannot be reached (no registration id).
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    public static final String EXTRA_TITLE = "cn.jpush.android.api.EXTRA_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.api.EXTRA_ALERT";
    public static final String EXTRA_NOTIFICATION_ACTION_EXTRA = "cn.jpush.android.api.EXTRA_NOTIFICATION_ACTION_EXTRA";

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void resumePush(Context context) {
        if (debugMode) {
            Log.d("JPushInterface", "resumePush: push service not reachable");
        }
    }

    /** "" while not registered, which is always here */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
