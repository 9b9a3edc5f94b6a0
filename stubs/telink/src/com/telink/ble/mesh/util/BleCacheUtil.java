// Stand-in for the Telink BLE mesh SDK (not served here): small values kept in the app's shared preferences.
package com.telink.ble.mesh.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class BleCacheUtil {

    private static final String PREFS = "ble_cache";

    private BleCacheUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defaultValue, Context context) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putInt(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
