// Stand-in for the Tencent push SDK (TPNS, not served here): registration with a push service that cannot be reached:
// the callback's onFail is called on the main thread.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {

    /** error code of this stand-in: push service not reachable */
    public static final int ERROR_SERVICE_UNAVAILABLE = -1;

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(null, ERROR_SERVICE_UNAVAILABLE, "push service not reachable");
            }
        });
    }

    public static void unregisterPush(Context context) {
    }
}
