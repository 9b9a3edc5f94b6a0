// Stand-in for the Telink BLE mesh SDK (not served here): the mesh log.
package com.telink.ble.mesh.util;

import android.util.Log;

public final class MeshLogger {

    private static final String TAG = "MeshLogger";

    private MeshLogger() {
    }

    public static void d(String msg) {
        log(msg, Log.DEBUG);
    }

    /** @param level an android.util.Log priority (e.g. 4 = INFO) */
    public static void log(String msg, int level) {
        Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, level)), TAG, String.valueOf(msg));
    }
}
