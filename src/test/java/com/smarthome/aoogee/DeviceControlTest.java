/*
 * Robolectric tests that drive the app's device detail screens by tapping shown views, then check
 * the result two ways: through `gw`, which asks the gateway over MQTT as a second phone would, and
 * through `cloud`/`call`, which query the server over HTTP in a separate session. Each test starts
 * logged in and online, from `setUp`. The helpers find views by id or exact text in the newest
 * showing pop-up or the current window, and wait out the screens' double-tap guards around every
 * tap. Tests that add devices collect their epids and delete them in `finally`, so a failed run
 * still removes them.
 */
package com.smarthome.aoogee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.showedToast;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.app.ui.biz.MainActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Curtains, climate, music and AV, infrared and third-party devices from their detail screens, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.HostBinding.class, qualifiers = "w400dp-h5000dp")
public class DeviceControlTest {

    /**
     * Every test needs a logged-in session on `MainActivity` with the connection online before any
     * device screen can be opened.
     */
    @Before
    public void setUp() {
        AppHost.setUp();
        AppHost.toLogin();
        AppHost.logIn(AppHost.USER, AppHost.PASSWORD);
        AppHost.see(60000, () -> AppHost.current() instanceof MainActivity);
        AppHost.see(45000, AppHost::online);
        // The condition is constantly false, so this is only a 2 s pause for the home's data to
        // settle.
        AppHost.waitFor(2000, () -> false);
    }

    @After
    public void tearDown() {
        AppHost.tearDown();
    }

    @Test
    public void curtainOpensStopsMovesAndItsMotorKeepsItsSettings() {
        open("窗帘", "Right curtain");
        tap(R.id.iv_open);
        // `until` polls `gw` for up to 15 s; `gw` returns null when no reply comes, and
        // `"1".equals` turns that into a retry instead of a failure.
        until(() -> "1".equals(gw("62", "1")));
        tap(R.id.iv_pause);
        SeekBar bar = (SeekBar) view(R.id.sb_right);
        // `setProgress` alone reaches the listener only through `onProgressChanged` with
        // `fromUser` false. Wrapping it in start and stop tracking calls is how a finger drag
        // reaches the listener.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(60);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        until(() -> "60".equals(gw("62", "2")) && "2".equals(gw("62", "1")));
        assertTrue(AppHost.screen(), see("60%"));

        back();
        back();
        open("控制器", "Curtain controller");
        until(() -> view(R.id.tv_parent_name) != null && "Gateway".equals(((TextView) view(R.id.tv_parent_name)).getText().toString())); // the hub, not a lock
        tap("Config"); // the first curtain's 485 settings
        until(() -> see("9600"));
        ((TextView) view(R.id.et_address)).setText("");
        tap(R.id.tv_save);
        assertTrue(showedToast("请填写485地址"));
        ((TextView) view(R.id.et_address)).setText("1A");
        tap(R.id.tv_parity);
        tap("奇校验");
        tap(R.id.tv_model);
        tap("杜亚窗帘");
        tap(R.id.tv_save);
        until(() -> showedToast("保存成功"));
        back();
        tap("Config");
        until(() -> see("杜亚窗帘 | 9600 | 1位 | 奇校验 | 1A"));
    }

    @Test
    public void vrvUnitFloorHeatingFreshAirAndThermostatPanelFollowTheirControls() {
        open("空调", "Air conditioner");
        tap("AC unit 1"); // a unit of the VRV gateway
        tap(R.id.iv_power);
        tap(R.id.view_zhire);
        tap(R.id.view_kuaisu);
        // `drag` turns this into the angle 135 + 270 × 30/70 ≈ 250.7°.
        drag(view(R.id.arc_seek_bar), 30f / 70); // 22 °C
        until(() -> "1".equals(gw("63", "1")) && "4".equals(gw("63", "3")) && "3".equals(gw("63", "4"))
                && "22".equals(gw("63", "2")));
        back();
        until(() -> see("AC unit 1 | 22 | 制热 高风 | AC unit 2 | 24 | 制热 中风"));

        back();
        back();
        open("地暖", "Floor heating");
        tap(R.id.iv_power_on);
        // Angle 135 + 270 × 70/95 ≈ 333.9°.
        drag(view(R.id.arc_seek_bar), 70f / 95); // 30 °C
        until(() -> "1".equals(gw("11", "1")) && "30".equals(gw("11", "2")));
        assertEquals("30", ((TextView) view(R.id.tv_wendu)).getText().toString());
        back();
        back();
        open("地暖", "Fresh air");
        tap(R.id.view_fengsu);
        assertTrue(showedToast("请先开机"));
        tap(R.id.iv_power_on);
        tap(R.id.view_fengsu); // the next speed after 1
        until(() -> "1".equals(gw("10", "1")) && "2".equals(gw("10", "4")));

        back();
        back();
        tap("面板");
        tap("2F");
        row("AC panel");
        more();
        tap("空调"); // the panel's air conditioner, bound to a unit of the VRV gateway
        tap(R.id.tv_air_conditioner_type);
        tap("蓝牙空调");
        tap(R.id.tv_save);
        assertTrue(showedToast("请选择状态同步的设备"));
        tap(R.id.tv_bind_vrv);
        tap("AC unit 1");
        tap("Save"); // the unit also reports the panel's state
        tap(R.id.tv_save);
        until(() -> showedToast("保存成功"));
        back();
        tap("空调");
        until(() -> see("蓝牙空调 | Save | AC unit 1"));
    }

    @Test
    public void avDevicesTakeKeysSongsPlayFromBothListsAndThePlayerBarFollows() {
        // Each row holds the type tile's text, the button text to tap (null means the power
        // button), the epid, and the oid that must read "1" afterwards.
        for (String[] d : new String[][] {{"功放", null, "73", "1"}, {"投影", null, "74", "1"}, {"视频播放器", null, "75", "1"},
                {"矩阵", "Input 1", "76", "1"}, {"顺序器", "All-On", "77", "22"}}) {
            tap(R.id.view_tab2);
            tap(d[0]); // the home's one device of the type opens at once
            if (d[1] == null) tap(R.id.iv_power_on); else tap(d[1]);
            until(() -> "1".equals(gw(d[2], d[3])));
            back();
            back();
        }
        tap(R.id.view_tab2);
        tap("背景音乐");
        tap(R.id.ll_local);
        tap("Evening");
        until(() -> see("Evening - Bo"));
        assertEquals("1", gw("7", "10"));
        back();
        tap(R.id.ll_cloud);
        TextView search = (TextView) view(R.id.cet_search);
        search.setText("Mor");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        tap("Morning"); // the one song found
        until(() -> see("Morning - Ann"));
        // After a cloud search, the local song must be gone from the list, and oid 105 must
        // mention the cloud source.
        assertTrue(find("Evening") == null && gw("7", "105").contains("cloudMusic"));
        tap(R.id.ll_player);
        tap(R.id.cTv_recycle);
        assertTrue(showedToast("该设备没有\"循环模式\"功能"));
        tap(R.id.cTv_next);
        until(() -> see("Evening - Bo"));
        assertTrue(gw("7", "105").contains("Evening"));
        tap(R.id.cTv_btnPlay);
        until(() -> "0".equals(gw("7", "10")));
    }

    @Test
    public void remoteSendsKeysAndAddedThirdPartyTvAndAirConditionerAreControlled() throws Exception {
        List<String> added = new ArrayList<>();
        try {
            tap(R.id.view_tab2);
            tap(R.id.view_top_right3);
            // The devices tab's top-right menu opens the form used to add a third-party device.
            tap("第三方设备"); // a TV from the cloud's model list
            tap(R.id.tv_confirm);
            assertTrue(showedToast("请选择区域"));
            pick("区域类型", "1F - Living room");
            pick("设备类型", "TV");
            ((TextView) item(find("设备名称")).findViewById(R.id.et)).setText("Den TV");
            for (String[] p : new String[][] {{"厂家名称", "Generic"}, {"模板类型", "TV 100"}, {"控制器类型", "IR"}, {"接口类型", "IR"}, {"设备通道", "1"}}) pick(p[0], p[1]);
            tap(R.id.tv_confirm);
            until(() -> showedToast("添加成功") && AppHost.current() instanceof MainActivity);
            open("电视", "Den TV");
            more();
            // Pulls the digits after "epid: " out of the settings screen's text. If the screen has
            // no such text, `replaceAll` leaves the whole text unchanged, and later lookups with
            // it fail.
            added.add(AppHost.screen().replaceAll("(?s).*epid: (\\d+).*", "$1"));
            back();
            tap(R.id.iv_power_on);
            until(() -> "1".equals(gw(added.get(0), "1")));
            back();
            back();
            remote(added);
        } finally { // the test's own devices go again
            // Logs in on its own, independent of the app's session. With nothing in `added`, no
            // delete is sent.
            String url = "http://" + AppHost.SERVER + "/aoge/wl/", sid = JSON.parseObject(call(url + "user/login?username=" + AppHost.USER
                    + "&password=" + AppHost.PASSWORD)).getString("sessionid");
            for (String e : added) call(url + "element/delete?__sid=" + sid + "&epid=" + e);
        }
    }

    @Test
    public void thirdPartyDeviceKeepsTheOnlyAddressItsTemplateNames() {
        List<String> added = new ArrayList<>();
        try {
            tap(R.id.view_tab2);
            tap(R.id.view_top_right3);
            tap("第三方设备");
            pick("区域类型", "1F - Living room");
            pick("设备类型", "TV");
            ((TextView) item(find("设备名称")).findViewById(R.id.et)).setText("Bus TV");
            for (String[] p : new String[][] {{"厂家名称", "Generic"}, {"模板类型", "TV 200"}, {"控制器类型", "IR"}, {"接口类型", "IR"}, {"设备通道", "1"}}) pick(p[0], p[1]);
            ((TextView) item(find("Bus address")).findViewById(R.id.et)).setText("7"); // the second address, the only one it names
            tap(R.id.tv_confirm);
            until(() -> showedToast("添加成功") && AppHost.current() instanceof MainActivity);
            open("电视", "Bus TV");
            more();
            added.add(AppHost.screen().replaceAll("(?s).*epid: (\\d+).*", "$1"));
            // Reads the device back from the cloud to check which address field holds the entered
            // value.
            assertEquals("7", JSON.parseObject(cloud("element/get?epid=" + added.get(0))).getJSONObject("element").getString("addr2"));
        } finally {
            for (String e : added) cloud("element/delete?epid=" + e);
        }
    }

    void remote(List<String> added) {
        open("控制器", "IR controller");
        tap("TV");
        tap(R.id.iv_power_on);
        until(() -> "1".equals(gw("65", "1")));
        back();
        tap("添加设备"); // a device of the controller, from the IR model list
        tap("Save");
        assertTrue(showedToast("请选择类型"));
        tap("添加设备");
        tap("空调");
        tap("Save");
        // The controller's list must show the new IR air conditioner beside the devices already
        // bound to it.
        until(() -> see("已绑定5台设备 | IR controller | TV | Amplifier | Projector | Player | IR air conditioner1"));
        tap("IR air conditioner1");
        tap(R.id.ib_power);
        assertTrue(showedToast("该空调暂未匹配"));
        more();
        // The epid is added to `added` at once, so the caller's `finally` deletes this device too
        // if a later step fails.
        String epid = AppHost.screen().replaceAll("(?s).*epid: (\\d+).*", "$1"); // its settings
        added.add(epid);
        tap(R.id.tv_infrared);
        tap("Irstudy"); // the gateway learns a key of the remote: two code groups fit it
        until(() -> see("匹配：开机 | 测试码组（1/2）"));
        tap(R.id.view_matching);
        tap(R.id.tv_btnConfirm);
        tap(R.id.view_matching);
        tap(R.id.tv_btnConfirm);
        until(() -> showedToast("码库匹配成功"));
        back(); // the matched codes have switched it on
        tap(R.id.view_zhire); // the code of group 105 (69 00), heating (04)
        // Oid 255 holds the raw code sent; oid 3 must follow with the mode value 4.
        until(() -> gw(epid, "255").startsWith("16 02 10 69 00 04") && "4".equals(gw(epid, "3")));
        tap(R.id.ib_power);
        until(() -> "0".equals(gw(epid, "1")));
    }

    @Test
    public void daliLightsGetANewBusAddressAndSwapAddresses() {
        open("控制器", "DALI controller");
        assertTrue(AppHost.screen(), see("Dali设备：2个"));
        // Both addresses go through the same dialog. The error toast for 65 is checked only after
        // the loop, since `showedToast` looks at any toast shown so far.
        for (String addr : new String[] {"65", "5"}) { // a wrong one first; 5 is sent as 5 + 63
            menu("DALI light A", "Update address");
            ((TextView) AppHost.shownDialog(R.id.et)).setText(addr);
            AppHost.click("确定");
        }
        assertTrue(showedToast("输入错误！请输入 1~64的数字"));
        until(() -> "68".equals(gw("68", "addr")));
        menu("DALI light A", "Swap");
        tap("DALI light B");
        tap("完成");
        AppHost.click("确定");
        until(() -> showedToast("交换成功"));
        // After the swap, the two lights trade addresses: epid 68 reports 65 and epid 69 reports
        // 68.
        until(() -> "65".equals(gw("68", "addr")) && "68".equals(gw("69", "addr")));
    }

    @Test
    public void daliControllerMovesToTheAreaPickedOnItsPage() {
        try {
            open("控制器", "DALI controller");
            tap(R.id.tv_area);
            tap("2F - Bedroom");
            // Polls the cloud's stored `areaIndex` until the pick has been saved.
            until(() -> "3".equals(JSON.parseObject(cloud("element/get?epid=67")).getJSONObject("element").getString("areaIndex")));
        } finally { // back to the hall
            // Restores area 2, so tests that expect the controller in its first area still find
            // it.
            cloud("element/update?epid=67&areaIndex=2");
        }
    }

    /**
     * Reads the whole response body as a string, decoded with the platform's default charset.
     */
    static String call(String url) throws Exception {
        return new String(new URL(url).openStream().readAllBytes());
    }

    /** The cloud's answer to a request (path under /aoge/wl/ and query) in a session of the test's own. */
    static String cloud(String request) {
        try {
            String url = "http://" + AppHost.SERVER + "/aoge/wl/", sid = JSON.parseObject(call(url + "user/login?username=" + AppHost.USER
                    + "&password=" + AppHost.PASSWORD)).getString("sessionid");
            return call(url + request + "&__sid=" + sid);
        } catch (Exception e) {
            // Checked I/O and parse errors are rethrown unchecked, so lambdas passed to `until`
            // can call this.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Gives every UI and device check the same 15 s limit.
     */
    static void until(BooleanSupplier c) {
        AppHost.see(15000, c);
    }

    static boolean see(String text) {
        return AppHost.screen().contains(text);
    }

    /** The value the gateway stand-in holds for the device's oid, as another phone asks it. */
    static String gw(String epid, String oid) {
        try {
            // A fresh client id per call, from `nanoTime`, keeps concurrent or repeated queries
            // from taking over each other's broker session.
            MqttClient phone = new MqttClient(AppHost.BROKER, "h12_" + System.nanoTime(), new MemoryPersistence());
            ArrayBlockingQueue<String> got = new ArrayBlockingQueue<>(4);
            phone.connect();
            // The reply topic is subscribed before the request is published, so an early answer is
            // not lost.
            phone.subscribe("wg/a4c138f00001/app/h12", (t, m) -> got.add(new String(m.getPayload())));
            phone.publish("wg/a4c138f00001/dev", String.format("{\"nid\":\"h12@aoge.com\",\"table\":\"eps\",\"type\":\"get\",\"eps\":[{\"epid\":\"%s\","
                    + "\"oid\":\"%s\"}]}", epid, oid).getBytes(), 1, false);
            // Waits at most 5 s for the first reply. Only that reply is used; any later ones are
            // dropped with the client.
            String r = got.poll(5, TimeUnit.SECONDS);
            phone.disconnect();
            phone.close();
            // Returns the `val` of the first entry in the reply's `eps` array, or null when
            // nothing came back in time.
            return r == null ? null : JSON.parseObject(r).getJSONArray("eps").getJSONObject(0).getString("val");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- a user's taps ----

    /** Devices tab, the type's tile, then the device's row in the list. */
    static void open(String type, String name) {
        tap(R.id.view_tab2);
        tap(type);
        row(name);
    }

    static void row(String name) {
        // The row may appear only after the list loads, so this waits for the text before climbing
        // to its list item.
        until(() -> find(name) != null);
        tap(item(find(name)).findViewById(R.id.view_grid_content));
    }

    /** The detail screen's settings. */
    static void more() {
        // Taps the right icon of each shown action bar; hidden bars from screens below are
        // skipped.
        for (View v : views(AppHost.current().getWindow().getDecorView())) if (v instanceof MyActionBar && v.isShown()) tap(((MyActionBar) v).getRightImg());
    }

    /** A form row's choice, from the pop-up under it. */
    static void pick(String row, String choice) {
        // Taps the row's content view to open its pop-up, then taps the choice, which `find` looks
        // up in that pop-up first.
        until(() -> find(row) != null);
        tap(item(find(row)).findViewById(R.id.tv_content));
        tap(choice);
    }

    /** A long press on the list row, then an item of the menu it opens. */
    static void menu(String row, String item) {
        // The pause gets past the 1 s double-tap guard before the long press.
        AppHost.waitFor(1050, () -> false);
        item(find(row)).performLongClick();
        tap(item);
    }

    /** A drag on the arc to the fraction of its range (from 135 degrees, 270 long). */
    static void drag(View arc, float fraction) {
        // Example: fraction 0 gives 135°; on a 400×400 px view at density 1, r = 200 − 8 = 192, so
        // x ≈ 200 − 135.8 = 64.2 and y ≈ 335.8, the lower left, since y grows downward.
        double a = Math.toRadians(135 + 270 * fraction);
        // Staying 8 dp inside the smaller half-side keeps the touch point on the arc's track
        // rather than at its edge.
        float r = Math.min(arc.getWidth(), arc.getHeight()) / 2f - 8 * arc.getResources().getDisplayMetrics().density;
        float x = arc.getWidth() / 2f + r * (float) Math.cos(a), y = arc.getHeight() / 2f + r * (float) Math.sin(a);
        AppHost.waitFor(1050, () -> false);
        // A single down and up at one point, with no move events, is enough to set the value.
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle();
    }

    static void back() {
        // Uses the activity's own back handling, then allows 1 s for the previous screen to
        // return.
        AppHost.current().onBackPressed();
        AppHost.waitFor(1000, () -> false);
    }

    /** The shown view with the id (hidden screens below share ids). */
    static View view(int id) {
        // Returns the first shown match in depth-first order, because screens stacked below reuse
        // the same ids.
        for (View v : views(AppHost.current().getWindow().getDecorView())) if (v.getId() == id && v.isShown()) return v;
        return null;
    }

    static void tap(int id) {
        // Waits for the view to show before tapping it.
        until(() -> view(id) != null);
        tap(view(id));
    }

    /** The shown text (in the open pop-up first): the clickable view around it, or its list item. */
    static void tap(String text) {
        until(() -> find(text) != null);
        View v = find(text);
        // Climbs to the nearest clickable ancestor, stopping at a RecyclerView or AbsListView
        // child so it does not click the whole list.
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView || v.getParent() instanceof AbsListView)) {
            v = (View) v.getParent();
        }
        // List rows of an AbsListView usually are not clickable themselves, so the list's item
        // click is fired with the row's position, as a real tap would do.
        if (!v.isClickable() && v.getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) v.getParent();
            AppHost.waitFor(1050, () -> false);
            list.performItemClick(v, list.getPositionForView(v), 0);
            AppHost.waitFor(500, () -> false);
        } else {
            tap(v);
        }
    }

    /** A tap past the screens' guards against double taps (up to 1 s). */
    static void tap(View v) {
        AppHost.waitFor(1050, () -> false);
        v.performClick();
        AppHost.waitFor(500, () -> false);
    }

    static View find(String text) {
        // If the latest pop-up is showing, only its content is searched; otherwise the current
        // window is searched.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View root = p != null && p.isShowing() ? p.getContentView() : AppHost.current().getWindow().getDecorView();
        // Matches the trimmed text exactly, so "Evening" does not match "Evening - Bo".
        for (View v : views(root)) if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString().trim())) return v;
        return null;
    }

    /** The list item that holds the view, or the view. */
    static View item(View v) {
        // Climbs to the direct child of the enclosing list.
        View i = v;
        while (i.getParent() instanceof View && !(i.getParent() instanceof RecyclerView || i.getParent() instanceof AbsListView)) i = (View) i.getParent();
        // If no list encloses the view, the climb ends at the root, and the original view is
        // returned.
        return i.getParent() instanceof View ? i : v;
    }

    /**
     * Collects the tree in preorder, with each parent before its children, which sets the order in
     * which `view` and `find` pick a match.
     */
    static List<View> views(View v) {
        List<View> r = new ArrayList<>();
        r.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) r.addAll(views(((ViewGroup) v).getChildAt(i)));
        return r;
    }
}
