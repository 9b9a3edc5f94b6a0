// Stand-in for the JPush SDK's link to its push service (not served here), over a PushLink. A push for this device's
// registration id comes on push/jpush/<id> as JSON (msgId, title, content, extras): it is shown as a notification and
// told to the app's receiver (the manifest's receiver of ACTION), and the notification's tap (its PendingIntent) tells
// the receiver that it was opened.
package cn.jpush.android.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.jpush.android.api.NotificationMessage;

import org.json.JSONObject;

import java.util.UUID;

public final class JPushLink {

    public static final String ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_WHAT = "cn.jpush.what", EXTRA_MESSAGE = "cn.jpush.message", EXTRA_ID = "cn.jpush.id";
    private static final PushLink LINK = new PushLink("jpush", "JPush", ACTION) {
        @Override
        protected void arrived(Context app, JSONObject o) {
            NotificationMessage n = new NotificationMessage();
            n.msgId = o.optString("msgId");
            n.notificationTitle = o.optString("title");
            n.notificationContent = o.optString("content");
            n.notificationExtras = o.optJSONObject("extras") == null ? "{}" : o.optJSONObject("extras").toString();
            show(app, n.notificationTitle, n.notificationContent, new Intent().putExtra(EXTRA_WHAT, "opened").putExtra(EXTRA_MESSAGE, n));
            tell(app, new Intent().putExtra(EXTRA_WHAT, "arrived").putExtra(EXTRA_MESSAGE, n));
        }

        @Override
        protected void lost(Context app) {
            tell(app, new Intent().putExtra(EXTRA_WHAT, "connected").putExtra(EXTRA_ID, false));
        }
    };

    private JPushLink() {
    }

    /** The device's registration id: made at its first registration and kept, "" before. */
    public static String registrationId(Context context, boolean make) {
        SharedPreferences p = context.getSharedPreferences("cn.jpush.android", Context.MODE_PRIVATE);
        if (make && p.getString("registrationId", "").isEmpty()) {
            p.edit().putString("registrationId", UUID.randomUUID().toString().replace("-", "").substring(0, 19)).commit();
        }
        return p.getString("registrationId", "");
    }

    /** Connects this app (again after a new start) for the id and listens for its pushes; null, or why it failed. */
    public static String connect(Context app, String id) {
        return LINK.connect(app, id);
    }

    public static void disconnect() {
        LINK.disconnect();
    }

    /** Sends the receiver callback named by EXTRA_WHAT to the app's receiver, on the main thread. */
    public static void tell(Context app, Intent intent) {
        LINK.tell(app, intent);
    }
}
