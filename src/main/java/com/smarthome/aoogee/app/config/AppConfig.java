/*
 * Static application settings: server and key strings, single-character separators, a logging
 * switch, the app display name and the permission groups each feature asks for. Nothing here is
 * instantiated, and APP_NAME holds a name only after init has run once with a Context.
 */
package com.smarthome.aoogee.app.config;

import android.Manifest;
import android.content.Context;

/**
 * 应用配置
 */
public class AppConfig {

    /**
     * 服务端地址，可用系统属性app.base.url指定
     */
    public static final String BASE_URL = System.getProperty("app.base.url", "http://test-server.example:8090/aoge");

    public static final String EZ_APP_KEY = "YOUR_EZ_APP_KEY";

    /**
     * Not final, so logging can be switched at runtime, and every reader sees the same static
     * value.
     */
    public static boolean IS_LOG = true;

    /**
     * Holds no name until init runs.
     */
    public static String APP_NAME = "";

    public static final String LODING_ERROR_TIP = "网络异常，请稍后重试";

    /**
     * ASCII and full-width variants are kept apart, so COLON_EN and COLON_CN, or TO_EN and TO_CN,
     * never match each other when splitting.
     */
    public static final String SEPARATOR_BLANK = " ";
    public static final String SEPARATOR_DOTE = ",";
    public static final String SEPARATOR_AT = "@";
    public static final String SEPARATOR_UNDERLINE = "_";
    public static final String SEPARATOR_VERTICAL_LINE = "|";
    public static final String SEPARATOR_STRIKETHROUGH = "-";
    public static final String SEPARATOR_COLON_EN = ":";
    public static final String SEPARATOR_COLON_CN = "：";
    public static final String SEPARATOR_TO_EN = "~";
    public static final String SEPARATOR_TO_CN = "至";
    public static final String SEPARATOR_MIDDLE_BRACKETS_L = "[";
    public static final String SEPARATOR_MIDDLE_BRACKETS_R = "]";

    /**
     * Loads the application's label through the package manager, so the name follows the installed
     * app's label resource; a later call overwrites the earlier value.
     */
    public static void init(Context context) {
        APP_NAME = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * 各功能需要申请的权限
     */
    public static class PermissionArr {
        /**
         * Each array groups the permissions that one feature requests together; the suffixed
         * arrays hold a different set, e.g. SELECT_AND_TAKE_PHOTO_13 replaces the external-storage
         * pair with READ_MEDIA_IMAGES.
         */
        public static final String[] INTERNET = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};
        public static final String[] CALL = {Manifest.permission.CALL_PHONE};
        public static final String[] VIBRATOR = {Manifest.permission.VIBRATE};
        public static final String[] SCAN_QRCODE = {Manifest.permission.CAMERA};
        public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        public static final String[] STORAGE_11 = {Manifest.permission.MANAGE_EXTERNAL_STORAGE};
        public static final String[] SELECT_AND_TAKE_PHOTO = {Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        public static final String[] SELECT_AND_TAKE_PHOTO_13 = {Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES};
        /**
         * Both Bluetooth sets include location permissions, and BLUETOOTH_12 keeps only
         * ACCESS_FINE_LOCATION.
         */
        public static final String[] BLUETOOTH = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        public static final String[] BLUETOOTH_12 = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION};
    }
}
