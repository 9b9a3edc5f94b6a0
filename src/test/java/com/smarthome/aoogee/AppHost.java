/*
 * Drives the app under Robolectric as the phone and its user would, keeping a static stack of
 * activity controllers that only this class changes. Each step ends in idle, which runs the main
 * looper and lets follow turn the starts and finishes the app asked for into controller life
 * cycles, repeating while anything changes. waitFor builds on idle by advancing both real and
 * looper time, and the tap, click and swipe helpers wait through it. setUp must run before launch
 * and tearDown after each run, because the stack, the service maps and the library singletons are
 * static and outlive a run.
 */
package com.smarthome.aoogee;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.mqtt.MyMqttService;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.fragment.AreaDeviceFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.DeviceListFragment;
import com.telink.ble.mesh.entity.AdvertisingDevice;
import com.telink.ble.mesh.foundation.MeshService;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The host's part of running the app under Robolectric, as Android would do it: a validated Wi-Fi network
 * (with DHCP info: the stand-ins' LAN, whose .2 is the Wi-Fi gateway), the install-time permissions, starting the activities the app starts (with their life
 * cycles and results) and creating and binding its declared services. Also a bounded wait that idles the main
 * looper, and a dump of what is on screen.
 */
public final class AppHost {

    /**
     * Each of these values can be replaced with a JVM system property of the same name; the second
     * argument is only the default.
     */
    public static final String USER = System.getProperty("app.user", "demo");
    public static final String PASSWORD = System.getProperty("app.password", "demo1234");
    /** What is typed into the login screen's hidden server field; the app makes it http://.../aoge. */
    public static final String SERVER = System.getProperty("app.server", "127.0.0.1:18090");
    public static final String BROKER = System.getProperty("app.broker", "tcp://127.0.0.1:18830");

    /**
     * One step of waitFor is 50 ms of sleep followed by 50 ms of looper time, so a wait of ms runs
     * about ms/50 + 1 condition checks.
     */
    private static final int STEP_MS = 50;
    /**
     * The activities in start order, bottom first; current() reads the last entry, and follow
     * removes finished entries from any position.
     */
    private static final List<Entry> stack = new ArrayList<>();
    /**
     * The most recently started activity; follow reads only this activity's record of started
     * activities.
     */
    private static Activity last;
    /**
     * The toast that screen() last reported, so each toast appears in only one dump.
     */
    private static Toast lastToast;

    /**
     * One activity on the stack plus what its result needs: caller is the entry that was on top
     * when it started, requestCode is -1 when no result is wanted, and resumed tells whether pause
     * and stop are still owed before destroy.
     */
    private static class Entry {
        ActivityController<? extends Activity> controller;
        Entry caller;
        int requestCode;
        boolean resumed;
    }

    private AppHost() {
    }

    /** The phone's side before the app starts: network, Wi-Fi DHCP info, normal permissions and shared storage. */
    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Normal permissions are granted at install on a phone, so they are granted here before
        // any activity asks for them.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_MULTICAST_STATE);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // An active, connected Wi-Fi network, later given internet and validated capabilities, so
        // checks through NetworkInfo and checks through NetworkCapabilities both see a usable
        // network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        DhcpInfo dhcp = new DhcpInfo();
        // STUBS_LAN must have exactly three dotted parts; the gateway is that prefix with .2
        // appended, split into four decimal parts.
        String[] lan = (System.getenv().getOrDefault("STUBS_LAN", "10.77.0") + ".2").split("\\.");
        for (int i = 3; i >= 0; i--) {
            dhcp.gateway = dhcp.gateway << 8 | Integer.parseInt(lan[i]); // the home's LAN (stubs/start), byte order as Android gives it
        }
        shadowOf(app.getSystemService(WifiManager.class)).setDhcpInfo(dhcp);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // shared storage with 2 GB free
        // 1<<20 blocks in all, with 1<<19 of them free and available, so the volume reads as half
        // full.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowEnvironment.addExternalDir("emulated/0"); // its volume, with all-files access (Environment.isExternalStorageManager)
        // a phone with Bluetooth LE, on, and the BLE permissions the user grants when the app asks
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The default adapter is switched on, so BLE code that checks isEnabled goes on to scan
        // and advertise.
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Starts the manifest's launcher activity as the home screen does. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent names the component, which start needs in order to load the class.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // No caller and requestCode -1, so the launcher activity's result is never delivered
        // anywhere.
        start(intent, null, -1);
        // Runs what the launcher activity posts and follows any activity it starts, so current()
        // may already be a later screen.
        idle();
        return current();
    }

    /** The launcher's first-run agreement dialog, agreed to: the login screen. */
    public static Activity toLogin() {
        launch();
        return agree();
    }

    /** Agrees in the launcher's agreement dialog: the login screen. */
    public static Activity agree() {
        // Polls for up to 15 seconds until a showing dialog contains the agree button; the screen
        // dump in the error shows what was there instead.
        if (!waitFor(15000, () -> shownDialog(R.id.tv_agree) != null)) {
            throw new AssertionError("no agreement dialog\n" + screen());
        }
        // The button is looked up again because the lambda's result is not kept; performClick
        // skips the 400 ms pause that tap adds.
        shownDialog(R.id.tv_agree).performClick();
        // The login activity arrives through follow, so this wait idles until the launcher's
        // navigation has become a controller on top.
        if (!waitForScreen(30000, com.smarthome.aoogee.app.ui.biz.account.LoginActivity.class)) {
            throw new AssertionError("no login screen\n" + screen());
        }
        return current();
    }

    /**
     * On the login screen: six taps on the logo show the hidden platform switcher, whose custom address points
     * the app at the cloud; then the account, the login button, and the agreement prompt if the app asks.
     */
    public static void logIn(String name, String password) {
        // The current activity is captured once, and every view below is looked up on it.
        Activity login = current();
        // the screen reads its saved state behind a loading dialog, then picks the saved platform: a person waits for it
        if (!waitFor(30000, () -> shownDialog(R.id.tv_ios_loading_dialog_hint) == null)) {
            throw new AssertionError("the login screen is still loading\n" + screen());
        }
        // The six clicks go through performClick directly, without tap's pause, so they land back
        // to back.
        for (int i = 0; i < 6; i++) {
            login.findViewById(R.id.iv_logo).performClick();
        }
        login.findViewById(R.id.rb_custom).performClick();
        ((TextView) login.findViewById(R.id.et_url)).setText(SERVER);
        ((TextView) login.findViewById(R.id.et_name)).setText(name);
        ((TextView) login.findViewById(R.id.et_pwd)).setText(password);
        // The login button goes through tap, so it lands at least 400 ms after the clicks above.
        tap(login.findViewById(R.id.btn_sure));
        // When the app shows no consent dialog, this one-second wait returns false and logIn ends
        // without clicking.
        if (waitFor(1000, () -> find(dialogs(), "同意并登录") != null)) {
            click("同意并登录");
        }
    }

    /** Taps the view as a person would: not within the screens' 300 ms double-tap guard of the last tap. */
    public static void tap(View view) {
        // A condition that never holds turns waitFor into a plain delay: nine checks over about
        // 400 ms of both real and looper time.
        waitFor(400, () -> false);
        view.performClick();
        // Idles after the click, so the screen it leads to has already been followed when tap
        // returns.
        idle();
    }

    /** The view with the id in a shown dialog, or null. */
    public static View shownDialog(int id) {
        // ShadowDialog keeps dialogs that were shown at some point, so isShowing filters out those
        // dismissed since; the first matching dialog wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d.findViewById(id);
            }
        }
        return null;
    }

    /** The activity on top. */
    public static Activity current() {
        // Null before launch and after tearDown.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Idles the main looper, in steps of real and looper time, until the condition holds or ms pass. */
    public static boolean waitFor(long ms, BooleanSupplier condition) {
        // t counts the time already waited, and the condition is checked before the time limit, so
        // a wait of 0 ms still checks once without sleeping.
        for (long t = 0; ; t += STEP_MS) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (t >= ms) {
                return false;
            }
            try {
                // The real sleep lets other threads run and hand their work to the main looper.
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                // An interrupt keeps the thread's interrupt flag set and counts as a timeout.
                Thread.currentThread().interrupt();
                return false;
            }
            // Moving the looper clock forward lets delayed posts due within the step fire, which
            // the real sleep alone does not do under Robolectric's paused looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        }
    }

    /** Waits as waitFor does; fails if the condition does not hold by then, with the screen as the wait ended. */
    public static void see(long ms, BooleanSupplier condition) {
        if (!waitFor(ms, condition)) {
            throw new AssertionError(screen());
        }
    }

    /** Long-press a row, move onto the other and past it. */
    public static void drag(View a, View b) {
        // Starts at the centre of a, in its parent's coordinates, and moves by the offset from a's
        // top-left to b's; with 13 steps the last point is 1.3 times that offset, past b.
        swipe((View) a.getParent(), a.getX() + a.getWidth() / 2f, a.getY() + a.getHeight() / 2f, b.getX() - a.getX(), b.getY() - a.getY(), 13);
    }

    /** Down at (x, y), held, moved in tenths of (dx, dy), lifted at once (held at a list's edge, auto-scroll runs the clock on). */
    public static void swipe(View v, float x, float y, float dx, float dy, int n) {
        // All events share this down time; event times run from t + 800 in 20 ms steps, matching
        // the waits below.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= n; i++) {
            // Action 0 is down, step n is up and the rest are moves. At step i the point is i
            // tenths of the way, so step 10 sits exactly at (x + dx, y + dy).
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 800 + i * 20, i == 0 ? 0 : i == n ? 1 : 2, x + dx * i / 10, y + dy * i / 10, 0));
            // Holds 800 ms after the down so a long press registers, then 20 ms per move up to the
            // tenth; later steps, including the up, follow with no wait.
            if (i <= 10) waitFor(i == 0 ? 800 : 20, () -> false);
        }
        // Lets the work posted by the gesture finish before the caller looks at the screen.
        waitFor(500, () -> false);
    }

    /** Waits until an activity of the class is on top. */
    public static boolean waitForScreen(long ms, Class<? extends Activity> cls) {
        // Tests the class of the top activity, so a subclass also counts; a null current() never
        // matches.
        return waitFor(ms, () -> cls.isInstance(current()));
    }

    /**
     * Taps the shown notification of the channel (a push SDK's) whose title or text holds the text, once it is shown:
     * as Android does, its content intent is sent and, being auto-cancel, the notification goes.
     */
    public static void tapNotification(String channel, String text) {
        StatusBarNotification shown = notification(channel, text);
        try {
            // Sends the content intent as the notification shade would; an intent that was already
            // cancelled fails the run with an IllegalStateException.
            shown.getNotification().contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        // Only auto-cancel notifications are removed, using the tag and id they were posted with;
        // others stay active.
        if ((shown.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).cancel(shown.getTag(), shown.getId());
        }
        idle();
    }

    /** The shown notification of the channel (a push SDK's) whose title or text holds the text, once it is shown. */
    public static StatusBarNotification notification(String channel, String text) {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // A one-element array lets the lambda hand its match out; when several notifications
        // match, the last one in the list is kept.
        StatusBarNotification[] shown = new StatusBarNotification[1];
        if (!waitFor(45000, () -> {
            for (StatusBarNotification s : nm.getActiveNotifications()) {
                Notification n = s.getNotification();
                // The channel must match exactly; a missing title or text becomes the string
                // "null" through String.valueOf instead of throwing.
                if (channel.equals(n.getChannelId()) && (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).contains(text)
                        || String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text))) {
                    shown[0] = s;
                }
            }
            return shown[0] != null;
        })) {
            throw new AssertionError("no " + channel + " notification \"" + text + "\"\n" + screen());
        }
        return shown[0];
    }

    /**
     * Runs everything due on the main looper, then up to five rounds of following activity
     * changes, each followed by another idle. It stops early once a round changes nothing, and a
     * chain longer than five navigations is finished by the next call.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 5 && follow(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts what the app started and ends what it finished; true if anything changed. */
    private static boolean follow() {
        boolean changed = false;
        ShadowActivity.IntentForResult started;
        // Drains every start recorded by last; each start() replaces last, so the loop goes on
        // with the starts the new screen made while it was being set up.
        while (last != null && (started = shadowOf(last).getNextStartedActivityForResult()) != null) {
            // Drops the same start from the application's record too, so that record does not pile
            // up starts already handled.
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Intent intent = started.intent;
            // An intent with no component has no class to build here, so it is consumed and
            // skipped.
            if (intent.getComponent() == null) {
                continue;
            }
            // Finishes the first activity of the target class and everything above it. For
            // example, with Main, A and B on the stack, a CLEAR_TOP start of Main finishes all
            // three and pushes a new Main; the loop below then removes the finished entries.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                boolean above = false;
                for (Entry e : stack) {
                    above |= e.controller.get().getClass().getName().equals(intent.getComponent().getClassName());
                    if (above) {
                        e.controller.get().finish();
                    }
                }
            }
            // The caller is the top entry at this moment, which may differ from last; it gets the
            // result only if it is directly below when this activity finishes.
            start(intent, stack.isEmpty() ? null : stack.get(stack.size() - 1), started.requestCode);
            changed = true;
        }
        // Walks from the top down, so removing an entry does not shift the entries still to visit.
        for (int k = stack.size() - 1; k >= 0; k--) {
            Entry e = stack.get(k);
            if (!e.controller.get().isFinishing()) {
                continue;
            }
            stack.remove(k);
            // Only a resumed activity still owes onPause; one already stopped by a later start
            // goes straight on to destroy.
            if (e.resumed) {
                e.controller.pause();
            }
            Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            // The result reaches the entry below only if that entry is the caller and a
            // non-negative request code was used, and it arrives before that entry resumes.
            if (top != null && e.caller == top && e.requestCode >= 0) {
                ShadowActivity finished = shadowOf(e.controller.get());
                shadowOf(top.controller.get()).callOnActivityResult(e.requestCode, finished.getResultCode(), finished.getResultIntent());
            }
            if (top != null && !top.resumed) {
                // The entry below comes back through restart and resume after the finishing
                // activity has paused and before it stops, the order Android uses.
                top.controller.restart().resume();
                top.resumed = true;
            }
            if (e.resumed) {
                e.controller.stop();
            }
            e.controller.destroy();
            // A dialog's context may wrap the activity, for example as a themed context, so each
            // context is unwrapped until it reaches the activity or something that is not a
            // wrapper.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                Context c = d.getContext();
                while (c instanceof ContextWrapper && c != e.controller.get()) {
                    c = ((ContextWrapper) c).getBaseContext();
                }
                if (c == e.controller.get() && d.isShowing()) {
                    d.dismiss(); // the window manager removes a destroyed activity's windows
                }
            }
            changed = true;
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private static void start(Intent intent, Entry caller, int requestCode) {
        Class<? extends Activity> cls;
        try {
            // The intent must name a component whose class is an Activity in this process.
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // The old top pauses before the new activity is created and stops only after the new one
        // has resumed, the order Android uses when one screen opens another.
        if (top != null && top.resumed) {
            top.controller.pause();
        }
        Entry e = new Entry();
        e.caller = caller;
        e.requestCode = requestCode;
        stack.add(e);
        // setup runs create, start and resume and makes the window visible, so the new screen can
        // be clicked right away.
        e.controller = Robolectric.buildActivity(cls, intent).setup();
        e.resumed = true;
        // From now on, follow reads the starts made by this activity.
        last = e.controller.get();
        if (top != null && top.resumed) {
            top.controller.stop();
            top.resumed = false;
        }
    }

    /** Taps the shown text (in a dialog first, then on the top activity). */
    public static void click(String text) {
        // Dialogs sit above the activity, so a text shown in both places is tapped in the dialog.
        View v = find(dialogs(), text);
        if (v == null) {
            v = find(current().getWindow().getDecorView(), text);
        }
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on screen\n" + screen());
        }
        // Climbs to the nearest ancestor that has a click listener; if none has one, it stops at
        // the window's root view and taps that.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent(); // the touch goes to the clickable view around the text
        }
        tap(v);
    }

    /**
     * The first root that holds a match wins.
     */
    private static View find(List<View> roots, String text) {
        for (View root : roots) {
            View v = find(root, text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * The decor views of the dialogs still showing, in the order ShadowDialog lists them.
     */
    private static List<View> dialogs() {
        List<View> roots = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                roots.add(d.getWindow().getDecorView());
            }
        }
        return roots;
    }

    /**
     * Searches depth first, parent before children. The text must equal the whole trimmed label,
     * so part of a longer label never matches, and isShown rejects anything under a hidden group.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString().trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What is on screen: the activity, its shown fragments, its shown texts, dialogs and a new toast. */
    public static String screen() {
        Activity a = current();
        if (a == null) {
            return "== (no activity)";
        }
        StringBuilder b = new StringBuilder("== ").append(a.getClass().getSimpleName());
        List<String> fragments = new ArrayList<>();
        for (Fragment f : fragments()) {
            fragments.add(f.getClass().getSimpleName());
        }
        if (!fragments.isEmpty()) {
            b.append(' ').append(fragments);
        }
        // The activity window's texts come first, then each showing dialog, the latest popup if it
        // is still showing, and a toast only if it is new since the last dump.
        b.append("\n   ").append(texts(a.getWindow().getDecorView()));
        for (View d : dialogs()) {
            b.append("\n   [dialog] ").append(texts(d));
        }
        // Only the most recent popup is checked; earlier popups that are still open are not
        // listed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            b.append("\n   [popup] ").append(texts(popup.getContentView()));
        }
        Toast toast = ShadowToast.getLatestToast();
        // Comparing with lastToast by identity means screen() changes state: a second dump right
        // after this one leaves the toast out.
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            b.append("\n   [toast] ").append(ShadowToast.getTextOfLatestToast());
        }
        return b.toString();
    }

    /** The shown fragments of the current activity, each before its own. */
    public static List<Fragment> fragments() {
        List<Fragment> out = new ArrayList<>();
        if (current() instanceof FragmentActivity) {
            fragments(((FragmentActivity) current()).getSupportFragmentManager(), out);
        }
        return out;
    }

    /**
     * Visits a fragment's children right after it, so the list reads in tree order; a hidden
     * fragment hides its whole child tree.
     */
    private static void fragments(FragmentManager fm, List<Fragment> out) {
        for (Fragment f : fm.getFragments()) {
            if (f.isVisible()) {
                out.add(f);
                fragments(f.getChildFragmentManager(), out);
            }
        }
    }

    /** The shown, non-empty texts under the view, in order, each once. */
    public static String texts(View root) {
        // A LinkedHashSet keeps the first position of each text and drops repeats, so a label
        // shown twice is listed once.
        Set<String> texts = new LinkedHashSet<>();
        collect(root, texts);
        return String.join(" | ", texts);
    }

    private static void collect(View v, Set<String> out) {
        // A hidden view's children are hidden too, so the whole subtree is skipped.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            // Runs of whitespace, newlines included, become one space.
            String t = ((TextView) v).getText().toString().replaceAll("\\s+", " ").trim();
            if (!t.isEmpty()) {
                // Texts over 60 characters are cut to their first 57 plus three dots, 60
                // characters in all; a 75-character label keeps its first 57.
                out.add(t.length() > 60 ? t.substring(0, 57) + "..." : t);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Whether the app's cloud MQTT client, which carries its commands to the gateway, is connected: the app drops
     * a command sent before it (as it would on a phone), and a person sees the home's states come first.
     */
    public static boolean online() {
        try {
            // remClient is a private field of MyMqttService read by reflection; if it is missing,
            // this throws IllegalStateException.
            Field f = MyMqttService.class.getDeclaredField("remClient");
            f.setAccessible(true);
            MyMqttService s = service(MyMqttService.class);
            // Before the service is bound, and after tearDown, the service is null and the answer
            // is false.
            MqttAndroidClient c = s == null ? null : (MqttAndroidClient) f.get(s);
            return c != null && c.isConnected();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The created instance of a declared service, or null. */
    public static <T extends Service> T service(Class<T> cls) {
        // Looks through the services HostBinding created; with two services of the same class,
        // HashMap order decides which one is returned.
        for (Service s : HostBinding.services.values()) {
            if (cls.isInstance(s)) {
                return cls.cast(s);
            }
        }
        return null;
    }

    /** Ends the run as the process's end would: activities, services and the event bus go. */
    public static void tearDown() {
        // Goes top down; a resumed activity is paused and stopped before destroy, while a stopped
        // one is only destroyed.
        for (int k = stack.size() - 1; k >= 0; k--) {
            Entry e = stack.get(k);
            try {
                if (e.resumed) {
                    e.controller.pause().stop();
                }
                e.controller.destroy();
            } catch (RuntimeException ignored) {
                // an activity that fails to end does not stop the others
            }
        }
        // Emptied after the loop, so a failure above still leaves no entries for the next run.
        stack.clear();
        last = null;
        lastToast = null;
        // Services go after the activities, so unbinds made in the activities' onDestroy still
        // find their services.
        HostBinding.destroyServices();
        // what a new process would not have: the event bus, the app's cached home and main screen
        clearStatic(EventBus.class, "defaultInstance");
        clearStatic(StoreAppMember.class, "homeBean");
        // the MQTT library's local broadcasts: an ended test's client would report into the next one
        clearStatic(android.support.v4.content.LocalBroadcastManager.class, "mInstance");
        // the phone's mesh service, set up by the ended process: its events would go to that process's app
        clearField(MeshService.class, MeshService.getInstance(), "application");
        // Static flags on the two fragment classes, reset to false for the next run.
        DeviceListFragment.isDeleteDevice = AreaDeviceFragment.isDeleteDevice = false;
        MyApplication.getInstance().setMainActivity(null);
    }

    private static void clearStatic(Class<?> cls, String field) {
        // A null owner means the field is static.
        clearField(cls, null, field);
    }

    private static void clearField(Class<?> cls, Object owner, String field) {
        try {
            // getDeclaredField finds only fields declared on that exact class; a missing field
            // fails the run with IllegalStateException.
            Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            f.set(owner, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Binding as Android does it: the first bind of a declared service creates it and asks it for its binder
     * once per intent; a connection that is already bound is not told again.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class HostBinding extends ShadowContextImpl {
        /**
         * Created services, keyed by the intent that first bound them. FilterComparison compares
         * action, data, type, component, package and categories but not extras, so intents that
         * differ only in extras share one service.
         */
        private static final Map<Intent.FilterComparison, Service> services = new HashMap<>();
        /**
         * Each live connection with the intent it was bound for; a connection appears only once.
         */
        private static final Map<ServiceConnection, Intent.FilterComparison> bound = new HashMap<>();

        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
            Intent.FilterComparison key = new Intent.FilterComparison(intent);
            // A connection that is already bound, for this intent or any other, returns true
            // without a second onServiceConnected.
            if (bound.putIfAbsent(conn, key) != null) {
                return true;
            }
            ComponentName component = intent.getComponent();
            // Only the first bind of an equal intent builds and creates the service and calls
            // onBind; later binds reuse the binder already registered.
            if (component != null && !services.containsKey(key)) {
                try {
                    Service service = Robolectric.buildService(Class.forName(component.getClassName())
                            .asSubclass(Service.class), intent).create().get();
                    services.put(key, service);
                    // Registers the binder with Robolectric, so the super call passes it to the
                    // connection's onServiceConnected.
                    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                            intent, component, service.onBind(intent));
                } catch (ClassNotFoundException e) {
                    return false;
                }
            }
            // An intent with no component skips creation and goes straight to Robolectric's
            // default handling.
            return super.bindService(intent, conn, flags);
        }

        @Implementation
        @Override
        protected void unbindService(ServiceConnection conn) {
            // The connection is removed before the check below, so it never counts toward its own
            // key.
            Intent.FilterComparison key = bound.remove(conn);
            super.unbindService(conn);
            // onUnbind runs only when the last connection for that intent goes; the service itself
            // stays in services until destroyServices.
            if (key != null && services.containsKey(key) && !bound.containsValue(key)) {
                services.get(key).onUnbind(key.getIntent());
            }
        }

        /** As at the end of the process: the services are destroyed, and their threads' work and connections go with them. */
        static void destroyServices() {
            for (Service s : services.values()) {
                // Only fields declared on the service's own class are examined, not inherited
                // ones.
                for (Field f : s.getClass().getDeclaredFields()) {
                    try {
                        f.setAccessible(true);
                        Object v = f.get(s);
                        if (v instanceof Handler) { // the messages it still had queued (a reconnect, a heartbeat)
                            ((Handler) v).removeCallbacksAndMessages(null);
                        } else if (v instanceof Map && s instanceof MqttService) { // the MQTT library's connections to the brokers
                            for (Object c : ((Map<?, ?>) v).values()) {
                                // Each value of such a map must hold its client in a field named
                                // myClient; a value without that field throws, and the catch below
                                // then skips the rest of that map.
                                Field m = c.getClass().getDeclaredField("myClient");
                                m.setAccessible(true);
                                MqttAsyncClient client = (MqttAsyncClient) m.get(c);
                                if (client != null) {
                                    try {
                                        // Uses no quiesce time and a 100 ms disconnect timeout;
                                        // close is still called if the disconnect throws.
                                        client.disconnectForcibly(0, 100);
                                    } finally {
                                        client.close();
                                    }
                                }
                            }
                        }
                    } catch (ReflectiveOperationException | MqttException | RuntimeException ignored) {
                        // what cannot be ended here ends with the process
                    }
                }
                try {
                    // onDestroy is called directly, after pending handler messages and MQTT
                    // clients have been dealt with.
                    s.onDestroy();
                } catch (RuntimeException ignored) {
                    // as at the end of the process
                }
            }
            // Both maps are emptied, so the next run's first bind creates new services.
            services.clear();
            bound.clear();
        }
    }

    /**
     * The phone's own BLE scanner on the stand-in radio (stubs/telink): a scan hears the mesh nodes in range, each
     * reported on the main thread as Android reports an advertisement, while the scan runs.
     */
    @Implements(BluetoothLeScanner.class)
    public static class HostBleScanner extends ShadowBluetoothLeScanner {

        @Implementation
        @Override
        protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
            // The super call registers the callback, which the posted reports check before they
            // deliver.
            super.startScan(filters, settings, callback);
            // inRange receives the phone's default adapter; each device it returns becomes one
            // ScanResult, stamped with the current elapsed-realtime nanoseconds.
            for (AdvertisingDevice d : MeshService.getInstance().inRange(RuntimeEnvironment.getApplication()
                    .getSystemService(BluetoothManager.class).getAdapter())) {
                ScanResult r = new ScanResult(d.device, ScanRecord.parseFromBytes(d.scanRecord), d.rssi, SystemClock.elapsedRealtimeNanos());
                // A null or empty filter list passes every result; otherwise a single matching
                // filter is enough.
                if (filters == null || filters.isEmpty() || filters.stream().anyMatch(f -> f.matches(r))) {
                    // Results are posted instead of delivered inline, so startScan returns first
                    // and the reports arrive on the next idle of the main looper.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // A scan stopped before the post runs no longer holds the callback, so its
                        // results are dropped; each startScan reports each device once.
                        if (getScanCallbacks().contains(callback)) {
                            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
                        }
                    });
                }
            }
        }
    }

    /** The phone's own BLE advertiser on the stand-in radio: its manufacturer-specific data reaches the nodes in range. */
    @Implements(BluetoothLeAdvertiser.class)
    public static class HostBleAdvertiser extends ShadowBluetoothLeAdvertiser {

        @Implementation
        @Override
        protected void startAdvertising(AdvertiseSettings settings, AdvertiseData data, AdvertiseCallback callback) {
            // The super call keeps the shadow's record of the advertisement before the data is
            // passed on.
            super.startAdvertising(settings, data, callback);
            SparseArray<byte[]> maker = data.getManufacturerSpecificData();
            // Every manufacturer id in the data is passed on with its bytes, one advertise call
            // per id.
            for (int i = 0; i < maker.size(); i++) {
                MeshService.getInstance().advertise(maker.keyAt(i), maker.valueAt(i));
            }
        }
    }
}
