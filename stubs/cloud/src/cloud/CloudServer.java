// Stand-in for the cloud HTTP API that the app calls through AoogeeApi/BaseApi (path prefix /aoge):
// accounts and sessions, homes and members, floors/rooms, devices, scenes, the home configuration XML
// and the per-home lists the app saves. Everything lives in memory, seeded from seed.json; device states
// and gateway presence are picked up from the MQTT broker. As the push services (JPush, TPNS) it pushes a door
// station's call, a door-bell and an alarm to the phones' saved registrations, on push/jpush/<id> and push/tpns/<token>.
package cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class CloudServer {
    static JSONObject db;
    static Path seed;
    static final Map<String, String> sessions = new HashMap<>(); // __sid -> user id
    static final Map<String, String> codes = new HashMap<>();    // mobile -> sms code, "invite:"code -> home id
    static final Set<String> online = new HashSet<>();           // gateways seen on the broker
    static final SecureRandom rnd = new SecureRandom();
    static String mqttUrl, mqttPort;
    static MqttClient mqtt;
    static int msgId;
    static final String NO_HOME = "no permission for this home";

    /** path, list of the home (or "home"), key, fields: set the posted fields on the matching item. */
    static final String[] SETS = {
        "/wl/home/update home - homeName,homeDesc", "/wl/home/updateMqttInfo home - mqttLocalHost,mqttLocalPort",
        "/wl/home/setBleMode home - bleMode", "/wl/home/bind members userid:userId bindFlag",
        "/wl/position/floor/update floors floorIndex floorName", "/wl/position/area/update areas areaIndex areaName,areaType",
        "/wl/element/hide elements epid hidden",
        "/wl/position/floor/delete floors floorIndex -", "/wl/position/area/delete areas areaIndex -",
        "/wl/home/kick members userid:userId -",
    };

    /**
     * Per-home lists kept as the app posts them: "list keys field paths...". The last path segment gives the
     * operation: "del..." removes, "get"/"list" reads (field "-": the first match, "[]": a bare array) and any
     * other one adds or updates the item with the same keys (missing keys are numbered).
     */
    static final String[] SPEC = {
        "infra epid infraInfoList /wl/infra/saveInfo /wl/infra/listInfo",
        "keypad epid,index keypadList /wl/keypad/update /wl/keypad/list /wl/keypad/delete",
        "uiBind epid,index uiBindList /wl/uiBind/update /wl/uiBind/list /wl/uiBind/delete",
        "seq tag data /wl/ui/seq/save /wl/ui/seq/list",
        "shortcut areaIndex data /wl/ui/shortcut/save /wl/ui/shortcut/list",
        "lockUser epid,index data /wl/lock/user/add /wl/lock/user/list /wl/lock/user/delete",
        "ys7Device epid deviceList /wl/ys7/device/add /wl/ys7/device/update /wl/ys7/device/list /wl/ys7/device/delete",
        "ys7User - - /wl/ys7/user/getMobileToken",
        "alarmZone epid,zoneId areaList /wl/alarm/zoneUpdate",
        "panelChild epid,cmdType - /wl/element/FB22ChildSave /wl/element/FB22ChildList",
        "t31Child epid,cmdType,panelIndex - /wl/element/T31ChildSave /wl/element/T31ChildList",
        "cap epid - /wl/element/saveCap /wl/element/getCap",
        "homeBridge - - /wl/homeBridge/save /wl/homeBridge/list",
        "rhythm - - /wl/rhythm/save /wl/rhythm/get",
        "alink id [] /wl/alink/saveAlink /wl/alink/updateAlink /wl/alink/deleteAlink /wl/alink/getAlinkList",
        "remind - [] /app/alarm/remind/bizAlarmRemind/getRemindList",
        "lightCfg epid,pid [] /app/lightCfg/lon/saveCfg /app/lightCfg/lon/getCfgList /app/lightCfg/lon/deleteCfg",
        "ipcLink id [] /app/monitorlink/bizIpcMonitorlink/saveLink /app/monitorlink/bizIpcMonitorlink/updateLink"
            + " /app/monitorlink/bizIpcMonitorlink/getLinklist",
        "customScene id [] /app/scene/bizCustomScene/saveScene /app/scene/bizCustomScene/updateScene"
            + " /app/scene/bizCustomScene/deleteChildScene /app/scene/bizCustomScene/getSceneList",
    };

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(env("CLOUD_PORT", "18090"));
        mqttPort = env("MQTT_PORT", "18830");
        mqttUrl = "tcp://127.0.0.1:" + mqttPort;
        seed = Path.of(args.length > 0 ? args[0] : "cloud/seed.json");
        db = JSON.parseObject(Files.readString(seed), Feature.OrderedField);
        for (JSONObject h : js(db, "homes")) for (JSONObject e : js(h, "elements")) initStates(h, e);
        for (String host : new LinkedHashSet<>(List.of("127.0.0.1", env("LAN_HOST", "127.0.0.1")))) { // and this host's side of the home's LAN
            HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 256);
            server.createContext("/", CloudServer::handle);
            // a thread per exchange: the server reads each request on its executor's thread, so with a fixed few a
            // client that is slow to send its request (a busy machine) holds the app's parallel calls back past their time-out
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("cloud: http://127.0.0.1:" + port + "/aoge  broker " + mqttUrl);
        connectMqtt();
    }

    static void handle(HttpExchange x) {
        try {
            String body = new String(x.getRequestBody().readAllBytes(), UTF_8).trim();
            JSONObject q = new JSONObject(true);
            form(x.getRequestURI().getRawQuery(), q);
            if (body.startsWith("{")) q.putAll(JSON.parseObject(body, Feature.OrderedField));
            else form(body, q);
            String p = x.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/aoge/", "/").replaceAll("(.)/$", "$1");
            Object r;
            try {
                synchronized (db) {
                    r = route(p, q);
                }
            } catch (Exception e) {
                e.printStackTrace();
                r = res("-1", String.valueOf(e));
            }
            boolean xml = r instanceof String, bin = r instanceof byte[];
            byte[] out = bin ? (byte[]) r : (xml ? (String) r : JSON.toJSONString(r)).getBytes(UTF_8);
            x.getResponseHeaders().set("Content-Type", bin ? "application/octet-stream" : (xml ? "text/xml" : "application/json") + ";charset=UTF-8");
            x.sendResponseHeaders(200, out.length);
            x.getResponseBody().write(out);
            System.out.println(x.getRequestMethod() + " " + p + " -> " + (r instanceof JSONObject ? ((JSONObject) r).get("status") : xml ? "xml" : bin ? out.length + " bytes" : "list"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            x.close();
        }
    }

    static Object route(String p, JSONObject q) {
        JSONArray users = arr(db, "users"), homes = arr(db, "homes");
        switch (p) {
            case "/wl/user/login":
                for (JSONObject u : users.toJavaList(JSONObject.class)) {
                    if ((s(q, "username").equals(u.get("loginName")) || s(q, "username").equals(u.get("mobile")))
                            && s(q, "password").equals(u.get("password"))) {
                        String sid = hex(16);
                        sessions.put(sid, u.getString("id"));
                        return ok("id", u.get("id"), "userid", u.get("id"), "loginName", u.get("loginName"), "name", u.get("name"),
                                "displayName", u.get("name"), "mobile", u.get("mobile"), "sessionid", sid, "bindFlag", "1");
                    }
                }
                return res("-99", "wrong user name or password");
            case "/wl/user/sendMsg":
                // Every mobile gets the seed's one fixed smsCode, which is printed on the console
                // and not sent by text message as a real SMS check-code service would do, so any
                // code check later passes with that seeded value.
                codes.put(s(q, "mobile"), db.getString("smsCode"));
                System.out.println("sms code for " + s(q, "mobile") + ": " + db.getString("smsCode"));
                return ok();
            case "/wl/user/register": {
                String mobile = s(q, "mobile"), pwd = or(s(q, "password"), s(q, "newPassword"));
                if (mobile.isEmpty() || pwd.isEmpty()) return res("-1", "mobile and password are required");
                if (!codeOk(mobile, or(s(q, "checkCode"), s(q, "shortMessage")))) return res("-1", "wrong check code");
                if (find(users, "mobile", mobile) != null || find(users, "loginName", mobile) != null) return res("-1", "already registered");
                users.add(o("id", next(users, "id"), "loginName", mobile, "password", pwd, "name", mobile, "mobile", mobile, "homeId", ""));
                return ok();
            }
            case "/wl/user/resetPwd": {
                JSONObject u = find(users, "mobile", s(q, "mobile"));
                if (u == null || !codeOk(s(q, "mobile"), s(q, "checkCode"))) return res("-1", "wrong mobile or check code");
                u.put("password", s(q, "password"));
                return ok();
            }
            case "/gw/element/join": // a device the gateway stand-in joined, reported with its sn
            case "/gw/group/add": // and the members it put into (or took out of) a group
            case "/gw/group/delete": {
                JSONObject gh = find(homes, "sn", s(q, "sn"));
                return gh == null ? res("-1", "no such gateway") : home(p.replace("/gw/", "/wl/"), q, find(users, "id", gh.get("ownerId")), gh);
            }
            case "/gw/notice": { // a notice of the operator to the phones of a home (by its gateway's sn): a type the app has no screen for
                JSONObject gh = find(homes, "sn", s(q, "sn"));
                if (gh == null) return res("-1", "no such gateway");
                push(gh, s(q, "title"), s(q, "content"), o("appliance", "NOTICE"));
                return ok();
            }
            case "/wl/file/getAppVersion":
            case "/wl/file/getSoftwareVersion": { // device firmware (by model) newer than the current one
                String v = "Android".equals(s(q, "softwareType")) ? null : firmware(s(q, "subType"));
                boolean newer = v != null && v.compareTo(s(q, "currentVersion")) > 0;
                return ok("upgrade", newer ? "1" : "0", "newVersions", newer ? v : "", "changelog", "");
            }
        }
        String sid = s(q, "__sid");
        JSONObject u = find(users, "id", sessions.get(sid));
        if (u == null) return res("-100", "session expired, please log in");
        String uid = u.getString("id");
        JSONObject h = find(homes, "homeId", u.get("homeId"));
        switch (p) {
            case "/wl/user/logout":
                sessions.remove(sid);
                return ok();
            case "/wl/user/getLoginInfo": return loginInfo(u, h);
            case "/wl/file/getSoftware": { // the image of a model's (subType) newest firmware, from the firmware folder beside the seed
                Path f = seed.resolveSibling("firmware").resolve(s(q, "subType") + "_" + s(q, "version") + ".bin");
                if (!s(q, "version").equals(firmware(s(q, "subType"))) || !Files.isRegularFile(f)) return res("-1", "no such firmware");
                try {
                    return Files.readAllBytes(f);
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            }
            case "/f/mqtt/getMqttInfo": return ok("mqttUrl", mqttUrl, "ip", "127.0.0.1", "port", mqttPort);
            case "/wl/home/listHomes": {
                JSONArray list = new JSONArray();
                for (JSONObject hh : js(db, "homes")) {
                    JSONObject m = member(hh, uid);
                    if (m != null) list.add(o("homeId", hh.get("homeId"), "homeName", hh.get("homeName"), "homeDesc", hh.get("homeDesc"),
                            "sn", hh.get("sn"), "userType", m.get("userType"), "selected", hh == h));
                }
                return ok("homeList", list);
            }
            case "/wl/user/setDefaultHome": {
                JSONObject hh = find(homes, "homeId", s(q, "homeId"));
                if (hh == null || member(hh, uid) == null) return res("-2", NO_HOME);
                u.put("homeId", hh.get("homeId"));
                return ok();
            }
            case "/wl/home/add": {
                JSONObject hh = o("homeId", next(homes, "homeId"), "homeName", s(q, "homeName"), "homeDesc", s(q, "homeDesc"),
                        "sn", "", "model", "0x01FD8602", "version", "1.0.0");
                arr(hh, "members").add(o("userid", uid, "userType", "1", "bindFlag", "1", "configFlag", "1"));
                arr(hh, "floors").add(o("floorIndex", "1", "floorName", "1F"));
                homes.add(hh);
                if (h == null) u.put("homeId", hh.get("homeId"));
                return ok("homeId", hh.get("homeId"));
            }
            case "/wl/home/join": {
                JSONObject hh = find(homes, "homeId", codes.get("invite:" + s(q, "checkCode")));
                if (hh == null) return res("-1", "wrong check code");
                if (member(hh, uid) == null) arr(hh, "members").add(o("userid", uid, "userType", "2", "bindFlag", "1", "configFlag", "0"));
                return ok("homeId", hh.get("homeId"));
            }
            case "/wl/user/unregister":
                if (!s(q, "password").equals(u.get("password"))) return res("-99", "wrong password");
                users.remove(u);
                for (JSONObject hh : js(db, "homes")) arr(hh, "members").remove(member(hh, uid));
                sessions.values().removeIf(uid::equals);
                return ok();
            case "/app/sys/user/modifyPwd4App": { // read as a list by the app
                boolean right = s(q, "oldPassword").equals(u.get("password"));
                if (right) u.put("password", s(q, "newPassword"));
                return new JSONArray().fluentAdd(right ? ok() : res("-99", "wrong password"));
            }
            case "/app/sys/user/updateMb": { // binds or changes the mobile: SMS code and the account's password checked
                JSONObject o = find(users, "mobile", s(q, "mobile"));
                if (!codeOk(s(q, "mobile"), s(q, "shortMessage"))) return res("-2", "wrong check code");
                if (!s(q, "newPassword").equals(u.get("password"))) return res("-3", "wrong password");
                if (o != null && o != u) return res("-1", "mobile bound to another user");
                u.put("mobile", s(q, "mobile"));
                return ok();
            }
            case "/wl/service/push/saveRegId": // the phone's TPNS token
            case "/app/jiguang/user/bizJiguangUserRel/saveRegId": // its JPush registration id ("" at logout)
                u.put(p.contains("jiguang") ? "jpushId" : "tpnsToken", s(q, "registrationId"));
                return ok();
            case "/app/sys/user/deleteMb":
                u.put("mobile", "");
                return ok();
        }
        if (h == null || member(h, uid) == null) return res("-2", NO_HOME);
        Object r = home(p, q, u, h);
        if (r != null) return r;
        for (String line : SETS) {
            String[] f = line.split(" "), k = f[2].split(":");
            if (!f[0].equals(p)) continue;
            JSONObject t = f[1].equals("home") ? h : find(arr(h, f[1]), k[0], q.get(k[k.length - 1]));
            if (t == null) return res("-1", "not found");
            if (f[3].equals("-")) arr(h, f[1]).remove(t);
            else for (String field : f[3].split(",")) if (!s(q, field).isEmpty()) t.put(field, q.get(field));
            return ok();
        }
        String op = p.substring(p.lastIndexOf('/') + 1).toLowerCase();
        for (String line : SPEC) {
            String[] f = line.split(" ");
            if (Arrays.asList(f).subList(3, f.length).contains(p)) return coll(h, q, op, f[0], f[1], f[2]);
        }
        // any other list/get/add/save/update/delete endpoint: one list per path, items keyed by id (or epid)
        if (op.matches("(list|get|del|add|save|update).*")) return coll(h, q, op, p.substring(0, p.lastIndexOf('/')), q.containsKey("epid") && !q.containsKey("id") ? "epid" : "id", "data");
        return ok();
    }

    /** status "0": home with a gateway, "-1": no gateway (or no home), "-2": not a member of the default home. */
    static JSONObject loginInfo(JSONObject u, JSONObject h) {
        JSONObject m = h == null ? null : member(h, u.getString("id")), y = h == null ? null : first(colls(h), "ys7User");
        String st = h == null ? "-1" : m == null ? "-2" : empty(h.getString("sn")) ? "-1" : "0";
        if (h == null) h = new JSONObject();
        if (m == null) m = new JSONObject();
        if (y == null) y = new JSONObject();
        JSONObject r = res(st, st.equals("0") ? "ok" : st.equals("-1") ? "no gateway in this home" : NO_HOME);
        r.putAll(o("userId", u.get("id"), "uid", u.get("id"), "loginName", u.get("loginName"), "displayName", u.get("name"),
                "mobile", u.get("mobile"), "homeId", h.get("homeId"), "homeName", h.get("homeName"), "sn", h.get("sn"),
                "lastSn", h.get("sn"), "model", h.get("model"), "userType", m.get("userType"), "bindFlag", m.get("bindFlag"),
                "configFlag", m.get("configFlag"), "noDataScope", "", "noDataScopeIpc", "", "mqttLocalHost", h.get("mqttLocalHost"),
                "mqttLocalPort", h.get("mqttLocalPort"), "bleMode", or(h.getString("bleMode"), "0"), "ipcUserId", y.get("ipcUserId"),
                "accessToken", y.get("accessToken"), "hw", "", "upSn", "",
                "infoAes", hex(16))); // an opaque token where the server puts its encrypted login info (the QR code screen)
        r.replaceAll((k, v) -> v == null ? "" : v);
        return r;
    }

    /** Endpoints on the user's current home. */
    static Object home(String p, JSONObject q, JSONObject u, JSONObject h) {
        JSONArray els = arr(h, "elements"), members = arr(h, "members");
        JSONObject e = find(els, "epid", q.get("epid")), me = member(h, u.getString("id"));
        switch (p) {
            case "/app/file/getXml4App": return xml(h);
            // The camera account's token is built here from the home id, and the app key is a
            // fixed string. No camera platform issues them, unlike the real account, whose access
            // token comes from that platform.
            case "/wl/ys7/user/get": return ok("user", o("accessToken", "ys7." + h.get("homeId"), "appKey", "ys7-app")); // the home's camera account
            case "/wl/ys7/user/saveMobileToken": { // binds the user's own camera account (an empty ipcUserId unbinds)
                JSONArray a = arr(colls(h), "ys7User");
                a.clear();
                a.add(o("ipcUserId", s(q, "ipcUserId"), "accessToken", s(q, "ipcUserId").isEmpty() ? "" : "at." + hex(8)));
                return ok().fluentPutAll(a.getJSONObject(0));
            }
            case "/wl/ys7/operate/answer": // the home's apps hear who answered the door station's call
                if (e == null || js(e, "i").isEmpty()) return res("-1", "no such door station");
                publishApp(h, "intercom", o("control", "answer", "deviceSerial", js(e, "i").get(0).get("val"), "receiver", u.get("id"),
                        "roomNumber", q.get("roomNumber")));
                return ok();
            case "/wl/home/listUsers": {
                JSONArray list = new JSONArray();
                JSONObject hh = find(arr(db, "homes"), "homeId", q.get("homeId"));
                for (JSONObject mo : js(hh != null && member(hh, u.getString("id")) != null ? hh : h, "members")) {
                    JSONObject m = mo.clone(), mu = find(arr(db, "users"), "id", m.get("userid"));
                    if (mu != null) m.putAll(o("displayName", mu.get("name"), "mobile", mu.get("mobile"), "loginName", mu.get("loginName")));
                    list.add(m);
                }
                return ok("userList", list);
            }
            case "/wl/home/invite":
                codes.put("invite:" + db.getString("smsCode"), h.getString("homeId"));
                System.out.println("invite code for " + s(q, "mobile") + ": " + db.getString("smsCode"));
                return ok();
            case "/wl/home/leave":
                members.remove(me);
                u.put("homeId", "");
                return ok();
            case "/wl/home/delete":
                if (!"1".equals(me.get("userType"))) return res("-1", "only the owner may do this");
                arr(db, "homes").remove(h);
                for (JSONObject o : js(db, "users")) if (h.get("homeId").equals(o.get("homeId"))) o.put("homeId", "");
                return ok();
            case "/wl/home/transfer": {
                JSONObject to = member(h, s(q, "userId"));
                if (to == null) return res("-1", "no such member");
                me.put("userType", "2");
                to.put("userType", "1");
                return ok();
            }
            case "/wl/user/update": {
                JSONObject tu = find(arr(db, "users"), "id", or(s(q, "userId"), u.getString("id"))), m = member(h, or(s(q, "userId"), u.getString("id")));
                if (tu == null || m == null) return res("-1", "no such member");
                if (!s(q, "name").isEmpty()) tu.put("name", s(q, "name"));
                for (String k : new String[] {"userType", "configFlag", "bindFlag"}) if (!s(q, k).isEmpty()) m.put(k, q.get(k));
                return ok();
            }
            case "/wl/position/floor/list": return ok("floorList", arr(h, "floors"));
            case "/wl/position/floor/add": {
                JSONObject f = o("floorIndex", next(arr(h, "floors"), "floorIndex"), "floorName", s(q, "floorName"));
                arr(h, "floors").add(f);
                return ok("floor", f);
            }
            case "/wl/position/area/list": {
                JSONArray floors = new JSONArray();
                for (JSONObject fo : js(h, "floors")) {
                    JSONObject f = fo.clone();
                    JSONArray areas = arr(f, "areaList");
                    for (JSONObject a : js(h, "areas")) if (f.get("floorIndex").equals(a.get("floorIndex"))) areas.add(a);
                    floors.add(f);
                }
                return ok("floorList", floors);
            }
            case "/wl/position/area/delete": // the room's shortcut setting goes with it; SETS removes the room
                arr(colls(h), "shortcut").removeIf(c -> s(q, "areaIndex").equals(((JSONObject) c).getString("areaIndex")));
                return null;
            case "/wl/position/area/add": {
                if (find(arr(h, "floors"), "floorIndex", q.get("floorIndex")) == null) return res("-1", "no such floor");
                JSONObject a = o("floorIndex", s(q, "floorIndex"), "areaIndex", next(arr(h, "areas"), "areaIndex"),
                        "areaName", s(q, "areaName"), "areaType", or(s(q, "areaType"), "1"));
                arr(h, "areas").add(a);
                return ok("area", a);
            }
            case "/wl/element/getAttr": {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, Object> a : attrs(h).entrySet()) {
                    String[] k = a.getKey().split("/");
                    if ((empty(s(q, "epid")) || k[0].equals(s(q, "epid"))) && (empty(s(q, "oid")) || k[1].equals(s(q, "oid")))) {
                        list.add(o("epid", k[0], "oid", k[1], "val", a.getValue()));
                    }
                }
                return ok("attrList", list);
            }
            case "/wl/element/join": { // a device found by the gateway search or BLE provisioning
                JSONObject old = empty(s(q, "devMac")) ? null : find(els, "devMac", s(q, "devMac"));
                if (old != null) return ok("epid", old.get("epid"));
                JSONObject kind = db.getJSONObject("kinds").getJSONObject(s(q, "model")); // the model's ctype and attributes
                JSONObject n = newElement(h, null, or(s(q, "elemType"), "02"), kind == null ? "0" : kind.getString("ctype"), s(q, "model"));
                n.putAll(o("name", "Device " + n.get("epid"), "devMac", q.get("devMac"), "devId", q.get("devId"), "uuid", q.get("uuid"),
                        "dchan", or(q.getString("dchan"), q.getString("devId")), "parentEpid", q.get("parentEpid"), "gwMac", or(s(q, "gwMac"), s(q, "realSn")), "devKey", q.get("devKey"),
                        "groupFlag", or(s(q, "groupFlag"), "0"), "ctrltype", empty(s(q, "uuid")) && empty(s(q, "devKey")) ? "11" : "10"));
                arr(n, "i").addAll(kind == null ? List.of(o("oid", "1", "name", "Switch", "val", "0")) : JSON.parseArray(kind.getString("i")));
                for (JSONObject m : js(h, "bleMesh")) { // a BLE node: its mesh's highest address in use
                    if (!empty(s(q, "devKey")) && m.getString("mac").equalsIgnoreCase(s(q, "realSn"))) {
                        m.getJSONObject("extInfo").put("addrMax", Math.max(m.getJSONObject("extInfo").getIntValue("addrMax"), Integer.parseInt(s(q, "devId"))));
                    }
                }
                initStates(h, n);
                return ok("epid", n.get("epid"));
            }
            case "/wl/element/add": { // a third-party device from the model list
                JSONObject m = model(s(q, "modelUuid"));
                JSONObject n = newElement(h, s(q, "areaIndex"), or(s(q, "elemType"), m == null ? "06" : or(m.getString("elemType"), "06")), "0", m == null ? "" : m.getString("model"));
                n.putAll(o("name", or(s(q, "name"), "Device " + n.get("epid")), "parentEpid", q.get("parentEpid"),
                        "modelUuid", q.get("modelUuid"), "dchan", q.get("dchan"), "ctrltype", or(s(q, "ctrlType").replaceAll("\\D", ""), "12"),
                        "addr1", q.get("addr1"), "addr2", q.get("addr2")));
                if (m != null) for (String k : new String[] {"ctype", "rw", "i"}) if (m.get(k) != null) n.put(k, m.get(k) instanceof JSONArray ? m.getJSONArray(k).clone() : m.get(k)); // the model's keys
                initStates(h, n);
                return ok("epid", n.get("epid"));
            }
            case "/wl/element/update": {
                if (e == null) return res("-1", "no such device");
                for (String k : new String[] {"name", "areaIndex"}) if (!s(q, k).isEmpty()) e.put(k, q.get(k));
                if ("1".equals(s(q, "moveSub")) && !empty(s(q, "areaIndex"))) {
                    for (JSONObject o : js(h, "elements")) if (e.get("epid").equals(o.get("parentEpid"))) o.put("areaIndex", q.get("areaIndex"));
                }
                if (!empty(s(q, "appExtend"))) {
                    for (Object o : JSON.parseArray(s(q, "appExtend"))) {
                        arr(e, "appExtend").remove(find(arr(e, "appExtend"), "name", ((JSONObject) o).get("name")));
                        arr(e, "appExtend").add(o);
                    }
                }
                return ok("epid", e.get("epid"));
            }
            case "/wl/element/delete":
                if (e == null) return res("-5", "already deleted"); // the app takes this as done
                els.remove(e);
                attrs(h).keySet().removeIf(k -> k.startsWith(e.get("epid") + "/"));
                for (JSONObject o : js(h, "elements")) arr(o, "member").remove(e.getString("epid"));
                arr(h, "bleMesh").removeIf(m -> !empty(e.getString("devMac")) && e.getString("devMac").equalsIgnoreCase(((JSONObject) m).getString("mac"))); // a BLE gateway's mesh goes with it
                return ok("epid", e.get("epid"));
            case "/wl/element/FB22ChildList": // a panel's children of a kind as saved; none yet: unbound (-1), an empty list
                for (JSONObject c : js(colls(h), "panelChild")) if (s(q, "epid").equals(c.get("epid")) && s(q, "cmdType").equals(c.get("cmdType"))) return null;
                return ok("epid", q.get("epid"), "cmdType", q.get("cmdType"), "panelMode", "-1", "childElemList", new JSONArray());
            case "/wl/element/getCap": // a device's capabilities as saved; none yet: empty ones
                return find(arr(colls(h), "cap"), "epid", q.get("epid")) == null ? ok("epid", q.get("epid"), "cap", new JSONObject()) : null;
            case "/wl/element/get":
                return e == null ? res("-1", "no such device") : ok("element", e.clone().fluentPut("mac", e.get("devMac")));
            case "/wl/element/versionList": {
                JSONArray list = new JSONArray();
                for (JSONObject d : js(h, "elements")) {
                    String v = or(d.getString("version"), "1.0.0");
                    if (e == null || d == e) list.add(o("epid", d.get("epid"), "sn", or(d.getString("devMac"), ""), "version", v, "maxVersion", or(firmware(d.getString("model")), v)));
                }
                return ok("versionList", list);
            }
            case "/wl/element/upgrade": { // the platform has the gateway update the devices (its copy: the new version)
                String v = firmware(s(q, "model"));
                for (Object id : q.getJSONArray("epids")) if (find(els, "epid", id) != null && v != null) find(els, "epid", id).put("version", v);
                publishGw(h, "device", o("op", "ota", "epids", q.get("epids"), "version", v));
                return v == null ? res("-1", "no firmware for this model") : ok();
            }
            case "/wl/group/list": {
                JSONObject g = find(els, "epid", q.get("groupEpid"));
                JSONArray list = new JSONArray();
                if (g != null) for (Object m : arr(g, "member")) list.add(o("groupEpid", g.get("epid"), "memberEpid", m));
                return ok("groupList", list);
            }
            case "/wl/group/add":
            case "/wl/group/delete": {
                JSONObject g = find(els, "epid", q.get("groupEpid"));
                if (g == null) return res("-1", "no such group");
                arr(g, "member").remove(s(q, "memberEpid"));
                if (p.endsWith("add")) arr(g, "member").add(s(q, "memberEpid"));
                return ok();
            }
            case "/wl/scene/list":
            case "/wl/scene/daliList": {
                JSONArray areas = new JSONArray();
                for (JSONObject d : js(h, "elements")) {
                    JSONObject a = find(arr(h, "areas"), "areaIndex", d.get("areaIndex"));
                    if (!"01".equals(d.get("etype"))) continue;
                    JSONArray list = new JSONArray();
                    for (JSONObject i : js(d, "i")) list.add(i.clone().fluentPut("epid", d.get("epid")));
                    areas.add(o("floorIndex", a == null ? "" : a.get("floorIndex"), "areaIndex", d.get("areaIndex"), "sceneList", list));
                }
                return ok("areaList", areas);
            }
            case "/wl/scene/add":
            case "/wl/scene/bleAdd":
            case "/wl/scene/daliAdd": return sceneAdd(h, e, q);
            case "/wl/scene/update":
            case "/wl/scene/bleUpdate":
            case "/wl/scene/daliUpdate":
            case "/wl/scene/updateInfo": return sceneUpdate(e, q);
            case "/wl/scene/save2GW":
            case "/wl/scene/daliSave2GW": { // stored, then sent to the gateway, which reports each device (the map lists)
                JSONObject was = e == null ? null : find(arr(e, "i"), "val", q.get("val"));
                Set<String> before = sceneDevices(was);
                JSONObject r = was != null ? sceneUpdate(e, q) : sceneAdd(h, e, q);
                JSONObject sc = find(arr(find(els, "epid", r.get("epid")), "i"), "val", r.get("val"));
                JSONArray add = new JSONArray(), upd = new JSONArray(), del = new JSONArray();
                for (String d : sceneDevices(sc)) (before.remove(d) ? upd : add).add(o("epid", d));
                for (String d : before) del.add(o("epid", d));
                publishGw(h, "scene", o("op", "set", "sceneEpid", r.get("epid"), "sceneId", r.get("val"), "eps", sc.get("eps"), "linkEps", sc.get("linkEps")));
                return r.fluentPut("addMapList", add).fluentPut("updateMapList", upd).fluentPut("delMapList", del);
            }
            case "/wl/alink/saveAlink":
            case "/wl/alink/updateAlink":
            case "/wl/alink/deleteAlink": { // kept as SPEC says, with the room's name; the gateway gets the home's linkages to run
                JSONObject a = find(arr(h, "areas"), "areaIndex", q.get("areaId"));
                if (a != null) q.put("areaName", a.get("areaName"));
                Object r = coll(h, q, p.substring(p.lastIndexOf('/') + 1).toLowerCase(), "alink", "id", "[]");
                publishGw(h, "alink", o("op", "set", "list", arr(colls(h), "alink")));
                return r;
            }
            case "/wl/scene/delete":
            case "/wl/scene/delete2GW": {
                JSONObject sc = e == null ? null : find(arr(e, "i"), "val", q.get("val"));
                if (sc == null) return res("-1", "no such scene");
                arr(e, "i").remove(sc);
                JSONArray del = new JSONArray();
                for (String d : sceneDevices(sc)) del.add(o("epid", d));
                publishGw(h, "scene", o("op", "del", "sceneEpid", e.get("epid"), "sceneId", sc.get("val")));
                return ok("addMapList", new JSONArray(), "updateMapList", new JSONArray(), "delMapList", del);
            }
            case "/wl/device/get": {
                String sn = or(s(q, "sn"), h.getString("sn"));
                return ok("device", o("sn", sn, "onlineFlag", online.contains(sn) ? "1" : "0", "model", h.get("model"), "version", h.get("version")));
            }
            case "/wl/device/versionList": { // a gateway's software (and its bus firmware) version, and the newest one
                JSONObject g = find(els, "devMac", or(s(q, "sn"), h.getString("sn")));
                String v = or(g == null ? null : g.getString("version"), h.getString("version")), m = g == null ? h.getString("model") : g.getString("model");
                return ok("versionList", new JSONArray().fluentAdd(o("sn", or(s(q, "sn"), h.getString("sn")), "version", v, "maxVersion", or(firmware(m), v),
                        "bleVersion", v, "maxBleVersion", v, "canVersion", v, "maxCanVersion", v)));
            }
            case "/wl/device/upgrade": { // the gateway's copy: its new version
                JSONObject g = find(els, "devMac", s(q, "sn"));
                if (g == null || empty(s(q, "version"))) return res("-1", "no such gateway or version");
                g.put("version", s(q, "version"));
                return ok();
            }
            case "/wl/device/join": { // binds a gateway to the home
                String mac = or(s(q, "sn"), or(s(q, "devMac"), s(q, "mac"))).replace(":", "").toLowerCase();
                if (mac.isEmpty()) return res("-1", "no gateway sn");
                if ("FQ70".equals(s(q, "deviceType"))) { // a Wi-Fi lock set up on the home's LAN: a gateway of its own
                    JSONObject lock = find(arr(h, "newLocks"), "devMac", mac);
                    if (lock == null) return res("-1", "no such lock");
                    if (find(els, "devMac", mac) == null) initStates(h, newElement(h, null, "14", "20", lock.getString("model")).fluentPut("name", lock.get("name"))
                            .fluentPut("gwMac", mac).fluentPut("devMac", mac).fluentPut("i", lock.getJSONArray("i").clone()));
                    return ok();
                }
                if (empty(h.getString("sn"))) h.put("sn", mac);
                JSONObject spare = find(arr(h, "newGateways"), "sn", mac);
                if (find(els, "devMac", mac) == null) newElement(h, null, "FD", "0", or(s(q, "model"), spare == null ? "0x01FD8602" : spare.getString("model")))
                        .fluentPut("name", "Gateway " + mac.substring(mac.length() - 4)).fluentPut("gwMac", mac).put("devMac", mac);
                return ok();
            }
            case "/wl/device/migrate": { // the configuration of one gateway goes to another
                JSONObject g = find(els, "devMac", s(q, "snFrom"));
                if (g == null || empty(s(q, "snTo"))) return res("-1", "no such gateway");
                for (JSONObject d : js(h, "elements")) if (s(q, "snFrom").equals(d.get("gwMac"))) d.put("gwMac", s(q, "snTo"));
                g.fluentPut("devMac", s(q, "snTo")).put("gwMac", s(q, "snTo"));
                if (s(q, "snFrom").equals(h.get("sn"))) h.put("sn", s(q, "snTo"));
                return ok();
            }
            case "/wl/device/delete": {
                String mac = s(q, "devMac").replace(":", "").toLowerCase();
                if (mac.equals(h.get("sn"))) h.put("sn", "");
                els.removeIf(o -> mac.equals(((JSONObject) o).get("devMac")) && "FD".equals(((JSONObject) o).get("etype")));
                return ok();
            }
            case "/wl/device/getExtInfo": return ok("extInfo", o("addrMax", els.size(), "groupMax", 0, "acGroupMax", 0, "acCommonAddr", 0));
            case "/wl/config/getBleInfo": return ok("bleMesh", bleMeshes(h, s(q, "mac")));
            case "/wl/device/updateSecKeys": { // a BLE mesh's keys and counters, as the phone last used them
                JSONObject m = bleMeshes(h, s(q, "devMac")).isEmpty() ? null : find(arr(h, "bleMesh"), "mac", s(q, "devMac"));
                // a home in the phone's BLE mode keeps the mesh that the phone made, under the sn the app gives it (<homeId>:00)
                if (m == null && "APP".equals(h.get("bleMode")) && s(q, "devMac").equals(h.get("homeId") + ":00")) arr(h, "bleMesh").add(m = o("mac", s(q, "devMac")));
                if (m == null) return res("-1", "no such mesh");
                for (Map.Entry<String, Object> k : q.getJSONObject("secKeys").entrySet()) if (!empty(String.valueOf(k.getValue()))) m.put(k.getKey(), k.getValue());
                return ok();
            }
            case "/wl/device/recover": // the platform sends the gateway its configuration again: the home's apps reload it
                publishConf(h);
                return ok();
            case "/wl/config/saveAndApply":
            case "/wl/config/apply":
                if (!"true".equals(s(q, "saveOnly"))) publishConf(h);
                return ok();
            case "/wl/rhythm/get":
            case "/wl/rhythm/saveNode": {
                JSONObject r = first(colls(h), "rhythm");
                if (r == null) arr(colls(h), "rhythm").add(r = o("type", "0"));
                arr(r, "lightCfg");
                arr(r, "lightEpids").remove(s(q, "epid"));
                if (p.endsWith("saveNode") && !"0".equals(s(q, "type"))) arr(r, "lightEpids").add(s(q, "epid"));
                return p.endsWith("get") ? null : ok();
            }
            case "/wl/model/list": return ok("modelBase", arr(db, "models"));
            case "/wl/model/detail": {
                JSONObject m = model(s(q, "modelUuid"));
                // the model, and where it can go: this home's gateway, by IR (ctrlType 12), channel 1
                JSONObject dchan = o("label", "1", "value", "1"), inter = o("label", "IR", "value", "12", "dchanList", new JSONArray().fluentAdd(dchan));
                JSONObject ctrl = o("label", "IR", "value", "12", "interTypeList", new JSONArray().fluentAdd(inter));
                StringBuilder used = new StringBuilder(); // the model's devices: gateway_ctrlType_elemType_dchan_model_addr1_addr2
                for (JSONObject d : js(h, "elements")) {
                    if (s(q, "modelUuid").equals(d.get("modelUuid"))) used.append(h.get("sn") + "_" + d.get("ctrltype") + "_" + d.get("etype") + "_" + d.get("dchan") + "_" + d.get("modelUuid") + "_null_null,");
                }
                return m == null ? res("-1", "no such model") : ok("model", m.clone().fluentPut("selectData",
                        new JSONArray().fluentAdd(o("realSn", h.get("sn"), "ctrlTypeList", new JSONArray().fluentAdd(ctrl)))).fluentPut("dchanExistStr", used.toString()), "modelBase", m);
            }
            case "/wl/model/irList": return ok("modelBase", arr(db, "irModels"));
            // The weather is the seed's fixed object, returned unchanged for any request and at
            // any time, where a weather service reports current conditions.
            case "/app/utilservice/weatherinfo/get": return ok("weatherInfo", db.get("weather"));
            case "/wl/lock/user/add": // a user added from the app is a normal user (2) who opens by password (1)
                if (empty(s(q, "index"))) q.fluentPut("userType", "2").put("authType", "1");
                return coll(h, q, "add", "lockUser", "epid,index", "data");
            case "/wl/alarm/zoneList": // the alarm host's zones, as one area
                return ok("areaList", new JSONArray().fluentAdd(o("zoneList", ((JSONObject) coll(h, q, "list", "alarmZone", "epid,zoneId", "areaList")).get("areaList"))));
            case "/app/airswitch/getPowerStat":
            case "/app/airswitch/getPowerStatToday": return ok("airswitchPowers", powerStat(h, q, p.endsWith("Today")));
        }
        return null;
    }

    /**
     * Metered energy of the air switches (etype 17), each using its seeded "kwh" per hour since 2024-01-01: today's total
     * per switch, or one switch's consumption per hour (period h), day (d) or month (m) from start to end (yyyy-MM-dd), up to now.
     */
    static JSONArray powerStat(JSONObject h, JSONObject q, boolean today) {
        JSONArray out = new JSONArray();
        LocalDateTime now = LocalDateTime.now(), t0 = LocalDateTime.of(2024, 1, 1, 0, 0);
        for (JSONObject e : js(h, "elements")) {
            if (!"17".equals(e.get("etype")) || !today && !e.get("epid").equals(q.get("epid"))) continue;
            double kwh = Double.parseDouble(or(e.getString("kwh"), "0"));
            LocalDateTime t = today ? now.toLocalDate().atStartOfDay() : LocalDate.parse(s(q, "start")).atStartOfDay();
            LocalDateTime end = today ? now : LocalDate.parse(s(q, "end")).atStartOfDay();
            while (t.isBefore(end) && t.isBefore(now)) {
                String period = s(q, "period");
                LocalDateTime n = today ? now : "h".equals(period) ? t.plusHours(1) : "m".equals(period) ? t.plusMonths(1) : t.plusDays(1);
                if (n.isAfter(now)) n = now;
                double a = kwh * Duration.between(t0, t).toMinutes() / 60, b = kwh * Duration.between(t0, n).toMinutes() / 60;
                out.add(o("epid", e.get("epid"), "timeStat", t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                        "power", String.valueOf(Math.round((b - a) * 100) / 100.0), "minMeter", String.valueOf(Math.round(a * 100) / 100.0),
                        "maxMeter", String.valueOf(Math.round(b * 100) / 100.0)));
                t = n;
            }
        }
        return out;
    }

    static JSONObject sceneAdd(JSONObject h, JSONObject e, JSONObject q) {
        for (JSONObject d : js(h, "elements")) {
            if (e == null && "01".equals(d.get("etype")) && s(q, "areaIndex").equals(d.get("areaIndex"))) e = d;
        }
        if (e == null) e = newElement(h, s(q, "areaIndex"), "01", "1", "0x01018701").fluentPut("name", "Scenes");
        JSONObject i = o("oid", or(s(q, "oid"), "1"), "val", next(arr(e, "i"), "val"));
        arr(e, "i").add(i);
        sceneUpdate(e, q.fluentPut("val", i.get("val")));
        return ok("epid", e.get("epid"), "val", i.get("val"), "cnt", String.valueOf(arr(e, "i").size()));
    }

    static JSONObject sceneUpdate(JSONObject e, JSONObject q) {
        JSONObject i = e == null ? null : find(arr(e, "i"), "val", q.get("val"));
        if (i == null) return res("-1", "no such scene");
        for (String k : new String[] {"name", "oid", "eps", "linkEps", "shortcutFlag", "epsDsc"}) if (!s(q, k).isEmpty()) i.put(k, q.get(k));
        return ok("epid", e.get("epid"), "val", i.get("val"));
    }

    /** The device epids that a scene drives (its eps and linkEps). */
    static Set<String> sceneDevices(JSONObject sc) {
        Set<String> r = new LinkedHashSet<>();
        for (String k : new String[] {"eps", "linkEps"}) {
            if (sc != null && sc.get(k) instanceof JSONArray) for (JSONObject c : js(sc, k)) r.add(c.getString("epid"));
        }
        return r;
    }

    /** A per-home list, see SPEC; a list is filtered by the keys the request holds. */
    static Object coll(JSONObject h, JSONObject q, String op, String name, String keys, String field) {
        JSONArray c = arr(colls(h), name), list = new JSONArray();
        String[] ks = keys.equals("-") ? new String[0] : keys.split(",");
        JSONObject v = q.clone(), it = ks.length == 0 ? first(colls(h), name) : null;
        for (String k : new String[] {"__sid", "status", "msg"}) v.remove(k);
        for (Object o : c) {
            boolean all = true, some = true;
            for (String k : ks) {
                all &= s(q, k).equals(((JSONObject) o).getString(k));
                some &= empty(s(q, k)) || s(q, k).equals(((JSONObject) o).getString(k));
            }
            if (all && it == null && ks.length > 0) it = (JSONObject) o;
            if (some) list.add(o);
        }
        if (op.startsWith("del")) {
            c.remove(it);
            return ok();
        }
        if (op.matches(".*(list|get).*")) {
            if (field.equals("-")) return it == null ? ok() : ok().fluentPutAll(it);
            return field.equals("[]") ? list : ok(field, list);
        }
        if (ks.length == 0) c.clear();
        for (String k : ks) if (empty(v.getString(k))) v.put(k, next(c, k));
        if (it == null || ks.length == 0) c.add(v);
        else it.putAll(v);
        JSONObject r = ok();
        for (String k : ks) r.put(k, v.get(k));
        return r;
    }
    /** The home configuration in the element tree that BaseApi.parseFileToStr reads. */
    static String xml(JSONObject h) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<conf>\n");
        for (JSONObject f : js(h, "floors")) {
            b.append(" <floor").append(at("id", f.get("floorIndex"))).append(at("name", f.get("floorName"))).append(">\n");
            for (JSONObject a : js(h, "areas")) {
                if (!f.get("floorIndex").equals(a.get("floorIndex"))) continue;
                b.append("  <area").append(at("id", a.get("areaIndex"))).append(at("atype", or(a.getString("areaType"), "1")))
                        .append(at("name", a.get("areaName"))).append(">\n");
                for (JSONObject e : js(h, "elements")) if (a.get("areaIndex").equals(e.get("areaIndex"))) elem(b, h, e);
                b.append("  </area>\n");
            }
            b.append(" </floor>\n");
        }
        return b.append("</conf>\n").toString();
    }

    static void elem(StringBuilder b, JSONObject h, JSONObject e) {
        b.append("   <elem><view").append(at("etype", e.get("etype"))).append(at("ctrltype", or(e.getString("ctrltype"), "11")))
                .append(at("name", e.get("name"))).append(at("hidden", or(e.getString("hidden"), "0")))
                .append(at("gwMac", or(e.getString("gwMac"), h.getString("sn")))).append(at("model", e.get("model")))
                .append(at("groupFlag", or(e.getString("groupFlag"), "0"))).append(at("alkFlag", or(e.getString("alkFlag"), "0")));
        if (e.get("dchan") != null) b.append(at("dchan", e.get("dchan")));
        b.append("/>\n    <cmd").append(at("epid", e.get("epid"))).append(at("ctype", or(e.getString("ctype"), "0")))
                .append(at("rw", or(e.getString("rw"), "0")));
        if (e.get("viewType") != null) b.append(at("viewType", e.get("viewType")));
        b.append(">");
        for (JSONObject i : js(e, "i")) { // the parser keeps only i elements with six attributes or more
            b.append("<i").append(at("id", or(i.getString("id"), i.getString("01".equals(e.get("etype")) ? "val" : "oid"))))
                    .append(at("oname", or(i.getString("oname"), i.getString("name")))).append(at("name", i.get("name")))
                    .append(at("dtype", or(i.getString("dtype"), "1"))).append(at("oid", i.get("oid"))).append(at("val", i.get("val"))).append("/>");
        }
        b.append("</cmd>");
        if (!arr(e, "member").isEmpty()) {
            b.append("<group>");
            for (Object m : arr(e, "member")) b.append("<member").append(at("epid", m)).append("/>");
            b.append("</group>");
        }
        StringBuilder sub = new StringBuilder();
        for (JSONObject d : js(h, "elements")) if (e.get("epid").equals(d.get("parentEpid"))) sub.append("<s").append(at("epid", d.get("epid"))).append("/>");
        if (sub.length() > 0) b.append("<sub>").append(sub).append("</sub>");
        if (!arr(e, "appExtend").isEmpty()) {
            b.append("<appExtend>");
            for (JSONObject x : js(e, "appExtend")) {
                b.append("<ext").append(at("cmdOid", x.get("cmdOid"))).append(at("cmdVal", x.get("cmdVal")))
                        .append(at("name", x.get("name"))).append(at("value", x.get("value"))).append("/>");
            }
            b.append("</appExtend>");
        }
        b.append("</elem>\n");
    }

    static String at(String k, Object v) {
        String s = v == null ? "" : v.toString();
        return " " + k + "=\"" + s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;") + "\"";
    }

    static JSONObject newElement(JSONObject h, String area, String etype, String ctype, String model) {
        JSONArray els = arr(h, "elements");
        if (empty(area) && !arr(h, "areas").isEmpty()) area = arr(h, "areas").getJSONObject(0).getString("areaIndex");
        int epid = Math.max(Integer.parseInt(next(els, "epid")), h.getIntValue("nextEpid")); // a removed device's epid is not given again
        h.put("nextEpid", epid + 1);
        JSONObject e = o("epid", String.valueOf(epid), "areaIndex", area, "etype", etype, "ctype", ctype, "model", model, "i", new JSONArray());
        els.add(e);
        return e;
    }

    /** The home's BLE meshes (of mac, or all): the seeded ones and one per BLE gateway, keys made when first asked; the nodes joined to each. */
    static JSONArray bleMeshes(JSONObject h, String mac) {
        JSONArray all = arr(h, "bleMesh"), r = new JSONArray();
        for (JSONObject g : js(h, "elements")) {
            if ("FD".equals(g.get("etype")) && "10".equals(g.get("ctrltype")) && find(all, "mac", g.get("devMac")) == null) {
                all.add(o("mac", g.get("devMac"), "netKey", hex(16).toUpperCase(), "appKey", hex(16).toUpperCase(), "ivIndex", "0", "seqNum", "0",
                        "extInfo", o("addrMax", 1, "groupMax", 0, "acGroupMax", 0, "acCommonAddr", 0)));
            }
        }
        for (JSONObject m : js(h, "bleMesh")) {
            if (!empty(mac) && !mac.equalsIgnoreCase(m.getString("mac"))) continue;
            JSONArray nodes = new JSONArray();
            for (JSONObject e : js(h, "elements")) {
                if (!empty(e.getString("devKey")) && m.getString("mac").equalsIgnoreCase(e.getString("gwMac"))) {
                    nodes.add(o("epid", e.get("epid"), "devId", e.get("devId"), "uuid", e.get("uuid"), "mac", e.get("devMac")));
                }
            }
            r.add(m.clone().fluentPut("nodes", nodes));
        }
        return r;
    }

    static void initStates(JSONObject h, JSONObject e) {
        if ("01".equals(e.get("etype"))) return;
        for (JSONObject i : js(e, "i")) attrs(h).putIfAbsent(e.get("epid") + "/" + i.get("oid"), i.get("val"));
    }

    static JSONObject attrs(JSONObject h) {
        if (h.getJSONObject("attrs") == null) h.put("attrs", new JSONObject(true));
        return h.getJSONObject("attrs");
    }

    static JSONObject colls(JSONObject h) {
        if (h.getJSONObject("colls") == null) h.put("colls", new JSONObject(true));
        return h.getJSONObject("colls");
    }

    static JSONObject model(String uuid) {
        for (JSONObject o : js(db, "models")) {
            for (JSONObject f : js(o, "factoryList")) {
                JSONObject m = find(arr(f, "modelList"), "modelUuid", uuid);
                if (m != null) return m;
            }
        }
        return find(arr(db, "irModels"), "modelUuid", uuid);
    }

    /** The newest firmware version of a model, from the seed's firmware list, or null. */
    static String firmware(String model) {
        return db.getJSONObject("firmware") == null ? null : db.getJSONObject("firmware").getString(model);
    }

    static JSONObject member(JSONObject h, String userId) {
        return find(arr(h, "members"), "userid", userId);
    }

    static boolean codeOk(String mobile, String code) {
        return !code.isEmpty() && code.equals(codes.get(mobile));
    }

    // ---- MQTT: device states (eps on app/all), gateway presence (platform), config pushes ----

    static void connectMqtt() throws InterruptedException {
        while (true) {
            try {
                mqtt = new MqttClient(mqttUrl, "stub_cloud_" + System.currentTimeMillis(), new MemoryPersistence());
                MqttConnectOptions opts = new MqttConnectOptions();
                opts.setAutomaticReconnect(true);
                mqtt.setCallback(new MqttCallbackExtended() {
                    public void connectComplete(boolean reconnect, String uri) {
                        new Thread(() -> {
                            try {
                                mqtt.subscribe(new String[] {"wg/+/app/all", "wg/+/platform", "wg/+/app/alarm"}, new int[] {0, 0, 0});
                            } catch (Exception e) {
                                System.out.println("cloud: subscribe failed " + e);
                            }
                        }).start();
                    }

                    public void connectionLost(Throwable t) {
                    }

                    public void messageArrived(String topic, MqttMessage m) {
                        onMqtt(topic, new String(m.getPayload(), UTF_8));
                    }

                    public void deliveryComplete(IMqttDeliveryToken t) {
                    }
                });
                mqtt.connect(opts);
                System.out.println("cloud: connected to " + mqttUrl);
                return;
            } catch (Exception e) {
                System.out.println("cloud: broker not reachable (" + e.getMessage() + "), retrying");
                Thread.sleep(2000);
            }
        }
    }

    static void onMqtt(String topic, String payload) {
        try {
            String sn = topic.split("/")[1];
            JSONObject m = JSON.parseObject(payload);
            synchronized (db) {
                if (topic.endsWith("/platform")) {
                    if ("d-onLine".equals(m.get("type"))) online.add(sn);
                    if ("d-offLine".equals(m.get("type"))) online.remove(sn);
                }
                JSONObject h = find(arr(db, "homes"), "sn", sn);
                if (h != null) pushEvent(h, topic, m);
                if (h == null || !(m.get("eps") instanceof JSONArray)) return;
                for (JSONObject c : m.getJSONArray("eps").toJavaList(JSONObject.class)) {
                    if (c.get("epid") != null && c.get("oid") != null) attrs(h).put(c.get("epid") + "/" + c.get("oid"), c.get("val"));
                }
            }
        } catch (Exception e) {
            System.out.println("cloud: bad mqtt message on " + topic + ": " + e);
        }
    }

    /** Tells the app (type set, table conf) to fetch the configuration XML again. */
    static void publishConf(JSONObject h) {
        String sn = h.getString("sn");
        if (mqtt == null || !mqtt.isConnected() || empty(sn)) return;
        byte[] m = o("id", "C_" + (++msgId), "gwMac", sn, "node", "cloud", "table", "conf", "type", "set").toJSONString().getBytes(UTF_8);
        new Thread(() -> {
            try {
                mqtt.publish("wg/" + sn + "/app/all", m, 1, false);
            } catch (Exception e) {
                System.out.println("cloud: publish failed " + e);
            }
        }).start();
    }

    /** A notice of the platform to the home's apps (type notify) on wg/<sn>/app/all. */
    static void publishApp(JSONObject h, String table, JSONObject param) {
        String sn = h.getString("sn");
        if (mqtt == null || !mqtt.isConnected() || empty(sn)) return;
        byte[] m = o("id", "C_" + (++msgId), "gwMac", sn, "node", "cloud", "table", table, "type", "notify", "param", param)
                .toJSONString().getBytes(UTF_8);
        new Thread(() -> {
            try {
                mqtt.publish("wg/" + sn + "/app/all", m, 1, false);
            } catch (Exception x) {
                System.out.println("cloud: publish failed " + x);
            }
        }).start();
    }

    /** A request of the platform to the home's gateway (type set) on wg/<sn>/dev. */
    static void publishGw(JSONObject h, String table, JSONObject param) {
        String sn = h.getString("sn");
        if (mqtt == null || !mqtt.isConnected() || empty(sn)) return;
        byte[] m = o("id", "C_" + (++msgId), "gwMac", sn, "node", "cloud", "table", table, "type", "set", "param", param)
                .toJSONString().getBytes(UTF_8);
        new Thread(() -> {
            try {
                mqtt.publish("wg/" + sn + "/dev", m, 1, false);
            } catch (Exception e) {
                System.out.println("cloud: publish failed " + e);
            }
        }).start();
    }

    // ---- push: the push services' part, for the events the phones are told of ----

    /**
     * A door station's call (the intercom platform's request to the home's apps), a smart lock's door-bell (its oid 159
     * reported) and a gateway's alarm are pushed to the home's phones, with the extras the app's routers read.
     */
    static void pushEvent(JSONObject h, String topic, JSONObject m) {
        JSONObject param = m.get("param") instanceof JSONObject ? m.getJSONObject("param") : null;
        if (topic.endsWith("/app/all") && "intercom".equals(m.get("table")) && param != null && "request".equals(param.get("control"))) {
            String name = "Door station";
            for (JSONObject e : js(h, "elements")) {
                for (JSONObject i : js(e, "i")) if (s(param, "deviceSerial").equals(i.get("val"))) name = e.getString("name");
            }
            push(h, name, "门口机呼叫", param.clone().fluentPut("appliance", "INTERCOM"));
        }
        if (topic.endsWith("/app/all") && m.get("eps") instanceof JSONArray) {
            for (JSONObject c : m.getJSONArray("eps").toJavaList(JSONObject.class)) {
                JSONObject e = find(arr(h, "elements"), "epid", c.get("epid"));
                if (e != null && "14".equals(e.get("etype")) && "159".equals(c.get("oid"))) push(h, e.getString("name"), "门铃呼叫", o("appliance", "DOORLOCK", "epid", e.get("epid")));
            }
        }
        if (topic.endsWith("/app/alarm") && m.get("alarm") instanceof JSONObject) {
            push(h, h.getString("homeName"), m.getJSONObject("alarm").getString("msg"), o("appliance", "ALARM"));
        }
    }

    /** A notification to each member's phone, by the JPush id and the TPNS token it saved: on push/jpush/<id> and push/tpns/<token>. */
    static void push(JSONObject h, String title, String content, JSONObject extras) {
        for (JSONObject mb : js(h, "members")) {
            JSONObject u = find(arr(db, "users"), "id", mb.get("userid"));
            for (String to : u == null ? new String[0] : new String[] {"jpush/" + s(u, "jpushId"), "tpns/" + s(u, "tpnsToken")}) {
                if (to.endsWith("/") || mqtt == null || !mqtt.isConnected()) continue;
                byte[] b = o("msgId", "P_" + (++msgId), "title", title, "content", content, "extras", extras).toJSONString().getBytes(UTF_8);
                new Thread(() -> {
                    try {
                        mqtt.publish("push/" + to, b, 1, false);
                    } catch (Exception x) {
                        System.out.println("cloud: push failed " + x);
                    }
                }).start();
            }
        }
    }

    // ---- helpers ----

    static JSONObject o(Object... kv) {
        JSONObject r = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static JSONObject res(String status, String msg) {
        return o("status", status, "msg", msg);
    }

    static JSONObject ok(Object... kv) {
        return res("0", "ok").fluentPutAll(o(kv));
    }

    static List<JSONObject> js(JSONObject o, String k) {
        return arr(o, k).toJavaList(JSONObject.class);
    }

    static JSONArray arr(JSONObject o, String k) {
        if (o.getJSONArray(k) == null) o.put(k, new JSONArray());
        return o.getJSONArray(k);
    }

    static JSONObject find(JSONArray a, String k, Object v) {
        for (Object o : a) if (v != null && o instanceof JSONObject && v.toString().equals(((JSONObject) o).getString(k))) return (JSONObject) o;
        return null;
    }

    static JSONObject first(JSONObject colls, String name) {
        JSONArray a = colls.getJSONArray(name);
        return a == null || a.isEmpty() ? null : a.getJSONObject(0);
    }

    static String next(JSONArray a, String k) {
        int max = 0;
        for (JSONObject o : a.toJavaList(JSONObject.class)) if (s(o, k).matches("\\d+")) max = Math.max(max, o.getIntValue(k));
        return String.valueOf(max + 1);
    }

    static void form(String s, JSONObject q) {
        for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    static String s(JSONObject q, String k) {
        return q.getString(k) == null ? "" : q.getString(k);
    }

    static String or(String a, String b) {
        return empty(a) ? b : a;
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static String hex(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(String.format("%02x", rnd.nextInt(256)));
        return b.toString();
    }

    static String env(String k, String def) {
        return System.getenv(k) == null || System.getenv(k).isEmpty() ? def : System.getenv(k);
    }
}
