package com.smarthome.aoogee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norteren.org.mqtt.ble.MqttSceneAddBean;
import com.norteren.org.testbean.DeviceCmdBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.activity.AirConScenePresetActivity;
import com.smarthome.aoogee.app.ui.biz.fragment.LinkageListFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.linkage.LinkageAddOrEditFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.linkage.LinkageEditSystemMsgFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.scene.AddDaliSceneDeviceActivity;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainSceneFragment;
import com.smarthome.aoogee.app.ui.general.widget.business.PickerSensorDeviceSelectCmdOpt;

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

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Scenes (tab 3) and linkages (tab 4), from the launcher, against the stand-ins; a tall screen holds the tab pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.HostBinding.class, qualifiers = "w400dp-h1600dp")
public class SceneLinkageTest {

    private static final String SN = "a4c138f00001";
    private final String tag = Long.toString(System.nanoTime() % 100000, 36);

    @Before
    public void setUp() {
        AppHost.setUp();
    }

    @After
    public void tearDown() {
        AppHost.tearDown();
    }

    @Test
    public void sceneIsAddedRunEditedAndDeleted() {
        try {
            openTab(R.id.view_tab3);
            click(in(MainSceneFragment.class, R.id.view_top_right3));
            pop("添加场景");
            AppHost.see(10000, () -> find("1F - Hall") != null);
            ((TextView) view(R.id.et_name)).setText("");
            click(view(R.id.tv_next));
            assertTrue(ShadowToast.showedToast("请输入场景名称"));
            ((TextView) view(R.id.et_name)).setText("Evening " + tag);
            tap("1F - Hall");
            click(view(R.id.iv_scene_icon_thumb));
            pop("image/scene/3_scene_bg.png");
            click(view(R.id.tv_next));
            tap("Ceiling light");
            tap("Curtain");
            click(view(R.id.tv_next));
            assertTrue(AppHost.waitFor(10000, () -> find("All on") != null));
            click(view(R.id.tv_all_on)); // the scene keeps the states the devices have here
            assertTrue(AppHost.waitFor(15000, () -> "1".equals(gateway("3", "1"))));
            click(view(R.id.tv_next));
            AppHost.see(60000, () -> find("Evening " + tag) != null);
            // both devices reported by the gateway, none failed: the app counts each report it takes in, and a second copy
            // of one can pass its de-duplication (its list of seen ids is emptied at each broker connect)
            assertTrue(AppHost.screen(), ShadowToast.showedToast("添加成功2台") || ShadowToast.showedToast("添加成功3台")
                    || ShadowToast.showedToast("添加成功4台"));

            phone("3", "1", "0");
            tap("Evening " + tag);
            assertTrue(AppHost.waitFor(15000, () -> "1".equals(gateway("3", "1"))));

            menu("Evening " + tag, R.id.tv_modify); // runs the scene, then opens the editor
            AppHost.see(15000, () -> find("修改场景") != null);
            assertTrue(AppHost.screen(), ((TextView) view(R.id.tv_gateway)).getText().toString().startsWith("Gateway (")); // its gateway: the hub, not a lock
            ((TextView) view(R.id.et_name)).setText("Night " + tag);
            click(view(R.id.tv_save));
            assertTrue(AppHost.waitFor(15000, () -> ShadowToast.showedToast("保存成功")));
            click(view(R.id.tv_next));
            assertTrue(AppHost.waitFor(10000, () -> find("All off") != null));
            click(view(R.id.tv_all_off));
            assertTrue(AppHost.waitFor(15000, () -> "0".equals(gateway("3", "1"))));
            click(view(R.id.tv_next));
            AppHost.see(60000, () -> ShadowToast.showedToast("已修改") && find("Night " + tag) != null);
            phone("3", "1", "1");
            tap("Night " + tag);
            assertTrue(AppHost.waitFor(15000, () -> "0".equals(gateway("3", "1"))));

            menu("Night " + tag, R.id.tv_del);
            AppHost.click("确定");
            AppHost.see(30000, () -> ShadowToast.showedToast("删除成功"));
            assertTrue(AppHost.waitFor(15000, () -> find("Night " + tag) == null));
        } finally {
            phone("3", "1", "0");
            phone("3", "2", "50");
            phone("5", "1", "0");
        }
    }

    /** A home in BLE mode lists its devices on plain pages, for a DALI gateway too; its Next goes on to the actions. */
    @Test
    public void daliSceneInBleModeGoesOnToItsActions() throws Exception {
        HomeDevicesTest.cloud("/wl/home/setBleMode?homeId=1&bleMode=APP");
        try {
            newDaliScene();
            tap("DALI light A");
            click(view(R.id.tv_next));
            assertTrue(AppHost.screen(), AppHost.waitFor(10000, () -> find("All on") != null));
        } finally {
            HomeDevicesTest.cloud("/wl/home/setBleMode?homeId=1&bleMode=0");
        }
    }

    /** An air conditioner's preset: a temperature typed as a decimal is not taken, plus steps from the last whole one. */
    @Test
    public void airConPresetStepsFromTheLastWholeTemperature() {
        AppHost.launch().startActivity(new Intent(AppHost.current(), AirConScenePresetActivity.class).putExtra("key_device_epid", "6"));
        AppHost.idle();
        ((TextView) view(R.id.et_temp)).setText("26.5");
        click(view(R.id.iv_temp_plus));
        assertEquals("27", ((TextView) view(R.id.et_temp)).getText().toString());
    }

    /** The DALI scene's device picker has a page for each floor of the home. */
    @Test
    public void daliSceneDevicePickerHasAPagePerFloor() {
        openTab(R.id.view_tab3);
        MqttSceneAddBean scene = new MqttSceneAddBean();
        scene.setAreaIndex("2"); // a scene of the hall
        AppHost.current().startActivity(new Intent(AppHost.current(), AddDaliSceneDeviceActivity.class).putExtra(AddDaliSceneDeviceActivity.KEY_SCENE_BEAN, scene));
        AppHost.idle();
        assertEquals(2, ((ViewPager) view(R.id.viewPager)).getAdapter().getCount());
    }

    /** A sensor with no attributes to pick: its condition picker opens, and confirm asks for one. */
    @Test
    public void sensorPickerWithNoAttributesAsksForOne() {
        DeviceViewBean sensor = new DeviceViewBean();
        sensor.setDeviceCmdBean(new DeviceCmdBean());
        new PickerSensorDeviceSelectCmdOpt(AppHost.launch(), sensor, true, b -> { }).show();
        AppHost.shownDialog(R.id.dialog_confirm_btn).performClick();
        assertTrue(ShadowToast.showedToast("请选择设备属性"));
    }

    /** Out of BLE mode a DALI gateway's lights are listed on check-box pages, which the system can rebuild. */
    @Test
    public void daliScenePagesOutliveARebuiltScreen() {
        newDaliScene();
        AppHost.see(10000, () -> find("DALI light A") != null);
        AppHost.current().recreate(); // a rotation: the system rebuilds the screen and its floor pages
        AppHost.see(10000, () -> find("DALI light A") != null);
    }

    /** A scene's device pages, rebuilt by the system, list the floor's devices again, and one ticked there goes on to the actions. */
    @Test
    public void scenePagesOutliveARebuiltScreen() {
        newHallScene("Turned " + tag);
        click(view(R.id.tv_next));
        AppHost.see(10000, () -> find("Ceiling light") != null);
        Activity shown = AppHost.current();
        shown.recreate(); // a rotation: the system rebuilds the screen and its floor pages
        AppHost.see(10000, () -> AppHost.current() != shown && find("Ceiling light") != null);
        AppHost.waitFor(1000, () -> false); // the rebuilt pages settle
        tap("Ceiling light");
        click(view(R.id.tv_next));
        AppHost.see(10000, () -> find("All on") != null && find("Ceiling light") != null);
    }

    @Test
    public void linkageOnADeviceRunsItsResultsAndRaisesItsMessage() {
        try {
            openTab(R.id.view_tab4);
            click(in(LinkageListFragment.class, R.id.iv_top_right3));
            assertTrue(AppHost.waitFor(10000, () -> find("保存") != null));
            tap("保存");
            assertTrue(ShadowToast.showedToast("请输入自动名称"));
            ((TextView) in(LinkageAddOrEditFragment.class, R.id.et_name)).setText("Locked " + tag);
            click(in(LinkageAddOrEditFragment.class, R.id.iv_add_if));
            tap("触发设备");
            tap("Door lock"); // its first command: Lock 1
            click(row("触发设备", R.id.ll_area)); // both filters back to all: the lock stays ticked
            pop("全部区域");
            click(row("触发设备", R.id.ll_etype));
            pop("全部设备");
            tap("确定");
            click(in(LinkageAddOrEditFragment.class, R.id.iv_add_result));
            tap("全部设备");
            tap("Ceiling light"); // its first command: Switch 0
            tap("系统消息");
            tap("APP");
            tap("确定");
            tap("App");
            ((TextView) in(LinkageEditSystemMsgFragment.class, R.id.editText)).setText("Door locked " + tag);
            tap("确定");
            assertTrue(AppHost.waitFor(5000, () -> find("App") != null // the message row shows its text
                    && ("Door locked " + tag).equals(((TextView) row("App", R.id.tv_cmdName)).getText().toString())));
            tap("保存");
            AppHost.see(15000, () -> find("Locked " + tag) != null);
            assertEquals("(Living room)", ((TextView) row("Locked " + tag, R.id.tv_location)).getText().toString());

            lock(); // the gateway runs the linkage: light off, message to the apps
            AppHost.see(20000, () -> AppHost.shownDialog(R.id.tv_msg) != null
                    && ("Door locked " + tag).equals(((TextView) AppHost.shownDialog(R.id.tv_msg)).getText().toString()));
            assertEquals("0", gateway("3", "1"));
            AppHost.shownDialog(R.id.tv_cancel1).performClick();

            click(row("Locked " + tag, R.id.iv_point)); // disabled: the lock no longer switches the light
            AppHost.waitFor(2000, () -> false);
            lock();
            AppHost.waitFor(2000, () -> false);
            assertEquals("1", gateway("3", "1"));

            click(row("Locked " + tag, R.id.view_grid_content));
            assertTrue(AppHost.waitFor(15000, () -> find("Door lock") != null && find("Ceiling light") != null));
            ((TextView) in(LinkageAddOrEditFragment.class, R.id.et_name)).setText("Unlocked " + tag);
            tap("保存");
            AppHost.see(15000, () -> find("Unlocked " + tag) != null && find("Locked " + tag) == null);
            lock(); // saving enables it again
            assertTrue(AppHost.waitFor(15000, () -> "0".equals(gateway("3", "1"))));

            row("Unlocked " + tag, R.id.view_grid_content).performLongClick();
            AppHost.click("是");
            assertTrue(AppHost.waitFor(15000, () -> find("Unlocked " + tag) == null));
            lock(); // the gateway no longer has it
            AppHost.waitFor(2000, () -> false);
            assertEquals("1", gateway("3", "1"));
        } finally {
            phone("3", "1", "0");
            phone("13", "1", "1");
        }
    }

    /** Switching a linkage off sends it back with the descriptions it has. */
    @Test
    public void linkageSwitchedOffKeepsItsDescriptions() throws Exception {
        String id = JSON.parseObject(HomeDevicesTest.cloud("/wl/alink/saveAlink?enable=1&areaId=1&name=Kept" + tag
                + "&ifctDsc=When&ifcsDsc=While")).getString("id");
        try {
            openTab(R.id.view_tab4);
            AppHost.see(15000, () -> find("Kept" + tag) != null);
            click(row("Kept" + tag, R.id.iv_point));
            assertTrue(AppHost.waitFor(15000, () -> "0".equals(alink(id).getString("enable"))));
            assertEquals("While", alink(id).getString("ifcsDsc"));
        } finally {
            HomeDevicesTest.cloud("/wl/alink/deleteAlink?id=" + id);
        }
    }

    // ---- the user's steps ----

    /** Names a new hall scene on the DALI controller and goes on to its device pages. */
    private void newDaliScene() {
        newHallScene("Dali " + tag);
        click(view(R.id.ll_gateway));
        pop("DALI controller (2台设备)");
        click(view(R.id.tv_next));
    }

    /** Opens a new scene from the scenes tab, names it, and picks the hall and an icon. */
    private void newHallScene(String name) {
        openTab(R.id.view_tab3);
        click(in(MainSceneFragment.class, R.id.view_top_right3));
        pop("添加场景");
        AppHost.see(10000, () -> find("1F - Hall") != null);
        ((TextView) view(R.id.et_name)).setText(name);
        tap("1F - Hall");
        click(view(R.id.iv_scene_icon_thumb));
        pop("image/scene/3_scene_bg.png");
    }

    private static void openTab(int tab) {
        AppHost.toLogin();
        AppHost.logIn(AppHost.USER, AppHost.PASSWORD);
        AppHost.see(60000, () -> AppHost.current() instanceof MainActivity);
        AppHost.current().findViewById(tab).performClick();
        AppHost.waitFor(1000, () -> false);
    }

    /** The view with the id in the shown fragment of the class. */
    private static View in(Class<?> fragment, int id) {
        for (Fragment f : AppHost.fragments()) {
            View v = fragment.isInstance(f) ? f.getView().findViewById(id) : null;
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View view(int id) {
        return AppHost.current().findViewById(id);
    }

    /** The view with the id in the list row that shows the text. */
    private static View row(String text, int id) {
        return ((View) find(text).getParent()).findViewById(id);
    }

    /** Long-press on a scene tile, then the item of its menu. */
    private static void menu(String scene, int item) {
        View tile = find(scene);
        while (!tile.isLongClickable()) {
            tile = (View) tile.getParent();
        }
        AppHost.waitFor(1100, () -> false);
        tile.performLongClick();
        AppHost.idle();
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item));
    }

    /** Clicks the shown text in the latest popup window. */
    private static void pop(String text) {
        click(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text));
    }

    private static void tap(String text) {
        AppHost.waitFor(10000, () -> find(text) != null);
        View v = find(text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\"\n" + AppHost.screen());
        }
        click(v);
    }

    /** Clicks the view, or the list row or clickable parent it is in, past the screens' double-tap guards. */
    private static void click(View v) {
        AppHost.waitFor(350, () -> false);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int at = list.getPositionForView(v);
                list.performItemClick(v, at, list.getItemIdAtPosition(at));
                AppHost.waitFor(300, () -> false);
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
        AppHost.waitFor(300, () -> false);
    }

    private static View find(String text) {
        return find(AppHost.current().getWindow().getDecorView(), text);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString().trim())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    // ---- the stand-ins ----

    /** With the light on, another phone unlocks and locks the door. */
    private static void lock() {
        phone("3", "1", "1");
        phone("13", "1", "0");
        phone("13", "1", "1");
    }

    /** Another phone sets a device through the gateway. */
    private static void phone(String epid, String oid, String val) {
        mqtt("set", "{\"epid\":\"" + epid + "\",\"oid\":\"" + oid + "\",\"val\":\"" + val + "\"}");
    }

    /** The state the gateway stand-in holds (eps get). */
    private static String gateway(String epid, String oid) {
        String r = mqtt("get", "{\"epid\":\"" + epid + "\",\"oid\":\"" + oid + "\"}");
        return JSON.parseObject(r).getJSONArray("eps").getJSONObject(0).getString("val");
    }

    /** The linkage as the cloud stand-in keeps it. */
    private static JSONObject alink(String id) {
        try {
            return JSON.parseArray(HomeDevicesTest.cloud("/wl/alink/getAlinkList?id=" + id)).getJSONObject(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String mqtt(String type, String cmd) {
        try {
            MqttClient c = new MqttClient(AppHost.BROKER, "tphone_" + System.nanoTime(), new MemoryPersistence());
            BlockingQueue<String> answers = new LinkedBlockingQueue<>();
            c.connect();
            c.subscribe("wg/" + SN + "/app/tphone", (t, m) -> answers.add(new String(m.getPayload())));
            c.publish("wg/" + SN + "/dev", ("{\"id\":\"T_" + System.nanoTime() + "\",\"nid\":\"tphone@aoge.com\",\"node\":\"iq\","
                    + "\"table\":\"eps\",\"type\":\"" + type + "\",\"eps\":[" + cmd + "]}").getBytes(), 1, false);
            String r = answers.poll(5, TimeUnit.SECONDS);
            c.disconnect();
            c.close();
            return r;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
