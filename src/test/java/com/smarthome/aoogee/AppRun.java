/*
 * Drives the app end to end under Robolectric in one run and prints the rendered screen after each
 * step so a person can follow it. The steps are the first-run dialog, login, a wait for gateway
 * states, each of the five tabs (with a room opened on the first), and logout. Every step goes
 * through AppHost, which must be set up first and torn down last, so the whole run sits in
 * try/finally.
 */
package com.smarthome.aoogee;

import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.account.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the app from its launcher activity against the stand-ins and prints each screen: the agreement,
 * login through the hidden platform switcher, the main screen with its tabs, and logout. Run by ./start
 * (not a test that surefire picks by itself). Settings: -Dapp.user, -Dapp.password, -Dapp.server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.HostBinding.class, qualifiers = "w400dp-h1600dp")
public class AppRun {

    @Test
    public void run() {
        AppHost.setUp();
        try {
            AppHost.launch();
            // The wait's result is not checked, so a run without the dialog carries on and the
            // missing step shows only in the printed screen.
            AppHost.waitFor(15000, () -> AppHost.shownDialog(R.id.tv_agree) != null);
            show("launcher, first run");
            AppHost.agree();
            show("agreed");
            AppHost.logIn(AppHost.USER, AppHost.PASSWORD);
            show("logging in as " + AppHost.USER + " on " + AppHost.SERVER);
            // Login is given a minute. If it fails, the screen is printed and the run returns
            // early, and the finally block still tears the host down.
            if (!AppHost.waitForScreen(60000, MainActivity.class)) {
                show("login did not reach the main screen");
                return;
            }
            // A value other than "0" is taken as the sign that gateway states have arrived. A
            // timeout is ignored.
            AppHost.waitFor(20000, () -> !"0".equals(MyApplication.getInstance().getCurrentDeviceState("4", "2")));
            show("main screen, device states from the gateway");
            int[] tabs = {R.id.view_tab1, R.id.view_tab2, R.id.view_tab3, R.id.view_tab4, R.id.view_tab5};
            for (int i = 0; i < tabs.length; i++) {
                AppHost.tap(AppHost.current().findViewById(tabs[i]));
                // A condition that never holds turns waitFor into a fixed pause while the app
                // keeps running.
                AppHost.waitFor(600, () -> false);
                show("tab " + (i + 1));
                if (i == 0) {
                    AppHost.click("Living room");
                    AppHost.waitFor(1000, () -> false);
                    show("a room of the home, with its devices");
                    // Going back from the room returns to the main screen, so the next tab is
                    // looked up on it.
                    AppHost.current().onBackPressed();
                    AppHost.waitFor(600, () -> false);
                }
            }
            AppHost.tap(AppHost.current().findViewById(R.id.view_exit));
            show("logout asked");
            AppHost.shownDialog(R.id.tv_confirm).performClick();
            AppHost.waitForScreen(30000, LoginActivity.class);
            show("after logout");
        } finally {
            AppHost.tearDown();
        }
    }

    private static void show(String step) {
        System.out.println("-- " + step);
        System.out.println(AppHost.screen());
    }
}
