/*
 * End-to-end Robolectric tests of the camera, intercom, reminder, log, settings and account
 * screens, each started from login through AppHost. Small helpers find views by id on the topmost
 * fragment or by text anywhere in a view tree, pause before taps and wait for toasts or text,
 * polling because results arrive from HTTP, MQTT or EZOpenSDK on other threads. Some tests
 * register their own user by posting straight to the cloud's HTTP API, others use the demo user;
 * cameras are added with EZOpenSDK.getInstance().addDevice before the screens that list them are
 * opened.
 */
package com.smarthome.aoogee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.AudioManager;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.bean.LogInfo;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.RealPlayActivity;
import com.smarthome.aoogee.app.ui.biz.WelcomeActivity;
import com.smarthome.aoogee.app.ui.biz.account.LoginActivity;
import com.smarthome.aoogee.app.ui.biz.activity.EZPlaybackActivity;
import com.smarthome.aoogee.app.ui.biz.activity.EZPlaybackFullScreenActivity;
import com.smarthome.aoogee.app.ui.biz.activity.EZRealPlayActivity;
import com.smarthome.aoogee.app.ui.biz.activity.MqttLogFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.MonitorBindQRCodeScanActivity;
import com.smarthome.aoogee.app.ui.biz.fragment.setting.SettingFragment;
import com.videogo.openapi.EZOpenSDK;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Cameras and intercom, settings and account, from the launcher, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.HostBinding.class, qualifiers = "w400dp-h4000dp")
public class CameraSettingsTest {

    @Before
    public void setUp() {
        AppHost.setUp();
        // a phone on silent: the QR scanner plays no beep (its media is more than the host plays)
        RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.tearDown();
    }

    /**
     * Waits up to 60 s for MainActivity after submitting, so every caller continues from the home
     * screen.
     */
    private static void logIn(String user, String password) {
        AppHost.logIn(user, password);
        AppHost.see(60000, () -> AppHost.current() instanceof MainActivity);
    }

    /**
     * The shared demo account, logged in from the login screen.
     */
    private static void demo() {
        AppHost.toLogin();
        logIn(AppHost.USER, AppHost.PASSWORD);
    }

    /** A user of its own, registered at the cloud stand-in and logged in: its mobile (password old-pw1). */
    private static String newUser() throws Exception {
        // "137" plus the last eight nanoTime digits, zero-padded, makes an 11-digit mobile
        // unlikely to repeat between runs.
        String m = "137" + String.format("%08d", System.nanoTime() % 100000000L);
        // The SMS code is requested before registering with it; both go straight to the HTTP API
        // instead of through the screens.
        post("/wl/user/sendMsg", "{\"mobile\":\"" + m + "\"}");
        post("/wl/user/register", "{\"mobile\":\"" + m + "\",\"password\":\"old-pw1\",\"checkCode\":\"123456\"}");
        AppHost.toLogin();
        logIn(m, "old-pw1");
        return m;
    }

    private static String post(String path, String body) throws Exception {
        // setDoOutput(true) makes HttpURLConnection send a POST; the body goes as raw bytes with
        // no content type set, and getInputStream throws IOException on an error status, so a
        // refused request fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + AppHost.SERVER + "/aoge" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes());
        return new String(c.getInputStream().readAllBytes());
    }

    /**
     * Starts from the window's decor view and replaces it with each fragment's view in turn, so
     * the last one AppHost.fragments lists wins; with no fragments the whole window is searched.
     */
    private static View top() {
        View top = AppHost.current().getWindow().getDecorView();
        for (Fragment f : AppHost.fragments()) {
            top = f.getView();
        }
        return top;
    }

    /** The view with the id on the top screen, else in the activity (the drawer). */
    private static View view(int id) {
        // The wait's result is ignored: if neither place has the id after 10 s, the method returns
        // null.
        AppHost.waitFor(10000, () -> top().findViewById(id) != null || AppHost.current().findViewById(id) != null);
        // The top screen is tried first so its view wins over one with the same id elsewhere in
        // the activity, such as the drawer.
        View v = top().findViewById(id);
        return v != null ? v : AppHost.current().findViewById(id);
    }

    private static void tap(int id) {
        // The condition never holds, so each tap is preceded by a 400 ms pause.
        AppHost.waitFor(400, () -> false);
        view(id).performClick();
        // Idling runs the main-thread work the click posted before the next step.
        AppHost.idle();
    }

    private static void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private static void see(String text) {
        // Passes on either a toast with exactly that text or a TextView under the top screen
        // containing it, within 8 s.
        AppHost.see(8000, () -> ShadowToast.showedToast(text) || find(top(), text, true) != null);
    }

    /**
     * Depth-first search returning the first match in child order; only groups that are not
     * TextViews are descended into, and part chooses substring over exact matching, e.g. "1F" with
     * part true matches "1FLiving room".
     */
    private static View find(View v, String text, boolean part) {
        String t = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        for (int i = 0; t == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text, part);
            if (f != null) {
                return f;
            }
        }
        return t != null && (part ? t.contains(text) : t.equals(text)) ? v : null;
    }

    /**
     * Finds the exact text in the latest popup window, climbs to the nearest ancestor that has a
     * click listener, which is the popup's row, and clicks it.
     */
    private static void pop(String text) {
        AppHost.idle();
        View v = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text, false);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppHost.idle();
    }

    /**
     * Opens the second tab, then finds the exact text "监控" and climbs until its parent is the
     * AdapterView, so v is the list item itself.
     */
    private static void monitors() {
        tap(R.id.view_tab2);
        View v = find(top(), "监控", false);
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        AdapterView<?> a = (AdapterView<?>) v.getParent();
        // performItemClick calls the list's item listener with the item's position, as a real tap
        // on the row would; a click on the text view alone would not reach it.
        a.performItemClick(v, a.getPositionForView(v), 0);
        AppHost.idle();
    }

    /**
     * A mismatched confirmation is refused on the device, a wrong old password by the server, and
     * only after the right old password does the new one log in.
     */
    @Test
    public void changedPasswordLogsIn() throws Exception {
        String user = newUser();
        tap(R.id.view_setting);
        tap(R.id.view_personal);
        tap(R.id.view_change_pwd);
        // Wrong on purpose: newUser registered "old-pw1".
        type(R.id.et_pwd_old, "old-pw9");
        type(R.id.et_pwd_new, "new-pw2");
        // Differs from the new password to trigger the mismatch check.
        type(R.id.et_pwd_newRe, "new-pw3");
        tap(R.id.btn_sure);
        see("两次密码输入不一致");
        type(R.id.et_pwd_newRe, "new-pw2");
        tap(R.id.btn_sure);
        see("wrong password");
        type(R.id.et_pwd_old, "old-pw1");
        tap(R.id.btn_sure);
        see("密码修改成功");
        // Logging out goes through a confirm dialog and must return to the login screen.
        tap(R.id.view_exit);
        AppHost.shownDialog(R.id.tv_confirm).performClick();
        assertTrue(AppHost.waitForScreen(30000, LoginActivity.class));
        logIn(user, "new-pw2");
    }

    @Test
    public void phoneIsChangedThenAccountCancelled() throws Exception {
        // Keeps the user's eight digits and swaps the prefix, e.g. "13712345678" becomes
        // "13612345678".
        String user = newUser(), phone = "136" + user.substring(3);
        tap(R.id.view_setting);
        tap(R.id.view_personal);
        tap(R.id.view_bind_phone);
        tap(R.id.btn_sure);
        // Too short for the number format, so the code is not requested.
        type(R.id.et_phone, "12345");
        tap(R.id.tv_getCode);
        see("请输入正确格式的手机号");
        type(R.id.et_phone, phone);
        tap(R.id.tv_getCode);
        type(R.id.et_code, "123456"); // the stand-in's SMS code
        type(R.id.et_pwd, "old-pw1");
        tap(R.id.btn_sure);
        see("绑定成功");
        // The new number is shown on the screen after binding.
        see(phone);
        AppHost.current().onBackPressed();
        tap(R.id.tv_cancellation);
        tap(R.id.btn_sure);
        AppHost.shownDialog(R.id.tv_confirm).performClick();
        // Confirming with the password field empty only brings the prompt; the second confirm
        // carries the password.
        see("请输入密码");
        type(R.id.et_pwd, "old-pw1");
        AppHost.shownDialog(R.id.tv_confirm).performClick();
        assertTrue(AppHost.waitForScreen(30000, LoginActivity.class));
        // Posted form-encoded rather than JSON; the cloud's answer for the new number carries
        // "-99", so it no longer logs in.
        assertTrue(post("/wl/user/login", "username=" + phone + "&password=old-pw1").contains("-99"));
    }

    @Test
    public void remindersFromTheServerAndTheirCalendar() {
        demo();
        tap(R.id.view_remind);
        see("Door lock battery low");
        see("Window left open");
        // The calendar must list the same server reminder in its list view.
        tap(R.id.img_right); // the calendar, today chosen
        assertTrue(AppHost.waitFor(15000, () -> find(view(R.id.listView), "Window left open", false) != null));
    }

    @Test
    public void aboutChecksNoVersionAndAdvancedSettingsRefuseAWrongPassword() {
        demo();
        tap(R.id.view_about);
        see("当前版本：V1.3.7");
        tap(R.id.view_updateVersion);
        see("当前已是最新"); // the version check is off in this build
        AppHost.current().onBackPressed();
        tap(R.id.view_setting);
        tap(R.id.view_more);
        AppHost.waitFor(10000, () -> AppHost.shownDialog(R.id.et) != null); // the gate's password dialog
        ((TextView) AppHost.shownDialog(R.id.et)).setText("not-the-password");
        AppHost.shownDialog(R.id.tv_confirm).performClick();
        // After the failure toast the gate's own title is still visible, so the wrong password did
        // not get past it.
        see("验证失败");
        see("许可验证");
    }

    @Test
    public void httpAndMqttLogsShowTheirMessagesFilteredAndCleared() {
        demo();
        // Waits until AppHost reports the app online before anything is switched.
        AppHost.see(45000, AppHost::online);
        tap(R.id.view_tab1);
        AppHost.click("Living room");
        see("Ceiling light");
        AppHost.click("Ceiling light"); // switched: the gateway answers and reports it on app/all
        // the drawer's, not the hidden one of a room's row
        ((ViewGroup) AppHost.current().findViewById(R.id.drawerLayout)).getChildAt(1).findViewById(R.id.view_setting).performClick();
        // The condition never holds, so this only lets a second pass.
        AppHost.waitFor(1000, () -> false);
        // HTTP log: a login-info row shows, the filter "listHomes" keeps the homes request and
        // hides the login-info row, then clear empties it.
        log(LogInfo.LOG_TYPE_HTTP, "/wl/user/getLoginInfo", "listHomes", "/wl/home/listHomes", "/wl/user/getLoginInfo");
        AppHost.current().onBackPressed();
        // The log helper starts its fragment from the SettingFragment at index 1, so the test
        // waits for it to be there.
        AppHost.see(5000, () -> AppHost.fragments().get(1) instanceof SettingFragment);
        // MQTT log: a row for the demo topic shows, the filter "notify" keeps the app/all report
        // and hides the gateway's result messages.
        log(LogInfo.LOG_TYPE_MQTT, "topic:(wg/a4c138f00001/app/demo)", "notify", "topic:(wg/a4c138f00001/app/all)", "\"type\":\"result\"");
    }

    /** Opens the log from the settings (behind the advanced settings' gate): a row, a search by a word that leaves others out, clear. */
    private void log(int type, String row, String word, String found, String gone) {
        // The log type travels as a fragment argument under KEY_LOG_TYPE, so one fragment class
        // serves both logs.
        MqttLogFragment log = new MqttLogFragment();
        android.os.Bundle b = new android.os.Bundle();
        b.putInt(MqttLogFragment.KEY_LOG_TYPE, type);
        log.setArguments(b);
        ((SettingFragment) AppHost.fragments().get(1)).start(log);
        see(row);
        // Opens the filter dialog, whose text field and confirm button are set next.
        tap(R.id.img_right);
        ((TextView) AppHost.shownDialog(R.id.et)).setText(word);
        AppHost.shownDialog(R.id.tv_confirm).performClick();
        see(found);
        // After filtering, no text on the top screen contains the excluded message.
        assertTrue(find(top(), gone, true) == null);
        tap(R.id.btn_clear);
        // After clearing, even the message the filter kept is gone.
        assertTrue(find(top(), found, true) == null);
    }

    /**
     * Binds a camera account, checks that its offline camera refuses playback, assigns the camera
     * to two rooms in turn through the area popup, then unbinds the account.
     */
    @Test
    public void cameraAccountIsBoundItsCameraLinkedToRoomsThenUnbound() throws Exception {
        demo();
        tap(R.id.view_monitor_manager);
        tap(R.id.btn_sure);
        // Submitting with the account empty is refused first.
        see("请输入萤石云账号");
        type(R.id.et_account, "me@camera.cloud");
        type(R.id.et_pwd, "cam-pw");
        tap(R.id.btn_sure);
        see("绑定成功");
        EZOpenSDK.getInstance().addDevice("C7" + System.nanoTime(), "ABCDEF"); // a new camera of that account
        AppHost.waitFor(1500, () -> false); // the screen closes itself
        monitors();
        see("未分配区域(设备不在线)");
        // The camera never comes online, so playing it must end in the offline toast within 20 s.
        play("未分配区域(设备不在线)");
        assertTrue(AppHost.waitFor(20000, () -> ShadowToast.showedToast("设备不在线"))); // the camera never came online
        tap(R.id.cTBtn_fullScreen); // its live view, with nothing playing
        assertTrue(AppHost.waitForScreen(15000, EZRealPlayActivity.class));
        see("视频为空");
        tap(R.id.iv_back);
        assertTrue(AppHost.waitForScreen(15000, MainActivity.class));
        AppHost.click("Menu sel area");
        // The popup lists floor and room run together, and the row then shows that name followed
        // by the online state.
        pop("2FBedroom");
        see("2FBedroom(设备不在线)");
        AppHost.click("Menu sel area");
        pop("1FLiving room");
        see("1FLiving room(设备不在线)");
        tap(R.id.view_monitor_manager);
        // Unbinding asks for confirmation, answered by the button with that text.
        tap(R.id.btn_unbind);
        AppHost.click("解绑");
        see("解绑成功");
    }

    /**
     * Binds a camera by typed serial, checks the cloud kept it, exercises live view, screenshot,
     * recording, talk and pan/tilt, plays back a clip, then unbinds; a second camera without talk
     * is then refused talk and deleted.
     */
    @Test
    public void cameraBoundBySerialIsPlayedAndUnbound() throws Exception {
        demo();
        // The home's camera-account token makes addDevice put the camera on that account, which
        // the home can bind.
        EZOpenSDK.getInstance().setAccessToken(StoreAppMember.getInstance().getYs7User().getAccessToken());
        EZOpenSDK.getInstance().addDevice("C60000001", "ABCDEF"); // a camera of the home's camera account
        monitors();
        see("未绑定设备");
        AppHost.click("Menu bind");
        tap(R.id.img_right); // the scanner's "type the serial"
        type(R.id.et_serial, "C60000001");
        type(R.id.et_validate, "ABCDEF");
        tap(R.id.tv_confirm);
        // Confirming without an area is refused with a prompt to choose one.
        see("请选择所属区域");
        tap(R.id.tv_area);
        // The area popup here writes floor and room with " - " between them, unlike the monitor
        // tab's popup.
        pop("2F - Bedroom");
        tap(R.id.tv_confirm);
        see("绑定成功");
        // The cloud's device list is queried with the user token as the __sid query parameter and
        // must name the serial and the room.
        String bound = post("/wl/ys7/device/list?__sid=" + StoreAppMember.getInstance().getUserToken(AppHost.current()), "{}");
        assertTrue(bound, bound.contains("\"deviceSerial\":\"C60000001\"") && bound.contains("Bedroom")); // kept by the cloud
        // the screen loads the platform's list and the camera cloud's at once, and its row gets the camera only when
        // the platform answers first (the app's race): once both have come, a row without it is opened again
        for (int i = 0; i < 5 && !AppHost.waitFor(10000, () -> find(top(), "Camera C60000001", false) != null); i++) {
            AppHost.current().onBackPressed();
            monitors();
        }
        see("Camera C60000001");
        liveView(); // the live view the tab plays, full screen
        // Both permissions are granted before the screenshot so the save can go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        tap(R.id.iv_btn_screenShots);
        assertTrue(AppHost.waitFor(20000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(".jpg")));
        String saved = ShadowToast.getTextOfLatestToast();
        // The toast text ends in the saved path, which starts at its first '/'; the file there
        // must be non-empty.
        assertTrue(saved, new File(saved.substring(saved.indexOf('/'))).length() > 0);
        tap(R.id.iv_btn_videotape);
        // Zero-padded mm:ss of fixed width compare correctly as strings, so "00:02" or later means
        // at least two seconds recorded.
        assertTrue(AppHost.waitFor(20000, () -> ((TextView) view(R.id.tv_record_time)).getText().toString().compareTo("00:02") >= 0));
        tap(R.id.iv_btn_videotape);
        // The second tap stops the recording and hides its panel.
        assertEquals(View.GONE, view(R.id.view_record).getVisibility());
        File[] days = new File(Environment.getExternalStorageDirectory(), "EZOpenSDK/Records").listFiles();
        // Recordings go under EZOpenSDK/Records on external storage in one folder per day; the
        // first folder's first file must be an mp4.
        assertTrue(days[0].listFiles()[0].getName().endsWith(".mp4"));
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        tap(R.id.tv_talk_start);
        // Talking switches the audio mode to communication, and stopping it returns it to normal.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        tap(R.id.tv_talk_stop);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        AppHost.swipe(((ViewGroup) view(R.id.view_touchControlPanel)).getChildAt(0), 100, 100, 0, -60, 10); // the pan/tilt pad, up
        // A successful pan/tilt command shows only in this activity's log line.
        assertTrue(AppHost.waitFor(15000, () -> ShadowLog.getLogsForTag("EZRealPlayActivity").stream()
                .anyMatch(l -> l.msg.equals("controlPTZ ptzCtrl result: true"))));
        tap(R.id.iv_back);
        assertTrue(AppHost.waitForScreen(5000, MainActivity.class));
        AppHost.click("Playback");
        assertTrue(AppHost.waitForScreen(5000, EZPlaybackActivity.class));
        see("00:00:00"); // the day's first clip, which plays, is paused in full screen, goes on from there and ends
        // The start time leaving "00:00" shows the clip is playing.
        assertTrue(AppHost.waitFor(20000, () -> !text(R.id.tv_start_time).equals("00:00")));
        assertTrue(AppHost.waitFor(10000, () -> view(R.id.view_operate_normal).getVisibility() == View.GONE)); // its controls hide as it plays
        tap(R.id.ctb_full_screen);
        assertTrue(AppHost.waitForScreen(15000, EZPlaybackFullScreenActivity.class));
        // Same fixed-width comparison: at least three seconds into the clip.
        assertTrue(AppHost.waitFor(20000, () -> text(R.id.tv_start_time).compareTo("00:03") >= 0));
        tap(R.id.iv_player_status);
        // The drawable now built from the play icon shows the player is paused.
        assertEquals(R.mipmap.ic_backaudio_player_play, shadowOf(((ImageView) view(R.id.iv_player_status)).getDrawable()).getCreatedFromResId());
        AppHost.current().onBackPressed();
        assertTrue(AppHost.waitForScreen(5000, EZPlaybackActivity.class));
        // The clip has ended once the start time reaches the end time, within 60 s.
        assertTrue(AppHost.waitFor(60000, () -> text(R.id.tv_start_time).equals(text(R.id.tv_end_time))));
        tap(R.id.img_back);
        assertTrue(AppHost.waitForScreen(15000, MainActivity.class));
        AppHost.click("Menu unbind");
        AppHost.click("确定");
        AppHost.see(8000, () -> find(top(), "Camera C60000001", false) == null);
        // Switches to the user's own camera-account token, so the next camera is added to that
        // account instead of the home's.
        EZOpenSDK.getInstance().setAccessToken(StoreAppMember.getInstance().getLoginInfo(AppHost.current()).getAccessToken());
        EZOpenSDK.getInstance().addDevice("C60000002", "ABCDEF"); // a camera without talk, of the user's own account
        AppHost.current().onBackPressed();
        monitors();
        see("未分配区域(设备在线)");
        play("未分配区域(设备在线)");
        // the tab's two loads (the platform's list, the camera cloud's) redraw the row when the later one answers: a tap
        // that the redraw undid is made again
        for (int i = 0; i < 3 && !AppHost.waitFor(15000, CameraSettingsTest::playing); i++) {
            play("未分配区域(设备在线)");
        }
        liveView();
        tap(R.id.tv_talk_start);
        // The talk tap on a camera without talk gives this refusal toast.
        see("该设备 不支持对讲功能");
        tap(R.id.iv_back);
        assertTrue(AppHost.waitForScreen(15000, MainActivity.class));
        AppHost.click("Menu unbind"); // deleted from the account: the tab's reload drops its row
        AppHost.click("确定");
        see("删除成功");
        AppHost.see(8000, () -> find(top(), "未分配区域(设备在线)", false) == null);
    }

    /**
     * For a camera that never came online, playback finds no recordings and the full-screen button
     * must leave the playback screen in front.
     */
    @Test
    public void playbackWithNothingPlayedStaysOnFullScreen() throws Exception {
        demo();
        EZOpenSDK.getInstance().setAccessToken(StoreAppMember.getInstance().getLoginInfo(AppHost.current()).getAccessToken());
        EZOpenSDK.getInstance().addDevice("C7" + System.nanoTime(), "ABCDEF"); // a camera that never came online
        monitors();
        see("未分配区域(设备不在线)");
        AppHost.click("Playback");
        assertTrue(AppHost.waitForScreen(5000, EZPlaybackActivity.class));
        see("device is offline (20007)"); // its day's recordings are not found, so none plays
        tap(R.id.ctb_full_screen);
        // Checked right after the tap's idle: no full-screen activity replaced it.
        assertTrue(AppHost.current() instanceof EZPlaybackActivity);
    }

    /** Plays the camera of the row with the text in the tab. */
    private static void play(String row) {
        // Climbs from the row's text until the view holds a play button, which is the row, and
        // clicks that button.
        View v = find(top(), row, false);
        while (v.findViewById(R.id.iv_play) == null) {
            v = (View) v.getParent();
        }
        v.findViewById(R.id.iv_play).performClick();
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Video counts as playing once the empty-video view and the loading text are both gone.
     */
    private static boolean playing() {
        return view(R.id.view_empty_video).getVisibility() == View.GONE && view(R.id.loadingTextView).getVisibility() == View.GONE;
    }

    /**
     * Waits for the tab's player, opens full screen and waits for its loading text to go.
     */
    private static void liveView() {
        AppHost.see(20000, CameraSettingsTest::playing);
        tap(R.id.cTBtn_fullScreen);
        assertTrue(AppHost.waitForScreen(15000, EZRealPlayActivity.class));
        assertTrue(AppHost.waitFor(20000, () -> view(R.id.loadingTextView).getVisibility() == View.GONE));
    }

    /**
     * Opening the bind scanner must start exactly one decode thread, and leaving it must end that
     * thread.
     */
    @Test
    public void bindScannerLeftEndsItsDecoding() {
        demo();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        monitors();
        see("未绑定设备");
        // Counted relative to this baseline, so other threads with that name do not decide the
        // result.
        long decoding = decoders();
        AppHost.click("Menu bind");
        assertTrue(AppHost.waitForScreen(5000, MonitorBindQRCodeScanActivity.class));
        SurfaceView preview = (SurfaceView) view(R.id.preview_view); // its surface, made as Android would
        // The callback list is copied first so a callback that changes the list while it runs
        // cannot disturb the loop.
        for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            c.surfaceCreated(preview.getHolder());
        }
        // Once the surface exists the scanner starts decoding, which adds one thread named
        // "decode".
        assertEquals(decoding + 1, decoders()); // scanning
        AppHost.current().onBackPressed();
        assertTrue(AppHost.waitForScreen(5000, MainActivity.class));
        // The count returns to the baseline, so the decode thread ended when the scanner was left.
        assertEquals(decoding, decoders());
    }

    /**
     * Counts live threads named "decode", the name CaptureActivityHandler gives its decode
     * HandlerThread.
     */
    private static long decoders() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().equals("decode")).count();
    }

    /**
     * A door-station call published on the home's broker must open the station's screen; answering
     * starts talk, unlocking is acknowledged over MQTT, the pushed notifications reopen the
     * screen, and an unknown notice opens the start screen.
     */
    @Test
    public void doorStationCallIsAnswered() throws Exception {
        MqttClient platform = new MqttClient(AppHost.BROKER, "test_platform_" + System.nanoTime(), new MemoryPersistence());
        List<String> toApps = new CopyOnWriteArrayList<>();
        platform.connect();
        // The wildcard receives every subtopic of the gateway, so the app's answer can be seen
        // whichever topic it uses.
        platform.subscribe("wg/a4c138f00001/#", (t, m) -> toApps.add(new String(m.getPayload())));
        try {
            demo();
            assertTrue(AppHost.waitFor(45000, () -> toApps.stream().anyMatch(s -> s.contains("a-onLine"))));
            // RECORD_AUDIO is granted beforehand so picking up can start talking.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            EZOpenSDK.getInstance().setAccessToken(StoreAppMember.getInstance().getYs7User().getAccessToken());
            EZOpenSDK.getInstance().addDevice("D80000001", "ABCDEF");
            // An intercom request naming the serial of the camera added just before, for room
            // "101", sent to all apps.
            platform.publish("wg/a4c138f00001/app/all", ("{\"id\":\"T_1\",\"gwMac\":\"a4c138f00001\",\"type\":\"notify\",\"table\":"
                    + "\"intercom\",\"param\":{\"control\":\"request\",\"deviceSerial\":\"D80000001\",\"roomNumber\":\"101\"}}").getBytes(), 1, false);
            assertTrue(AppHost.waitForScreen(20000, RealPlayActivity.class));
            see("Intercom panel");
            see("正在加载画面"); // the station's picture, played
            assertTrue(AppHost.waitFor(20000, () -> view(R.id.realplay_id_pb).getVisibility() == View.GONE));
            assertTrue(!ShadowToast.showedToast("设备不在线"));
            tap(R.id.iv_pick_up);
            // Exactly "00:01" on the call timer means talk has started.
            assertTrue(AppHost.waitFor(15000, () -> text(R.id.tv_time).equals("00:01"))); // talking
            assertEquals(AudioManager.MODE_IN_COMMUNICATION, RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).getMode());
            assertTrue(!ShadowToast.showedToast("当前无呼叫")); // the camera cloud said the station rings
            tap(R.id.iv_unlock);
            see("门已打开");
            // Within 8 s the app must publish an answer with receiver "1" on one of the gateway's
            // topics.
            assertTrue(AppHost.waitFor(8000, () -> toApps.stream().anyMatch(s -> s.contains("\"control\":\"answer\"") && s.contains("\"receiver\":\"1\""))));
            // the cloud pushed the call as well: its notification, opened, shows the station again; the call also came by
            // the home's broker, and the app opens the station's screen for each copy (a late one on a busy machine)
            AppHost.see(20000, () -> {
                // Each station screen still open is backed out of until the home screen is in
                // front.
                if (AppHost.current() instanceof RealPlayActivity) {
                    AppHost.current().onBackPressed();
                }
                return AppHost.current() instanceof MainActivity;
            });
            for (String push : new String[] {"jpush", "tpns"}) { // pushed to both registrations, which the app saved at login
                AppHost.tapNotification(push, "Intercom panel");
                AppHost.see(20000, () -> AppHost.current() instanceof RealPlayActivity);
                see("Intercom panel");
                AppHost.current().onBackPressed();
            }
            // a notice of a type the router does not know ends at its last branch, the start screen
            post("/gw/notice", "{\"sn\":\"a4c138f00001\",\"title\":\"Notice\",\"content\":\"Service tonight\"}");
            AppHost.tapNotification("jpush", "Service tonight");
            AppHost.see(20000, () -> AppHost.current() instanceof WelcomeActivity);
        } finally {
            // Disconnecting and closing in finally releases the platform client even after a
            // failed assertion.
            platform.disconnect();
            platform.close();
        }
    }
}
