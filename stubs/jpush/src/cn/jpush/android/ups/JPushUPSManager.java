// Stand-in for the JPush SDK (not served here): token registration with a push service that cannot be reached:
// the callback gets a failure (empty token, non-zero code) on the main thread.
package cn.jpush.android.ups;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushUPSManager {

    /** return code of this stand-in: push service not reachable */
    public static final int CODE_SERVICE_UNAVAILABLE = -1;

    public static void registerToken(Context context, String appKey, String appSecret, String appId,
                                     UPSRegisterCallBack callBack) {
        fail(callBack);
    }

    public static void unRegisterToken(Context context, UPSRegisterCallBack callBack) {
        fail(callBack);
    }

    private static void fail(final UPSRegisterCallBack callBack) {
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onResult(new TokenResult("", CODE_SERVICE_UNAVAILABLE));
            }
        });
    }
}
