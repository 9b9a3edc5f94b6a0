/*
 * Static helpers shared by screens. They turn hex etype strings and model codes into display names
 * and asset paths, read login info and advanced settings for role and permission checks, and
 * compare version strings. They also build icon and action beans and keep per-account control
 * counts in SharedPreUtils for the common-device and common-scene lists. The etype name table and
 * the icon maps are filled by static blocks that must run in their textual order. Scene data,
 * networking devices and gateway versions sit in static fields that callers fill through setters
 * before using the getters; no method here clears them.
 */
package com.smarthome.aoogee.app.ui.biz.others;

import android.content.Context;

import com.google.android.material.tabs.TabLayout;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.testbean.AppExtIBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.DoIconBean;
import com.norteren.org.testbean.SceneListBean;
import com.norteren.org.testbean.ZoneBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.bean.ActionBean;
import com.smarthome.aoogee.app.model.ble.NetworkingDevice;
import com.smarthome.aoogee.app.model.ble.NodeInfo;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.utils.APPVersionUtils;
import com.smarthome.aoogee.app.utils.CommonUtils;
import com.smarthome.aoogee.app.utils.SharedPreUtils;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.telink.ble.mesh.core.MeshUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 页面共用的工具：设备类型名称与图标、账号权限、版本比较、常用设备/场景等。
 * 图标资源沿用已有的mipmap；assets中的设备图为image/device/&lt;etype&gt;_device_bg.png，
 * 场景图为image/scene/&lt;类型&gt;_scene_bg.png，区域图为image/area/&lt;类型&gt;_area_bg.png
 */
public class CommonToolUtils {

    /**
     * 设备类型（etype）名称，取自Etype
     */
    private static final Map<Integer, String> ETYPE_NAMES = new HashMap<>();

    static {
        // Keys are the int Etype constants. getDeviceTypeNameByEtype parses hex strings into these
        // ints, so the string "0A" looks up the constant whose value is 10.
        ETYPE_NAMES.put(Etype.SCENE, "情景");
        ETYPE_NAMES.put(Etype.LIGHT, "灯");
        ETYPE_NAMES.put(Etype.CURTAIN, "窗帘");
        ETYPE_NAMES.put(Etype.AIR_CONDITION, "空调");
        ETYPE_NAMES.put(Etype.MUSIC, "背景音乐");
        ETYPE_NAMES.put(Etype.TV, "电视");
        ETYPE_NAMES.put(Etype.AMPLIFIER, "功放");
        ETYPE_NAMES.put(Etype.PROJECTOR, "投影");
        ETYPE_NAMES.put(Etype.PLAYER, "视频播放器");
        ETYPE_NAMES.put(Etype.REMOTE_CONTROLLER, "遥控转发器");
        ETYPE_NAMES.put(Etype.MONITOR, "监控");
        ETYPE_NAMES.put(Etype.CONTROLLER, "控制器");
        ETYPE_NAMES.put(Etype.WATER_HEATER, "热水器");
        ETYPE_NAMES.put(Etype.NUANTONG, "地暖");
        ETYPE_NAMES.put(Etype.TOPBOX, "机顶盒");
        ETYPE_NAMES.put(Etype.SENSOR, "传感器");
        ETYPE_NAMES.put(Etype.ALARM, "报警器");
        ETYPE_NAMES.put(Etype.PANEL, "面板");
        ETYPE_NAMES.put(Etype.MATRIX, "矩阵");
        ETYPE_NAMES.put(Etype.DOORLOCK, "门锁");
        ETYPE_NAMES.put(Etype.SEQUENCER, "顺序器");
        ETYPE_NAMES.put(Etype.LON_NUANTONG, "LON协议地暖");
        ETYPE_NAMES.put(Etype.AIRSWITCH, "空气开关");
        ETYPE_NAMES.put(Etype.DOORBELL_INTERCOM, "可视对讲");
        ETYPE_NAMES.put(Etype.DO, "输出模块");
        ETYPE_NAMES.put(Etype.DI, "输入模块");
        ETYPE_NAMES.put(Etype.WATER_METER, "水表");
        ETYPE_NAMES.put(Etype.AMMETER, "电表");
        ETYPE_NAMES.put(Etype.INVERTER, "逆变器");
        ETYPE_NAMES.put(Etype.SMART_BED, "智能床垫");
        ETYPE_NAMES.put(Etype.GATEWAY, "网关");
        ETYPE_NAMES.put(Etype.MASTER_CONTROLLER, "块主控");
        ETYPE_NAMES.put(Etype.OTHER, "其他");
    }

    /**
     * 设备图标，key为etype
     */
    public static final Map<String, String> deviceIconMap = new HashMap<>();

    /**
     * 白色设备图标，key为"etype_ctype"，按etype取图
     */
    public static final Map<String, String> deviceIconMap_white = new HashMap<String, String>() {
        @Override
        public String get(Object key) {
            // Only get is overridden and it ignores stored entries. The key is split on "_" and
            // its first part is taken as the etype, so "0A_3" gives image/device/0A_device_bg.png;
            // a null key gives null.
            return key == null ? null : getDeviceIconPath(String.valueOf(key).split("_")[0]);
        }
    };

    /**
     * 场景图标，key为图标类型"1"~"12"，自定义场景为"zidingyi"
     */
    public static final Map<String, String> sceneIconMap = new HashMap<>();

    /**
     * 区域类型名称，区域类型为下标+1
     */
    public static final List<String> areaNameList = Arrays.asList("客厅", "卧室", "厨房", "餐厅", "书房",
            "卫生间", "阳台", "儿童房", "走廊", "其他");

    /**
     * 区域图标，key为区域类型"1"~
     */
    public static final Map<String, String> areaIconMap = new HashMap<>();

    static {
        // Must come after the block that fills ETYPE_NAMES, because static initialisers run in
        // textual order. Each int key is written as two uppercase hex digits, so the deviceIconMap
        // keys match the form parseEtype reads back.
        for (int etype : ETYPE_NAMES.keySet()) {
            String key = String.format("%02X", etype);
            deviceIconMap.put(key, getDeviceIconPath(key));
        }
        // Paths are built from the number alone, so a key outside "1".."12" and "zidingyi" has no
        // entry and get returns null.
        for (int i = 1; i <= 12; i++) {
            sceneIconMap.put(String.valueOf(i), "image/scene/" + i + "_scene_bg.png");
        }
        sceneIconMap.put("zidingyi", "image/scene/zidingyi_scene_bg.png");
        // Area keys run from "1" to the list size, 10. This matches the one-based area type, so
        // areaIconMap and areaNameList.get(type - 1) stay in step.
        for (int i = 1; i <= areaNameList.size(); i++) {
            areaIconMap.put(String.valueOf(i), "image/area/" + i + "_area_bg.png");
        }
    }

    /**
     * The index equals the userType string parsed as an int: "0" maps to the first name and "4" to
     * the last. getRoleName and getRoleIndex convert in each direction.
     */
    private static final String[] ROLE_NAMES = {"工程商", "房主", "家庭成员", "客人", "保姆"};

    /**
     * getCT10Scene picks an entry by index modulo the array length, so the ten icons repeat for
     * higher indexes.
     */
    private static final int CT10_SCENE_ICONS[] = {R.mipmap.ic_coloredlights_scene_1, R.mipmap.ic_coloredlights_scene_2,
            R.mipmap.ic_coloredlights_scene_3, R.mipmap.ic_coloredlights_scene_4, R.mipmap.ic_coloredlights_scene_5,
            R.mipmap.ic_coloredlights_scene_7, R.mipmap.ic_coloredlights_scene_8, R.mipmap.ic_coloredlights_scene_9,
            R.mipmap.ic_coloredlights_scene_10, R.mipmap.ic_coloredlights_scene_11};

    /**
     * 每包的条数
     */
    private static final int PACKAGE_SIZE = 10;

    /**
     * Static caches filled by setSceneBean, setNetworkingDeviceList and setVersionByMac; they live
     * as long as the process.
     */
    private static SceneListBean sSceneBean;
    private static List<NetworkingDevice> sNetworkingDeviceList;
    /**
     * Gateway version strings keyed by MAC exactly as passed to setVersionByMac. They are kept in
     * memory only, so a MAC not set since start reads as unknown.
     */
    private static final Map<String, String> sGatewayVersionMap = new HashMap<>();

    // ====================== 账号 ======================

    private static LoginInfo getLoginInfo(Context context) {
        return StoreAppMember.getInstance().getLoginInfo(context);
    }

    /**
     * 当前家庭为蓝牙直连（APP）模式
     */
    public static boolean isBleConnect() {
        // Uses the application instance, so no caller context is needed. A missing login counts as
        // not BLE mode.
        LoginInfo loginInfo = getLoginInfo(MyApplication.getInstance());
        return loginInfo != null && "APP".equals(loginInfo.getBleMode());
    }

    public static String getAccount(Context context) {
        LoginInfo loginInfo = getLoginInfo(context);
        // Never returns null: a missing login and a missing login name both give an empty string,
        // which commonKey then embeds.
        return loginInfo == null || loginInfo.getLoginName() == null ? "" : loginInfo.getLoginName();
    }

    /**
     * 工程商、房主或开启了“强制编辑的家庭权限”时可编辑
     */
    public static boolean getAccountHasEditPer(Context context) {
        LoginInfo loginInfo = getLoginInfo(context);
        // User types "0" and "1" may always edit. Any other type, or no login, falls back to the
        // advanced setting switch.
        if (loginInfo != null && ("0".equals(loginInfo.getUserType()) || "1".equals(loginInfo.getUserType()))) {
            return true;
        }
        return IndexUtil.getAdvanceSetting("key_sp_adv_setting_permission").isEnable();
    }

    /**
     * 用户类型"0"~"4"对应的角色名称
     */
    public static String getRoleName(String userType) {
        try {
            // Non-numeric, null or out-of-range input such as "5" gives an empty string instead of
            // throwing.
            return ROLE_NAMES[Integer.parseInt(userType)];
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException | NullPointerException e) {
            return "";
        }
    }

    public static String getRoleIndex(String roleName) {
        // Reverse of getRoleName: returns the name's position in ROLE_NAMES as a string, or "" for
        // an unknown name.
        int index = Arrays.asList(ROLE_NAMES).indexOf(roleName);
        return index < 0 ? "" : String.valueOf(index);
    }

    public static String getVersionName(Context context) {
        return APPVersionUtils.getVersionName(context);
    }

    /**
     * 是否允许OTA升级相同版本（高级设置）
     */
    public static boolean getOtaSameVer(Context context) {
        return IndexUtil.getAdvanceSetting("key_sp_adv_setting_ota_same_ver").isEnable();
    }

    // ====================== 版本 ======================

    /**
     * 比较版本号，如"v1.3.7"与"1.4"：前者小返回-1，相等返回0，前者大返回1；空值按0处理
     */
    public static int compareVersion(String version1, String version2) {
        // Walks up to the longer part count and pads the shorter version with zeros, so "1.3" and
        // "1.3.0" compare equal. For "v1.3.7" against "1.4", the second parts 3 and 4 differ and
        // -1 is returned.
        String[] v1 = versionParts(version1);
        String[] v2 = versionParts(version2);
        for (int i = 0; i < Math.max(v1.length, v2.length); i++) {
            long n1 = i < v1.length ? parseLong(v1[i]) : 0;
            long n2 = i < v2.length ? parseLong(v2[i]) : 0;
            if (n1 != n2) {
                return n1 < n2 ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Null gives no parts. Otherwise every character except digits and dots is dropped before
     * splitting on dots, so "v2.0" yields ["2", "0"]; an empty string yields [""], which parseLong
     * reads as 0.
     */
    private static String[] versionParts(String version) {
        if (version == null) {
            return new String[0];
        }
        return version.replaceAll("[^0-9.]", "").split("\\.");
    }

    /**
     * Empty or non-numeric parts, and values beyond long range, count as 0.
     */
    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void setVersionByMac(String mac, String version) {
        sGatewayVersionMap.put(mac, version);
    }

    /**
     * 网关版本的主版本号，未知时为1
     */
    public static int getGatewayVersionStage(String mac) {
        // Only the first part counts. An unknown MAC gives null, hence no parts and major 0, so
        // the method returns 1; "2.1.0" returns 2.
        String[] parts = versionParts(sGatewayVersionMap.get(mac));
        long major = parts.length > 0 ? parseLong(parts[0]) : 0;
        return major > 0 ? (int) major : 1;
    }

    // ====================== 设备类型 ======================

    private static int parseEtype(String etype) {
        try {
            // Etype strings are hexadecimal, so "0A" and "a" both give 10. Null or non-hex input
            // gives -1, which matches no ETYPE_NAMES key.
            return Integer.parseInt(etype, 16);
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    private static String getDeviceIconPath(String etype) {
        int type = parseEtype(etype);
        // Re-formats the parsed number, so case and leading zeros in the input don't matter: "a"
        // and "0A" both give image/device/0A_device_bg.png.
        return type < 0 ? null : String.format("image/device/%02X_device_bg.png", type);
    }

    public static String getDeviceTypeNameByEtype(String etype) {
        String name = ETYPE_NAMES.get(parseEtype(etype));
        // Types missing from ETYPE_NAMES, including unparsable strings, show as the unknown-device
        // name.
        return name == null ? "未知设备" : name;
    }

    public static String getDeviceTypeByEtypeModel(String etype, String model) {
        return getDeviceTypeNameByEtype(etype);
    }

    /**
     * 型号名称（如FK02），ModelType中没有时为类型名称
     */
    public static String getDeviceTypeNameByEtypeModel(String etype, String model) {
        String modelName = getModelName(model);
        // Prefers the model name found by reverse lookup in ModelType.modelMap. It falls back to
        // the etype's type name when the model is null or not listed.
        return modelName == null ? getDeviceTypeNameByEtype(etype) : modelName;
    }

    public static String getDeviceTypeAndNameByEtypeModel(String etype, String model) {
        String modelName = getModelName(model);
        // Always starts with the type name; a known model adds a space and its name, and an
        // unknown one adds nothing.
        return getDeviceTypeNameByEtype(etype) + (modelName == null ? "" : " " + modelName);
    }

    private static String getModelName(String model) {
        if (model == null) {
            return null;
        }
        // Reverse lookup: the model code is matched case-insensitively against the map values, and
        // the first matching entry's key is returned.
        for (Map.Entry<String, String> entry : ModelType.modelMap.entrySet()) {
            if (model.equalsIgnoreCase(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * 由UUID得到类型与型号：第5字节为设备类型，型号为"0x01"+类型+"86"+第4字节
     */
    private static String[] getEtypeModelByUuid(byte[] uuid) {
        // Fewer than six bytes can't supply the bytes read below, so both fields come back empty.
        if (uuid == null || uuid.length < 6) {
            return new String[]{"", ""};
        }
        String uuidStr = MeshUtils.bytesToHex(uuid).toUpperCase();
        // Hex characters 10-11 are the byte at index 5, and characters 8-9 are the byte at index
        // 4. With 0x31 at index 4 and 0x12 at index 5, this gives etype "12" and model
        // "0x01128631".
        String etype = uuidStr.substring(10, 12);
        return new String[]{etype, "0x01" + etype + "86" + uuidStr.substring(8, 10)};
    }

    public static String getDeviceTypeByUuid(byte[] uuid) {
        String[] etypeModel = getEtypeModelByUuid(uuid);
        return getDeviceTypeAndNameByEtypeModel(etypeModel[0], etypeModel[1]);
    }

    public static String getDeviceTypeNameByUuid(byte[] uuid) {
        String[] etypeModel = getEtypeModelByUuid(uuid);
        return getDeviceTypeNameByEtypeModel(etypeModel[0], etypeModel[1]);
    }

    /**
     * Both this and getBgByEtypeModel return the same asset path that deviceIconMap holds for the
     * etype.
     */
    public static String getIconByEtypeModelWhite(String etype, String model) {
        return getDeviceIconPath(etype);
    }

    public static String getBgByEtypeModel(String etype, String model) {
        return getDeviceIconPath(etype);
    }

    /**
     * 型号按字节拆分，如"0x01128631" -&gt; ["01", "12", "86", "31"]
     */
    public static String[] parseModelToArray(String model) {
        if (model == null) {
            return new String[]{"", "", "", ""};
        }
        // The "0x" prefix is stripped case-insensitively and the rest is cut into two-character
        // pieces. An odd trailing character is dropped, and an empty string gives an empty array.
        String hex = model.toLowerCase().startsWith("0x") ? model.substring(2) : model;
        String[] parts = new String[hex.length() / 2];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = hex.substring(i * 2, i * 2 + 2);
        }
        return parts;
    }

    /**
     * 非本厂型号（不以0x01开头）的设备为第三方设备
     */
    public static boolean isThirdDevice(DeviceViewBean<?> device) {
        // The prefix test ignores case, and a device with no model counts as third-party.
        return device.getModel() == null || !device.getModel().toLowerCase().startsWith("0x01");
    }

    /**
     * 可一键开启的设备：灯
     */
    public static boolean isQuickOpenDevice(DeviceViewBean<?> device) {
        // Compares the hex-parsed etype with Etype.LIGHT.
        return parseEtype(device.getEtype()) == Etype.LIGHT;
    }

    /**
     * 设备存在、未隐藏且有权限时显示
     */
    public static boolean showDevice(Context context, String epid) {
        DeviceViewBean device = IndexUtil.getDeviceByEpid(epid);
        if (device == null) {
            return false;
        }
        String hidden = device.getHidden();
        // A hidden value of null, empty or "0" counts as visible. Any other value hides the device
        // even when permission is granted.
        return (StringUtils.isEmpty(hidden) || "0".equals(hidden)) && IndexUtil.hasDevicePermission(epid);
    }

    /**
     * 根据当前开关状态（oid 1）设置设备的state
     */
    public static void setStateByEpid(String epid) {
        DeviceViewBean device = IndexUtil.getDeviceByEpid(epid);
        if (device != null) {
            // Any current state other than the string "1", including an unknown one, sets state 0.
            device.setState("1".equals(MyApplication.getInstance().getCurrentDeviceState(epid, "1")) ? 1 : 0);
        }
    }

    // ====================== 区域 ======================

    public static String getAreaNameByAreaId(String areaId) {
        ZoneBean zoneBean = IndexUtil.getZoneBeanByZoneId(areaId);
        // An unknown or unnamed zone gives an empty string, never null.
        return zoneBean == null || zoneBean.getName() == null ? "" : zoneBean.getName();
    }

    public static ZoneBean getZoneBeanById(String areaId, Context context) {
        return IndexUtil.getZoneBeanByZoneId(areaId);
    }

    /**
     * 楼层+区域名称
     */
    public static String getAreaNameByDevice(DeviceViewBean<?> device) {
        // Floor and zone names are joined with no separator. A missing floor name adds nothing,
        // and a device without a zone name falls back to a lookup by its zoneId.
        String floorName = device.getFloorName() == null ? "" : device.getFloorName();
        String zoneName = device.getZoneName();
        if (zoneName == null) {
            zoneName = getAreaNameByAreaId(device.getZoneId());
        }
        return floorName + zoneName;
    }

    /**
     * 楼层+区域+设备名称
     */
    public static String getDeviceCompleteName(DeviceViewBean<?> device) {
        if (device == null) {
            return "";
        }
        // The area part and the device name are separated by one space.
        return getAreaNameByDevice(device) + " " + device.getName();
    }

    // ====================== 图标 ======================

    private static DoIconBean iconBean(String val, int imgPath, String name) {
        DoIconBean bean = new DoIconBean();
        bean.setVal(val);
        bean.setImgPath(imgPath);
        bean.setDeviceName(name);
        return bean;
    }

    /**
     * 设备扩展属性中保存的图标值（iconIndex），没有时为""
     */
    public static String getDoIconVal(DeviceViewBean<?> device) {
        // Scans the extension list for the first entry named Constant.ICON_INDEX. A matching entry
        // with a null value, and a device with no extension data, both give "".
        if (device.getAppExtendBean() != null && device.getAppExtendBean().getiBeanList() != null) {
            for (Object object : device.getAppExtendBean().getiBeanList()) {
                AppExtIBean iBean = (AppExtIBean) object;
                if (Constant.ICON_INDEX.equals(iBean.getName())) {
                    return iBean.getValue() == null ? "" : iBean.getValue();
                }
            }
        }
        return "";
    }

    private static String getDoIconValOrDefault(DeviceViewBean<?> device) {
        String val = getDoIconVal(device);
        // An empty stored icon value is treated as icon "0", so every ByDev method below receives
        // a non-empty val.
        return StringUtils.isEmpty(val) ? "0" : val;
    }

    public static DoIconBean getDoIconBeanByVal(String val) {
        // Every val gets the same light icon; only the label, e.g. 图标3, varies.
        return iconBean(val, R.mipmap.icon_scene_light, "图标" + val);
    }

    public static DoIconBean getDoIconBeanByDev(DeviceViewBean<?> device) {
        return getDoIconBeanByVal(getDoIconValOrDefault(device));
    }

    public static DoIconBean getCurtainIconBeanByVal(String val) {
        // Only val "1" selects the alternative curtain image; every other value uses the default
        // curtain icon.
        return iconBean(val, "1".equals(val) ? R.mipmap.bg_curtain_2_percent_100 : R.mipmap.icon_scene_curtain, "窗帘" + val);
    }

    public static DoIconBean getCurtainIconBeanByDev(DeviceViewBean<?> device) {
        return getCurtainIconBeanByVal(getDoIconValOrDefault(device));
    }

    public static DoIconBean getRemoteControllerIconBeanByVal(String val) {
        return iconBean(val, R.mipmap.icon_scene_link, "遥控" + val);
    }

    public static DoIconBean getRemoteControllerIconBeanByDev(DeviceViewBean<?> device) {
        return getRemoteControllerIconBeanByVal(getDoIconValOrDefault(device));
    }

    public static DoIconBean getFk20IconBeanByVal(String val) {
        return iconBean(val, R.mipmap.icon_panel_fk22, "面板" + val);
    }

    /**
     * 面板按键动作，255为无效果
     */
    public static ActionBean getActionBeanById(int actionId) {
        // Yields a bean from the no-argument constructor rather than one with an icon and label.
        if (actionId == 0xff) {
            return new ActionBean();
        }
        return new ActionBean(actionId, R.mipmap.icon_panel_fk22, "动作" + actionId);
    }

    public static ActionBean getActionBeanById(String actionId) {
        try {
            // Null or non-numeric ids give the same empty bean as 255.
            return getActionBeanById(Integer.parseInt(actionId));
        } catch (NumberFormatException | NullPointerException e) {
            return new ActionBean();
        }
    }

    /**
     * T31旋钮动作
     */
    public static ActionBean getT31ActionBeanById(int actionId) {
        return new ActionBean(actionId, R.mipmap.icon_panel_fk22, "旋钮动作" + actionId);
    }

    public static ActionBean getCT10Scene(int index) {
        // The label is one-based while the id stays zero-based. Index 12 gives id 12, icon entry
        // 12 % 10 = 2 and the label 场景13.
        return new ActionBean(index, CT10_SCENE_ICONS[Math.abs(index) % CT10_SCENE_ICONS.length], "场景" + (index + 1));
    }

    public static ActionBean getCT10Scene(String index) {
        // parseIndex turns unparsable strings into index 0.
        return getCT10Scene(parseIndex(index));
    }

    public static ActionBean getCX13Scene(String index) {
        // CX13 scenes use exactly the CT10 mapping.
        return getCT10Scene(parseIndex(index));
    }

    /**
     * 未绑定场景的按键
     */
    public static ActionBean getCX13SceneUnbind(String index) {
        int i = parseIndex(index);
        // Same index and one-based label as getCX13Scene, but with the forbid icon.
        return new ActionBean(i, R.mipmap.icon_panel_action_forbid, "场景" + (i + 1));
    }

    public static String getCt10DeviceName(String iconIndex) {
        // parseIndex turns bad input into 0, so "3" gives 设备4 and null gives 设备1.
        return "设备" + (parseIndex(iconIndex) + 1);
    }

    private static int parseIndex(String index) {
        try {
            return Integer.parseInt(index);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    // ====================== 场景 ======================

    public static void setSceneBean(SceneListBean sceneBean) {
        sSceneBean = sceneBean;
    }

    public static SceneListBean getSceneBean() {
        return sSceneBean;
    }

    /**
     * 所有区域的场景
     */
    public static List<DeviceIBean> getSceneList() {
        List<DeviceIBean> list = new ArrayList<>();
        // Flattens the per-area scene lists from IndexUtil into a new list, in the map's iteration
        // order.
        for (List<DeviceIBean> scenes : IndexUtil.getAreaSceneMap().values()) {
            list.addAll(scenes);
        }
        return list;
    }

    /**
     * 1~64中未被场景使用的最小编号，没有时为""
     */
    public static String getSceneUnusedSerialNum() {
        // Vals are compared as strings against "1".."64". If "1", "2" and "4" are taken, the
        // result is "3"; with all 64 taken, it is "".
        List<String> used = new ArrayList<>();
        for (DeviceIBean scene : getSceneList()) {
            used.add(scene.getVal());
        }
        for (int i = 1; i <= 64; i++) {
            if (!used.contains(String.valueOf(i))) {
                return String.valueOf(i);
            }
        }
        return "";
    }

    /**
     * 场景（epid+val）包含的设备命令
     */
    public static List<MqttCmd> getSceneDevice(String epid, String val) {
        // Returns the eps of the first scene in any area whose epid and val both match; epid and
        // val must be non-null. No cached bean, no match, or matches without eps give a new empty
        // list.
        if (sSceneBean != null && sSceneBean.getAreaList() != null) {
            for (SceneListBean.AreaListBean area : sSceneBean.getAreaList()) {
                if (area.getSceneList() == null) {
                    continue;
                }
                for (SceneListBean.AreaListBean.InnerSceneListBean scene : area.getSceneList()) {
                    if (epid.equals(scene.getEpid()) && val.equals(scene.getVal()) && scene.getEps() != null) {
                        return scene.getEps();
                    }
                }
            }
        }
        return new ArrayList<>();
    }

    /**
     * 设备中属性oid的命令，复制后设为val；没有时返回null
     */
    public static DeviceIBean getDeviceIBeanByData(String oid, String val, DeviceViewBean<?> device) {
        // The first entry whose oid matches wins. The result is null for a missing device or
        // command list, when no entry has the oid, or when the deep copy returns null.
        if (device == null || device.getDeviceCmdBean() == null || device.getDeviceCmdBean().getmDeviceIList() == null) {
            return null;
        }
        for (DeviceIBean iBean : device.getDeviceCmdBean().getmDeviceIList()) {
            if (oid != null && oid.equals(iBean.getOid())) {
                // val is written to the object returned by CommonUtils.deepCopy, not to the entry
                // in the device's own list.
                DeviceIBean copy = CommonUtils.deepCopy(iBean);
                if (copy != null) {
                    copy.setVal(val);
                }
                return copy;
            }
        }
        return null;
    }

    /**
     * 场景的控制内容：[0]为[{epid, oid, val, delay(毫秒)}]，[1]为[{epid, oid, name}]
     */
    public static String[] getAddOrEditSceneChildControlStr(ArrayList<DeviceViewBean> devices) {
        JSONArray control = new JSONArray();
        JSONArray options = new JSONArray();
        try {
            for (DeviceViewBean device : devices) {
                // Devices with no current operation are skipped in both arrays, so entry i of each
                // array describes the same device.
                DeviceIBean iBean = device.getCurrentOptDeviceIBean();
                if (iBean == null) {
                    continue;
                }
                control.put(new JSONObject().put("epid", device.getEpid()).put("oid", iBean.getOid())
                        .put("val", iBean.getVal()).put("delay", String.valueOf(iBean.getDelay() * 1000)));
                options.put(new JSONObject().put("epid", device.getEpid()).put("oid", iBean.getOid())
                        .put("name", iBean.getName()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new String[]{control.toString(), options.toString()};
    }

    // ====================== 常用设备/场景 ======================

    private static String commonKey(Context context, String name) {
        LoginInfo loginInfo = getLoginInfo(context);
        // The key has the form name_account_homeId, so each account in each home keeps its own
        // counts and lists. With no login both parts are empty, giving "key_ctrl_count__".
        return name + "_" + getAccount(context) + "_" + (loginInfo == null ? "" : loginInfo.getHomeId());
    }

    /**
     * 记录设备/场景的控制次数，用于常用设备、常用场景
     */
    public static synchronized void addDeviceCtrlCount(String epid, String oid, String val) {
        Context context = MyApplication.getInstance();
        String key = commonKey(context, "key_ctrl_count");
        HashMap<String, Integer> countMap = getCtrlCountMap(context, key);
        // A control that IndexUtil resolves to a scene is counted under epid_val, since one epid
        // can carry several scenes. Anything else is counted under its epid alone.
        String countKey = IndexUtil.getSceneByEpidVal(epid, val) != null ? epid + "_" + val : epid;
        Integer count = countMap.get(countKey);
        // Read, increment and save all happen under the class lock, so two concurrent calls can't
        // both write the same old count. The first control of a key stores 1.
        countMap.put(countKey, count == null ? 1 : count + 1);
        SharedPreUtils.saveObject(context, key, countMap);
    }

    private static HashMap<String, Integer> getCtrlCountMap(Context context, String key) {
        Object object = SharedPreUtils.readObject(context, key);
        // Missing or wrongly typed stored data yields a fresh empty map instead of an error.
        return object instanceof HashMap ? (HashMap<String, Integer>) object : new HashMap<String, Integer>();
    }

    /**
     * 按控制次数从多到少排列的key
     */
    private static List<String> getSortedCtrlKeys(Context context) {
        final HashMap<String, Integer> countMap = getCtrlCountMap(context, commonKey(context, "key_ctrl_count"));
        List<String> keys = new ArrayList<>(countMap.keySet());
        // Sorts by descending count, so keys with counts 5, 9 and 2 come out in the order 9, 5, 2.
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return countMap.get(o2) - countMap.get(o1);
            }
        });
        return keys;
    }

    public static List<DeviceViewBean> getCommonDeviceList(Context context) {
        List<DeviceViewBean> list = new ArrayList<>();
        // Only keys that IndexUtil resolves to a device are kept, in sorted count order.
        for (String key : getSortedCtrlKeys(context)) {
            DeviceViewBean device = IndexUtil.getDeviceByEpid(key);
            if (device != null) {
                list.add(device);
            }
        }
        return list;
    }

    public static List<DeviceIBean> getCommonSceneList(Context context) {
        List<DeviceIBean> list = new ArrayList<>();
        // Uses the same sorted keys, keeping only those that IndexUtil resolves to a scene.
        for (String key : getSortedCtrlKeys(context)) {
            DeviceIBean scene = IndexUtil.getSceneByEpidVal(key);
            if (scene != null) {
                list.add(scene);
            }
        }
        return list;
    }

    /**
     * 用户编辑的常用设备（保存时的对象）
     */
    public static List<DeviceViewBean> getEditCommonDeviceList(Context context) {
        Object object = SharedPreUtils.readObject(context, commonKey(context, "key_edit_common_device"));
        // Returns the saved list, or an empty list when nothing of type List is stored under the
        // key.
        return object instanceof List ? (List<DeviceViewBean>) object : new ArrayList<DeviceViewBean>();
    }

    public static void saveCommonDevice(List<DeviceViewBean> list) {
        Context context = MyApplication.getInstance();
        // The list is copied into a new ArrayList, so the object handed to SharedPreUtils is
        // separate from the caller's list.
        SharedPreUtils.saveObject(context, commonKey(context, "key_edit_common_device"), new ArrayList<>(list));
    }

    public static List<DeviceIBean> getEditCommonSceneList(Context context) {
        Object object = SharedPreUtils.readObject(context, commonKey(context, "key_edit_common_scene"));
        return object instanceof List ? (List<DeviceIBean>) object : new ArrayList<DeviceIBean>();
    }

    public static void saveCommonScene(List<DeviceIBean> list) {
        Context context = MyApplication.getInstance();
        // Same key scheme and copying as saveCommonDevice, under its own key name.
        SharedPreUtils.saveObject(context, commonKey(context, "key_edit_common_scene"), new ArrayList<>(list));
    }

    // ====================== 蓝牙Mesh ======================

    public static void setNetworkingDeviceList(List<NetworkingDevice> list) {
        sNetworkingDeviceList = list;
    }

    public static List<NetworkingDevice> getNetworkingDeviceList() {
        return sNetworkingDeviceList;
    }

    /**
     * 设备的元素个数，按一个元素计
     */
    public static int getElementCnt(String pid, String vid) {
        return 1;
    }

    /**
     * 节点之后的下一个可用地址
     */
    public static int getNextAddrMac(NodeInfo nodeInfo) {
        // Steps past every element of the node, moving at least one address: address 5 with 3
        // elements gives 8, and with 0 elements gives 6.
        return nodeInfo.meshAddress + Math.max(1, nodeInfo.elementCnt);
    }

    public static int getNextAddrMac(String uuid, int devId) {
        // The uuid hex string is turned into bytes to derive the model, whose parts [1] and [3]
        // are the etype byte and the byte at UUID index 4. Because getElementCnt returns 1, the
        // result is devId + 1, also for a null or short uuid.
        String[] etypeModel = getEtypeModelByUuid(uuid == null ? null : com.telink.ble.mesh.util.Arrays.hexToBytes(uuid));
        String[] model = parseModelToArray(etypeModel[1]);
        return devId + getElementCnt(model.length > 1 ? model[1] : "", model.length > 3 ? model[3] : "");
    }

    /**
     * MAC倒序并去掉冒号，如"AA:BB:CC" -&gt; "CCBBAA"
     */
    public static String reverseMac(String mac) {
        if (mac == null) {
            return null;
        }
        String hex = mac.replace(":", "");
        StringBuilder sb = new StringBuilder();
        // Copies two-character pairs from the end backwards; with an odd count of hex digits, the
        // first digit is never copied.
        for (int i = hex.length() - 2; i >= 0; i -= 2) {
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }

    // ====================== 其他 ======================

    /**
     * 列表不为null且有元素时返回true（调用处据此判断后遍历）
     */
    public static boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * 按每包10条拆分
     */
    public static <T> List<List<T>> getPackageMessageList(List<T> list) {
        List<List<T>> packages = new ArrayList<>();
        // Each package is a copy of a subList of at most 10 items. 23 items give packages of 10,
        // 10 and 3, and an empty list gives none; list must not be null.
        for (int i = 0; i < list.size(); i += PACKAGE_SIZE) {
            packages.add(new ArrayList<>(list.subList(i, Math.min(list.size(), i + PACKAGE_SIZE))));
        }
        return packages;
    }

    /**
     * 秒数转为"1时2分3秒"形式
     */
    public static String getTimeString(int seconds) {
        // 3725 seconds gives 1时2分5秒. Zero parts are left out, so 3600 gives 1时, while 0 gives 0秒
        // because the seconds part is written whenever nothing else was.
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (hour > 0) {
            sb.append(hour).append("时");
        }
        if (minute > 0) {
            sb.append(minute).append("分");
        }
        if (second > 0 || sb.length() == 0) {
            sb.append(second).append("秒");
        }
        return sb.toString();
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 指示条宽度与标签文字一致
     */
    public static void initTabLayoutWidth(TabLayout tabLayout) {
        tabLayout.setTabIndicatorFullWidth(false);
    }
}
