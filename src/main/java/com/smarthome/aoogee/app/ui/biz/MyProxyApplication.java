/*
 * Application entry class that starts through the RFix proxy loader and names MyApplication as the
 * real application class.
 */
package com.smarthome.aoogee.app.ui.biz;

import com.tencent.rfix.loader.app.RFixProxyApplication;

public class MyProxyApplication extends RFixProxyApplication {
    public MyProxyApplication() {
        super("com.smarthome.aoogee.app.ui.biz.MyApplication", null);
    }
}
