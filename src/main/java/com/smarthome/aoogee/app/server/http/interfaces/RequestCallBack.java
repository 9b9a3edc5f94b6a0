/*
 * Callback contract for HTTP requests, reporting success with a tag and data, failure, or a
 * network error.
 */
package com.smarthome.aoogee.app.server.http.interfaces;

public interface RequestCallBack {


    void onSuccess(String tag, Object data) throws Exception;

    void onFailure(String tag, Object data);

    void onNetworkError();
}
