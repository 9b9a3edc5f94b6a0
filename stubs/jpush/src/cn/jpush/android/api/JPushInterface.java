// Stand-in for the JPush SDK (not served here): the push interface; the registration id is the one JPushLink keeps.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.service.JPushLink;

public class JPushInterface {

    public static final String EXTRA_TITLE = "cn.jpush.android.api.EXTRA_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.api.EXTRA_ALERT";
    public static final String EXTRA_NOTIFICATION_ACTION_EXTRA = "cn.jpush.android.api.EXTRA_NOTIFICATION_ACTION_EXTRA";

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * This stub only logs, and only in debug mode, while the SDK resumes a push service that was
     * stopped.
     */
    public static void resumePush(Context context) {
        if (debugMode) {
            Log.d("JPushInterface", "resumePush");
        }
    }

    /** "" until the first registration */
    public static String getRegistrationID(Context context) {
        return JPushLink.registrationId(context, false);
    }
}
