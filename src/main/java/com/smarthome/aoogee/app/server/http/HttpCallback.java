/*
 * Callback contract for HTTP requests: success text, progress counts, or a network error message.
 */
package com.smarthome.aoogee.app.server.http;

/**
 * 提供HTTP成功或者失败的回调抽象类；
 *
 */
public abstract class HttpCallback {

    public abstract void onSuccess(String t);

    public abstract void onProgress(int current, int total);

    public abstract void onNetworkError(String msg);
}
