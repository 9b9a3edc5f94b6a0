// Stand-in for the JPush SDK (not served here): token registration with the push service over JPushLink. The device's
// registration id is made once and kept; the callback (and the receiver's onRegister and onConnected) get it when the
// link is up, or a failure (empty token, non-zero code) when the broker cannot be reached; on the main thread.
package cn.jpush.android.ups;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.service.JPushLink;

public class JPushUPSManager {

    /** return code of this stand-in: push service not reachable */
    public static final int CODE_SERVICE_UNAVAILABLE = -1;

    /**
     * This stub ignores appKey, appSecret and appId, while the SDK uses them to register with its
     * push service.
     */
    public static void registerToken(Context context, String appKey, String appSecret, String appId,
                                     final UPSRegisterCallBack callBack) {
        final Context app = context.getApplicationContext();
        final String id = JPushLink.registrationId(app, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String failure = JPushLink.connect(app, id);
                if (failure == null) {
                    JPushLink.tell(app, new Intent().putExtra(JPushLink.EXTRA_WHAT, "register").putExtra(JPushLink.EXTRA_ID, id));
                    JPushLink.tell(app, new Intent().putExtra(JPushLink.EXTRA_WHAT, "connected").putExtra(JPushLink.EXTRA_ID, true));
                }
                result(callBack, failure == null ? new TokenResult(id, 0) : new TokenResult("", CODE_SERVICE_UNAVAILABLE));
            }
        }).start();
    }

    public static void unRegisterToken(Context context, UPSRegisterCallBack callBack) {
        JPushLink.disconnect();
        result(callBack, new TokenResult("", 0));
    }

    private static void result(final UPSRegisterCallBack callBack, final TokenResult result) {
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onResult(result);
            }
        });
    }
}
