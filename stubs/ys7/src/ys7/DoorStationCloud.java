// Stand-in for the camera cloud's HTTPS open API at open.ys7.com, the part that the app calls through AoogeeApi.hikOpenDoor
// and getCallStatus: the door stations' call status and the remote door opening. The stations are the seeded homes' intercom
// panels (etype 18, their "Serial"); a request must carry the camera account token of the station's home ("ys7." + homeId,
// as the cloud stand-in hands it out). A station rings when the intercom call is announced on the broker, is on a call once
// it is answered, and is idle again when it hangs up or its door is opened. Serves HTTPS on 127.0.0.1:443 (the host name is
// mapped to 127.0.0.1 for the test run's JVM) with the key store that stubs/start makes.
package ys7;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class DoorStationCloud {
    /** station serial -> the camera account token of its home */
    static final Map<String, String> tokens = new HashMap<>();
    /** station serial -> idle, ring or onCall */
    static final Map<String, String> calls = new HashMap<>();

    /** args: seed, key store (PKCS12), its password */
    public static void main(String[] args) throws Exception {
        JSONObject db = JSON.parseObject(Files.readString(Path.of(args[0])));
        for (Object h : db.getJSONArray("homes")) {
            JSONObject home = (JSONObject) h;
            for (Object e : home.getJSONArray("elements")) {
                JSONObject el = (JSONObject) e;
                if ("18".equals(el.getString("etype"))) {
                    for (Object i : el.getJSONArray("i")) {
                        if ("Serial".equals(((JSONObject) i).getString("name"))) {
                            tokens.put(((JSONObject) i).getString("val"), "ys7." + home.getString("homeId"));
                            calls.put(((JSONObject) i).getString("val"), "idle");
                        }
                    }
                }
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream(args[1]), args[2].toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, args[2].toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        int port = Integer.parseInt(System.getenv().getOrDefault("YS7_PORT", "443"));
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", DoorStationCloud::handle);
        server.start();

        MqttClient mqtt = new MqttClient("tcp://127.0.0.1:" + System.getenv().getOrDefault("MQTT_PORT", "18830"),
                "ys7_cloud_" + System.nanoTime(), new MemoryPersistence());
        MqttConnectOptions o = new MqttConnectOptions();
        o.setAutomaticReconnect(true);
        mqtt.connect(o);
        mqtt.subscribe("wg/+/app/all", (topic, m) -> {
            JSONObject msg = JSON.parseObject(new String(m.getPayload(), UTF_8));
            JSONObject p = msg.getJSONObject("param");
            if ("intercom".equals(msg.getString("table")) && p != null && calls.containsKey(p.getString("deviceSerial"))) {
                String control = p.getString("control");
                String status = "request".equals(control) ? "ring" : "answer".equals(control) ? "onCall" : "idle";
                synchronized (calls) {
                    calls.put(p.getString("deviceSerial"), status);
                }
                System.out.println("station " + p.getString("deviceSerial") + ": " + control + " -> " + status);
            }
        });
        System.out.println("camera cloud: https://open.ys7.com (127.0.0.1:" + port + "), stations " + calls.keySet());
    }

    static void handle(HttpExchange x) {
        try {
            Map<String, String> q = new HashMap<>();
            for (String kv : new String(x.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(kv.substring(0, eq), UTF_8), URLDecoder.decode(kv.substring(eq + 1), UTF_8));
                }
            }
            String serial = q.get("deviceSerial"), path = x.getRequestURI().getPath();
            JSONObject r = new JSONObject(true);
            synchronized (calls) {
                // A station's token here is fixed to its home and never expires, unlike the
                // cloud's access tokens, which lapse after a time.
                if (!tokens.containsKey(serial)) {
                    r.put("code", 20002);
                    r.put("message", "device does not exist");
                } else if (!tokens.get(serial).equals(x.getRequestHeaders().getFirst("accessToken"))) {
                    r.put("code", 10002);
                    r.put("message", "accessToken is invalid");
                } else if (path.equals("/api/v3/device/acs/videoIntercom/callStatus")) {
                    r.put("code", 200);
                    r.put("message", "ok");
                    r.put("data", JSON.parseObject("{\"callStatus\":{\"status\":\"" + calls.get(serial) + "\"}}"));
                } else if (path.equals("/api/v3/device/acs/remote/door") && "open".equals(q.get("cmd"))) {
                    calls.put(serial, "idle");
                    r.put("code", 200);
                    r.put("message", "door opened");
                } else {
                    r.put("code", 404);
                    r.put("message", "no such API");
                }
            }
            byte[] out = r.toJSONString().getBytes(UTF_8);
            x.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            x.sendResponseHeaders(200, out.length);
            x.getResponseBody().write(out);
            System.out.println(x.getRequestMethod() + " " + path + " " + serial + " -> " + r.get("code"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            x.close();
        }
    }
}
