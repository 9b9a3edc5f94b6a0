/*
 * Calls Activity.setTranslucent only on API level R and above; on older versions the method does
 * nothing.
 */
package com.smarthome.aoogee.app.utils;

import android.app.Activity;
import android.os.Build;

/**
 * 页面适配
 */
public class ActivityFitUtils {

    /**
     * 将页面窗口转为半透明（Android 11起可用）
     */
    public static void convertActivityToTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(true);
        }
    }
}
