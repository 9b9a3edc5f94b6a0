/*
 * Empty subclass of JCommonService, started by JPushCustomReceiver whenever the connection state
 * changes.
 */
package com.smarthome.aoogee.app.service;

import cn.jpush.android.service.JCommonService;

public class JPushCustomService extends JCommonService {
    public JPushCustomService() {
        super();
    }
}
