// Stand-in for the JPush SDK (not served here): the receiver whose callbacks the app overrides. JPushLink's broadcasts
// (the manifest's receiver of JPushLink.ACTION) are handed to the callback they name.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String what = String.valueOf(intent.getStringExtra(JPushLink.EXTRA_WHAT));
        NotificationMessage message = (NotificationMessage) intent.getSerializableExtra(JPushLink.EXTRA_MESSAGE);
        // This stub dispatches only these four callbacks, so onMessage and the tag, alias and
        // command result callbacks are never called here, while the SDK reports custom messages
        // and operation results to them.
        switch (what) {
            case "register":
                onRegister(context, intent.getStringExtra(JPushLink.EXTRA_ID));
                break;
            case "connected":
                onConnected(context, intent.getBooleanExtra(JPushLink.EXTRA_ID, false));
                break;
            case "arrived":
                onNotifyMessageArrived(context, message);
                break;
            case "opened":
                onNotifyMessageOpened(context, message);
                break;
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
    }
}
