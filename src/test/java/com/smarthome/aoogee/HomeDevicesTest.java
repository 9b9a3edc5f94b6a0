package com.smarthome.aoogee;

import static com.smarthome.aoogee.AppHost.current;
import static com.smarthome.aoogee.AppHost.drag;
import static com.smarthome.aoogee.AppHost.screen;
import static com.smarthome.aoogee.AppHost.see;
import static com.smarthome.aoogee.AppHost.swipe;
import static com.smarthome.aoogee.AppHost.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.smarthome.aoogee.app.model.ble.OnlineState;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.BleBroadcastManagerActivity;
import com.smarthome.aoogee.app.ui.biz.fragment.setting.SettingFragment;
import com.telink.ble.mesh.foundation.MeshService;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/** Dashboard, rooms, device list and control, lights and light groups; a tall screen lays out every row. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.HostBinding.class, AppHost.HostBleScanner.class, AppHost.HostBleAdvertiser.class}, qualifiers = "w480dp-h4000dp")
public class HomeDevicesTest {

    /** Gateway reports (epid/oid), the app's messages to it (by type), what it added. */
    private final Map<String, String> gw = new ConcurrentHashMap<>(), sent = new ConcurrentHashMap<>(), added = new ConcurrentHashMap<>();
    private MqttClient phone;

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        phone = new MqttClient(AppHost.BROKER, "test_h11_" + System.nanoTime(), new MemoryPersistence());
        phone.connect();
        phone.subscribe("wg/a4c138f00001/#", (topic, m) -> {
            String s = new String(m.getPayload());
            JSONObject o = s.startsWith("{") ? JSON.parseObject(s) : new JSONObject(), p = o.get("param") instanceof JSONObject ? o.getJSONObject("param") : o;
            if (topic.endsWith("/dev")) {
                sent.put(String.valueOf(o.get("type")), s);
            } else if ("notify".equals(o.get("type")) && o.get("eps") instanceof List) {
                o.getJSONArray("eps").toJavaList(JSONObject.class).forEach(c -> gw.put(c.get("epid") + "/" + c.get("oid"), c.getString("val")));
            } else if ("add".equals(p.get("op")) && p.get("epid") != null) {
                added.put(p.get("requestType") == null ? "device" : "group", p.getString("epid"));
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        AppHost.tearDown();
        phone.disconnect();
        phone.close();
    }

    @Test
    public void dashboardWeatherAndFavouritesThatSwitch() {
        logIn();
        see(15000, () -> shows("Demo City", "21℃"));
        tap(R.id.iv_refresh);
        toast("最近已经更新过了");
        tap(R.id.my_common, "Ceiling light", "Curtain");
        tap(R.id.tv_done);
        tap(R.id.tv_type, "常用场景", "Away");
        tap(R.id.tv_done);
        toast("保存成功");
        tap(R.id.iv_back);
        see(15000, () -> shows("Away", "Ceiling light", "Curtain"));
        tap("Away");
        gw("2/1", "2");
        tapIn("Ceiling light", R.id.iv_btn1);
        gw("3/1", "1");
        tapIn("Ceiling light", R.id.iv_btn1);
        gw("3/1", "0");
    }

    @Test
    public void roomShowsAndSwitchesItsDevicesAndScenes() {
        logIn();
        tap(R.id.view_tab1, "Bedroom"); // its shortcut lights go on past the air conditioner of the skipped model
        see(15000, () -> shows("Bedside lamp", "Colour light", "Light strip"));
        back();
        tap(R.id.view_tab1, "Living room", "设备");
        see(0, () -> shows("Ceiling light", "Curtain") && !shows("Bedside lamp"));
        tapIn("Ceiling light", R.id.iv_btn1);
        gw("3/1", "1");
        tapIn("Ceiling light", R.id.iv_btn1);
        gw("3/1", "0");
        edit("Curtain");
        touch((View) text("场景&组").getParent(), 0.5f); // another tab while editing
        toast("请先保存");
        tap("保存", "场景&组", "Away");
        gw("2/1", "2");
    }

    @Test
    public void flashedDeviceGetsItsOwnIconBack() throws Exception {
        logIn();
        tap(R.id.view_tab1, "Living room", "设备");
        int own = shadowOf(((ImageView) row("Ceiling light").findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId();
        // the gateway's word that the light sends its wink: its row flashes, then shows the light's own icon again
        phone.publish("wg/a4c138f00001/app/all", ("{\"gwMac\":\"a4c138f00001\",\"node\":\"gw\",\"table\":\"device\",\"type\":\"notify\","
                + "\"param\":{\"op\":\"wink\",\"epid\":\"3\"}}").getBytes(), 1, false);
        see(15000, () -> shows("Ceiling light 正在发送Wink信号"));
        waitFor(6000, () -> false);
        assertEquals(own, shadowOf(((ImageView) row("Ceiling light").findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deviceListByTypeAndFloorSwitchesReordersHidesAndDeletes() throws Exception {
        // another phone adds a light through the gateway before this app starts
        phone.publish("wg/a4c138f00001/dev", ("{\"table\":\"device\",\"type\":\"add\",\"param\":{\"op\":\"one\",\"ctrlType\":\"can\",\"devMac\":\"a4c138f10003\"}}").getBytes(), 1, false);
        assertTrue(waitFor(15000, () -> added.get("device") != null));
        String light = "Device " + added.get("device");
        logIn();
        tap(R.id.view_tab2, "灯");
        see(0, () -> shows("Ceiling light", light) && !shows("Bedside lamp"));
        tap("2F");
        tapIn("Bedside lamp", R.id.ib_btn1);
        gw("4/1", "1");
        tapIn("Bedside lamp", R.id.ib_btn1);
        gw("4/1", "0");

        List<String> names = List.of("Bedside lamp", "Colour light", "Light strip"), lights = new ArrayList<>(names);
        lights.sort(Comparator.comparing(screen()::indexOf));
        edit(lights.get(2));
        drag(row(lights.get(2)), row(lights.get(0))); // the last one first
        touch((View) text("1F").getParent(), 0.5f); // another floor while editing
        toast("请先保存");
        tap("保存");
        toast("保存成功");
        see(0, () -> screen().indexOf(lights.get(2)) < screen().indexOf(lights.get(0)));
        String epid = new String[] {"4", "18", "19"}[names.indexOf(lights.get(2))];
        assertTrue(cloud("/wl/ui/seq/list?").matches(".*\"seqList\":\\[\"" + epid + "\"[^}]*02&areaId=3&targetType=device\".*"));

        tap("1F");
        edit(light);
        tapIn(light, R.id.civ_delete);
        tap("确定");
        see(15000, () -> !shows(light) && sent.get("del").contains(added.get("device")));
        assertTrue(cloud("/wl/element/get?epid=" + added.get("device")).contains("\"status\":\"-1\""));
        tap("保存");
        back();
        tap("窗帘"); // a channel of a module is hidden, not deleted
        edit("Left curtain");
        tapIn("Left curtain", R.id.civ_delete);
        tap("确定", "保存");
        back(); // the list, opened again, leaves it out
        tap("窗帘");
        see(0, () -> !shows("Left curtain") && shows("Right curtain"));
        assertTrue(cloud("/wl/element/get?epid=61").contains("\"hidden\":\"1\""));
        cloud("/wl/element/hide?epid=61&hidden=0"); // as seeded
    }

    @Test
    public void lightsSetPowerBrightnessTemperatureAndColour() {
        logIn();
        tap(R.id.view_tab2, "灯");
        tapIn("Ceiling light", R.id.view_grid_content);
        tap(R.id.iv_btn_onoff); // off, though its brightness is above 0: the button switches it on
        gw("3/1", "1");
        touch(view(R.id.rectProgress), 0.8f);
        gw("3/2", "80");
        tap(R.id.iv_btn_onoff);
        gw("3/1", "0");
        tap(R.id.iv_btn_onoff);
        gw("3/1", "1");
        touch(view(R.id.rectProgress), 0f); // dimmed right down, still on: the button switches it off
        gw("3/2", "0");
        tap(R.id.iv_btn_onoff);
        gw("3/1", "0");
        back();
        tap(R.id.view_device_manager); // the drawer's search finds the lamp by name
        tap(R.id.tv_search_device);
        ((TextView) view(R.id.et_content)).setText("lamp");
        tap(R.id.tv_search);
        see(10000, () -> shows("Bedside lamp") && !shows("Ceiling light"));
        tap("设备名称：Bedside lamp; epid: 4");
        touch(view(R.id.arc_seek_bar), 0.7f); // the arc's right end: 33 of 40 steps above 2500 K
        gw("4/3", "5800");
        see(0, () -> shows("5800K"));
        tap(R.id.iv_btn_onoff); // off with its brightness of 80 kept: on, then off again
        gw("4/1", "1");
        tap(R.id.iv_btn_onoff);
        gw("4/1", "0");
        back();
        back();
        tap("2F");
        tapIn("Colour light", R.id.view_grid_content);
        touch(view(R.id.colorPickerView), 0.8f);
        see(15000, () -> String.valueOf(gw.get("18/5")).matches("\\{.*\"h\".*}"));
        waitFor(1000, () -> false);
        String picked = gw.remove("18/5"); // a quick flick that ends on the same colour: the colour it ends on is sent
        View picker = view(R.id.colorPickerView);
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, picker.getWidth() * 0.2f, picker.getHeight() / 2f, 0));
        AppHost.idle();
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 20, 1, picker.getWidth() * 0.8f, picker.getHeight() / 2f, 0));
        gw("18/5", picked);
    }

    /** The home mesh's light in range (stubs/telink nodes.json). */
    private static final String LIGHT = "A4:C1:38:B1:00:04";

    /** The home in BLE mode: the phone logs in to the home's mesh (stubs/cloud seed.json) through its light in range, which it switches and dims. */
    @Test
    public void homeInBleModeConnectsToItsMesh() throws Exception {
        String light = JSON.parseObject(cloud("/wl/element/join?realSn=a4c138f0b0ff&devId=2&model=0x01028602&elemType=02"
                + "&devMac=" + LIGHT + "&uuid=A4C1380102020000A4C138B100040000&devKey=5D0E9A7C31F24B68A0C3E1D7F9B24C86")).getString("epid");
        cloud("/wl/home/setBleMode?homeId=1&bleMode=APP");
        try {
            AppHost.toLogin();
            AppHost.logIn(AppHost.USER, AppHost.PASSWORD);
            see(60000, () -> current() instanceof MainActivity);
            see(60000, () -> ShadowToast.showedToast("蓝牙已连接上设备"));
            String name = "Device " + light;
            tap(R.id.view_tab2, "灯"); // its page switches the node on and dims it; the app draws a page again on
            // the gateway's or the nodes' vendor reports, not on the standard statuses: opened again, it shows what the node answered
            tapIn(name, R.id.view_grid_content);
            tap(R.id.iv_btn_onoff);
            see(15000, () -> node(LIGHT, "onOff") == 1);
            touch(view(R.id.rectProgress), 0.8f);
            see(15000, () -> node(LIGHT, "lightness") == 52428);
            back();
            tapIn(name, R.id.view_grid_content);
            see(0, () -> icon(R.id.iv_btn_onoff) == R.mipmap.ic_btn_new_on);
            touch(view(R.id.rectProgress), 0f); // dimmed to 0: off
            see(15000, () -> node(LIGHT, "onOff") == 0 && node(LIGHT, "lightness") == 0);
            back();
            tapIn(name, R.id.view_grid_content);
            see(0, () -> icon(R.id.iv_btn_onoff) == R.mipmap.ic_btn_new_off);
            back();

            // the light out of the phone's range: the mesh SDK reports the connection lost and the app counts the mesh's
            // nodes off line; back in range, the SDK's auto connect logs in to it again, and the app says so again
            ShadowToast.reset();
            MeshService.getInstance().setInRange(LIGHT, false);
            AppHost.idle();
            assertEquals(OnlineState.OFFLINE, MyApplication.getInstance().getMeshInfo().getDeviceByMeshAddress(2).getOnlineState());
            assertFalse(ShadowToast.showedToast("蓝牙已连接上设备"));
            MeshService.getInstance().setInRange(LIGHT, true);
            toast("蓝牙已连接上设备");

            // the advanced settings' BLE broadcast manager, behind their licence gate: opened as their list opens it, here
            // from the settings screen. Its scan lists the nodes in range by MAC and signal, strongest first; a row's
            // switch broadcasts that node the test command: type 2, on, its MAC last byte first, a check byte
            tap(R.id.view_setting);
            AppHost.fragments().stream().filter(SettingFragment.class::isInstance).map(SettingFragment.class::cast).findFirst().get()
                    .startActivityForResult(BleBroadcastManagerActivity.class, 1);
            see(15000, () -> current() instanceof BleBroadcastManagerActivity && shows(LIGHT + " (-50)"));
            assertTrue(screen(), screen().indexOf("A4:C1:38:B1:00:01 (-45)") < screen().indexOf(LIGHT + " (-50)"));
            tapIn(LIGHT + " (-50)", R.id.iv_btnSwitch);
            AdvertiseData sent = ((ShadowBluetoothLeAdvertiser) Shadow.extract(RuntimeEnvironment.getApplication()
                    .getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeAdvertiser())).getLastAdvertisingData();
            assertArrayEquals(new byte[] {2, 1, 0x04, 0x00, (byte) 0xB1, 0x38, (byte) 0xC1, (byte) 0xA4, 0x13},
                    sent.getManufacturerSpecificData().get(0x2643));
            back();
        } finally {
            MeshService.getInstance().setInRange(LIGHT, true);
            cloud("/wl/home/setBleMode?homeId=1&bleMode=0");
            cloud("/wl/element/delete?epid=" + light);
        }
    }

    @Test
    public void colourPlansAndCircadianRhythmAreKeptByTheCloud() throws Exception {
        logIn();
        tap(R.id.view_tab2, "灯", "2F");
        tapIn("Light strip", R.id.view_grid_content);
        touch(view(R.id.colorPickerView), 0.8f);
        see(15000, () -> String.valueOf(gw.get("19/2")).startsWith("0x"));
        tap(R.id.btn_sure);
        tap(R.id.notice_sure);
        toast("请输入情景名称");
        String plan = "P" + System.nanoTime() % 1000;
        tap(R.id.btn_sure);
        ((TextView) view(R.id.dialog_et_content)).setText(plan);
        tap(R.id.notice_sure);
        toast("保存成功");
        assertTrue(cloud("/app/lightCfg/lon/getCfgList?epid=19").contains(plan));
        tap("情景", "管理");
        String saved = cloud("/app/lightCfg/lon/getCfgList?epid=19");
        tapIn(plan, R.id.view_content); // the plan opened and saved as it is keeps its colour
        tap(R.id.btn_sure);
        int toasts = ShadowToast.shownToastCount();
        tap(R.id.notice_sure);
        see(15000, () -> ShadowToast.shownToastCount() > toasts);
        assertEquals(saved, cloud("/app/lightCfg/lon/getCfgList?epid=19"));
        tapIn(plan, R.id.tv_menu_delete);
        tap("确定");
        assertFalse(shows(plan) || cloud("/app/lightCfg/lon/getCfgList?epid=19").contains(plan));

        tap(R.id.view_setting, "Rhythm");
        rhythmNode();
        toast("请先开启项目的节律");
        back();
        tap(R.id.iv_btn_onoff);
        tapIn("日落", R.id.ll_temp);
        touch(view(R.id.arc_seek_bar), 0.7f);
        tap(R.id.tv_confirm);
        assertEquals(1f, current().getWindow().getAttributes().alpha, 0f); // the pop-up's dimming is gone
        tap(R.id.tv_done, "确定");
        toast("保存成功");
        rhythmNode();
        JSONObject rhythm = JSON.parseObject(cloud("/wl/rhythm/get?"));
        assertTrue(rhythm.toJSONString(), "1".equals(rhythm.get("type")) && rhythm.getJSONArray("lightEpids").contains("4")
                && "5800".equals(rhythm.getJSONArray("lightCfg").getJSONObject(2).get("temp")));
        tapIn("Bedside lamp", R.id.iv_show); // as it was: the lamp out, the rhythm off
        back();
        tap(R.id.iv_btn_onoff);
        tap(R.id.tv_done, "确定");
        assertEquals("0", JSON.parseObject(cloud("/wl/rhythm/get?")).get("type"));
    }

    @Test
    public void lightGroupIsAddedSwitchedChangedAndDeleted() throws Exception {
        logIn();
        tap(R.id.view_group_manager);
        tap(R.id.tv_done);
        toast("请输入设备名称");
        String name = "Group " + System.nanoTime() % 1000;
        ((TextView) view(R.id.et_group_name)).setText(name);
        tap(R.id.tv_area_name, "2F - Bedroom", "Bedside lamp", "Colour light");
        tap(R.id.tv_done);
        see(30000, () -> current() instanceof MainActivity);
        String group = added.get("group"), members = "/wl/group/list?groupEpid=" + group;
        assertTrue(cloud(members).matches(".*\"memberEpid\":\"4\".*\"memberEpid\":\"18\".*"));
        tap(R.id.view_tab1, "Bedroom", "场景&组", name);
        see(0, () -> shows("Bedside lamp", "Colour light"));
        tap(R.id.iv_btn_onoff);
        gw(group + "/1", "1");
        tap(R.id.view_right, "Edit group", "Colour light");
        tap(R.id.tv_done);
        toast("修改成功");
        assertFalse(cloud(members).contains("\"18\""));
        tap("Del group", "确定");
        see(30000, () -> current() instanceof MainActivity && !shows(name));
        assertTrue(cloud("/wl/element/get?epid=" + group).contains("\"status\":\"-1\""));
    }

    /** A state of the mesh node with the MAC, as the BLE stand-in's node (stubs/telink MeshNode) keeps it. */
    private static int node(String mac, String state) {
        try {
            Field nodes = MeshService.class.getDeclaredField("nodes");
            nodes.setAccessible(true);
            for (Object n : (List<?>) nodes.get(MeshService.getInstance())) {
                Field m = n.getClass().getDeclaredField("mac"), f = n.getClass().getDeclaredField(state);
                m.setAccessible(true);
                f.setAccessible(true);
                if (mac.equals(m.get(n))) return f.getInt(n);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no node " + mac);
    }

    /** The picture the image view shows. */
    private static int icon(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /** What the cloud stand-in answers (the request logged in, as the app's). */
    static String cloud(String query) throws Exception {
        String sid = query.contains("login") ? "" : "&__sid=" + JSON.parseObject(cloud("/wl/user/login?username=" + AppHost.USER + "&password=" + AppHost.PASSWORD)).get("sessionid");
        return new String(new URL("http://" + AppHost.SERVER + "/aoge" + query + sid).openStream().readAllBytes());
    }

    private void logIn() {
        AppHost.toLogin();
        AppHost.logIn(AppHost.USER, AppHost.PASSWORD);
        see(60000, () -> String.valueOf(sent.get("a-onLine")).contains("a-onLine"));
    }

    private void gw(String epidOid, String val) {
        assertTrue(epidOid + "=" + gw.get(epidOid), waitFor(15000, () -> val.equals(gw.get(epidOid))));
    }

    private static void toast(String text) {
        see(15000, () -> ShadowToast.showedToast(text));
    }

    private static boolean shows(String... texts) {
        return Arrays.stream(texts).allMatch(screen()::contains);
    }

    private static void back() {
        current().onBackPressed();
        waitFor(1000, () -> false);
    }

    private static void rhythmNode() {
        tap("节点");
        tap(R.id.ll_floor, "2F");
        tapIn("Bedside lamp", R.id.iv_show);
    }

    /** Long press (on the content in a list by type), then the pop-up's edit mode. */
    private static void edit(String text) {
        View r = row(text), c = r.findViewById(R.id.view_grid_content);
        if (c == null || !c.performLongClick()) r.performLongClick();
        tap(R.id.tv_edit_mode);
    }

    /** The view with the id, then the texts. */
    private static void tap(int id, String... texts) {
        tap(view(id));
        tap(texts);
    }

    private static void tap(View v) {
        assertTrue(screen(), v != null);
        v.performClick();
        waitFor(1050, () -> false); // past the screens' double-tap guards
    }

    /** Taps the nearest clickable view (or list row) of each shown text. */
    private static void tap(String... texts) {
        for (String text : texts) {
            for (View v = text(text); !(v.isClickable() && v.performClick()); v = (View) v.getParent()) {
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    list.performItemClick(v, list.getPositionForView(v), 0);
                    break;
                }
            }
            waitFor(1050, () -> false);
        }
    }

    /** Taps the view with the id in the row that shows the text. */
    private static void tapIn(String text, int id) {
        View v = text(text);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        tap(v.findViewById(id));
    }

    /** A finger at the fraction of the view's width. */
    private static void touch(View v, float fx) {
        swipe(v, v.getWidth() * fx, v.getHeight() / 2f, 0, 0, 2);
    }

    private static View row(String text) {
        View v = text(text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** The shown text; not yet shown, a finger scrolls the screen's list on. */
    private static View text(String text) {
        View v, list;
        for (int k = 0; (v = view(t -> t instanceof TextView && text.equals(((TextView) t).getText().toString().trim()))) == null && k++ < 20
                && (list = find(null, t -> t instanceof RecyclerView && t.canScrollVertically(1), true)) != null; AppHost.idle()) {
            list.scrollBy(0, list.getHeight() / 2);
        }
        assertTrue("no " + text + "\n" + screen(), v != null);
        return v;
    }

    private static View view(int id) {
        View v = view(t -> t.getId() == id);
        return v != null ? v : find(null, t -> t.getId() == id, false);
    }

    /** In a shown dialog, pop-up or the screen. */
    private static View view(Predicate<View> p) {
        View v = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (v == null && d.isShowing()) v = find(d.getWindow().getDecorView(), p, true);
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        v = v == null && w != null && w.isShowing() ? find(w.getContentView(), p, true) : v;
        return v != null ? v : find(null, p, true);
    }

    /** Under the view (null: the screen) a match that is shown, or under no GONE view (the closed drawer). */
    private static View find(View v, Predicate<View> p, boolean shown) {
        v = v == null ? current().getWindow().getDecorView() : v;
        if (shown ? !v.isShown() : v.getVisibility() == View.GONE) return null;
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p, shown);
            if (f != null) return f;
        }
        return null;
    }
}
