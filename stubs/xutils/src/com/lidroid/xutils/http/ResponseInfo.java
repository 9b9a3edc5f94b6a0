// Stand-in for xUtils 2's ResponseInfo (com.lidroid.xutils.http): the result of a finished request.
package com.lidroid.xutils.http;

/**
 * Carries only the result, while xUtils 2's ResponseInfo also gives the status code and headers.
 */
public final class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
