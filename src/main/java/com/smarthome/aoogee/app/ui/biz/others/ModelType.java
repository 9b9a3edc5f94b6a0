/*
 * Holds device model-type codes as string constants, each written as "0x" followed by eight hex
 * digits. It also keeps a map from model name to code. Several constants share one value, so a
 * code on its own cannot be traced back to a single constant name. The static initializer fills
 * the map once, when the class is first used. The map covers only part of the constants, so
 * looking up a name that was left out returns null.
 */
package com.smarthome.aoogee.app.ui.biz.others;

import java.util.HashMap;
import java.util.Map;

/**
 * 具体的模块类型
 */

public class ModelType {
    /**
     * T31
     */
    public static final String T31 = "0x010A8601";
    /**
     * T40
     */
    public static final String T40 = "0x01FD0140";
    /**
     * T32
     */
    public static final String T32 = "0x010A8601";
    /**
     * 免火线(单火线)
     */
    public static final String FM11 = "0x01128601";
    /**
     * 免火线(双火线)
     */
    public static final String FM12 = "0x01128602";
    /**
     * 免火线(零火线)
     */
    public static final String FM14 = "0x01128604";
    /**
     * 免火线(双火线)
     */
    public static final String FM16 = "0x01128606";
    /**
     * 普通开关 (单火线)
     */
    public static final String FB08 = "0x01128611";
    /**
     * 普通开关 (单火线)
     */
    public static final String FB10 = "0x01128612";
    /**
     * 普通开关 (双火线)
     */
    public static final String FB13 = "0x01128613";
    /**
     * 触屏开关
     */
    public static final String FB22 = "0x01128631";
    /**
     * CB22 has no entry in modelMap, unlike FB22.
     */
    public static final String CB22 = "0x01128731";
    /**
     * 触屏开关 - 声光猫
     */
    public static final String FS20_SENSOR = "0x01108611";
    /**
     * 触屏开关 - 声光猫
     */
    public static final String FB22_SENSOR = "0x01108611";
    /**
     * FS20_SENSOR and FB22_SENSOR above are equal strings, so equals() against either matches the
     * same code. CB22_SENSOR has a separate value and is not mapped.
     */
    public static final String CB22_SENSOR = "0x01108711";


    /**
     * 灯光设备
     */
    public static final String LIGHT_C_CCT = "0x01028702";
    /**
     * 灯光设备
     * <p>
     * 可调色温单路灯(白插)
     */
    public static final String CDI = "0x01218701";

    /**
     * Stored in modelMap under "DO". CDO2 further down repeats CDO's value exactly, and only "CDO"
     * is a map key.
     */
    public static final String DO = "0x01028601";
    /**
     * DALI
     */
    public static final String DALI_LIGHT = "0x01028750";
    /**
     * 排插模块 - DO
     */
    public static final String CDO = "0x01208701";
    /**
     * 可调光
     */
    public static final String LIGHT_DIM = "0x01028602";
    /**
     * 可调色温
     */
    public static final String LIGHT_CCT = "0x01028603";
    /**
     * CCT模式，无极调光,有5路继电器控制(可驱动T型灯和MR16灯，这两种灯每个灯都带驱动)
     */
    public static final String LIGHT_CCT30 = "0x01028630";

    /**
     * 嵌入式，面板，24灯的 无极调光
     */
    public static final String LIGHT_CCT31 = "0x01028631";

    /**
     * RGB，可控制高低音，背景音乐灯，RGB 24灯组合
     */
    public static final String LIGHT_CCT32 = "0x01028632";
    /**
     * RGB，背景音乐灯
     */
    public static final String CT10_MUSIC = "0x01058701";
    /**
     * 调光调色,有5路继电器控制，可驱动T型灯和MR16灯，这两种灯每个灯都带驱动
     */
    public static final String LIGHT_CCT33 = "0x01028633";

    /**
     * LIGHT_CCT34 through LIGHT_CCT40 continue the numbering of LIGHT_CCT30 to LIGHT_CCT33 without
     * descriptions. No LIGHT_* constant is put in modelMap.
     */
    public static final String LIGHT_CCT34 = "0x01028634";
    public static final String LIGHT_CCT35 = "0x01028635";
    public static final String LIGHT_CCT36 = "0x01028636";
    public static final String LIGHT_CCT37 = "0x01028637";
    public static final String LIGHT_CCT38 = "0x01028638";
    public static final String LIGHT_CCT39 = "0x01028639";
    public static final String LIGHT_CCT40 = "0x01028640";
    /**
     * 不使用{@link #SCENE_GROUP_CAN}
     * 床垫
     * 定义为智能床
     */
    public static final String SMART_BED = "0x01031602";
    /**
     * Same value as SMART_BED, so an equality check on a device code cannot tell these two names
     * apart.
     */
    public static final String CURATION_485_DREAM = "0x01031602";
    /**
     * 单火线
     */
    public static final String FS10 = "0x01108601";
    /**
     * Registered in modelMap under "FS12", alongside FS10 and FS14 to FS19.
     */
    public static final String FS12 = "0x010C8603";
    /**
     * 双火线
     */
    public static final String FS14 = "0x01108602";
    /**
     * 零火线
     */
    public static final String FS16 = "0x01108604";
    /**
     * 双火线，带温湿度
     */
    public static final String FS17 = "0x01108605";
    /**
     * FS18-单火线带温湿度
     */
    public static final String FS18 = "0x01108606";
    /**
     * FS19-零火线带温湿度
     */
    public static final String FS19 = "0x01108607";
    /**
     * 窗帘
     */
    public static final String FQ10 = "0x01038601";
    /**
     * CT40, CT40C, FT101 and CT101 are also modelMap keys under their own names. CT10_CURTAIN is
     * not.
     */
    public static final String CT10_CURTAIN = "0x01038704";
    public static final String CT40 = "0x01FD8740";
    public static final String CT40C = "0x0112874C";
    public static final String FT101 = "0x01FD86A1";
    public static final String CT101 = "0x01FD87A1";
    /**
     * FQ10之后，代表不带高低调的窗帘
     */
    public static final String FQ11 = "0x01038602";
    /**
     * FQ20 and FQ21 are put in modelMap. CQ20 is not, so a lookup by "CQ20" returns null.
     */
    public static final String FQ20 = "0x01048601";
    public static final String FQ21 = "0x01048603";
    public static final String CQ20 = "0x01048701";
    public static final String FK02 = "0x01128624";
    public static final String FK04 = "0x01128625";
    public static final String FK06 = "0x01128621";
    public static final String FK06s = "0x01128627";
    public static final String FK10 = "0x01128622";
    public static final String FK10s = "0x01128628";
    public static final String FK12 = "0x01128623";
    public static final String FK12s = "0x01128629";
    public static final String FK13 = "0x01128626";
    public static final String FK20 = "0x01128620";
    /**
     * FK22 equals FK20, and only "FK20" is a modelMap key. A lookup by "FK22" therefore returns
     * null even though its code is defined.
     */
    public static final String FK22 = "0x01128620";
    /**
     * 窗帘控制面板
     */
    public static final String CT10_CURTAIN_PANEL = "0x01128734";
    /**
     * FQ62 and FQ70 are not registered in modelMap.
     */
    public static final String FQ62 = "0x01148601";
    public static final String FQ70 = "0x01148801";

    /**
     * C接口
     */
    /**
     * 26灯，常规RGB，24灯可组合调节
     */
    public static final String LIGHT_C_RGB = "0x01028704";
    /**
     * 7灯，带白电的RGB，24灯可组合调节
     */
    public static final String LIGHT_C_RGBCW = "0x01028705";
    /**
     * 单路调光灯
     */
    public static final String LIGHT_C_DIM = "0x01028703";
    /**
     * None of the LIGHT_C_* codes is put in modelMap.
     */
    public static final String LIGHT_C_CD10 = "0x01028736";
    public static final String LIGHT_C_CD13 = "0x01028739";
    public static final String LIGHT_C_CD20 = "0x01028756";
    public static final String LIGHT_C_CD30 = "0x01028726";
    /**
     * 绿米的窗帘模块
     */
    public static final String CT10 = "0x01128732";
    /**
     * CT10_LIGHT and CS13 are not registered in modelMap.
     */
    public static final String CT10_LIGHT = "0x01128733";
    public static final String CS13 = "0x01108713";
    /**
     * D接口
     */
    /**
     * rgbcw
     */
    public static final String LIGHT_RGBCW = "0x01028605";
    /**
     * rgb
     */
    public static final String LIGHT_RGB = "0x01028604";
    /**
     * cct
     */
    public static final String LIGHT_FD30 = "0x01028621";

    /**
     * CC10
     */
    public static final String CB10 = "0x01128712";
    /**
     * CC10 and CC11 are modelMap keys, while CB10 and CB11 are not.
     */
    public static final String CB11 = "0x01128713";
    public static final String CC10 = "0x01FD8710";
    public static final String CC11 = "0x01FD8711";

    /**
     * CE10--智能语音
     */
    public static final String CE10 = "0x01128714";
    /**
     * CE10, CE11 and the CX codes below are not registered in modelMap.
     */
    public static final String CE11 = "0x01128715";

    /**
     * 白色蒙板--CX10
     */
    public static final String CX10 = "0x01128740";
    public static final String CX11 = "0x01128741";
    public static final String CX13 = "0x01128743";
    /**
     * 插座
     */
    public static final String FC10 = "0x01FD8601";
    public static final String FC20 = "0x01FD8602";
    public static final String FC30 = "0x01FD8603";
    /**
     * 大金空调
     */
    public static final String AC_VRV = "0x01048602";
    /**
     * 红外空调 - can接口
     */
    public static final String AC_INFRARED_CAN = "0x010487EA";
    /**
     * 红外空调 - ble
     */
    public static final String AC_INFRARED_BLE = "0x010486EA";
    /**
     * 逆变器
     */
    public static final String INVERTER = "0x01321001";
    /**
     * Neither WATER_METER nor INVERTER is put in modelMap.
     */
    public static final String WATER_METER = "0x01300101";
    /**
     * 语音识别
     */
    public static final String CP10 = "0x010C8701";
    /**
     * No CP code is registered in modelMap.
     */
    public static final String CP20 = "0x010C8702";
    public static final String CP40 = "0x010C8704";
    public static final String CP50 = "0x010C8705";
    public static final String CP60 = "0x010C8706";

    /**
     * FA10 and FA20 are not registered in modelMap.
     */
    public static final String FA10 = "0x010C8605";
    public static final String FA20 = "0x010C8606";
    /**
     * FP10 温控器带语音
     * FP20 温控器
     * FP20s 通用模块
     * FS20 空气粒子传感器
     */
    public static final String FP10 = "0x010C8602";
    /**
     * None of the FP codes, FS20 or FP60_CURTAIN is put in modelMap.
     */
    public static final String FP20 = "0x010C8601";
    public static final String FS20 = "0x010C8604";
    public static final String FP20s = "0x010C8607";
    public static final String FP60 = "0x010C8660";
    public static final String FP61 = "0x010C8661";
    public static final String FP60_CURTAIN = "0x01038606";
    /**
     * 空开
     */
    public static final String FS20_AIR_SWITCH = "0x01178601";
    /**
     * These two air-switch codes are the only map entries whose key differs from the constant's
     * name: they are stored as "1P" and "3P".
     */
    public static final String AG_AIR_SWITCH_1P = "0x01170101";
    public static final String AG_AIR_SWITCH_3P = "0x01170103";
    /**
     * Public, static and not final, so any class can add entries to the map or replace it. It is
     * declared before the static block, and static initializers run in text order, so the HashMap
     * already exists when the block runs.
     */
    public static Map<String, String> modelMap = new HashMap<>();
    /**
     * Declared after the map and not added to it, so looking up "CS12" returns null.
     */
    public static final String CS12 = "0x010C8712";
static {
        // Runs once, when ModelType is first initialized. Where two constants share a value, such
        // as T31 and T32, only T31 is put here.
        modelMap.put("T40", T40);
        modelMap.put("T31", T31);
        modelMap.put("DO", DO);
        modelMap.put("CDO", CDO);
        modelMap.put("FB10", FB10);
        modelMap.put("FB13", FB13);
        modelMap.put("FB22", FB22);
        modelMap.put("FS10", FS10);
        modelMap.put("FS12", FS12);
        modelMap.put("FS14", FS14);
        modelMap.put("FS16", FS16);
        modelMap.put("FS17", FS17);
        modelMap.put("FS18", FS18);
        modelMap.put("FS19", FS19);
        modelMap.put("FQ10", FQ10);
        modelMap.put("FQ11", FQ11);
        modelMap.put("FQ20", FQ20);
        modelMap.put("FQ21", FQ21);
        modelMap.put("FK02", FK02);
        modelMap.put("FK04", FK04);
        modelMap.put("FK06", FK06);
        modelMap.put("FK06s", FK06s);
        modelMap.put("FK10", FK10);
        modelMap.put("FK10s", FK10s);
        modelMap.put("FK12", FK12);
        modelMap.put("FK12s", FK12s);
        modelMap.put("FK13", FK13);
        modelMap.put("FK20", FK20);
        modelMap.put("FM11", FM11);
        modelMap.put("FM12", FM12);
        modelMap.put("FM14", FM14);
        modelMap.put("FM16", FM16);
        modelMap.put("FC10", FC10);
        modelMap.put("FC20", FC20);
        modelMap.put("FC30", FC30);
        modelMap.put("FT101", FT101);
        // FT70 and CQ10 are declared below this block. Reading a later static field by simple name
        // inside an initializer is an illegal forward reference, so the qualified form is used.
        // Because both are compile-time constants, their literal values are read, not null.
        modelMap.put("FT70", ModelType.FT70);
        modelMap.put("CC10", CC10);
        modelMap.put("CT40", CT40);
        modelMap.put("CT40C", CT40C);
        modelMap.put("CC11", CC11);
        modelMap.put("CT101", CT101);
        modelMap.put("CQ10", ModelType.CQ10);
        // A reverse search by value would find "1P" and "3P", not the AG_AIR_SWITCH names.
        modelMap.put("1P", AG_AIR_SWITCH_1P);
        modelMap.put("3P", AG_AIR_SWITCH_3P);
    }

    /**
     * 项目群发开关
     */
    public static final String CDO2 = "0x01208701";
    /**
     * 调光调色,无级调光
     */
    public static final String CQ10 = "0x01038701";
    /**
     * 净水器 --- 机器人
     */
    public static final String FT70 = "0x01FD8670";
    /**
     * 情境在BLE下的Mac
     */
    public static final String SCENE_GROUP_BLE = "0x01018601";
    /**
     * 情境在CAN下的Mac
     */
    public static final String SCENE_GROUP_CAN = "0x01018701";
    /**
     * 情境在DALI下的Mac
     */
    public static final String SCENE_GROUP_DALI = "0x01018702";
}
