/*
 * Drives the app in Robolectric as a user would, from login to the main screen, and checks both
 * what it shows and what it sends. A second MQTT client subscribes to the gateway's device topic
 * and collects every message the app publishes there. The same client plays another phone through
 * report(). The server's records are read back by HTTP form posts through cloud(). setUp waits for
 * the app's on-line message, so checks in each test start with the app's cloud client connected.
 * The helpers at the end find shown views by id or by trimmed text, climb to the list row or
 * clickable parent, and pause after each step.
 */
package com.smarthome.aoogee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.norteren.org.testbean.AlarmAreaBean;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.http.api.MyContentHandler;
import com.smarthome.aoogee.app.ui.biz.DoorRingActivity;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.smarthome.aoogee.app.ui.biz.WelcomeActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.SAXParserFactory;

/** Panel keys, sensors, security and locks, energy, from the launcher, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.HostBinding.class, qualifiers = "zh-rCN-w400dp-h4000dp")
public class PanelSensorSecurityEnergyTest {

    /**
     * The app publishes its commands on this topic, and report() publishes on it too, so the
     * collected list also holds the test's own reports.
     */
    private static final String DEV = "wg/a4c138f00001/dev";
    /**
     * The Paho callback thread adds to this list while the test thread streams over it in sent();
     * a copy-on-write list lets both happen without a ConcurrentModificationException.
     */
    private final List<String> toGateway = new CopyOnWriteArrayList<>();
    private MqttClient phone;

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        // A fresh client id on each run, because an MQTT broker drops an existing connection when
        // a second client connects with the same id.
        phone = new MqttClient(AppHost.BROKER, "test_phone_" + System.nanoTime(), new MemoryPersistence());
        phone.connect();
        // Subscribing before the app logs in means the app's first messages, the on-line one
        // included, are caught.
        phone.subscribe(DEV, (topic, m) -> toGateway.add(new String(m.getPayload())));
        AppHost.toLogin();
        AppHost.logIn(AppHost.USER, AppHost.PASSWORD);
        AppHost.see(60000, () -> AppHost.current() instanceof MainActivity);
        // the app's commands go by its cloud MQTT client and are dropped until it is connected; then it says it is on line
        AppHost.see(45000, () -> toGateway.stream().anyMatch(s -> s.contains("a-onLine")));
    }

    @After
    public void tearDown() throws Exception {
        AppHost.tearDown();
        phone.disconnect();
        phone.close();
    }

    @Test
    public void panelKeyBindsADeviceAndASceneAndUnbinds() {
        tap(R.id.view_tab2, "遥控转发器");
        longTap("按键 1");
        tap(R.id.tv_config_action, "动作1", R.id.tv_next);
        toast("未选择设备");
        tap(R.id.tv_config_device, "Ceiling light", R.id.tv_next);
        toast("保存成功");
        // sent() passes if any message collected so far holds every part, not only the latest one.
        sent("\"op\":\"bind\"", "\"dstEpid\":\"3\"");
        tap("按键 2", R.id.tv_config_action, "动作11", R.id.tv_config_scene, "Away", R.id.tv_next);
        sent("\"sceneEpid\":\"2\"", "\"sceneId\":\"2\"");
        tap("按键 1", R.id.tv_config_action, "无效果", R.id.tv_next);
        // Choosing the no-effect action sends command 255 with destination 1 in place of the light
        // bound before.
        sent("\"dstEpid\":\"1\"", "\"cmd\":\"255\"");
        // The server's key list for panel 8 must then hold key index 0 with action 255 and key
        // index 1 with action 11 on actor 2, the scene picked above.
        String keys = cloud("/wl/keypad/list", "epid=8");
        assertTrue(keys, keys.contains("{\"action\":\"255\",\"actor\":\"1\",\"epid\":\"8\",\"index\":\"0\""));
        assertTrue(keys, keys.contains("{\"action\":\"11\",\"actor\":\"2\",\"epid\":\"8\",\"index\":\"1\""));
        // Closing the config screen and long-tapping key 2 again makes the row's text come from
        // the saved binding rather than the screen just used.
        AppHost.current().finish();
        longTap("按键 2");
        see("Living room - Away");
    }

    @Test
    public void panelDeviceListOutlivesARebuiltScreen() {
        tap(R.id.view_tab2, "遥控转发器");
        longTap("按键 1");
        tap(R.id.tv_config_action, "动作1", R.id.tv_config_device);
        see("Ceiling light");
        AppHost.current().recreate(); // a rotation: the system rebuilds the screen and its floor pages
        tap("Ceiling light"); // picked, not saved: the other cases find the key as the stand-ins hold it
        see("Living room - Ceiling light");
    }

    @Test
    public void scenePadLightPadAndInputKeepTheirBindings() {
        tap(R.id.view_tab2, "面板", "Scene pad");
        longTap("场景256");
        popup(R.id.tv_bind);
        tap("Away");
        see("已绑定");
        assertTrue(cloud("/wl/uiBind/list", "epid=40").contains("\"actor\":\"2\""));
        AppHost.current().onBackPressed();
        tap("Light pad");
        longTap("设备256");
        popup(R.id.tv_bind);
        tap("Bedside lamp");
        toast("操作成功");
        // Polled for up to 15 s rather than read once, since the record need not be on the server
        // when the toast shows.
        assertTrue(AppHost.waitFor(15000, () -> cloud("/wl/uiBind/list", "epid=41").contains("\"actor\":\"4\"")));
        AppHost.current().onBackPressed();
        AppHost.current().onBackPressed();
        tap("输入模块", R.id.tv_action, "动作2", R.id.tv_bind_dst, "Curtain");
        see("1FLiving room Curtain");
        assertTrue(cloud("/wl/keypad/list", "epid=43").contains("{\"action\":\"2\",\"actor\":\"5\""));
    }

    @Test
    public void sensorShowsReadingsAndKeepsACustomRangeAndHiddenRows() throws Exception {
        report("44", "1", "24.5");
        // Waits until the app's state store holds the reading, so the room card drawn after the
        // tab switch is built from it.
        AppHost.see(20000, () -> "24.5".equals(MyApplication.getInstance().getCurrentDeviceState("44", "1")));
        tap(R.id.view_tab1, "2F");
        see("24°C"); // the room card shows a decimal temperature, cut to whole degrees
        tap(R.id.view_tab2, "传感器", "2F", "Climate sensor");
        see("45%RH");
        report("44", "1", "25");
        see("25℃");
        longTap("PM2.5:");
        tap("PM2.5");
        see("PM2.5(单位：μg/m³)");
        View bar = AppHost.current().findViewById(R.id.mulitySlideSeekBar);
        // One tenth of the track, rounded up, past its start. For a 300 px track, (300 + 9) / 10 =
        // 30 px, which is 50 on the 0..500 scale; rounding up keeps the touch from landing just
        // under the mark.
        int x = (int) field(bar, "lineStart") + ((int) field(bar, "lineLength") + 9) / 10; // 50 of 0..500
        // A down and an up at the same point, halfway down the bar, act as a single tap on the
        // track.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
        }
        tap(R.id.btn_sure);
        toast("保存成功");
        // The lower bound saved for sensor 44 must be the 50 picked on the bar.
        assertEquals(50, StoreAppMember.getInstance().getDeviceSensorSetting("44", AppHost.current()).getPm25().getValue1());
        tap("Xianshi", "Illuminance", "CO2"); // a hidden row above PM2.5's: its report still redraws its own row
        AppHost.current().onBackPressed();
        AppHost.current().onBackPressed();
        see("PM2.5:");
        // The row hidden above stays off the list after leaving and reopening the sensor.
        assertTrue(AppHost.screen(), !AppHost.screen().contains("CO2"));
        report("44", "4", "40");
        see("40.0");
        assertEquals("Good", ((TextView) row("PM2.5:").findViewById(R.id.tv_level)).getText().toString()); // its own range, 50..75
        // A reading with a decimal is shown as sent, while the whole 40 above is shown as 40.0.
        report("44", "4", "40.5");
        see("40.5");
        AppHost.current().onBackPressed();
        tap("Air sensor"); // another sensor, on the default range
        see("40.0");
        // The same 40 reads Good on sensor 44's own range but Moderate here, so ranges are kept
        // per sensor.
        assertEquals("Moderate", ((TextView) row("PM2.5:").findViewById(R.id.tv_level)).getText().toString());
        longTap("PM2.5:"); // rows hidden on a sensor with no setting of its own are its own too
        tap("Xianshi", "PM2.5");
        // Hiding a row on sensor 50 creates a setting for that sensor, while the default setting
        // keeps no hidden rows.
        assertFalse(StringUtils.isEmpty(StoreAppMember.getInstance().getDeviceSensorSetting("50", AppHost.current()).getHiddenOids()));
        assertTrue(StringUtils.isEmpty(MyApplication.getInstance().getDefaultEntitySensorSetting().getHiddenOids()));
    }

    @Test
    public void alarmZoneArmsWithTheLocalPinAndLockOpensWithIt() throws Exception {
        // Zone 12 is created on the server before the alarm screen opens, so the list built from
        // the server shows it.
        cloud("/wl/alarm/zoneUpdate", "epid=46&zoneId=12&zoneName=Garage&openFlag=1&zoneType=001&triggleFlag=0000");
        tap(R.id.view_tab2, "报警器", "Front door");
        type(R.id.et_pwd_new, "2468");
        type(R.id.et_pwd_newRe, "2486");
        tap(R.id.btn_sure);
        toast("两次密码输入不一致");
        type(R.id.et_pwd_newRe, "2468");
        tap(R.id.btn_sure, "Front door");
        // A wrong PIN must be refused with a toast before the right one is tried.
        pin("1357");
        toast("密码错误");
        pin("2468");
        // Arming sends 01 as the first byte. Disarming below sends 02, and the guard text on
        // screen comes and goes with them.
        sent("\"epid\":\"46\"", "\"val\":\"01 01 01\"");
        see("正在保卫");
        tap("Front door");
        pin("2468");
        sent("\"val\":\"02 01 01\"");
        AppHost.see(10000, () -> !AppHost.screen().contains("正在保卫"));
        tap("Garage"); // zone 12: its id goes as two hex digits
        pin("2468");
        // Zone 12 is 0x0C, so the last byte reads 0C where zone 1 gave 01.
        sent("\"val\":\"01 01 0C\"");
        tap("Smoke");
        toast("该防区为24小时防区，无法撤防");
        // nanoTime % 1000 gives a name from Zone 0 to Zone 999, so a name left by an earlier run
        // seldom matches.
        String name = "Zone " + System.nanoTime() % 1000;
        ((RecyclerView) shown(root(), R.id.recyclerView, null)).getChildAt(1).performLongClick();
        // The rename box is the latest popup window the application showed.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) pop.findViewById(R.id.et_alarm_name)).setText(name);
        pop.findViewById(R.id.tv_save).performClick();
        see(name);
        // The row at child index 1 is zone 2 on the server, and its new name must be stored there.
        assertTrue(cloud("/wl/alarm/zoneList", "epid=46").contains("\"zoneId\":\"2\",\"zoneName\":\"" + name + "\""));
        AppHost.current().onBackPressed();
        AppHost.current().onBackPressed();
        tap("门锁", "Door lock", "Open");
        pin("2468");
        sent("\"epid\":\"13\"", "\"oid\":\"1\",\"val\":\"1\"");
        // the gateway's alarm, pushed by the cloud and opened: the router opens the start screen, which goes on to the main screen
        Object main = MyApplication.getMainActivity();
        // QoS 1, not retained, on the app's alarm topic.
        phone.publish("wg/a4c138f00001/app/alarm", "{\"table\":\"alink\",\"type\":\"alarm\",\"alarm\":{\"msg\":\"Front door opened\"}}".getBytes("UTF-8"), 1, false);
        AppHost.tapNotification("tpns", "Front door opened");
        AppHost.see(30000, () -> AppHost.current() instanceof WelcomeActivity);
        AppHost.see(60000, () -> AppHost.current() instanceof MainActivity && AppHost.current() != main);
    }

    @Test
    public void alarmInTheHomeConfigurationKeepsItsAreasAndTheirZones() throws Exception {
        String xml = "<conf><alarms><alarm id=\"1\" type=\"2\" epid=\"46\" name=\"Front door\">"
                + "<area id=\"1\" name=\"House\"><zone id=\"12\" name=\"Garage\"/></area></alarm></alarms></conf>";
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace-aware SAX parsing, handing the XML to the app's own content handler.
        factory.setNamespaceAware(true);
        MyContentHandler handler = new MyContentHandler();
        factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
        // The first alarm's areas must keep the area and its zone nested as in the XML.
        List<AlarmAreaBean> areas = handler.getHomeBeanList().getAlarmBeanList().get(0).getmAlarmAreaList();
        assertEquals("House", areas.get(0).getName());
        assertEquals("Garage", areas.get(0).getmAlarmZoneList().get(0).getName());
    }

    @Test
    public void smartLockStateUsersAndDoorBell() throws Exception {
        tap(R.id.view_tab2, "门锁", "Smart lock");
        // Values 0 and 1 of attribute 152 switch the lock's shown state between its two texts.
        report("47", "152", "0");
        see("已锁");
        report("47", "152", "1");
        see("已开锁");
        tap(R.id.view_right, R.id.tv_auth_type);
        see("Owner (管理员)");
        tap(R.id.tv_del);
        toast("如需删除管理员，请在平台上操作");
        tap(R.id.view_right);
        type(R.id.et_alias, "Guest");
        type(R.id.et_pwd, "1234567");
        type(R.id.et_pwd_confirm, "1234568");
        tap(R.id.tv_right);
        toast("两次密码不一致，请检查");
        type(R.id.et_pwd_confirm, "1234567");
        AppHost.waitFor(1000, () -> false); // the title bar takes one tap a second
        tap(R.id.tv_right);
        see("Guest (普通用户)");
        assertTrue(cloud("/wl/lock/user/list", "epid=47").contains("\"data\":\"1234567\",\"alias\":\"Guest\""));
        // nanoTime as the value makes each ring report differ from any earlier one.
        report("47", "159", String.valueOf(System.nanoTime()));
        AppHost.see(30000, () -> AppHost.current() instanceof DoorRingActivity);
        see("Smart lock呼叫");
        tap(R.id.iv_open);
        sent("\"epid\":\"47\"", "\"oid\":\"1\",\"val\":\"1\"");
        AppHost.tapNotification("tpns", "Smart lock"); // the cloud's push of the ring, opened: the router's door-bell screen
        see("智能门锁呼叫");
        tap(R.id.iv_open); // this screen has no lock of its own: open sends nothing, and the screen stays
        see("智能门锁呼叫");
    }

    @Test
    public void airSwitchesSwitchAndChartTheirPowerStatistics() throws Exception {
        // The breaker is reported on first, so tapping its switch must send 0.
        report("48", "1", "1");
        tap(R.id.view_tab2, "空气开关");
        row("Kitchen breaker").findViewById(R.id.iv_switch).performClick();
        sent("\"epid\":\"48\"", "\"oid\":\"1\",\"val\":\"0\"");
        tap("Kitchen breaker");
        see("日总用电量(kWh)");
        // The second entry of today's statistics from the server, read with fastjson.
        double kwh = JSON.parseObject(cloud("/app/airswitch/getPowerStatToday", "")).getJSONArray("airswitchPowers")
                .getJSONObject(1).getDoubleValue("power");
        // Compared within 0.05 rather than exactly, so a shorter decimal form on screen still
        // matches.
        AppHost.see(10000, () -> Math.abs(kwh
                - Double.parseDouble(((TextView) shown(root(), R.id.tv_electricity, null)).getText().toString())) < 0.05);
        tap(R.id.tv_next);
        // Next on the first page refuses with a toast and does not move.
        toast("已经是第一页了");
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.US); // a phone set to English: the week is still found from today's weekday
        tap("Week");
        see("周总用电量(kWh)");
        // The chart's model and series are private fields, read by reflection.
        Object[] series = field(field(shown(root(), R.id.aa, null), "mModel"), "series");
        assertEquals(7, ((Object[]) field(series[0], "data")).length);
        Object[] week = field(series[0], "data");
        // Calendar counts Sunday as 1, so Monday gives (2 + 5) % 7 = 0, Saturday (7 + 5) % 7 = 5
        // and Sunday (1 + 5) % 7 = 6.
        assertTrue(Arrays.toString(week), week[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7] != null); // today's bar, Monday first
        // Puts back the locale saved above.
        Locale.setDefault(locale);
        AppHost.current().onBackPressed();
        tap(R.id.view_tab5, "Top left");
        AppHost.current().findViewById(R.id.view_energy_manager).performClick(); // in the drawer
        see("日总用电量(kWh)");
        see("Kitchen breaker");
    }

    // ---- a user's steps and what the stand-ins hold ----

    private static View root() {
        // The window's decor view of the current activity, so every search covers the whole
        // screen.
        return AppHost.current().getWindow().getDecorView();
    }

    /** Taps in turn: a shown view by id, or the list row (its grid or item part) or other view showing a text. */
    private static void tap(Object... steps) {
        // Each step is either an Integer view id or a String text, handled in order.
        for (Object s : steps) {
            if (s instanceof Integer) {
                // Waits up to 20 s for the id to be shown, then looks it up again to click it.
                AppHost.see(20000, () -> shown(root(), (Integer) s, null) != null);
                shown(root(), (Integer) s, null).performClick();
            } else {
                View r = row((String) s);
                // The row's grid part is preferred, then its item part, as some rows take clicks
                // only there.
                View part = r.findViewById(R.id.view_grid_content) != null ? r.findViewById(R.id.view_grid_content) : r.findViewById(R.id.item);
                // A row of an AdapterView that does not take clicks itself is clicked through the
                // list, at its own position and with id 0.
                if (r.getParent() instanceof AdapterView && !r.isClickable()) {
                    ((AdapterView<?>) r.getParent()).performItemClick(r, ((AdapterView<?>) r.getParent()).getPositionForView(r), 0);
                } else if (r.getParent() instanceof RecyclerView || r.isClickable()) {
                    (part != null ? part : r).performClick();
                } else {
                    // Otherwise the text view is found again and the climb goes up to its first
                    // clickable parent.
                    View v = shown(root(), 0, (String) s);
                    while (!v.isClickable()) {
                        v = (View) v.getParent();
                    }
                    v.performClick();
                }
            }
            // A condition that never holds makes waitFor a fixed 800 ms pause after each step.
            AppHost.waitFor(800, () -> false);
        }
    }

    private static View row(String text) {
        // Waits for the text, then climbs to the view sitting directly under the nearest
        // RecyclerView or AdapterView. With neither above it, the climb ends at the top of the
        // window.
        see(text);
        View v = shown(root(), 0, text);
        while (v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView) && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static void longTap(String text) {
        row(text).performLongClick();
        AppHost.waitFor(800, () -> false);
    }

    private static void popup(int id) {
        // Clicks the view with the id in the latest popup window the application showed.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        AppHost.waitFor(500, () -> false);
    }

    private static void type(int id, String text) {
        // The field may be in a shown dialog or on the screen; the dialog is checked first.
        assertTrue(AppHost.waitFor(15000, () -> AppHost.shownDialog(id) != null || shown(root(), id, null) != null));
        ((TextView) (AppHost.shownDialog(id) != null ? AppHost.shownDialog(id) : shown(root(), id, null))).setText(text);
    }

    private static void pin(String pin) {
        type(R.id.dialog_et_content, pin);
        // Fills the PIN dialog, then clicks its confirm button by text.
        AppHost.click("确定");
    }

    private static View shown(View v, int id, String text) {
        // With a nonzero id it matches by id; with id 0 it matches a TextView whose trimmed text
        // equals the text. Only shown views match, depth-first, and the first in child order wins.
        if (v.isShown() && (id != 0 ? v.getId() == id : v instanceof TextView && text.equals(((TextView) v).getText().toString().trim()))) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void see(String text) {
        // A substring check on the screen's text, polled for up to 20 s.
        AppHost.see(20000, () -> AppHost.screen().contains(text));
    }

    private static void toast(String text) {
        AppHost.see(20000, () -> ShadowToast.showedToast(text));
    }

    private void sent(String... parts) {
        // Passes if any collected message holds every part, within 20 s; the failure message lists
        // the parts.
        assertTrue(Arrays.toString(parts), AppHost.waitFor(20000, () -> toGateway.stream().anyMatch(m -> Arrays.stream(parts).allMatch(m::contains))));
    }

    /** Another phone sets a device value; the gateway reports it to all apps. */
    private void report(String epid, String oid, String val) throws Exception {
        // Published with QoS 1 on the device topic, with a fresh nanoTime id in each message.
        phone.publish(DEV, ("{\"id\":\"T_" + System.nanoTime() + "\",\"nid\":\"other@aoge.com\",\"node\":\"iq\",\"table\":\"eps\",\"type\":\"set\","
                + "\"eps\":[{\"epid\":\"" + epid + "\",\"oid\":\"" + oid + "\",\"val\":\"" + val + "\"}]}").getBytes(), 1, false);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws ReflectiveOperationException {
        // getDeclaredField finds fields of the object's own class only, not ones inherited.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    private static String cloud(String path, String form) {
        // Logs in again on each call and passes the returned sessionid as __sid ahead of the form.
        String sid = JSON.parseObject(post("/wl/user/login", "username=" + AppHost.USER + "&password=" + AppHost.PASSWORD)).getString("sessionid");
        return post(path, "__sid=" + sid + "&" + form);
    }

    private static String post(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + AppHost.SERVER + "/aoge" + path).openConnection();
            // Turning output on makes HttpURLConnection send a POST with the form as its body.
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
            return new String(c.getInputStream().readAllBytes(), "UTF-8");
        } catch (java.io.IOException e) {
            // getInputStream throws IOException on an error status as well, so a failed call or a
            // refused one both end here as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
