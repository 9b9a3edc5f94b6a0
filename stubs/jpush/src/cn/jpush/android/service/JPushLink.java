// Stand-in for the JPush SDK's link to its push service (not served here). The service is the cloud stand-in's push
// part, reached over the MQTT broker that the system property push.broker names (default: the stand-ins' broker,
// tcp://127.0.0.1:18830). A push for this device's registration id comes on push/jpush/<id> as JSON (msgId, title,
// content, extras): it is shown as a notification and told to the app's receiver (the manifest's receiver of ACTION),
// and the notification's tap (its PendingIntent) tells the receiver that it was opened.
package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.api.NotificationMessage;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class JPushLink {

    public static final String ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_WHAT = "cn.jpush.what", EXTRA_MESSAGE = "cn.jpush.message", EXTRA_ID = "cn.jpush.id";
    private static final String BROKER = System.getProperty("push.broker", "tcp://127.0.0.1:18830");
    private static MqttClient client;
    private static Context linked;
    private static int shown;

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
    public static synchronized String connect(final Context app, String id) {
        if (client != null && client.isConnected() && linked == app && client.getClientId().equals("jpush_" + id)) {
            return null;
        }
        disconnect();
        try {
            MqttClient c = new MqttClient(BROKER, "jpush_" + id, new MemoryPersistence());
            c.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    tell(app, new Intent().putExtra(EXTRA_WHAT, "connected").putExtra(EXTRA_ID, false));
                }

                @Override
                public void messageArrived(String topic, MqttMessage m) throws Exception {
                    final JSONObject o = new JSONObject(new String(m.getPayload(), StandardCharsets.UTF_8));
                    new Handler(Looper.getMainLooper()).post(() -> arrived(app, o));
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            c.connect();
            c.subscribe("push/jpush/" + id, 1);
            client = c;
            linked = app;
            return null;
        } catch (Exception e) {
            return String.valueOf(e);
        }
    }

    public static synchronized void disconnect() {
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

    /** Sends the receiver callback named by EXTRA_WHAT to the app's receiver, on the main thread. */
    public static void tell(final Context app, final Intent intent) {
        new Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(intent.setAction(ACTION).setPackage(app.getPackageName())));
    }

    private static void arrived(Context app, JSONObject o) {
        NotificationMessage n = new NotificationMessage();
        n.msgId = o.optString("msgId");
        n.notificationTitle = o.optString("title");
        n.notificationContent = o.optString("content");
        n.notificationExtras = o.optJSONObject("extras") == null ? "{}" : o.optJSONObject("extras").toString();
        int nid = ++shown;
        Intent opened = new Intent(ACTION).setPackage(app.getPackageName()).putExtra(EXTRA_WHAT, "opened").putExtra(EXTRA_MESSAGE, n);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        nm.createNotificationChannel(new NotificationChannel("jpush", "JPush", NotificationManager.IMPORTANCE_HIGH));
        nm.notify("jpush", nid, new Notification.Builder(app, "jpush").setSmallIcon(app.getApplicationInfo().icon)
                .setContentTitle(n.notificationTitle).setContentText(n.notificationContent).setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(app, nid, opened, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
        tell(app, new Intent().putExtra(EXTRA_WHAT, "arrived").putExtra(EXTRA_MESSAGE, n));
    }
}
