package com.smarthome.aoogee.app.server.log;

import android.util.Log;

import com.tencent.rfix.loader.log.IRFixLog;

//自定义-Log
public class CustomRFixLog implements IRFixLog {

    @Override
    public void v(String s, String s1) {
        // Verbose messages are written at info level, and the prefix marks which level was asked
        // for.
        Log.i(s, "RFixLogV: " + s1);
    }

    @Override
    public void d(String s, String s1) {
        Log.d(s, "RFixLogD: " + s1);
    }

    @Override
    public void i(String s, String s1) {
        Log.i(s, "RFixLogI: " + s1);
    }

    @Override
    public void w(String s, String s1) {
        Log.w(s, "RFixLogW: " + s1);
    }

    @Override
    public void w(String s, String s1, Throwable throwable) {
        // The throwable is dropped, so only the message text reaches the log.
        Log.w(s, "RFixLogW: " + s1);
    }

    @Override
    public void e(String s, String s1) {
        Log.e(s, "RFixLogE: " + s1);
    }

    @Override
    public void e(String s, String s1, Throwable throwable) {
        Log.e(s, "RFixLogE: " + s1);
    }
}
