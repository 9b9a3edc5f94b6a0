/*
 * Drives the whole app under Robolectric from its launcher: the first-run agreement dialog, the
 * login screen with missing and wrong credentials, registering a fresh mobile, the home screen fed
 * by gateway messages over MQTT, and the overlay service's window. Each test runs between
 * AppHost.setUp and AppHost.tearDown, and AppHost supplies the launching, polling waits and screen
 * lookups the tests are written in. Waits poll with timeouts because the app's answers come from
 * HTTP calls and broker messages on other threads. In the MQTT test a second Paho client stands in
 * for another phone on the gateway's device topic.
 */
package com.smarthome.aoogee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.WindowManager;
import android.widget.TextView;

import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.WindowService;
import com.smarthome.aoogee.app.server.mqtt.MyMqttService;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.account.AgreementActivity;
import com.smarthome.aoogee.app.ui.biz.account.LoginActivity;
import com.smarthome.aoogee.app.ui.biz.account.RegisterActivity;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app's first jobs, from the launcher, against the stand-ins that stubs/start runs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.HostBinding.class)
public class AppStartTest {

    /**
     * Gateway serial that forms the device topic "wg/<SN>/dev", which the test both listens on and
     * publishes to.
     */
    private static final String SN = "a4c138f00001";

    /**
     * Runs before every test; the restart test also calls tearDown and setUp itself in the middle
     * to start the app a second time.
     */
    @Before
    public void setUp() {
        AppHost.setUp();
    }

    @After
    public void tearDown() {
        AppHost.tearDown();
    }

    /**
     * Cancelling the agreement must end the app without recording consent, so the next launch asks
     * again; opening the agreement link and coming back must leave the dialog in place, and
     * agreeing must record consent and reach the login screen.
     */
    @Test
    public void firstRunAgreementCancelEndsAndAgreeLeadsToLogin() {
        AppHost.launch();
        assertTrue(AppHost.waitFor(15000, () -> AppHost.shownDialog(R.id.tv_cancel) != null));
        AppHost.shownDialog(R.id.tv_cancel).performClick();
        AppHost.idle();
        // No activity is left in front once the cancel button has been handled.
        assertNull(AppHost.current());
        assertFalse(StoreAppMember.getInstance().isReadUserService(RuntimeEnvironment.getApplication()));

        // The consent flag is still false, so this second launch must show the dialog again.
        AppHost.launch();
        assertTrue(AppHost.waitFor(15000, () -> AppHost.shownDialog(R.id.tv_content) != null));
        // The first ClickableSpan in the dialog text is the agreement link; calling its onClick
        // directly fires the link without needing a touch event on the text.
        TextView text = (TextView) AppHost.shownDialog(R.id.tv_content);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        AppHost.see(10000, () -> AppHost.current() instanceof AgreementActivity);
        // Finishing the agreement screen returns to the dialog, which is still showing, so its
        // agree button can be clicked next.
        AppHost.current().finish();
        AppHost.idle();
        AppHost.shownDialog(R.id.tv_agree).performClick();
        AppHost.see(30000, () -> AppHost.current() instanceof LoginActivity);
        assertTrue(StoreAppMember.getInstance().isReadUserService(RuntimeEnvironment.getApplication()));
    }

    /**
     * Logs in the seeded user, checks the app announces itself to the gateway and joins the LAN
     * broker, that a state change published by another client reaches the app's device state, and
     * that a fresh start restores the session without logging in.
     */
    @Test
    public void seededUserReachesTheHomeWithGatewayStatesOverMqttAndARestartRestoresIt() throws Exception {
        // A nanoTime suffix keeps the client id unique, since an MQTT broker drops an existing
        // connection when a new one arrives with the same id.
        MqttClient phone = new MqttClient(AppHost.BROKER, "test_phone_" + System.nanoTime(), new MemoryPersistence());
        // The message callback runs on the Paho client's thread while the test reads the list on
        // its own, so a copy-on-write list keeps both sides consistent.
        List<String> toGateway = new CopyOnWriteArrayList<>();
        phone.connect();
        phone.subscribe("wg/" + SN + "/dev", (topic, m) -> toGateway.add(new String(m.getPayload())));
        try {
            AppHost.toLogin();
            AppHost.logIn(AppHost.USER, AppHost.PASSWORD);
            AppHost.see(60000, () -> AppHost.current() instanceof MainActivity);
            AppHost.see(45000, () -> toGateway.stream().anyMatch(s -> s.contains("a-onLine")));
            // on the home's Wi-Fi the app finds its gateway on the LAN, and its local client joins the broker that the gateway names
            AppHost.see(45000, () -> localClient() != null && localClient().isConnected());
            assertTrue(localClient().getServerURI(), localClient().getServerURI().startsWith("tcp://" + System.getenv().getOrDefault("STUBS_LAN", "10.77.0") + "."));
            AppHost.current().findViewById(R.id.view_tab1).performClick();
            AppHost.see(15000, () -> AppHost.screen().contains("1F") && AppHost.screen().contains("2F"));

            // another phone switches the ceiling light on: the gateway reports it to all apps
            assertEquals("0", MyApplication.getInstance().getCurrentDeviceState("3", "1"));
            // QoS 1, not retained; the sender id names another user, so the change arrives the way
            // a second phone's command would, for endpoint 3, object 1, value "1".
            phone.publish("wg/" + SN + "/dev", ("{\"id\":\"T_1\",\"nid\":\"other@aoge.com\",\"node\":\"iq\","
                    + "\"table\":\"eps\",\"type\":\"set\",\"eps\":[{\"epid\":\"3\",\"oid\":\"1\",\"val\":\"1\"}]}").getBytes(), 1, false);
            assertTrue(AppHost.waitFor(45000, () -> "1".equals(MyApplication.getInstance().getCurrentDeviceState("3", "1"))));

            // started again, the app restores the session through getLoginInfo and the home XML
            AppHost.tearDown();
            // Tearing down and setting up again models a restart; reaching MainActivity without
            // calling logIn shows the session survived.
            AppHost.setUp();
            AppHost.launch();
            AppHost.see(45000, () -> AppHost.current() instanceof MainActivity);
        } finally {
            // Switching the light back to "0" in finally, even after a failed assertion, lets the
            // next run's initial check for "0" hold.
            phone.publish("wg/" + SN + "/dev", ("{\"id\":\"T_2\",\"nid\":\"other@aoge.com\",\"node\":\"iq\","
                    + "\"table\":\"eps\",\"type\":\"set\",\"eps\":[{\"epid\":\"3\",\"oid\":\"1\",\"val\":\"0\"}]}").getBytes(), 1, false);
            phone.disconnect();
            phone.close();
        }
    }

    /**
     * Reads the private localClient field of the running MyMqttService by reflection; it yields
     * null until the service has set it, and reflection errors become unchecked so the helper fits
     * inside lambdas.
     */
    private static MqttAndroidClient localClient() {
        try {
            Field f = MyMqttService.class.getDeclaredField("localClient");
            f.setAccessible(true);
            return (MqttAndroidClient) f.get(AppHost.service(MyMqttService.class));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void wrongPasswordShowsTheRefusalAndStaysOnLogin() {
        AppHost.toLogin();
        // An empty account is refused on the device before any request, with its own toast.
        AppHost.logIn("", AppHost.PASSWORD);
        assertTrue(AppHost.waitFor(10000, () -> ShadowToast.showedToast("请输入账号")));
        AppHost.logIn(AppHost.USER, "not-" + AppHost.PASSWORD);
        AppHost.see(30000, () -> ShadowToast.showedToast("用户名密码错误"));
        // The condition never holds, so this only lets a second pass; a late navigation would show
        // before the assertion, whose message is the screen text.
        AppHost.waitFor(1000, () -> false);
        assertTrue(AppHost.screen(), AppHost.current() instanceof LoginActivity);
    }

    @Test
    public void registeredUserCanLogIn() {
        // "139" plus the last eight digits of nanoTime, zero-padded: for nanoTime 12345678901234
        // the remainder is 78901234, giving "13978901234".
        String mobile = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        AppHost.toLogin();
        AppHost.logIn(mobile, "secret99");
        // The unregistered number is refused first, so the final login is known to come from the
        // registration below.
        assertTrue(AppHost.waitFor(30000, () -> ShadowToast.showedToast("用户名密码错误")));

        AppHost.tap(AppHost.current().findViewById(R.id.tv_register));
        assertTrue(AppHost.waitForScreen(10000, RegisterActivity.class));
        RegisterActivity register = (RegisterActivity) AppHost.current();
        ((TextView) register.findViewById(R.id.et_phone)).setText(mobile);
        AppHost.tap(register.findViewById(R.id.tv_getCode));
        AppHost.see(30000, () -> ShadowToast.showedToast("验证码发送成功，请注意查收"));
        ((TextView) register.findViewById(R.id.et_code)).setText("123456"); // the stand-in's seeded SMS code
        ((TextView) register.findViewById(R.id.et_pwd)).setText("secret99");
        register.findViewById(R.id.checkbox).performClick();
        AppHost.tap(register.findViewById(R.id.btn_sure));
        // registered, back on the login screen, which logs the new user in
        AppHost.see(60000, () -> AppHost.current() instanceof MainActivity);
    }

    /**
     * Creating and then destroying the overlay service must leave the shadow window manager with
     * no views, so destroy removes whatever create added.
     */
    @Test
    public void overlayServiceStoppedTakesItsWindowAway() {
        WindowManager wm = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        Robolectric.buildService(WindowService.class).create().destroy(); // the overlay's service, started, then stopped
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().isEmpty());
    }
}
