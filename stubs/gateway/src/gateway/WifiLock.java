// Stand-in for the home's Wi-Fi door locks (FQ70), each a gateway of its own (its gwMac) on the home's LAN.
// A lock in set-up mode (the seed's spare locks, newLocks) takes the app's settings broadcast on UDP 3333: it
// decrypts the Wi-Fi name and password (AES, key MD5("projid=<home>&uid=<login>@users.example&str=<secret>")),
// and if they are the home's Wi-Fi (seed: wifi) it answers {"op":"result","mac":<its MAC>}, else with no MAC;
// it then joins the local broker that the settings name (local_mq_info) as the home's gateway (mac) told it.
// The seed's locks (elements whose gwMac is not the home's sn) are on the broker from the start: each keeps
// its presence on wg/<its mac>/platform and answers the app's requests for its devices on the home's
// wg/<sn>/dev, on wg/<sn>/app/<login> and wg/<sn>/app/all, with its own gwMac.
package gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Loads the seed home and keeps the values of each type-14 element served by a lock other than the
 * home gateway. It then connects each distinct lock MAC to the broker in turn and blocks for good
 * in the UDP set-up loop. A connection is retried every two seconds until it succeeds, so main
 * waits on an unreachable broker before set-up starts. Broker callbacks hand every request to one
 * shared single-thread worker, so once main has filled the value maps, only that thread changes
 * them, in arrival order. A matching set-up always takes the first spare MAC, and a MAC that is
 * already connected is not brought online again.
 */
public class WifiLock {
    /** The sign secret placeholder that the app's set-up code holds. */
    static final String SECRET = "YOUR_SIGN_SECRET";
    static final Map<String, MqttClient> clients = new ConcurrentHashMap<>(); // lock mac -> its broker connection
    static final ExecutorService worker = Executors.newSingleThreadExecutor(); // answers off the client's callback thread
    static final Map<String, Map<String, Object>> state = new LinkedHashMap<>(); // epid -> oid -> val
    static final Map<String, String> gwMacs = new LinkedHashMap<>(); // epid -> its lock's mac
    static JSONObject home;
    static int msgId;

    public static void main(String[] args) throws Exception {
        JSONObject db = JSON.parseObject(Files.readString(Path.of(args.length > 0 ? args[0] : "cloud/seed.json")), Feature.OrderedField);
        home = db.getJSONArray("homes").getJSONObject(0);
        String sn = GatewayDevice.env("GW_SN", home.getString("sn")).toLowerCase();
        for (Object o : home.getJSONArray("elements")) {
            JSONObject e = (JSONObject) o;
            if (!"14".equals(e.get("etype")) || e.get("gwMac") == null || sn.equalsIgnoreCase(e.getString("gwMac"))) continue;
            Map<String, Object> s = state.computeIfAbsent(e.getString("epid"), k -> new LinkedHashMap<>());
            for (Object i : e.getJSONArray("i")) s.put(((JSONObject) i).getString("oid"), ((JSONObject) i).get("val"));
            gwMacs.put(e.getString("epid"), e.getString("gwMac").toLowerCase());
        }
        String broker = "tcp://" + GatewayDevice.env("MQTT_HOST", "127.0.0.1") + ":" + GatewayDevice.env("MQTT_PORT", "18830");
        for (String mac : gwMacs.values()) if (!clients.containsKey(mac)) online(mac, sn, broker);
        setup();
    }

    /** The lock with this MAC on the broker: its presence, and the home's requests. */
    static void online(String mac, String sn, String broker) {
        while (!clients.containsKey(mac)) {
            try {
                MqttClient c = new MqttClient(broker, "lock_" + mac, new MemoryPersistence());
                MqttConnectOptions opts = new MqttConnectOptions();
                opts.setAutomaticReconnect(true);
                opts.setWill("wg/" + mac + "/platform", msg(mac, null, "device", "d-offLine").toJSONString().getBytes(UTF_8), 1, true);
                c.connect(opts);
                c.publish("wg/" + mac + "/platform", msg(mac, null, "device", "d-onLine").toJSONString().getBytes(UTF_8), 1, true);
                c.subscribe("wg/" + sn + "/dev", 1, (t, m) -> worker.execute(() -> onRequest(mac, sn, JSON.parseObject(new String(m.getPayload(), UTF_8), Feature.OrderedField))));
                clients.put(mac, c);
                System.out.println("lock " + mac + ": online at " + broker + ", home " + sn);
            } catch (Exception e) {
                System.out.println("lock " + mac + ": broker " + broker + " not reachable (" + e.getMessage() + "), retrying");
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException x) {
                    return;
                }
            }
        }
    }

    /** eps set and get for this lock's devices; other requests are the home gateway's. */
    static void onRequest(String mac, String sn, JSONObject r) {
        if (!"eps".equals(r.get("table"))) return;
        JSONArray eps = new JSONArray();
        for (Object o : GatewayDevice.eps(r)) {
            JSONObject c = (JSONObject) o;
            String epid = c.getString("epid"), oid = c.getString("oid");
            if (!mac.equals(gwMacs.get(epid))) continue;
            if ("set".equals(r.get("type"))) {
                state.get(epid).put(oid, c.get("val"));
                eps.add(c);
                if ("1".equals(oid) && "1".equals(c.getString("val"))) { // opened: the lock state follows
                    state.get(epid).put("152", "1");
                    eps.add(new JSONObject(true).fluentPut("epid", epid).fluentPut("oid", "152").fluentPut("val", "1"));
                }
            } else if ("get".equals(r.get("type"))) {
                for (Map.Entry<String, Object> s : state.get(epid).entrySet()) {
                    if (oid == null || oid.isEmpty() || "0".equals(oid) || oid.equals(s.getKey())) {
                        eps.add(new JSONObject(true).fluentPut("epid", epid).fluentPut("oid", s.getKey()).fluentPut("val", s.getValue()));
                    }
                }
            }
        }
        if (eps.isEmpty()) return;
        System.out.println("lock " + mac + " <- " + r);
        String nid = r.getString("nid");
        String to = "wg/" + sn + "/app/" + (nid == null || nid.indexOf('@') <= 0 ? "all" : nid.substring(0, nid.indexOf('@')));
        try {
            clients.get(mac).publish(to, msg(mac, r.getString("id"), "eps", "result").fluentPut("eps", eps).toJSONString().getBytes(UTF_8), 1, false);
            if ("set".equals(r.get("type"))) {
                clients.get(mac).publish("wg/" + sn + "/app/all", msg(mac, null, "eps", "notify").fluentPut("eps", eps).toJSONString().getBytes(UTF_8), 1, false);
            }
        } catch (Exception e) {
            System.out.println("lock " + mac + ": publish failed " + e);
        }
    }

    /** Set-up mode: the app's Wi-Fi settings (op set) on UDP 3333, answered to the sender; op exit ends a round. */
    static void setup() throws Exception {
        try (DatagramSocket u = new DatagramSocket(new InetSocketAddress(GatewayDevice.env("LOCK_UDP_HOST", "0.0.0.0"), 3333))) {
            System.out.println("lock: set-up on udp " + u.getLocalSocketAddress());
            byte[] buf = new byte[4096];
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                u.receive(p);
                JSONObject r;
                try {
                    r = JSON.parseObject(new String(p.getData(), 0, p.getLength(), UTF_8));
                } catch (Exception e) {
                    continue;
                }
                JSONArray spare = home.getJSONArray("newLocks");
                if (r == null || !"set".equals(r.get("op")) || spare == null || spare.isEmpty()) continue;
                String mac = spare.getJSONObject(0).getString("devMac"), key = GatewayDevice.md5("projid=" + r.get("projid") + "&uid=" + r.get("uid") + "@users.example&str=" + SECRET);
                JSONObject wifi = home.getJSONObject("wifi");
                boolean joined;
                try {
                    joined = wifi.getString("ssid").equals(aes(key, r.getString("ssid"))) && wifi.getString("pwd").equals(aes(key, r.getString("pwd")));
                } catch (Exception e) {
                    joined = false;
                }
                byte[] out = new JSONObject(true).fluentPut("id", r.get("id")).fluentPut("op", "result").fluentPut("mac", joined ? mac : "").toJSONString().getBytes(UTF_8);
                u.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                System.out.println("lock " + mac + ": set-up from " + p.getSocketAddress() + (joined ? ", on the home Wi-Fi" : ", wrong Wi-Fi settings"));
                if (joined && !clients.containsKey(mac) && r.get("local_mq_info") != null) { // on the home's LAN: its local broker
                    JSONObject mq = JSON.parseObject(aes(key, r.getString("local_mq_info")));
                    String sn = r.getString("mac").toLowerCase(), broker = "tcp://" + mq.get("ip") + ":" + mq.get("port");
                    new Thread(() -> online(mac, sn, broker)).start();
                }
            }
        }
    }

    /** Decrypts the app's AES text (Base64) with the 32-character key. */
    static String aes(String key, String text) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "AES"));
        return new String(c.doFinal(Base64.getDecoder().decode(text)), UTF_8);
    }

    static JSONObject msg(String mac, String id, String table, String type) {
        return new JSONObject(true).fluentPut("id", id != null ? id : "L_" + (++msgId)).fluentPut("gwMac", mac).fluentPut("mac", mac)
                .fluentPut("node", "gw").fluentPut("table", table).fluentPut("type", type);
    }
}
