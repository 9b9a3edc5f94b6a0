// Stand-in for the Tencent push SDK's (TPNS, not served here) link to its push service. The service is the cloud
// stand-in's push part, reached over the MQTT broker that the system property push.broker names (default: the
// stand-ins' broker, tcp://127.0.0.1:18830). A push for this device's token comes on push/tpns/<token> as JSON (title,
// content, extras as the custom content): it is shown as a notification and told to the app's receiver (the manifest's
// receiver of ACTION), and the notification's tap (its PendingIntent) tells the receiver that it was clicked.
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

final class TpnsLink {

    static final String ACTION = "com.tencent.android.xg.vip.action.PUSH_MESSAGE";
    static final String WHAT = "tpns.what", TITLE = "tpns.title", CONTENT = "tpns.content", CUSTOM = "tpns.custom", TOKEN = "tpns.token";
    private static final String BROKER = System.getProperty("push.broker", "tcp://127.0.0.1:18830");
    private static MqttClient client;
    private static Context linked;
    private static int shown;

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
    static synchronized String connect(final Context app, String token) {
        if (client != null && client.isConnected() && linked == app && client.getClientId().equals("tpns_" + token)) {
            return null;
        }
        disconnect();
        try {
            MqttClient c = new MqttClient(BROKER, "tpns_" + token, new MemoryPersistence());
            c.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                }

                @Override
                public void messageArrived(String topic, MqttMessage m) throws Exception {
                    final JSONObject o = new JSONObject(new String(m.getPayload(), StandardCharsets.UTF_8));
                    new Handler(Looper.getMainLooper()).post(() -> arrived(app, o));
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken t) {
                }
            });
            c.connect();
            c.subscribe("push/tpns/" + token, 1);
            client = c;
            linked = app;
            return null;
        } catch (Exception e) {
            return String.valueOf(e);
        }
    }

    static synchronized void disconnect() {
        if (client != null) {
            try {
                client.disconnectForcibly(0, 1000);
                client.close();
            } catch (Exception ignored) {
                // gone already
            }
        }
        client = null;
        linked = null;
    }

    /** Sends the receiver callback named by WHAT to the app's receiver, on the main thread. */
    static void tell(final Context app, final Intent intent) {
        new Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(intent.setAction(ACTION).setPackage(app.getPackageName())));
    }

    private static void arrived(Context app, JSONObject o) {
        String custom = o.optJSONObject("extras") == null ? "" : o.optJSONObject("extras").toString();
        Intent clicked = new Intent(ACTION).setPackage(app.getPackageName()).putExtra(WHAT, "clicked")
                .putExtra(TITLE, o.optString("title")).putExtra(CONTENT, o.optString("content")).putExtra(CUSTOM, custom);
        int nid = ++shown;
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        nm.createNotificationChannel(new NotificationChannel("tpns", "TPNS", NotificationManager.IMPORTANCE_HIGH));
        nm.notify("tpns", nid, new Notification.Builder(app, "tpns").setSmallIcon(app.getApplicationInfo().icon)
                .setContentTitle(o.optString("title")).setContentText(o.optString("content")).setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(app, nid, clicked, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
        tell(app, new Intent(clicked).putExtra(WHAT, "showed"));
    }
}
