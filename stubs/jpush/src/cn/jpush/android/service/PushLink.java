// Stand-in for the push SDKs' (JPush's and TPNS's, not served here) link to their push service: JPushLink and TpnsLink
// each hold one. The service is the cloud stand-in's push part, reached over the MQTT broker that the system property
// push.broker names (default: the stand-ins' broker, tcp://127.0.0.1:18830). A push for a device's id comes on
// push/<service>/<id> as JSON (msgId, title, content, extras) and goes to the SDK's arrived() on the main thread; the SDK
// shows it as a notification of the service's channel, whose tap sends the SDK's receiver (the manifest's receiver of
// the action) the intent that the SDK gave.
package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public abstract class PushLink {

    private static final String BROKER = System.getProperty("push.broker", "tcp://127.0.0.1:18830");
    private final String service, name, action;
    private MqttClient client;
    private Context linked;
    private int shown;

    /** The service's name in topics, client ids and the notification channel's id; the channel's name; the receiver's action. */
    protected PushLink(String service, String name, String action) {
        this.service = service;
        this.name = name;
        this.action = action;
    }

    /** A push that came for this device, on the main thread. */
    protected abstract void arrived(Context app, JSONObject push);

    /** The link to the service was lost. */
    protected void lost(Context app) {
    }

    /** Connects this app (again after a new start) for the id and listens for its pushes; null, or why it failed. */
    public synchronized String connect(final Context app, String id) {
        if (client != null && client.isConnected() && linked == app && client.getClientId().equals(service + "_" + id)) {
            return null;
        }
        disconnect();
        try {
            MqttClient c = new MqttClient(BROKER, service + "_" + id, new MemoryPersistence());
            c.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    lost(app);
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
            c.subscribe("push/" + service + "/" + id, 1);
            client = c;
            linked = app;
            return null;
        } catch (Exception e) {
            return String.valueOf(e);
        }
    }

    public synchronized void disconnect() {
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

    /** Sends the intent (its extras naming the receiver's callback) to the app's receiver, on the main thread. */
    public void tell(final Context app, final Intent intent) {
        new Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(intent.setAction(action).setPackage(app.getPackageName())));
    }

    /** Shows a notification of the service's channel whose tap sends the intent to the app's receiver. */
    protected void show(Context app, String title, String content, Intent tapped) {
        int nid = ++shown;
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        nm.createNotificationChannel(new NotificationChannel(service, name, NotificationManager.IMPORTANCE_HIGH));
        nm.notify(service, nid, new Notification.Builder(app, service).setSmallIcon(app.getApplicationInfo().icon)
                .setContentTitle(title).setContentText(content).setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(app, nid, tapped.setAction(action).setPackage(app.getPackageName()),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}
