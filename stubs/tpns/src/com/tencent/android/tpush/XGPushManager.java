// Stand-in for the Tencent push SDK (TPNS, not served here): registration with the push service over TpnsLink. The
// device's token is made once and kept; the callback's onSuccess (and the receiver's onRegisterResult) get it when the
// link is up, onFail when the broker cannot be reached; on the main thread.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {

    /** error code of this stand-in: push service not reachable */
    public static final int ERROR_SERVICE_UNAVAILABLE = -1;

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        final Context app = context.getApplicationContext();
        final String token = TpnsLink.token(app);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String failure = TpnsLink.connect(app, token);
                if (failure == null) {
                    TpnsLink.tell(app, new Intent().putExtra(TpnsLink.WHAT, "register").putExtra(TpnsLink.TOKEN, token));
                }
                if (callback == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callback.onSuccess(token, 0);
                        } else {
                            callback.onFail(null, ERROR_SERVICE_UNAVAILABLE, failure);
                        }
                    }
                });
            }
        }).start();
    }

    public static void unregisterPush(Context context) {
        TpnsLink.disconnect();
    }
}
