/*
 * Receives Tencent push (XGPush) callbacks. Only a tapped notification does anything beyond
 * logging, and it is routed by TPushRouterUtil.jump. Every other callback writes one Log.i line,
 * and several of them log only the callback name, without their error code or data.
 */
package com.smarthome.aoogee.app.service;

import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class TPushMessageReceiver extends XGPushBaseReceiver {
    private static final String TAG = "TPushMessageReceiver";

    // 通知展示
    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
        Log.i(TAG,"onNotificationShowedResult: " + notifiShowedRlt);

    }

    // 通知点击回调
    @Override
    public void onNotificationClickedResult(Context context, XGPushClickedResult message) {
        Log.i(TAG, "onNotificationClickedResult: " + message);
        // The click result is passed whole, and the router reads its custom content, activity
        // name, title and content.
        TPushRouterUtil.jump(context, message);

    }

    // 反注册回调
    @Override
    public void onUnregisterResult(Context context, int errorCode) {

        // errorCode is received but not included in the log line.
        Log.i(TAG, "onUnregisterResult: " );

    }

    // 注册结果回调
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        // Unlike the tag, account and attribute callbacks, registration logs both its error code
        // and the result object.
        Log.i(TAG, "onRegisterResult: " + errorCode + "; " + message.toString());

    }

    // 消息透传
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // Pass-through text messages are only logged; no screen opens for them.
        Log.i(TAG, "onTextMessage: " + message);

    }

    // 设置tag回调
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        Log.i(TAG,  "onSetTagResult: ");

    }

    // 删除tag回调
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        Log.i(TAG,  "onDeleteTagResult: ");

    }

    @Override
    public void onSetAccountResult(Context context, int i, String s) {
        Log.i(TAG,  "onSetAccountResult: ");

    }

    @Override
    public void onDeleteAccountResult(Context context, int i, String s) {
        Log.i(TAG,  "onDeleteAccountResult: ");

    }

    @Override
    public void onSetAttributeResult(Context context, int i, String s) {
        Log.i(TAG,  "onSetAttributeResult: ");

    }

    @Override
    public void onQueryTagsResult(Context context, int errorCode, String data, String operateName) {
        Log.i(TAG,  "onQueryTagsResult: ");

    }

    @Override
    public void onDeleteAttributeResult(Context context, int i, String s) {
        Log.i(TAG,  "onDeleteAttributeResult: ");

    }

}
