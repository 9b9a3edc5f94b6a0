/*
 * Reads the app's own versionName from the PackageManager; both a missing package and a null name
 * come back as an empty string.
 */
package com.smarthome.aoogee.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * App版本信息
 */
public class APPVersionUtils {

    /**
     * 版本名，获取失败时返回""
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
