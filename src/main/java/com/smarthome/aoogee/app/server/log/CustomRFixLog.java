/*
 * Routes log output from the RFix loader's IRFixLog interface to android.util.Log, adding a level
 * marker such as RFixLogD to the front of each message.
 */
package com.smarthome.aoogee.app.server.log;

import android.util.Log;

import com.tencent.rfix.loader.log.IRFixLog;

//自定义-Log
public class CustomRFixLog implements IRFixLog {

    @Override
    public void v(String tag, String msg) {
        Log.i(tag, "RFixLogV: " + msg);
    }

    @Override
    public void d(String tag, String msg) {
        Log.d(tag, "RFixLogD: " + msg);
    }

    @Override
    public void i(String tag, String msg) {
        Log.i(tag, "RFixLogI: " + msg);
    }

    @Override
    public void w(String tag, String msg) {
        Log.w(tag, "RFixLogW: " + msg);
    }

    @Override
    public void w(String tag, String msg, Throwable throwable) {
        Log.w(tag, "RFixLogW: " + msg);
    }

    @Override
    public void e(String tag, String msg) {
        Log.e(tag, "RFixLogE: " + msg);
    }

    @Override
    public void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, "RFixLogE: " + msg);
    }
}
