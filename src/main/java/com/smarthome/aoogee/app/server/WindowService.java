/*
 * Android service that shows an overlay window built from a layout as soon as the service is
 * created, and dismisses that window when the service is destroyed.
 */
package com.smarthome.aoogee.app.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.widget.OverlayWindow;

/**
 * 悬浮窗口服务，这里可以自己添加悬浮窗口的逻辑
 */
public class WindowService extends Service {
	private OverlayWindow mOverlay;

	@Override
	public void onCreate() {
		super.onCreate();
		showOverlay();
	}

	private void showOverlay() {
		OverlayWindow wrapper = new OverlayWindow(this);
		wrapper.setLayout(R.layout.window_overlayt);
		wrapper.show();
		mOverlay = wrapper;
	}

	@Override
	public void onDestroy() {
		// Uses the overlay stored by onCreate, which the framework runs before onDestroy.
		mOverlay.dismiss();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
