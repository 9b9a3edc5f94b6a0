// Stand-in for the home gateway device of the seeded home. Over the MQTT broker it takes the app's
// requests on wg/<sn>/dev and answers on wg/<sn>/app/<login> and wg/<sn>/app/all (device states per
// epid and oid, on/off and online lists, search, device/group/scene replies, heartbeats); it keeps the scenes and
// linkages the cloud stand-in sends and runs them (a scene's epid set; a linkage's device event, with its message
// on wg/<sn>/app/alarm); devices it joins
// it registers with the cloud stand-in over HTTP; on UDP it answers the app's M-SEARCH discovery (for itself,
// with the local broker settings encrypted as the app decrypts them, and for the home's spare gateways).
// It runs on the home's LAN (stubs/start's network namespace); devices of another gateway (gwMac), such as the
// Wi-Fi locks, are left to that one, whose reports on app/all still start the linkages it runs.
package gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static java.nio.charset.StandardCharsets.UTF_8;

public class GatewayDevice {
    /** The salt placeholder that the app's discovery code holds. */
    static final String SALT = "MQTT_KEY_SALT_PLACEHOLDER";
    static final Map<String, Map<String, Object>> state = new LinkedHashMap<>(); // epid -> oid -> val
    static final Map<String, JSONObject> scenes = new LinkedHashMap<>(); // sceneEpid_sceneId -> {eps, linkEps}
    static JSONArray alinks = new JSONArray(); // the home's linkages, as the platform sends them
    static final Map<String, String> joined = new LinkedHashMap<>(), versions = new LinkedHashMap<>(); // devId (bus address) -> epid; epid -> firmware
    static final Set<String> others = new LinkedHashSet<>(); // epids of the devices that are gateways of their own
    static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    static JSONObject home;
    static String sn, mqttHost, mqttPort;
    static MqttClient client;
    static int msgId, groupAddr = 0xC000; // group addresses as a mesh gives them

    public static void main(String[] args) throws Exception {
        JSONObject db = JSON.parseObject(Files.readString(Path.of(args.length > 0 ? args[0] : "cloud/seed.json")), Feature.OrderedField);
        home = db.getJSONArray("homes").getJSONObject(0);
        sn = env("GW_SN", home.getString("sn")).toLowerCase();
        mqttHost = env("MQTT_HOST", "127.0.0.1");
        mqttPort = env("MQTT_PORT", "18830");
        for (Object o : home.getJSONArray("elements")) {
            JSONObject e = (JSONObject) o;
            if (e.get("gwMac") != null && !sn.equalsIgnoreCase(e.getString("gwMac"))) {
                others.add(e.getString("epid"));
                continue;
            }
            if ("01".equals(e.get("etype"))) { // scenes hold no state, only the commands they run
                for (Object i : e.getJSONArray("i")) scenes.put(e.getString("epid") + "_" + ((JSONObject) i).getString("val"), (JSONObject) i);
                continue;
            }
            Map<String, Object> s = device(e.getString("epid"));
            for (Object i : e.getJSONArray("i") == null ? new JSONArray() : e.getJSONArray("i")) s.put(((JSONObject) i).getString("oid"), ((JSONObject) i).get("val"));
            if (e.get("parentEpid") != null && e.get("dchan") != null) s.put("addr", e.get("dchan")); // a sub-device's bus address
        }
        Thread udp = new Thread(() -> discovery(env("GW_UDP_HOST", "0.0.0.0"))); // on the LAN: its address, and the broadcasts
        udp.setDaemon(true);
        udp.start();
        connect();
    }

    static Map<String, Object> device(String epid) {
        return state.computeIfAbsent(epid, k -> new LinkedHashMap<>());
    }

    static void connect() throws InterruptedException {
        String url = "tcp://" + mqttHost + ":" + mqttPort, presence = "wg/" + sn + "/platform";
        while (true) {
            try {
                client = new MqttClient(url, "gw_" + sn, new MemoryPersistence());
                MqttConnectOptions opts = new MqttConnectOptions();
                opts.setAutomaticReconnect(true);
                opts.setWill(presence, msg("G", "device", "d-offLine").toJSONString().getBytes(UTF_8), 1, true);
                client.setCallback(new MqttCallbackExtended() {
                    public void connectComplete(boolean reconnect, String uri) {
                        worker.execute(() -> {
                            try {
                                client.subscribe(new String[] {"wg/" + sn + "/dev", "wg/" + sn + "/app/+/heart_beat", "wg/" + sn + "/app/all"}, new int[] {1, 0, 0});
                                client.publish(presence, msg("G", "device", "d-onLine").toJSONString().getBytes(UTF_8), 1, true);
                                System.out.println("gateway " + sn + ": online at " + uri);
                            } catch (Exception e) {
                                System.out.println("gateway: subscribe failed " + e);
                            }
                        });
                    }

                    public void connectionLost(Throwable t) {
                        System.out.println("gateway: connection lost " + t);
                    }

                    public void messageArrived(String topic, MqttMessage m) {
                        String payload = new String(m.getPayload(), UTF_8);
                        worker.execute(() -> {
                            try {
                                onMessage(topic, JSON.parseObject(payload, Feature.OrderedField));
                            } catch (Exception e) {
                                System.out.println("gateway: cannot handle " + payload + ": " + e);
                            }
                        });
                    }

                    public void deliveryComplete(IMqttDeliveryToken t) {
                    }
                });
                client.connect(opts);
                return;
            } catch (Exception e) {
                System.out.println("gateway: broker " + url + " not reachable (" + e.getMessage() + "), retrying");
                Thread.sleep(2000);
            }
        }
    }

    static void onMessage(String topic, JSONObject r) {
        if (topic.endsWith("/heart_beat")) { // the app's heartbeat comes back with the gateway's mark
            if (!r.containsKey("gw")) publish(topic, r.fluentPut("gw", sn));
            return;
        }
        if (topic.endsWith("/app/all")) { // another gateway's devices changed: the linkages on them
            if (!sn.equals(r.get("gwMac")) && "eps".equals(r.get("table"))) for (Object o : eps(r)) linkages((JSONObject) o);
            return;
        }
        if ("eps".equals(r.get("table")) && !eps(r).isEmpty() && eps(r).stream().allMatch(o -> others.contains(((JSONObject) o).getString("epid")))) return; // not its devices
        System.out.println("gateway <- " + r);
        if ("msg".equals(r.get("node"))) return; // app on-line/off-line notice
        String nid = r.getString("nid"), table = r.getString("table"), type = r.getString("type"), id = r.getString("id");
        String to = "wg/" + sn + "/app/" + (nid == null || nid.indexOf('@') <= 0 ? "all" : nid.substring(0, nid.indexOf('@')));
        JSONObject param = r.getJSONObject("param") == null ? new JSONObject(true) : r.getJSONObject("param").clone();
        String op = param.getString("op");
        JSONArray eps = new JSONArray();
        switch (table + "/" + type) {
            case "eps/set":
                for (Object o : eps(r)) {
                    JSONObject c = (JSONObject) o;
                    if (others.contains(c.getString("epid")) || music(c, eps)) continue;
                    if (!runScene(c.getString("epid") + "_" + c.getString("val"), eps, 0)) device(c.getString("epid")).put(c.getString("oid"), c.get("val"));
                    eps.add(c);
                    if ("255".equals(c.get("oid")) && c.getString("val").matches("16 02( [0-9A-Fa-f]{2}){19}")) { // an IR air conditioner's code, sent:
                        String[] b = c.getString("val").split(" "); // the state it sets (power, set temp, mode, fan), as the gateway reports it
                        int[] v = {Integer.parseInt(b[15], 16) & 1, Integer.parseInt(b[6], 16) + 16, Integer.parseInt(b[5], 16), Integer.parseInt(b[7], 16)};
                        for (int k = 0; k < 4; k++) {
                            device(c.getString("epid")).put(String.valueOf(k + 1), String.valueOf(v[k]));
                            eps.add(cmd(c.getString("epid"), String.valueOf(k + 1), String.valueOf(v[k])));
                        }
                    }
                }
                publish(to, msg(id, "eps", "result").fluentPut("eps", eps));
                publish("wg/" + sn + "/app/all", msg(null, "eps", "notify").fluentPut("eps", eps));
                for (Object o : eps) linkages((JSONObject) o);
                return;
            case "alink/set": // the platform's copy of the home's linkages
                alinks = param.getJSONArray("list") == null ? new JSONArray() : param.getJSONArray("list");
                return;
            case "eps/get":
                for (Object o : eps(r)) {
                    String epid = ((JSONObject) o).getString("epid"), oid = ((JSONObject) o).getString("oid");
                    for (Map.Entry<String, Object> s : state.getOrDefault(epid, Map.of()).entrySet()) { // a device off the bus stays off
                        if (oid == null || oid.isEmpty() || "0".equals(oid) || oid.equals(s.getKey())) eps.add(cmd(epid, s.getKey(), s.getValue()));
                    }
                }
                publish(to, msg(id, "eps", "result").fluentPut("eps", eps));
                return;
            case "device/get":
                if ("OnOff".equals(op)) { // on/off of oid 1, for the epids asked (or all)
                    JSONArray want = param.getJSONArray("epidList") == null ? new JSONArray() : param.getJSONArray("epidList");
                    JSONArray on = new JSONArray(), off = new JSONArray();
                    for (Map.Entry<String, Map<String, Object>> d : state.entrySet()) {
                        Object v = d.getValue().get("1");
                        if (v != null && (want.isEmpty() || want.stream().map(String::valueOf).anyMatch(d.getKey()::equals))) ("1".equals(v.toString()) ? on : off).add(d.getKey());
                    }
                    param.fluentPut("on", on).put("off", off);
                } else if ("OnOffline".equals(op) || "online".equals(op)) {
                    JSONArray offline = new JSONArray(); // joined devices no longer on the bus
                    for (String epid : joined.values()) if (!state.containsKey(epid)) offline.add(epid);
                    param.fluentPut("op", "OnOffline").fluentPut("online", new JSONArray(Arrays.asList(state.keySet().toArray()))).put("offline", offline);
                } else if ("version".equals(op)) {
                    param.put("version", versions.getOrDefault(param.getString("epid"), home.getString("version")));
                }
                publish(to, msg(id, "device", "notify").fluentPut("param", param));
                return;
            case "search/set":
                publish(to, msg(id, "search", "notify").fluentPut("param", param.fluentPut("state", "0")));
                if ("start".equals(op)) {
                    worker.schedule(() -> { // the new devices of the seed are "found" a second later
                        for (Object o : home.getJSONArray("newDevices") == null ? new JSONArray() : home.getJSONArray("newDevices")) {
                            JSONObject p = ((JSONObject) o).clone().fluentPut("op", "info").fluentPut("ctrlType", param.get("ctrlType"));
                            publish(to, msg(null, "search", "notify").fluentPut("param", p));
                        }
                    }, 1, TimeUnit.SECONDS);
                }
                return;
            case "device/add":
                if ("request".equals(op)) param.put("groupId", String.valueOf(state.size() + 1));
                if ("request".equals(op) && "group".equals(param.get("requestType"))) { // a new group address, registered on the platform
                    param.put("groupId", String.valueOf(++groupAddr));
                    param.put("epid", platform("element/join", "elemType=" + param.get("elemType") + "&groupFlag=1&dchan=" + groupAddr).get("epid"));
                }
                if ("one".equals(op) || "all".equals(op)) { // the found devices (one by MAC, or all) join and are reported one by one
                    for (Object o : home.getJSONArray("newDevices")) {
                        JSONObject d = (JSONObject) o, p = new JSONObject(true).fluentPut("op", "add").fluentPut("ctrlType", param.get("ctrlType"));
                        if ("one".equals(op) && !d.getString("devMac").equals(param.getString("devMac"))) continue;
                        String epid = join(d);
                        if (epid != null) device(epid).put("1", "0");
                        if (epid != null) joined.put(d.getString("devId"), epid);
                        publish(to, msg(null, "device", "notify").fluentPut("param", p.fluentPut("state", epid == null ? "1" : "0").fluentPut("epid", epid)
                                .fluentPut("devId", d.get("devId")).fluentPut("uuid", d.get("uuid")).fluentPut("devMac", d.get("devMac"))));
                    }
                    return;
                }
                if ("replace".equals(op)) { // the found device takes the bus address (devId) of a joined one, and its epid
                    String epid = joined.get(param.getString("devId"));
                    if (epid != null) device(epid).put("1", "0");
                    param.fluentPut("epid", epid).put("state", epid == null ? "1" : "0");
                }
                publish(to, msg(id, "device", "notify").fluentPut("param", param.fluentPut("op", "replace".equals(op) ? "replace" : "add")));
                return;
            case "device/del":
                if (param.get("epid") != null) state.remove(param.getString("epid"));
                publish(to, msg(id, "device", "notify").fluentPut("param", param.fluentPut("op", "del").fluentPut("state", "0")));
                publish(to, msg(null, "device", "notify").fluentPut("from", "platform").fluentPut("param", param)); // the platform's word that it is gone
                return;
            case "group/add":
            case "group/del":
                platform("group/" + ("add".equals(type) ? "add" : "delete"), "groupEpid=" + param.get("groupEpid") + "&memberEpid=" + param.get("memberEpid"));
                publish(to, msg(id, "group", "notify").fluentPut("param", param.fluentPut("op", type).fluentPut("result", "0").fluentPut("state", "0")));
                return;
            case "cfg/get":
                publish(to, msg(id, "cfg", "notify").fluentPut("param", param.fluentPut("type", "0").fluentPut("lightCfg", new JSONArray())));
                return;
            case "irstudy/set":
                param.fluentPut("op", "ir").fluentPut("epid", r.get("epid")).put("codeValue", "ir-" + System.currentTimeMillis());
                publish(to, msg(id, "device", "notify").fluentPut("param", param));
                if ("1".equals(r.getString("irstudy"))) { // a key learned: the code groups of the seed that match it (oid 254)
                    for (Object g : home.getJSONArray("irGroups") == null ? new JSONArray() : home.getJSONArray("irGroups")) eps.add(cmd(r.getString("epid"), "254", g));
                    publish(to, msg(null, "eps", "notify").fluentPut("eps", eps));
                }
                return;
            case "scene/set":
                if ("cloud".equals(r.get("node"))) { // the platform's copy of a saved (op set) or deleted (op del) scene
                    String key = param.getString("sceneEpid") + "_" + param.getString("sceneId");
                    Set<String> before = sceneDevices(scenes.remove(key)), after = sceneDevices("set".equals(op) ? param : null);
                    if ("set".equals(op)) scenes.put(key, param);
                    for (String d : after) before.remove(d);
                    for (String d : after) publish(to, msg(null, "scene", "notify").fluentPut("param", sceneReport("set", d, param)));
                    for (String d : before) publish(to, msg(null, "scene", "notify").fluentPut("param", sceneReport("del", d, param)));
                    return;
                }
                // the app's own scene requests: acknowledged like the others
            case "device/set":
                if ("ota".equals(op) && "cloud".equals(r.get("node"))) { // the platform's firmware update of devices: done, reported to all apps
                    for (Object epid : param.getJSONArray("epids")) {
                        versions.put(epid.toString(), param.getString("version"));
                        publish("wg/" + sn + "/app/all", msg(null, "device", "notify").fluentPut("param", new JSONObject(true)
                                .fluentPut("op", "upgrade").fluentPut("epid", epid).fluentPut("result", "0")));
                    }
                    return;
                }
                if ("subModify".equals(op) || "subSwap".equals(op)) { // a sub-device's bus address set, or two sub-devices' swapped
                    String a = param.getString("fromEpid"), b = param.getString("toEpid");
                    if ("subModify".equals(op)) device(param.getString("subEpid")).put("addr", param.get("addr"));
                    else device(b).put("addr", device(a).put("addr", device(b).get("addr")));
                    param.put("state", "0");
                }
            default: // device/set, scene/set, ac/set, ui/set, upgrade/set: acknowledged with their own op;
                // a bind (panel key to device, scene or ui) is answered in the device table, state 0 = bound
                if ("bind".equals(op)) param.fluentPut("state", "0");
                publish(to, msg(id, "bind".equals(op) ? "device" : table, "notify").fluentPut("param", param.fluentPut("result", "0")));
        }
    }

    /**
     * A music player's song requests (a seed element with "songs"): oid 103 answers the song list, 104 a search, oid 105 plays the song
     * with that songId (play state oid 10 = 1, oid 105 = what plays). False for other commands.
     */
    static boolean music(JSONObject c, JSONArray out) {
        String epid = c.getString("epid"), oid = c.getString("oid");
        JSONArray songs = null;
        for (Object o : home.getJSONArray("elements")) if (epid.equals(((JSONObject) o).get("epid"))) songs = ((JSONObject) o).getJSONArray("songs");
        if (songs == null || !"103".equals(oid) && !"104".equals(oid) && !"105".equals(oid) && !"6".equals(oid) && !"7".equals(oid)) return false;
        if ("103".equals(oid) || "104".equals(oid)) { // all songs, or those whose name holds the search text
            String text = "104".equals(oid) ? JSON.parseObject(c.getString("val")).getString("searchText") : "";
            JSONArray found = new JSONArray();
            for (Object o : songs) if (((JSONObject) o).getString("songName").contains(text)) found.add(o);
            out.add(cmd(epid, oid, new JSONObject(true).fluentPut("list", found).toJSONString()));
            return true;
        }
        JSONObject want;
        if ("105".equals(oid)) {
            want = c.get("val") instanceof JSONObject ? c.getJSONObject("val") : JSON.parseObject(c.getString("val"));
        } else { // previous (6) or next (7) of the song that plays (or of none)
            Object now = device(epid).get("105");
            int i = now == null ? -1 : songs.indexOf(find(songs, JSON.parseObject(now.toString()).getJSONObject("media").getString("songId")));
            want = new JSONObject().fluentPut("songId", ((JSONObject) songs.get(Math.floorMod(i + ("7".equals(oid) ? 1 : -1), songs.size()))).get("songId"))
                    .fluentPut("mediaSrc", "localMusic");
        }
        for (Object o : songs) {
            JSONObject song = (JSONObject) o;
            if (!song.getString("songId").equals(want.getString("songId"))) continue;
            JSONObject media = song.clone().fluentPut("mediaSrc", want.get("mediaSrc")).fluentPut("picURL", "");
            String playing = new JSONObject(true).fluentPut("media", media).fluentPut("playStat", "1").toJSONString();
            device(epid).put("10", "1");
            device(epid).put("105", playing);
            out.add(cmd(epid, "10", "1"));
            out.add(cmd(epid, "105", playing));
        }
        return true;
    }

    static JSONObject find(JSONArray songs, String songId) {
        for (Object o : songs) if (((JSONObject) o).getString("songId").equals(songId)) return (JSONObject) o;
        return null;
    }

    /** Registers a joined device with the cloud stand-in, as the gateway reports it to the platform: its epid, or null. */
    static String join(JSONObject d) {
        StringBuilder q = new StringBuilder("sn=" + sn);
        for (String k : new String[] {"devMac", "devId", "model", "elemType"}) q.append('&').append(k).append('=').append(d.getString(k));
        q.append("&dchan=").append(d.getString("devId"));
        try {
            HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://" + env("CLOUD_HOST", "127.0.0.1") + ":" + env("CLOUD_PORT", "18090")
                    + "/aoge/gw/element/join?" + q)).POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
            return JSON.parseObject(r.body()).getString("epid");
        } catch (Exception e) {
            System.out.println("gateway: cloud join failed " + e);
            return null;
        }
    }

    /** Reports to the cloud what the gateway changed (path under /aoge/gw/); the cloud's answer, empty if it fails. */
    static JSONObject platform(String path, String query) {
        try {
            String url = "http://" + env("CLOUD_HOST", "127.0.0.1") + ":" + env("CLOUD_PORT", "18090") + "/aoge/gw/" + path + "?sn=" + sn + "&" + query;
            return JSON.parseObject(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url))
                    .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString()).body());
        } catch (Exception e) {
            System.out.println("gateway: cloud " + path + " failed " + e);
            return new JSONObject();
        }
    }

    /** Runs a stored scene: its eps, and its linkEps (oid "0": another scene, by epid and val); false if there is none. */
    static boolean runScene(String key, JSONArray out, int depth) {
        JSONObject sc = scenes.get(key);
        if (sc == null || depth > 4) return sc != null;
        for (String k : new String[] {"eps", "linkEps"}) {
            for (Object o : sc.getJSONArray(k) == null ? new JSONArray() : sc.getJSONArray(k)) {
                JSONObject c = (JSONObject) o;
                if ("linkEps".equals(k) && "0".equals(c.getString("oid"))) {
                    runScene(c.getString("epid") + "_" + c.getString("val"), out, depth + 1);
                    continue;
                }
                device(c.getString("epid")).put(c.getString("oid"), c.get("val"));
                out.add(cmd(c.getString("epid"), c.getString("oid"), c.get("val")));
            }
        }
        return true;
    }

    /**
     * Runs each enabled linkage whose event conditions (ifCt) hold a command equal to the changed one: its results
     * (eps; oid "0": a scene) are set and reported, and its message (alarm) goes to the apps on app/alarm.
     */
    static void linkages(JSONObject changed) {
        for (Object o : alinks) {
            JSONObject l = (JSONObject) o;
            boolean hit = false;
            for (Object c : JSON.parseArray(empty(l.getString("ifCt")) ? "[]" : l.getString("ifCt"))) {
                JSONObject t = (JSONObject) c;
                hit |= "1".equals(l.getString("enable")) && cmdKey(t).equals(cmdKey(changed));
            }
            if (!hit) continue;
            JSONArray out = new JSONArray();
            for (Object c : JSON.parseArray(empty(l.getString("eps")) ? "[]" : l.getString("eps"))) {
                JSONObject t = (JSONObject) c;
                if ("0".equals(t.getString("oid"))) {
                    runScene(t.getString("epid") + "_" + t.getString("val"), out, 0);
                } else {
                    device(t.getString("epid")).put(t.getString("oid"), t.get("val"));
                    out.add(cmd(t.getString("epid"), t.getString("oid"), t.get("val")));
                }
            }
            if (!out.isEmpty()) publish("wg/" + sn + "/app/all", msg(null, "eps", "notify").fluentPut("eps", out));
            JSONObject alarm = empty(l.getString("alarm")) ? null : JSON.parseObject(l.getString("alarm"));
            if (alarm != null && !empty(alarm.getString("msg"))) publish("wg/" + sn + "/app/alarm", msg(null, "alink", "alarm").fluentPut("alarm", alarm));
        }
    }

    static String cmdKey(JSONObject c) {
        return c.getString("epid") + "/" + c.getString("oid") + "/" + c.getString("val");
    }

    static Set<String> sceneDevices(JSONObject sc) {
        Set<String> r = new LinkedHashSet<>();
        for (String k : new String[] {"eps", "linkEps"}) {
            for (Object o : sc == null || sc.getJSONArray(k) == null ? new JSONArray() : sc.getJSONArray(k)) r.add(((JSONObject) o).getString("epid"));
        }
        return r;
    }

    static JSONObject sceneReport(String op, String devEpid, JSONObject p) {
        return new JSONObject(true).fluentPut("op", op).fluentPut("devEpid", devEpid).fluentPut("sceneEpid", p.get("sceneEpid"))
                .fluentPut("sceneId", p.get("sceneId")).fluentPut("state", "0");
    }

    /** The request's commands: an eps list, a single eps object, or only an epid (all its oids). */
    static JSONArray eps(JSONObject r) {
        Object e = r.get("eps");
        if (e instanceof JSONArray) return (JSONArray) e;
        return new JSONArray().fluentAdd(e instanceof JSONObject ? e : cmd(r.getString("epid"), "0", null));
    }

    static JSONObject cmd(String epid, String oid, Object val) {
        return new JSONObject(true).fluentPut("epid", epid).fluentPut("oid", oid).fluentPut("val", val);
    }

    static JSONObject msg(String id, String table, String type) {
        return new JSONObject(true).fluentPut("id", id != null ? id : "G_" + (++msgId)).fluentPut("gwMac", sn)
                .fluentPut("node", "gw").fluentPut("table", table).fluentPut("type", type);
    }

    static void publish(String topic, JSONObject m) {
        try {
            client.publish(topic, m.toJSONString().getBytes(UTF_8), 1, false);
            if (!topic.endsWith("/heart_beat")) System.out.println("gateway -> " + topic + " " + m);
        } catch (Exception e) {
            System.out.println("gateway: publish failed " + e);
        }
    }

    /** Answers M-SEARCH requests with the reply the app's receiveData parses, sent back to the requester. */
    static void discovery(String host) {
        int port = Integer.parseInt(env("GW_UDP_PORT", "1901"));
        String self = env("GW_HOST", "127.0.0.1"); // its address on the LAN
        try (DatagramSocket u = new DatagramSocket(new InetSocketAddress(host, port))) {
            System.out.println("gateway: discovery on udp " + u.getLocalSocketAddress());
            byte[] buf = new byte[2048];
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                u.receive(p);
                String req = new String(p.getData(), 0, p.getLength(), UTF_8), login = "";
                if (!req.startsWith("M-SEARCH") || !req.contains("nsdp:discover")) continue;
                for (String line : req.split("\r\n")) if (line.startsWith("UID:")) login = line.substring(4).trim();
                String ext = new JSONObject(true).fluentPut("status", "user-valid").fluentPut("mqInfo", mqInfo(login)).toJSONString();
                JSONArray gws = new JSONArray().fluentAdd(home); // this gateway, and the home's spare ones (not yet added) on the same LAN
                gws.addAll(home.getJSONArray("newGateways") == null ? new JSONArray() : home.getJSONArray("newGateways"));
                for (Object o : gws) {
                    JSONObject g = (JSONObject) o;
                    String mac = g == home ? sn : g.getString("sn");
                    byte[] out = ("HTTP/1.1 200 OK\r\nHOST: " + self + ":" + port + "\r\nMAC: " + mac + "\r\nEXT: " + ext
                            + "\r\nLocation: http://" + self + "\r\nMODEL: hw=" + g.getString("hw") + "&model=" + g.getString("model") + "\r\nST: nsdp:all\r\n"
                            + "MAN: \"nsdp:discover\"\r\nSelf_mac: " + mac + "\r\n\r\n").getBytes(UTF_8);
                    u.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                }
                System.out.println("gateway: discovery reply to " + p.getSocketAddress() + " for " + login);
            }
        } catch (Exception e) {
            System.out.println("gateway: udp discovery stopped: " + e);
        }
    }

    /**
     * The local broker settings {ip, port, user, pwd}, AES-encrypted with key MD5("mac=<sn>&uid=<login>@mqtt.example&str=<salt>")
     * (lower-case hex; its 32 characters are the AES-256 key), Base64. A nonce is added while the text would hold
     * a header name that the app's line parser looks for before EXT.
     */
    static String mqInfo(String login) throws Exception {
        String key = md5("mac=" + sn + "&uid=" + login + "@mqtt.example&str=" + SALT);
        JSONObject cfg = new JSONObject(true).fluentPut("ip", mqttHost).fluentPut("port", mqttPort)
                .fluentPut("user", home.getString("mqttUser")).fluentPut("pwd", home.getString("mqttPwd"));
        for (int n = 0; ; cfg.put("n", n++)) {
            String s = aes(key, cfg.toJSONString());
            if (!s.matches(".*(HOST|Location|MODEL|ST|MAC|MAN).*")) return s;
        }
    }

    static String aes(String key, String text) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(UTF_8)));
    }

    static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) b.append(String.format("%02x", x));
        return b.toString();
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static String env(String k, String def) {
        return System.getenv(k) == null || System.getenv(k).isEmpty() ? def : System.getenv(k);
    }
}
