/*
 * Static wrappers over android.util.Log for the verbose, debug, info, warn and error levels. Each
 * one passes the tag and message through unchanged, and only when AppConfig.IS_LOG is true. That
 * single flag therefore silences all logging that goes through these methods.
 */
package com.smarthome.aoogee.app.server.log;

import android.util.Log;

import com.smarthome.aoogee.app.config.AppConfig;

//
// 日志打印
//
public class AppLog {

    public static void v(String tag, String message) {
        if (AppConfig.IS_LOG) {
            Log.v(tag, message);
        }
    }

    public static void d(String tag, String message) {
        if (AppConfig.IS_LOG) {
            Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (AppConfig.IS_LOG) {
            Log.i(tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (AppConfig.IS_LOG) {
            Log.w(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (AppConfig.IS_LOG) {
            Log.e(tag, message);
        }
    }
}
