package com.smarthome.aoogee;

import static com.smarthome.aoogee.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.account.LoginActivity;
import com.smarthome.aoogee.app.ui.biz.activity.*;
import com.smarthome.aoogee.app.ui.biz.fragment.apconfig.ApWiFiConfigResultActivity;
import com.smarthome.aoogee.app.ui.general.widget.radarsearch.DiffuseView;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.net.http.*;
import java.time.Duration;
import java.util.*;
import java.util.stream.Collectors;

/** Adding devices and gateways, and a device's settings. Each test removes the devices and gateways it adds. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.HostBinding.class, qualifiers = "w400dp-h4000dp")
public class DeviceSetupTest {

    @Before
    public void setUp() {
        AppHost.setUp();
        // location on, and scanning allowed before (PermissionX asks in its own dialog)
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_ON);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConfig.PermissionArr.BLUETOOTH_12);
    }

    @After
    public void tearDown() {
        AppHost.tearDown();
    }

    @Test
    public void addsTheDevicesTheGatewayFinds() {
        String bleGateway = cloud( // a BLE gateway of the home, besides the stand-in's CAN one
                "/wl/element/join", "{\"devMac\":\"a4c138f0b001\",\"gwMac\":\"a4c138f0b001\",\"model\":\"0x01FD8601\",\"elemType\":\"FD\",\"uuid\":\"1\"}").getString("epid");
        String phone = "137" + String.format("%08d", System.nanoTime() % 100000000L); // a new user, whose new home has no gateway
        post("/wl/user/sendMsg", "{\"mobile\":\"" + phone + "\"}");
        post("/wl/user/register", "{\"mobile\":\"" + phone + "\",\"password\":\"secret99\",\"checkCode\":\"123456\"}");
        String newUserSid = "?__sid=" + post("/wl/user/login", "{\"username\":\"" + phone + "\",\"password\":\"secret99\"}").getString("sessionid");
        String home = post("/wl/home/add" + newUserSid, "{\"homeName\":\"BLE home\"}").getString("homeId");
        try {
            toLogin();
            AppHost.logIn(phone, "secret99");
            see(60000, () -> current() instanceof MainActivity);
            tap(R.id.view_tab2);
            tap(views(current().getWindow().getDecorView()).stream().filter(v -> v.getId() == R.id.view_top_right3 && v.isShown()).findFirst().get());
            listRow("添加设备节点");
            ok(); // "no gateway: the phone's own BLE mesh?" The home is set to it, and the phone's search opens
            see(15000, () -> current() instanceof SearchDeviceActivity);
            View local = ((SearchDeviceActivity) current()).getSupportFragmentManager().getFragments().get(0).getView();
            for (int i = 0; i < 3; i++) tap(local.findViewById(R.id.diffuseView)); // the first search only starts the phone's mesh service, stop, search
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            see(5000, () -> !((DiffuseView) local.findViewById(R.id.diffuseView)).isDiffuse());
            tap(local.findViewById(R.id.tv_next));
            see(10000, () -> current() instanceof BleConnectSearchResultLocalActivity);
            tap(bleRow(LIGHT5).findViewById(R.id.tv_btn)); // provisioned into the phone's mesh, bound, joined to the home
            see(30000, () -> ((TextView) bleRow(LIGHT5).findViewById(R.id.tv_btn)).getText().toString().equals("绑定成功")
                    && ShadowToast.showedToast("添加成功..."));
            tap(bar().getRightText()); // done: the mesh's keys to the home
            toast("更新配置成功");
            JSONObject mesh = post("/wl/config/getBleInfo" + newUserSid, "{}").getJSONArray("bleMesh").getJSONObject(0);
            assertEquals(home + ":00 " + LIGHT5, mesh.getString("mac") + " " + mesh.getJSONArray("nodes").getJSONObject(0).getString("mac"));
            back(1);
            tap(R.id.view_exit);
            ok();
            see(30000, () -> current() instanceof LoginActivity);
            logIn(); // the home with a gateway
            deviceManager(R.id.tv_add_device);
            see(15000, () -> current() instanceof SearchDeviceActivity);
            View ble = ((SearchDeviceActivity) current()).getSupportFragmentManager().getFragments().get(1).getView();
            tap(ble.findViewById(R.id.tv_next));
            toast("未搜索到设备");
            tap(ble.findViewById(R.id.diffuseView)); // the phone's own BLE mesh search: the nodes in range
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            see(5000, () -> !((DiffuseView) ble.findViewById(R.id.diffuseView)).isDiffuse()
                    && ((TextView) ble.findViewById(R.id.tv_title)).getText().toString().equals("发现可用设备 3台"));
            tap(R.id.diffuseView); // the gateway's search
            see(15000, () -> shows("发现可用设备 3台"));
            tap(R.id.tv_next);
            toast("请先停止搜索");
            tap(R.id.diffuseView);
            tap(R.id.tv_next);
            see(10000, () -> current() instanceof SearchDeviceResultActivity);
            tap(R.id.tv_all);
            tap(R.id.tv_next);
            toast("请至少选择一个设备");
            tap(R.id.tv_all);
            tap(R.id.tv_next);
            see(30000, () -> current() instanceof AddDeviceSuccessActivity && current().findViewById(R.id.tv_done).isShown()
                    && shows("灯 101") && shows("窗帘 CQ10 102") && shows("灯 103"));
            tap(R.id.tv_all); // select-all: each added device's test switch shows on
            List<View> marks = views(current().findViewById(R.id.recyclerView)).stream().filter(v -> v.getId() == R.id.iv_btn).collect(Collectors.toList());
            assertEquals(3, marks.size());
            for (View mark : marks) assertEquals(R.mipmap.ic_btn_new_on, shadowOf(((ImageView) mark).getDrawable()).getCreatedFromResId());
            tap(R.id.tv_done);
            see(30000, () -> current() instanceof SearchDeviceActivity);
            tap(R.id.view_top_left);
            tap(R.id.view_tab2);
            listRow("灯");
            see(10000, () -> row("灯 101") != null && row("灯 103") != null);
            deviceManager(R.id.tv_add_device); // the phone's BLE search again, to add what it found
            see(15000, () -> current() instanceof SearchDeviceActivity);
            View bleAgain = ((SearchDeviceActivity) current()).getSupportFragmentManager().getFragments().get(1).getView();
            tap(bleAgain.findViewById(R.id.diffuseView));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            tap(bleAgain.findViewById(R.id.tv_next));
            see(10000, () -> current() instanceof BleConnectSearchResultActivity);
            for (String mac : new String[] {LIGHT1, LIGHT2}) { // provisioned, bound, joined to the home
                tap(bleRow(mac).findViewById(R.id.tv_btn));
                see(30000, () -> ((TextView) bleRow(mac).findViewById(R.id.tv_btn)).getText().toString().equals("绑定成功") && !epidOf(mac).isEmpty());
            }
            tap(bleRow("A4:C1:38:B1:00:03").findViewById(R.id.tv_btn)); // the panel never answers; "添加中" ends at 30 s
            see(60000, () -> ShadowToast.showedToast("添加失败，请稍后再试。") && shownDialog(R.id.tv_ios_loading_dialog_hint) == null);
            current().onBackPressed();
            ok(); // synced to the gateway: the home is loaded again, with the lights
            see(30000, () -> current() instanceof SearchDeviceActivity && IndexUtil.getDeviceByEpid(epidOf(LIGHT1)) != null
                    && IndexUtil.getDeviceByEpid(epidOf(LIGHT2)) != null);
            back(1); // the first light's firmware (its list is shown): the cloud's newer image, downloaded and written to it over GATT
            String light1 = "Device " + epidOf(LIGHT1);
            see(20000, () -> row(light1) != null);
            tap(row(light1).findViewById(R.id.view_grid_content));
            settings();
            tap(R.id.iv_check_update);
            see(15000, () -> text(R.id.tv_firmware_info).equals("1.0.0") && text(R.id.tv_dev_new_version).equals("1.1.0"));
            tap(R.id.iv_dev_upgrade);
            see(30000, () -> screen().matches("(?s).*安装中[1-9][0-9]?%.*"));
            toast("安装成功");
        } finally {
            delete(bleGateway, epidOf("a4c138f10001"), epidOf("a4c138f10002"), epidOf("a4c138f10003"), epidOf(LIGHT1), epidOf(LIGHT2));
        }
    }

    @Test
    public void keepsTheBleGatewaysMeshKeysInTheAppsOwnFiles() {
        String bleGateway = cloud("/wl/element/join", "{\"devMac\":\"a4c138f0b001\",\"gwMac\":\"a4c138f0b001\",\"model\":\"0x01FD8601\",\"elemType\":\"FD\",\"uuid\":\"1\"}").getString("epid");
        try {
            logIn(); // the home's BLE gateway: its mesh is fetched over HTTP and exported
            File keys = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Ble/MeshInfo/A4C138F0B001_meshInfo.json");
            see(15000, keys::exists);
        } finally {
            delete(bleGateway);
        }
    }

    @Test
    public void setsTheIconOfADeviceThatWentOfflineAndReplacesIt() throws Exception {
        MqttClient phone = new MqttClient(BROKER, "test_phone_" + System.nanoTime(), new MemoryPersistence());
        phone.connect();
        String[] epid = {""};
        try { // another phone adds the found light, which then drops off the gateway's bus
            toGateway(phone, "add", "{\"op\":\"one\",\"devMac\":\"a4c138f10001\"}");
            see(15000, () -> !(epid[0] = epidOf("a4c138f10001")).isEmpty());
            toGateway(phone, "del", "{\"op\":\"one\",\"epid\":\"" + epid[0] + "\"}");
            openDevice("灯", "Device " + epid[0] + " (离线)");
            tap(R.id.iv_do_icon);
            listRow("图标5");
            see(15000, () -> String.valueOf(element(epid[0]).get("appExtend")).contains("\"value\":\"5\""));
            tap(R.id.tv_dev_replace);
            see(60000, () -> current() instanceof DeviceReplaceActivity && current().findViewById(R.id.tv_confirm).isEnabled());
            tap(R.id.tv_confirm);
            toast("还未选设备");
            listRow("a4c138f10003");
            tap(R.id.tv_confirm);
            ok();
            toast("替换成功"); // the gateway put the new light at the old one's address, under its epid
        } finally {
            phone.disconnect();
            phone.close();
            delete(epid[0]);
        }
    }

    /** The spare Wi-Fi lock of the seed, in set-up mode on the stand-ins' LAN. */
    private static final String LOCK = "a4c138f0a003";

    /** The app broadcasts to the Wi-Fi's subnet: the gateway (1901) and the lock (3333) stand-ins are there. */
    @Test
    public void setsUpAWifiLockAddsBridgesUpdatesAndMigratesAGateway() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setScanResults(List.of(
                ShadowScanResult.newInstance("Home-2G", "", "", -50, 2437), ShadowScanResult.newInstance("Home-5G", "", "", -50, 5180)));
        try {
            deviceManager(R.id.tv_add_wifi); // on the lock's hotspot, the home network it is to join
            tap(R.id.tv_next);
            tap(R.id.tv_wifi_name);
            see(10000, () -> row("Home-2G") != null && row("Home-5G") == null);
            listRow("Home-2G");
            for (String pwd : new String[] {"1234567", "12345678"}) {
                ((TextView) current().findViewById(R.id.et_wifi_pwd)).setText(pwd);
                tap(R.id.tv_next);
            }
            toast("请输入正确格式的WiFi密码");
            // the lock on the LAN answers the broadcast settings with its MAC: Done joins it, a gateway of its own
            see(45000, () -> shows("配置成功"));
            tap(R.id.tv_done);
            see(45000, () -> current() instanceof MainActivity && IndexUtil.getGatewayByMac(LOCK) != null);
            showDevice("门锁", "Front door lock");
            see(15000, () -> shows("WiFiDoorLockDetailFragment"));
            back(1);
            deviceManager(R.id.tv_search_device); // the hub, not a lock, is named as the gateway of its devices
            ((TextView) current().findViewById(R.id.et_content)).setText("60");
            tap(R.id.tv_search);
            see(15000, () -> views(current().getWindow().getDecorView()).stream().anyMatch(v -> v.getId() == R.id.tv_content && v.isShown()
                    && ((TextView) v).getText().toString().contains("所属网关: Gateway\n")));
            back(1);

            deviceManager(R.id.tv_add_gateway);
            see(15000, () -> current() instanceof SearchGatewayActivity);
            tap(R.id.tv_next);
            toast("当前未搜索到设备");
            tap(R.id.diffuseView); // the home's own gateway answers too, and is left out
            see(15000, () -> shows("发现可用网关 2 台"));
            tap(R.id.diffuseView);
            tap(R.id.tv_next);
            see(10000, () -> current() instanceof AddGatewaySuccessActivity);
            tap(row("FT101:  A4C138F00002").findViewById(R.id.tv_add));
            see(15000, () -> row("FT101: A4C138F00002") != null);
            tap(bar().getRightText()); // done: the home is loaded again, with both gateways
            see(30000, () -> current() instanceof MainActivity && IndexUtil.getGatewayEpidList().size() == 2);

            tap(R.id.view_home_bridge); // the new gateway is a bridge model
            see(15000, () -> shows("已选择 -/149台设备"));
            listRow("Ceiling light");
            tap(bar().getRightText());
            ok();
            toast("保存成功");
            assertEquals("3", cloud("/wl/homeBridge/list", "{}").getJSONArray("homeBridge").getJSONObject(0).getString("accessories"));
            back(1);

            showDevice("网关", "Gateway 0002 (离线)"); // not on the broker: only the home's first gateway is
            see(10000, () -> shows("在线设备：0个") && shows("网关地址：a4c138f00002"));
            settings();
            tap(R.id.iv_check_update);
            see(15000, () -> text(R.id.tv_gateway_new_version).equals("1.1.0"));
            tap(R.id.iv_gateway_upgrade);
            see(15000, () -> "1.1.0".equals(element(epidOf("a4c138f00002")).getString("version")));
            tap(R.id.tv_migrate); // to the home's other bridge on the LAN
            see(10000, () -> current() instanceof GatewayMigrateActivity);
            tap(R.id.tv_confirm);
            toast("请先选择目标网关");
            listRow("a4c138f00003");
            tap(R.id.tv_confirm);
            ok();
            see(15000, () -> !epidOf("a4c138f00003").isEmpty() && epidOf("a4c138f00002").isEmpty());
        } finally {
            for (String mac : new String[] {"a4c138f00002", "a4c138f00003"}) cloud("/wl/device/delete", "{\"devMac\":\"" + mac + "\"}");
            delete(epidOf(LOCK));
            cloud("/wl/homeBridge/save", "{\"homeBridge\":[]}");
        }
    }

    /** Off the lock's hotspot the settings broadcast fails: it is sent again every 300 ms, each round's thread ending. */
    @Test
    public void retriesAWifiLocksSettingsWithoutPilingUpThreads() {
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        shadowOf(wifi).setScanResults(List.of(ShadowScanResult.newInstance("Home-2G", "", "", -50, 2437)));
        deviceManager(R.id.tv_add_wifi);
        tap(R.id.tv_next);
        tap(R.id.tv_wifi_name);
        listRow("Home-2G");
        ((TextView) current().findViewById(R.id.et_wifi_pwd)).setText("12345678");
        shadowOf(wifi).setDhcpInfo(new DhcpInfo()); // the lock's hotspot is gone and no other network is up
        int threads = Thread.activeCount();
        tap(R.id.tv_next);
        waitFor(5000, () -> false);
        assertTrue(current() instanceof ApWiFiConfigResultActivity);
        assertTrue(Thread.activeCount() - threads + " more threads", Thread.activeCount() - threads < 5);
    }

    @Test
    public void renamesMovesWiresHidesUpdatesAndRemovesADevice() {
        String mac = "t0c" + System.nanoTime() % 1000000, panel = join(mac, "0x010C8602", "0C", null);
        String out1 = join(mac + "a", "0x01208602", "20", panel), out2 = join(mac + "b", "0x01208602", "20", panel);
        try {
            openDevice("控制器", "Device " + panel);
            tap(R.id.tv_device_name);
            ((TextView) shownDialog(R.id.et)).setText("");
            ok();
            toast("请输入设备名称");
            ((TextView) shownDialog(R.id.et)).setText("Hall panel");
            ok();
            see(15000, () -> shows("Hall panel"));
            tap(R.id.tv_area_name);
            listRow("2F - Bedroom");
            see(15000, () -> "Hall panel 3".equals(element(panel).getString("name") + " " + element(panel).getString("areaIndex")));
            tap(R.id.tv_wiring_mode); // one colour-temperature lamp on the two outputs: the second is hidden
            listRow("1路色温灯(冷色、暖色)");
            see(15000, () -> "1".equals(element(out2).getString("hidden"))
                    && "1".equals(cloud("/wl/element/getCap", "{\"epid\":\"" + out1 + "\"}").getJSONObject("cap").getString("type")));
            tap(((ViewGroup) current().findViewById(R.id.rv_do)).getChildAt(0).findViewById(R.id.iv_switch)); // the lamp hidden from the lists too
            see(15000, () -> "1".equals(element(out1).getString("hidden")));

            tap(R.id.iv_check_update); // the gateway tells the device's version, the cloud the newest one
            see(15000, () -> text(R.id.tv_firmware_info).equals("1.0.0") && text(R.id.tv_dev_new_version).equals("1.1.0"));
            tap(R.id.iv_dev_upgrade);
            toast("升级成功");
            assertEquals("1.1.0", element(panel).getString("version"));

            back(2); // the home's rooms tab follows the move
            tap(R.id.view_tab1);
            tap(row("Bedroom"));
            see(15000, () -> shows("场景&组"));
            tap((View) views(current().getWindow().getDecorView()).stream().filter(v -> v instanceof TextView // its devices tab
                    && ((TextView) v).getText().toString().equals("设备")).findFirst().get().getParent());
            listRow("Hall panel");
            settings();
            tap(R.id.ll_delete);
            ok();
            see(30000, () -> !(current() instanceof DeviceInfoDetailActivity)); // the gateway, then the platform removed it
            assertTrue(element(panel) == null);
        } finally {
            delete(panel, out1, out2);
        }
    }

    /** Three of the BLE mesh nodes of stubs/telink/nodes.json: a dimmable and a colour-temperature light, and another dimmable one. */
    static final String LIGHT1 = "A4:C1:38:B1:00:01", LIGHT2 = "A4:C1:38:B1:00:02", LIGHT5 = "A4:C1:38:B1:00:05";

    /** The row of a found BLE node, by its MAC. */
    static View bleRow(String mac) {
        for (View v : views(current().getWindow().getDecorView())) {
            if (v.getId() == R.id.tv_device_mac && ((TextView) v).getText().toString().startsWith(mac)) {
                while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
                return v;
            }
        }
        throw new AssertionError("no " + mac + "\n" + screen());
    }

    // ---- the user's steps, and the test's own items at the cloud stand-in ----

    static void toast(String text) {
        see(15000, () -> ShadowToast.showedToast(text));
    }

    static boolean shows(String text) {
        return screen().contains(text);
    }

    static void logIn() {
        if (!(current() instanceof LoginActivity)) toLogin();
        AppHost.logIn(USER, PASSWORD);
        see(60000, () -> current() instanceof MainActivity);
        see(45000, AppHost::online);
        waitFor(2000, () -> false);
    }

    /** After logging in, the drawer's device manager, then an item of its pop-up. */
    static void deviceManager(int item) {
        if (current() == null) logIn();
        tap(R.id.view_device_manager);
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item));
    }

    /** After logging in, the devices tab, the type's list, the device's page. */
    static void showDevice(String type, String name) {
        if (current() == null) logIn();
        tap(R.id.view_tab2);
        listRow(type);
        see(20000, () -> row(name) != null);
        tap(row(name).findViewById(R.id.view_grid_content));
    }

    static void ok() {
        shownDialog(R.id.tv_confirm).performClick();
    }

    static void back(int n) {
        for (int i = 0; i < n; i++) {
            current().onBackPressed();
            idle();
        }
    }

    static void settings() {
        bar().getRightImg().performClick();
        see(15000, () -> current() instanceof DeviceInfoDetailActivity);
    }

    static void openDevice(String type, String name) {
        showDevice(type, name);
        settings();
    }

    static MyActionBar bar() {
        return (MyActionBar) views(current().getWindow().getDecorView()).stream().filter(v -> v instanceof MyActionBar && v.isShown()).reduce((a, b) -> b).get();
    }

    static String text(int id) {
        return ((TextView) current().findViewById(id)).getText().toString();
    }

    static void tap(int id) {
        tap(current().findViewById(id));
    }

    /** A tap past the fragments' 1 s double-tap guard. */
    static void tap(View v) {
        waitFor(1050, () -> false);
        v.performClick();
        idle();
    }

    /** A click on the row that holds the text, in a shown pop-up's list or else the screen's. */
    static void listRow(String text) {
        see(10000, () -> row(text) != null);
        View row = row(text);
        if (row.getParent() instanceof AbsListView) {
            ((AbsListView) row.getParent()).performItemClick(row, ((AbsListView) row.getParent()).getPositionForView(row), 0);
        } else {
            row.performClick();
        }
        idle();
    }

    static View row(String text) {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        for (View v : views(p != null && p.isShowing() ? p.getContentView() : current().getWindow().getDecorView())) {
            if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString().trim())) {
                while (v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView || v.getParent() instanceof AbsListView)) v = (View) v.getParent();
                return v.getParent() instanceof View ? v : null;
            }
        }
        return null;
    }

    static List<View> views(View v) {
        List<View> r = new ArrayList<>(List.of(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) r.addAll(views(((ViewGroup) v).getChildAt(i)));
        return r;
    }

    /** A device request of another phone to the gateway. */
    static void toGateway(MqttClient phone, String type, String param) throws Exception {
        phone.publish("wg/a4c138f00001/dev", ("{\"id\":\"T_" + System.nanoTime() + "\",\"nid\":\"other@aoge.com\",\"node\":\"iq\","
                + "\"table\":\"device\",\"type\":\"" + type + "\",\"param\":" + param + "}").getBytes(), 1, false);
    }

    /** A device of the test's own, as the gateway would report it to the cloud: its epid. */
    static String join(String mac, String model, String etype, String parent) {
        return cloud("/wl/element/join", JSON.toJSONString(new JSONObject().fluentPut("devMac", mac).fluentPut("model", model)
                .fluentPut("elemType", etype).fluentPut("parentEpid", parent))).getString("epid");
    }

    static String epidOf(String mac) {
        for (Object o : cloud("/wl/element/versionList", "{}").getJSONArray("versionList")) {
            if (mac.equals(((JSONObject) o).getString("sn"))) return ((JSONObject) o).getString("epid");
        }
        return "";
    }

    static JSONObject element(String epid) {
        return cloud("/wl/element/get", "{\"epid\":\"" + epid + "\"}").getJSONObject("element");
    }

    static void delete(String... epids) {
        for (String e : epids) cloud("/wl/element/delete", "{\"epid\":\"" + e + "\"}");
    }

    private static String sid;

    /** A request to the cloud stand-in as the seeded user, outside the app. */
    static JSONObject cloud(String path, String json) {
        if (sid == null) sid = post("/wl/user/login", "{\"username\":\"" + USER + "\",\"password\":\"" + PASSWORD + "\"}").getString("sessionid");
        return post(path + "?__sid=" + sid, json);
    }

    private static final HttpClient http = HttpClient.newHttpClient();

    static JSONObject post(String path, String json) {
        try {
            return JSON.parseObject(http.send(HttpRequest.newBuilder(URI.create("http://" + SERVER + "/aoge" + path))
                    .POST(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString()).body());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
