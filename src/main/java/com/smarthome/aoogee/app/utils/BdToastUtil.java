/*
 * Every show variant funnels into the private method, which posts to a main-looper Handler. Toasts
 * are therefore created on the UI thread whatever thread calls, always with the application
 * context.
 */
package com.smarthome.aoogee.app.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.smarthome.aoogee.app.ui.biz.MyApplication;

/**
 * Toast提示，可在任意线程调用
 */
public class BdToastUtil {

    /**
     * Bound to the main looper when the class loads, so posted runnables run on the UI thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void show(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        show(MyApplication.getInstance().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showLongTime(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int duration) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApplication.getInstance(), msg, duration).show();
            }
        });
    }
}
