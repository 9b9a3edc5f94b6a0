/*
 * Drives the app's home, member, floor and room screens as a user would, then checks each result
 * by calling the cloud HTTP API directly, as a second phone would. Every test starts from
 * AppHost.setUp and ends with AppHost.tearDown. The helpers look for views by text or id across
 * the shown popup, the current activity's dialogs and the activity itself, in that order. They
 * poll with AppHost.see for up to 30 s. Each cloud call logs in again with the user's password and
 * posts its parameters as a JSON body. Users made by newUser get a mobile number taken from
 * nanoTime, so each test can own homes apart from the seeded AppHost.USER.
 */
package com.smarthome.aoogee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.account.LoginActivity;
import com.smarthome.aoogee.app.ui.biz.activity.FamilyCreateActivity;
import com.smarthome.aoogee.app.ui.biz.activity.FamilyDetailActivity;
import com.smarthome.aoogee.app.ui.biz.activity.FamilyJoinActivity;
import com.smarthome.aoogee.app.ui.biz.activity.FamilyManagerActivity;
import com.smarthome.aoogee.app.ui.biz.activity.FamilyMemberDetailActivity;
import com.smarthome.aoogee.app.ui.biz.activity.FamilySettingActivity;
import com.smarthome.aoogee.app.ui.biz.activity.area.AreaDetailActivity;
import com.smarthome.aoogee.app.ui.biz.activity.area.AreaManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Homes and members, floors and rooms, from the launcher, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.HostBinding.class, qualifiers = "w400dp-h1600dp")
public class HomeAreaTest {

    @Before
    public void setUp() {
        // Runs before every test so each one starts from the state AppHost.setUp prepares;
        // tearDown undoes it afterwards.
        AppHost.setUp();
    }

    @After
    public void tearDown() {
        AppHost.tearDown();
    }

    /**
     * A new user with no home creates one, then joins the seeded home by SMS code after an
     * invitation, then leaves it and is logged out. Only the home they created is still listed for
     * them.
     */
    @Test
    public void newUserCreatesAHomeJoinsTheDemoHomeByCodeAndLeavesIt() {
        // The numeric userId is needed because member rows are shown as "mobile (userId)" and the
        // cloud matches members by it.
        String u2 = newUser(), id = cloud(u2, "/wl/user/getLoginInfo").getString("userId");
        logIn(u2); // no home yet: the main screen without a gateway
        open(R.id.view_home_manager, FamilyManagerActivity.class);
        open(R.id.tv_create, FamilyCreateActivity.class);
        press(R.id.tv_right);
        // An empty name is refused on the client with a toast before any request is made.
        toast("请填写家庭名称");
        ((TextView) dlg(R.id.et_family_name)).setText("H15 home");
        press(R.id.tv_right);
        see("是否立即切换至新家庭");
        ok(); // the switch: default home, then login info, home XML and MQTT info again
        at(MainActivity.class);
        see("H15 home");
        // In their own home ("" selects it in member()) the user's userType is "1", while
        // getLoginInfo reports status "-1".
        assertEquals("-1 1", status(u2) + " " + member(u2, "", id).getString("userType"));

        open(R.id.view_home_manager, FamilyManagerActivity.class);
        open(R.id.tv_join, FamilyJoinActivity.class);
        ((TextView) dlg(R.id.editText)).setText("000000");
        press(R.id.iv_arrow);
        toast("wrong check code");
        cloud(AppHost.USER, "/wl/home/invite", "mobile", u2); // the owner invites; the code comes by SMS
        ((TextView) dlg(R.id.editText)).setText("123456");
        press(R.id.iv_arrow);
        toast("加入成功");
        see("是否立即切换至新家庭");
        ok();
        at(MainActivity.class);
        press(R.id.view_tab1);
        see("Demo Home", "2F", "Living room");
        // After joining the seeded home, getLoginInfo's status changes from "-1" to "0".
        assertEquals("0", status(u2));

        open(R.id.view_home_manager, FamilyManagerActivity.class);
        open(R.id.tv_manager, FamilyDetailActivity.class);
        see(u2 + " (" + id + ")");
        tap("离开家庭");
        ok();
        at(LoginActivity.class);
        // Home "1" no longer lists the user's id once they have left.
        assertNull(member(AppHost.USER, "1", id));
        assertEquals("[H15 home]", cloud(u2, "/wl/home/listHomes").getJSONArray("homeList").stream()
                .map(h -> ((JSONObject) h).getString("homeName")).toList().toString());
    }

    /**
     * The seeded owner invites a new user by mobile number, and that user accepts from their own
     * phone. The owner then changes the member's role and switch, and finally removes the member.
     * The cloud's member record is checked after each step.
     */
    @Test
    public void ownerInvitesAMemberSetsTheirRightsAndKicksThem() {
        String u2 = newUser(), id = cloud(u2, "/wl/user/getLoginInfo").getString("userId");
        logIn(AppHost.USER);
        press(R.id.view_setting);
        press(R.id.view_qr_code); // the login QR code another device scans
        // The QR code is drawn after the dialog opens, so the test waits until the image view has
        // a drawable.
        see(() -> ((ImageView) dlg(R.id.iv_qr_code)).getDrawable() != null);
        open(R.id.view_home_manager, FamilyManagerActivity.class);
        open(R.id.tv_manager, FamilyDetailActivity.class);
        press(R.id.tv_add);
        // Seven digits is too short for a mobile number and gives the format toast; the dialog
        // stays open for the next type().
        type("1380000");
        toast("请输入正确格式的手机号");
        type(u2);
        toast("邀请成功！");
        // The invitee accepts through the cloud, and join answers with status "0".
        assertEquals("0", cloud(u2, "/wl/home/join", "checkCode", "123456").getString("status"));
        back();
        // Leaving and reopening the detail screen makes it load the member list again, now with
        // the new member.
        open(R.id.tv_manager, FamilyDetailActivity.class);
        tap(u2 + " (" + id + ")");
        at(FamilyMemberDetailActivity.class);
        press(R.id.iv_edit_per);
        press(R.id.tv_role);
        tap("客人");
        press(R.id.iv_enable);
        ok();
        // The cloud is polled because the switch is saved asynchronously after the confirm;
        // bindFlag turns "0".
        see(() -> "0".equals(member(AppHost.USER, "1", id).getString("bindFlag")));
        JSONObject m = member(AppHost.USER, "1", id);
        // After the 客人 role and the switch, the cloud holds configFlag "1" and userType "3" for
        // the member.
        assertEquals("1 3", m.getString("configFlag") + " " + m.getString("userType"));
        press(R.id.tv_kick);
        ok();
        see(() -> member(AppHost.USER, "1", id) == null);
        back();
        // Going back from the member screen lands on the home detail, whose list no longer has the
        // removed member but still has the owner's row.
        assertTrue(AppHost.current() instanceof FamilyDetailActivity);
        assertFalse(shows(u2 + " (" + id + ")"));
        see("13800000001 (1)");
    }

    /**
     * u2 owns a second home with u3 as its member. In the app, u2 renames the home, sets a local
     * MQTT host and port (a three-part host is refused), and cannot dissolve the home while u3 is
     * in it. u2 then hands ownership to u3 and is logged out.
     */
    @Test
    public void ownerRenamesTheHomeSetsItsLocalBrokerAndTransfersIt() {
        String u2 = newUser(), u3 = newUser(), id = cloud(u3, "/wl/user/getLoginInfo").getString("userId");
        // The homeId is kept so member() can query this exact home after ownership has moved away
        // from u2.
        String home = cloud(u2, "/wl/home/add", "homeName", "H15 B").getString("homeId");
        cloud(u2, "/wl/home/invite", "mobile", u3);
        cloud(u3, "/wl/home/join", "checkCode", "123456");
        logIn(u2);
        open(R.id.view_home_manager, FamilyManagerActivity.class);
        open(R.id.tv_manager, FamilyDetailActivity.class);
        tap("H15 B");
        type("H15 B2");
        see("H15 B2");
        open(R.id.tv_project_setting, FamilySettingActivity.class);
        press(R.id.tv_host);
        type("192.168.1");
        toast("格式不正确，请重新输入");
        press(R.id.tv_host);
        type("192.168.1.20");
        press(R.id.tv_port);
        type("1884");
        press(R.id.tv_save);
        toast("修改成功");
        // getLoginInfo shows the new name and broker at once, and its userId is u2's, which the
        // last assertion needs.
        JSONObject info = cloud(u2, "/wl/user/getLoginInfo");
        assertEquals("H15 B2 192.168.1.20:1884", info.getString("homeName") + " " + info.getString("mqttLocalHost")
                + ":" + info.getString("mqttLocalPort"));
        back();

        tap("解散家庭"); // refused while another member is in the home
        tap("我知道了");
        tap(u3 + " (" + id + ")");
        at(FamilyMemberDetailActivity.class);
        press(R.id.tv_transfer);
        ok();
        at(LoginActivity.class);
        // After the transfer, u3 is userType "1" in the home and u2 has become "2".
        assertEquals("1 2", member(u2, home, id).getString("userType") + " "
                + member(u2, home, info.getString("userId")).getString("userType"));
    }

    /**
     * A user with two homes switches from the default one to the other and dissolves it. The user
     * is logged out, and only the first home remains.
     */
    @Test
    public void ownerSwitchesToAnotherOfTheirHomesAndDissolvesIt() {
        String u2 = newUser();
        cloud(u2, "/wl/home/add", "homeName", "H15 A");
        // Making H15 B the default means the app opens on it, so choosing H15 A is a real switch.
        cloud(u2, "/wl/user/setDefaultHome", "homeId", cloud(u2, "/wl/home/add", "homeName", "H15 B").getString("homeId"));
        logIn(u2);
        open(R.id.view_home_manager, FamilyManagerActivity.class);
        press(R.id.tv_home_state);
        tap("H15 A");
        see("是否切换至H15 A");
        ok();
        at(MainActivity.class);
        see("H15 A");
        open(R.id.view_home_manager, FamilyManagerActivity.class);
        open(R.id.tv_manager, FamilyDetailActivity.class);
        tap("解散家庭");
        ok();
        at(LoginActivity.class);
        // The list call runs twice, once for the name and once for the size; both read the same
        // remaining home.
        assertEquals("H15 B", cloud(u2, "/wl/home/listHomes").getJSONArray("homeList").getJSONObject(0).getString("homeName"));
        assertEquals(1, cloud(u2, "/wl/home/listHomes").getJSONArray("homeList").size());
    }

    /**
     * Works the area manager end to end. A room that still has devices cannot be deleted, a new
     * floor needs a name, and new rooms need a type. Rooms are reordered by drag and renamed from
     * the list and from the detail screen, and the floor is renamed. The cloud and the home's
     * rooms tab must agree with the manager, and everything added is deleted again.
     */
    @Test
    public void floorsAndRoomsAreAddedRenamedAndDeletedAndTheRoomsTabFollows() {
        logIn(AppHost.USER);
        open(R.id.view_area_manager, AreaManagerActivity.class);
        tap("Living room", true);
        tap("Del");
        toast("请先移动/删除 Living room下的设备");
        press(R.id.ll_add_floor);
        ok();
        toast("请输入楼层名称");
        type("H15 floor");
        tap("H15 floor");
        assertFalse(shows("Living room"));
        // Confirming a room without a type shows the toast; 书房 is then picked for both rooms
        // before the second confirm.
        for (String room : new String[] {"Study", "Guest"}) {
            press(R.id.ll_add_area);
            type(room);
            toast("请选择房间类型");
            press(R.id.ll_area_type);
            tap("书房");
            ok();
            see(room);
        }
        // Dragging Study's row onto Guest's row moves Study below it; the menu the long press
        // opens is dismissed next.
        AppHost.drag(row("Study"), row("Guest")); // a long press also opens the room's menu
        press(R.id.tv_cancel);
        // rooms() reads the attached rows of rv_area top to bottom, so this checks the order on
        // screen.
        assertEquals(Arrays.asList("Guest", "Study"), rooms());
        tap("Guest", true);
        tap("Modify");
        type("Guest room");
        see("Guest room");
        tap("2F"); // the renamed room keeps its name over a floor switch
        tap("H15 floor");
        see("Guest room");
        tap("Study");
        at(AreaDetailActivity.class);
        press(R.id.ll_room_name);
        type("Study 2");
        press(R.id.iv_shortcut_check);
        toast("保存成功");
        back();
        see("Study 2");
        tap("H15 floor", true);
        tap("Modify");
        type("Upper floor");
        see("Upper floor");
        JSONObject floor = floor("Upper floor");
        // The cloud lists the floor's rooms by their current names, Study 2 first and Guest room
        // second.
        assertEquals("[Study 2, Guest room]", floor.getJSONArray("areaList").stream()
                .map(a -> ((JSONObject) a).getString("areaName")).toList().toString());
        String study = floor.getJSONArray("areaList").getJSONObject(0).getString("areaIndex");
        // The first room's shortcut entry has confirmFlag "1" after the shortcut check was pressed
        // on its detail screen.
        assertEquals("1", cloud(AppHost.USER, "/wl/ui/shortcut/list", "areaIndex", study)
                .getJSONArray("data").getJSONObject(0).getString("confirmFlag"));

        back(); // the home's rooms tab loads the new configuration
        press(R.id.view_tab1);
        tap("Upper floor");
        see("Study 2", "Guest room");

        open(R.id.view_area_manager, AreaManagerActivity.class);
        tap("Upper floor");
        tap("Study 2", true);
        tap("Del");
        ok();
        tap("2F"); // the deleted room stays gone over a floor switch
        tap("Upper floor");
        see(() -> shows("Guest room") && !shows("Study 2"));
        // The last room goes before the floor it sits on, and each delete is confirmed and waited
        // on before the next starts.
        for (String room : new String[] {"Guest room", "Upper floor"}) {
            tap(room, true);
            tap("Del");
            ok();
            see(() -> !shows(room));
        }
        // floor() gives null once no floor in the cloud has that name.
        assertNull(floor("Upper floor"));
        back();
        see(() -> shows("2F") && !shows("Upper floor"));
    }

    /**
     * Pins the local broker rules with cases. A host is four dot-separated numbers, none above
     * 255, with no letters and no trailing space. A port is digits only, from 1 to 65535, so "0",
     * "65536", empty and an inner space all fail.
     */
    @Test
    public void localBrokerAddressRules() {
        assertTrue(FamilySettingActivity.validateHost("10.0.0.255") && FamilySettingActivity.validatePort("65535"));
        for (String host : new String[] {"256.1.1.1", "1.2.3", "a.b.c.d", "1.2.3.4 "}) {
            assertFalse(host, FamilySettingActivity.validateHost(host));
        }
        for (String port : new String[] {"0", "65536", "", "18 83"}) {
            assertFalse(port, FamilySettingActivity.validatePort(port));
        }
    }

    // ---- the way a user works the screens ----

    private static void logIn(String user) {
        // Starts from the login screen every time and waits for the main screen, so a test can log
        // in again as another user.
        AppHost.toLogin();
        AppHost.logIn(user, password(user));
        at(MainActivity.class);
    }

    private static void see(BooleanSupplier condition) {
        // Polls the condition for up to 30000 ms through AppHost.see.
        AppHost.see(30000, condition);
    }

    private static void see(String... texts) {
        // Every text must be found in one pass over the roots, so all of them must be shown at the
        // same moment.
        see(() -> Arrays.stream(texts).allMatch(HomeAreaTest::shows));
    }

    private static void toast(String text) {
        // ShadowToast.showedToast looks at every toast shown so far, so a toast with the same text
        // shown earlier also passes.
        see(() -> ShadowToast.showedToast(text));
    }

    private static void at(Class<? extends Activity> screen) {
        see(() -> screen.isInstance(AppHost.current()));
        // A condition that never holds makes waitFor run the full 1000 ms, which lets the new
        // screen finish loading.
        AppHost.waitFor(1000, () -> false);
    }

    private static void open(int id, Class<? extends Activity> screen) {
        press(id);
        at(screen);
    }

    /** The shown popup, the top activity's shown dialogs (latest first) and the activity. */
    private static List<View> roots() {
        // The order sets precedence for every lookup: popup first, then dialogs newest first, then
        // the activity last.
        List<View> roots = new ArrayList<>();
        PopupWindow p = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (p != null && p.isShowing()) {
            roots.add(p.getContentView());
        }
        List<Dialog> ds = ShadowDialog.getShownDialogs();
        for (int i = ds.size() - 1; i >= 0; i--) {
            // Only dialogs whose context unwraps to the current activity count, so dialogs still
            // open on screens underneath are skipped.
            if (ds.get(i).isShowing() && owner(ds.get(i).getContext()) == AppHost.current()) {
                roots.add(ds.get(i).getWindow().getDecorView());
            }
        }
        roots.add(AppHost.current().getWindow().getDecorView());
        return roots;
    }

    private static Context owner(Context c) {
        // Unwraps ContextWrappers until it reaches an Activity or a plain context; a theme wrapper
        // around an activity gives back the activity.
        return c instanceof ContextWrapper && !(c instanceof Activity) ? owner(((ContextWrapper) c).getBaseContext()) : c;
    }

    private static View find(View v, String text) {
        // Depth first, in child order; the first shown TextView whose whole text equals the string
        // wins, so a partial match never counts.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shows(String text) {
        return roots().stream().anyMatch(r -> find(r, text) != null);
    }

    /** Taps (or holds) the text, or the tab or list row that holds it. */
    private static void tap(String text, boolean... hold) {
        see(text);
        // see() above has already waited for the text, so the first root that holds it gives the
        // view.
        View v = roots().stream().map(r -> find(r, text)).filter(f -> f != null).findFirst().get();
        // Climbs to the nearest ancestor that takes the gesture: one with a long-click listener
        // when holding, one that is clickable otherwise. A row's plain TextView thus hands the tap
        // to its row, and the climb stops at the root.
        while (!(hold.length > 0 ? v.hasOnLongClickListeners() : v.isClickable()) && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        if (hold.length > 0) {
            v.performLongClick();
        } else {
            v.performClick();
        }
        AppHost.waitFor(500, () -> false);
    }

    /** The view in the latest dialog, or on the screen (a closed drawer's too). */
    private static View dlg(int id) {
        // Waits until some root has the id, then takes the first match that is shown or lies in
        // the activity's own window even when hidden, such as a closed drawer.
        see(() -> roots().stream().anyMatch(r -> r.findViewById(id) != null));
        return roots().stream().map(r -> r.<View>findViewById(id)).filter(v -> v != null
                && (v.isShown() || v.getRootView() == AppHost.current().getWindow().getDecorView())).findFirst().get();
    }

    private static void press(int id) {
        dlg(id).performClick();
        AppHost.waitFor(500, () -> false);
    }

    private static void ok() {
        // tv_confirm is the confirm button of the app's dialogs; press() picks it from the topmost
        // root that has it.
        press(R.id.tv_confirm);
    }

    /** Types into the edit dialog and confirms. */
    private static void type(String text) {
        ((TextView) dlg(R.id.et)).setText(text);
        // Every edit dialog driven here uses the id et, and the text is confirmed right after it
        // is set.
        ok();
    }

    private static View row(String text) {
        View v = roots().stream().map(r -> find(r, text)).filter(f -> f != null).findFirst().get();
        // Climbs until the parent is the RecyclerView, so the whole row is returned, as drag()
        // needs.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The room rows' names, top to bottom. */
    private static List<String> rooms() {
        // Only the rows currently attached to the list are read.
        RecyclerView list = AppHost.current().findViewById(R.id.rv_area);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static void back() {
        // finish() closes the screen directly, without going through its back-press handling.
        AppHost.current().finish();
        AppHost.waitFor(1000, () -> false);
    }

    // ---- the cloud as another phone sees it ----

    private static String password(String user) {
        // The seeded user has AppHost.PASSWORD; every user made by newUser registers with
        // "secret99".
        return user.equals(AppHost.USER) ? AppHost.PASSWORD : "secret99";
    }

    /** A user registered with the SMS code on another phone. */
    private static String newUser() {
        // "137" plus the last eight digits of nanoTime, zero-padded, makes an 11-digit number: a
        // time ending in 00001234 gives 13700001234.
        String m = "137" + String.format("%08d", System.nanoTime() % 100000000L);
        // The SMS code is requested before registering with it.
        cloud(null, "/wl/user/sendMsg", "mobile", m);
        cloud(null, "/wl/user/register", "mobile", m, "password", "secret99", "checkCode", "123456");
        return m;
    }

    /**
     * Parameters come as key/value pairs; an odd count throws ArrayIndexOutOfBoundsException at
     * the last key.
     */
    private static JSONObject cloud(String user, String path, String... params) {
        JSONObject q = new JSONObject();
        for (int i = 0; i < params.length; i += 2) {
            q.put(params[i], params[i + 1]);
        }
        // A null user sends an empty session id; any other user is logged in afresh for every
        // call, so no session is kept between calls.
        String sid = user == null ? "" : cloud(null, "/wl/user/login", "username", user, "password", password(user)).getString("sessionid");
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + AppHost.SERVER + "/aoge" + path + "?__sid=" + sid).openConnection();
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write(q.toJSONString().getBytes("UTF-8"));
            }
            // HttpURLConnection throws IOException on an error status, and it is rethrown
            // unchecked so the lambdas passed to see() can call cloud().
            return JSON.parseObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String status(String user) {
        return cloud(user, "/wl/user/getLoginInfo").getString("status");
    }

    /** The member of the home ("": the user's own) as its members see it, or null. */
    private static JSONObject member(String user, String home, String id) {
        // Finds the member by the "userid" key of listUsers for that homeId, or gives null when
        // the id is absent.
        return cloud(user, "/wl/home/listUsers", "homeId", home).getJSONArray("userList").stream().map(JSONObject.class::cast)
                .filter(m -> id.equals(m.getString("userid"))).findFirst().orElse(null);
    }

    private static JSONObject floor(String name) {
        // Reads the seeded user's floors and gives the first with exactly that name, or null.
        return cloud(AppHost.USER, "/wl/position/area/list").getJSONArray("floorList").stream().map(JSONObject.class::cast)
                .filter(f -> name.equals(f.getString("floorName"))).findFirst().orElse(null);
    }
}
