/*
 * Callback contract for file downloads, reporting byte progress, a coded success, a failure
 * object, or a coded network error.
 */
package com.smarthome.aoogee.app.server.http.interfaces;

import org.json.JSONException;

public interface RequestCallBackFileDownLoad {


    void onSuccess(int code, Object data) throws JSONException;

    void onProgress(long currentBytes, long contentLength, boolean isDone);

    void onFailure(Object error);


    void onNetworkError(int code);
}
