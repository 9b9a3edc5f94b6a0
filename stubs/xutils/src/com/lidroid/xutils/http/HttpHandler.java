// Stand-in for xUtils 2's HttpHandler (com.lidroid.xutils.http): the handle of a running request.
package com.lidroid.xutils.http;

import okhttp3.Call;

/**
 * This stub only cancels an OkHttp call, while xUtils 2's handler also reports the request's
 * state.
 */
public class HttpHandler<T> {
    private final Call mCall;
    private volatile boolean mCancelled;

    public HttpHandler(Call call) {
        mCall = call;
    }

    public void cancel() {
        mCancelled = true;
        if (mCall != null) {
            mCall.cancel();
        }
    }

    public boolean isCancelled() {
        return mCancelled;
    }
}
