/*
 * Reads the phone's SSID in onResume rather than once, so the label follows changes made in the
 * system settings that the first button opens. The second button starts ApWiFiConfigActivity
 * without passing anything and without closing this screen.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.apconfig;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;

/**
 * First step of the AP Wi-Fi setup: the user joins the device's own hotspot in the system
 * settings, then goes on to pick the home network (ApWiFiConfigActivity). The network the phone
 * is on is shown so the user can check.
 */
public class ApHotspotActivity extends BaseSupportActivity {
    TextView tvCurrentWifi;

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_ap_hotspot;
    }

    @Override
    public void initView() {
        setStatus(this, Color.BLACK, false);
        tvCurrentWifi = findView(R.id.tv_current_wifi);
        findView(R.id.tv_go_setting).setOnClickListener(this);
        findView(R.id.tv_next).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every return from the settings screen.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A missing service or missing connection info both fall through to the not-connected
        // label.
        WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String ssid = wifiInfo == null ? null : wifiInfo.getSSID();
        // Android reports UNKNOWN_SSID when there is no connection or the name may not be read, so
        // that case also shows as not connected.
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            tvCurrentWifi.setText("未连接WiFi");
        } else {
            // getSSID wraps a readable name in double quotes; removing every quote also strips any
            // quote inside the name itself.
            tvCurrentWifi.setText(ssid.replace("\"", ""));
        }
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_go_setting:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.tv_next:
                startActivity(ApWiFiConfigActivity.class);
                break;
        }
    }
}
