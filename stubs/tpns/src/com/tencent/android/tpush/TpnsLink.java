// Stand-in for the Tencent push SDK's (TPNS, not served here) link to its push service, over a PushLink (in stubs/jpush).
// A push for this device's token comes on push/tpns/<token> as JSON (title, content, extras as the custom content): it
// is shown as a notification and told to the app's receiver (the manifest's receiver of ACTION), and the
// notification's tap (its PendingIntent) tells the receiver that it was clicked.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.jpush.android.service.PushLink;

import org.json.JSONObject;

import java.util.UUID;

final class TpnsLink {

    static final String ACTION = "com.tencent.android.xg.vip.action.PUSH_MESSAGE";
    static final String WHAT = "tpns.what", TITLE = "tpns.title", CONTENT = "tpns.content", CUSTOM = "tpns.custom", TOKEN = "tpns.token";
    private static final PushLink LINK = new PushLink("tpns", "TPNS", ACTION) {
        @Override
        protected void arrived(Context app, JSONObject o) {
            String custom = o.optJSONObject("extras") == null ? "" : o.optJSONObject("extras").toString();
            Intent clicked = new Intent().putExtra(WHAT, "clicked")
                    .putExtra(TITLE, o.optString("title")).putExtra(CONTENT, o.optString("content")).putExtra(CUSTOM, custom);
            show(app, o.optString("title"), o.optString("content"), clicked);
            tell(app, new Intent(clicked).putExtra(WHAT, "showed"));
        }
    };

    private TpnsLink() {
    }

    /** The device's token, made at its first registration and kept. */
    static String token(Context context) {
        SharedPreferences p = context.getSharedPreferences("com.tencent.android.tpush", Context.MODE_PRIVATE);
        if (p.getString("token", "").isEmpty()) {
            p.edit().putString("token", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        return p.getString("token", "");
    }

    /** Connects this app (again after a new start) for the token and listens for its pushes; null, or why it failed. */
    static String connect(Context app, String token) {
        return LINK.connect(app, token);
    }

    static void disconnect() {
        LINK.disconnect();
    }

    /** Sends the receiver callback named by WHAT to the app's receiver, on the main thread. */
    static void tell(Context app, Intent intent) {
        LINK.tell(app, intent);
    }
}
