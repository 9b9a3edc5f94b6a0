/*
 * Global feature switches and product id constants. ONLINE_STATUS_ENABLE copies
 * DRAFT_FEATURES_ENABLE at class load, so it starts false, but it is not final and can change at
 * runtime.
 */
package com.smarthome.aoogee.app.model.ble;

public abstract class AppSettings {

    /**
     * 控制草稿或正式版功能
     */
    public final static boolean DRAFT_FEATURES_ENABLE = false;
    /**
     * 控制在线状态检测是否开启
     */
    public static boolean ONLINE_STATUS_ENABLE = DRAFT_FEATURES_ENABLE;

    // product ids
    public final static int PID_CT = 0x01;
    public final static int PID_HSL = 0x02;
    public final static int PID_PANEL = 0x07;
    public final static int PID_LPN = 0x0201;
    public final static int PID_REMOTE = 0x0301;
}
