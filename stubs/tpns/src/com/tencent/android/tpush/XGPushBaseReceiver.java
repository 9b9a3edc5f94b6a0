// Stand-in for the Tencent push SDK (TPNS, not served here): the receiver whose callbacks the app implements. TpnsLink's
// broadcasts (the manifest's receiver of TpnsLink.ACTION) are handed to the callback they name.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra(TpnsLink.TITLE), content = intent.getStringExtra(TpnsLink.CONTENT);
        String custom = intent.getStringExtra(TpnsLink.CUSTOM);
        switch (String.valueOf(intent.getStringExtra(TpnsLink.WHAT))) {
            case "register":
                onRegisterResult(context, 0, new XGPushRegisterResult(intent.getStringExtra(TpnsLink.TOKEN)));
                break;
            case "showed":
                onNotificationShowedResult(context, new XGPushShowedResult(title, content, custom));
                break;
            case "clicked":
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                onNotificationClickedResult(context, new XGPushClickedResult(title, content, custom,
                        launch == null ? "" : launch.getComponent().getClassName()));
                break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onQueryTagsResult(Context context, int errorCode, String data, String operateName);

    public abstract void onSetAccountResult(Context context, int errorCode, String account);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String account);

    public abstract void onSetAttributeResult(Context context, int errorCode, String attributeName);

    public abstract void onDeleteAttributeResult(Context context, int errorCode, String attributeName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult message);
}
