/*
 * Collects app-wide constants: protocol keys and command names, string and int status codes, query
 * templates for sorting areas, scenes and devices, and paths for logs, firmware and mesh data on
 * external storage. It also keeps a few mutable static settings that all callers share: the debug
 * flag, the local MQTT config, the provisioning and store flags and a default MAC. Each of these
 * is plain static state with no locking, so whatever value was last set is what every later read
 * sees.
 */
package com.smarthome.aoogee.app.config;

import com.norteren.org.mqtt.MqttLocalConfig;

public class Constant {
    /**
     * YES and NO are strings, unlike the int LOGIC_ values below: "0" here means no, while LOGIC_
     * 0 is the empty state and no is 2.
     */
    public static final String YES = "1";
    public static final String NO = "0";
    //对于"OnOff",不再区分未知状态,logic根据该数值确定
    public static final int LOGIC_EMPTY = 0;
    public static final int LOGIC_YES = 1;
    public static final int LOGIC_NO = 2;


    public static final String ST = "ST";   //耳机
    public static final String EXT = "EXT"; //扬声器
    public static final String HOST = "HOST"; //主机
    public static final String MAN = "MAN";
    public static final String MAC = "MAC";
    public static final String LOCATION = "Location";
    public static final String MODEL = "MODEL";
    public static final String VERSION = "version";


    public static final String KEY_SCENE_GATEWAY_INDEX = "key_scene_gateway_index";//switch
    public static final String KEY_SCENE_AREA_INDEX = "key_scene_area_index";//area
    public static final String KEY_GROUP_GATEWAY_INDEX = "key_group_gateway_index";//Switch
    public static final String KEY_GROUP_AREA_INDEX = "key_group_area_index";//area
    public static final String KEY_SCENE_ICON_INDEX = "key_scene_icon_index";//icon

    public static final String SELF_MAC = "Self_mac";
    public static final String AREA_SORT_ID = "areaSortId";
    public static final String DEVICE_SORT_ID = "deviceSortId";


    /**
     * 场景推荐排序
     */
    public static final int common_scene_size = 12;
    public static final String RGBCW_TYPE = "rgbcwType";
    public static final String ICON_INDEX = "iconIndex";

    /**
     * area1     区域id  // 区域内的场景排列
     */
    public static final String SORT_AREA_SCENE_SCENE = "mean=sort&areaId=%s&targetType=areaScene";
    /**
     * area2     区域id    // 区域内的设备排列
     */
    public static final String SORT_AREA_DEVICE_DEVICE = "mean=sort&areaId=%s&targetType=device";
    /**
     * area3     区域id    // 区域内的空开排列
     */
    public static final String SORT_AIR_SWITCH = "mean=sort&areaId=%s&targetType=airSwitch";
    /**
     * room1      空调（0,> etype 大于0，小于0 也可以排列）(不区分网关)            // 传输etype == 0   空调设备区域设备的排列   通过areaId = 0 标识
     */
    public static final String SORT_DEVICE_AREA_DEVICE = "mean=sort&etype=%s&areaId=%s&targetType=device";
    /**
     * Each %s is filled by String.format in order; for example
     * String.format(SORT_SCENE_AREA_SCENE, 3) gives "mean=sort&areaId=3&targetType=scene", and the
     * device template above takes etype first, then areaId.
     */
    public static final String SORT_SCENE_AREA_SCENE = "mean=sort&areaId=%s&targetType=scene";

    /**
     * 设备最大数量
     */
    public static final int common_device_size = 20;


    /**
     * 指令状态：
     */
    public static final int STATE_NORMAL = 0;
    /**
     * STATE_NORMAL is 0, so an int field that is never assigned starts in the normal state.
     */
    public static final int STATE_LOADING = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAILED = 3;


    /**
     * Result codes are strings, so they must be compared with equals rather than ==; "0" is
     * success and both "1" and "2" are failures.
     */
    public static final String SUCCESS = "0";
    public static final String FAIL1 = "1";
    public static final String FAIL2 = "2";


    //主界面适配器
    public static final String ERROR = "error";
    public static final String WARNING = "warning";
    public static final String INFO = "info";
    public static final String REPLACE = "replace";


    /**
     * The same three transports also have the CTRL_TYPE_ codes below, so can is "87" here but "11"
     * there, and the two sets cannot be swapped.
     */
    public static final String CC_CAN = "87";
    public static final String CC_WiFi = "88";
    public static final String CC_FiiRee_Ble = "86";

    public static final String CtrlTypeCan = "can";
    public static final String CtrlTypeBle = "ble";
    public static final String CtrlTypeWiFi = "wifi";


    public static final String CTRL_TYPE_LON = "1";
    public static final String CTRL_TYPE_BLE = "10";
    public static final String CTRL_TYPE_CAN = "11";
    public static final String CTRL_TYPE_WIFI = "12";


    public static final String IMPORT = "import";
    public static final String CAP = "cap";
    public static final String ADD = "add";

    /**
     * Paths are absolute and end with a slash, so a file name can be appended directly.
     */
    public static final String bleMeshInfoPath = "/sdcard/FiiRee/Ble/MeshInfo/";

    public static final String bleFirmwarePath = "/sdcard/FiiRee/Ble/bin/";

    public static final String ON_OFF = "OnOff";
    public static final String START = "start";//模块状态改变
    public static final String ONOFFLINE = "OnOffline";//设备上下线状态改变
    public static final String ONLINE = "onLine";//仅处理coo上下线

    public static final String FIX = "fix";

    public static final String FIXDEV = "fixDev";
    public static final String FIXGW = "fixGW";
    public static final String BIND = "bind";
    public static final String RHYTHM = "rhythm";
    public static final String IR = "ir";
    public static final String WINK = "wink";
    public static final String THRESHOLD = "threshold";



    public static final String PROGRESS = "progress";//升级进度更新

    public static final String UPGRADE = "upgrade";//升级命令





    public static final String SUB_SWAP = "subSwap";


    public static final String DEL = "del";




    /**
     * Not final, so it can be reassigned at runtime and every reader sees the latest value.
     */
    public static String DEFAULT_MAC = "";
    public static final String debugLogPath = "/sdcard/FiiRee/Log/DebugLog/";
    public static final String mqttLogPath = "/sdcard/FiiRee/Log/Mqtt/";
    public static final String httpLogPath = "/sdcard/FiiRee/Log/Http/";
    public static final String xmlLogPath = "/sdcard/FiiRee/Log/Xml/";
    public static final String apkPath = "/sdcard/FiiRee/apk/";


    /**
     * These flags are public and mutable, read and written directly rather than through accessors.
     */
    public static boolean fastProvision = false;


    public static boolean isAppStore = true;
    public static boolean isFiiree = true;
    /**
     * A compile-time constant reached only through hasLogo(), which therefore always returns true.
     */
    private static final boolean HAS_LOGO = true;

    public static enum NetType {
        AUTO, WIFI, CMNET, CMWAP, NONE
    }

    /**
     * False until setDebug is called, since a static boolean field defaults to false.
     */
    private static boolean isDebug;

    public static boolean isDebug() {
        return isDebug;
    }


    public static void setDebug(boolean val) {
        isDebug = val;
    }


    /**
     * Null until setMqttLocalConfig runs, so getMqttLocalConfig returns null if it is called
     * first; the setter stores the reference it is given.
     */
    private static MqttLocalConfig mMqttLocalConfig;

    public static void setMqttLocalConfig(MqttLocalConfig config) {
        mMqttLocalConfig = config;
    }

    public static MqttLocalConfig getMqttLocalConfig() {
        return mMqttLocalConfig;
    }

    public static boolean hasLogo() {
        return HAS_LOGO;
    }
}
