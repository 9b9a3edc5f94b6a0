/*
 * Builds request objects for MQTT messages to home gateways and returns them to the caller without
 * publishing anything. Most builders create a request and stamp it through addBaseRequestArgs with
 * an id from a static counter, the login-derived nid, node "iq", a table and a verb. They then
 * attach a param or an eps command and a gateway MAC. The gateway MAC and the "ble", "can" or
 * "wifi" control type are either passed in or looked up in the device index through
 * getGatewayMacByEpid, getCtrlTypeByEpid and getCtrlTypeByGwMac. The shared state is the singleton
 * from getInstance, its cached loginInfo, and the counter, which every stamped request and the
 * online/offline message advance.
 */
package com.smarthome.aoogee.app.server.mqtt;

import android.content.Context;
import android.os.Build;

import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.mqtt.MqttBaseRequest;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttCmdJson;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestControlJson;
import com.norteren.org.mqtt.MqttRequestIrstudy;
import com.norteren.org.mqtt.MqttRequestOnOffline;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.ble.CapacityBean;
import com.norteren.org.mqtt.ble.GetAllOnOffStatusBean;
import com.norteren.org.mqtt.ble.MqttBleAddDeviceForGroupBean;
import com.norteren.org.mqtt.ble.MqttBleAddGroupBean;
import com.norteren.org.mqtt.ble.MqttBleBindDeviceBean;
import com.norteren.org.mqtt.ble.MqttBleBindSceneBean;
import com.norteren.org.mqtt.ble.MqttBleCP40Bean;
import com.norteren.org.mqtt.ble.MqttBleCtrlBean;
import com.norteren.org.mqtt.ble.MqttBleEditSceneBean;
import com.norteren.org.mqtt.ble.MqttBleExitByMacReqBean;
import com.norteren.org.mqtt.ble.MqttBleExitCtrlBean;
import com.norteren.org.mqtt.ble.MqttBleJoinTestCtrlBean;
import com.norteren.org.mqtt.ble.MqttBleOnlyEpidBean;
import com.norteren.org.mqtt.ble.MqttBleReplaceBean;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.mqtt.ble.MqttBleSearch;
import com.norteren.org.mqtt.ble.MqttCanCt10BindUIBean;
import com.norteren.org.mqtt.ble.MqttCp40SubModifyBean;
import com.norteren.org.mqtt.ble.MqttParamBase;
import com.norteren.org.mqtt.ble.MqttPresetSceneBean;
import com.norteren.org.mqtt.ble.MqttQueryDeviceVersionBean;
import com.norteren.org.mqtt.ble.PanelTempAirConBindVrvReqBean;
import com.norteren.org.mqtt.ble.PanelTempAirConCapReqBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FP60CurtainCapBean;
import com.norteren.org.testbean.FS20TypeBean;
import com.norteren.org.testbean.OnlyTypeBean;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.Calendar;

/**
 * 主题：
 * 发送到网关的控制主题：wg/网关mac/platform , 设备直接订阅发送
 * 接收网关主动通知的接收主题：1： wg/网关mac/dev 包括(服务器信息，网关信息，设备数量，在线，缺省功率) ,设备直接订阅发送
 * 2： wg/网关mac/app/nid/ 包括：app登陆 ,app ota升级 ,需要用自己的主题来接收
 */
public class MqttTools {

    /**
     * These topic strings are public constants that nothing in this class reads, and no method
     * here substitutes the literal "mac" or "nid" segments.
     */
    public static final String TOPIC_ALL = "wg/mac/app/all";
    public static final String TOPIC_PLATFORM = "wg/mac/platform";
    public static final String TOPIC_ALARM = "wg/mac/app/alarm";
    public static final String TOPIC_NID = "wg/mac/app/nid";// wg/网关mac/app/请求id/主题
    public static final String TOPIC_DEV = "wg/mac/dev";
    public static final String TOPIC_HEART_BEAT = "wg/mac/app/nid/heart_beat";// 这个心跳包的回调是透传设备，直接回调到指定的主题
    /**
     * Request counter shared by addBaseRequestArgs and getMqttOnOfflineBean. Being static, it
     * counts per process rather than per instance. It starts at 1 and is post-incremented, so the
     * first stamped request gets 1. Every built request advances it, even one the builder later
     * discards.
     */
    private static int id = 1;
    /**
     * Used only to load the stored login when loginInfo has not been set.
     */
    private final Context mContext;
    private final Calendar cd = Calendar.getInstance();
    /**
     * Lazily created by getInstance through syncInit.
     */
    private static MqttTools instance;

    /**
     * Cached login whose name feeds the id and nid of stamped requests. It is set by setLoginInfo
     * or loaded on first use, and kept until replaced.
     */
    private LoginInfo loginInfo;

    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * syncInit repeats the test under the class lock. The context from the first call that creates
     * the instance is kept, and contexts passed on later calls are ignored.
     */
    public static MqttTools getInstance(Context context) {
        if (instance == null) {
            syncInit(context);
        }
        return instance;
    }

    /**
     * The constructor is public, so a directly built instance has its own loginInfo cache but
     * still shares the static id counter with the singleton.
     */
    public MqttTools(Context context) {
        mContext = context;
    }

    private static synchronized void syncInit(Context context) {
        if (instance == null) {
            instance = new MqttTools(context);
        }
    }

    /**
     * Resolves the gateway a device sits behind from the device index. An unknown epid and a
     * device with an empty gateway MAC both fall back to Constant.DEFAULT_MAC.
     */
    public String getGatewayMacByEpid(String mEpid) {
        DeviceViewBean dvb = IndexUtil.getDeviceByEpid(mEpid);
        if (dvb == null) {
            return Constant.DEFAULT_MAC;
        }
        String gateMac = dvb.getGwMac();
        if (StringUtils.isEmpty(gateMac)) {
            return Constant.DEFAULT_MAC;
        }
        return gateMac;
    }

    /**
     * The device's ctrlType code is checked first, then its CC code, with "ble" as the default.
     */
    public String getCtrlTypeByEpid(String mEpid) {
        DeviceViewBean dvb = IndexUtil.getDeviceByEpid(mEpid);
        if (dvb == null) {
            return "ble";
        }
        // Example: ctrlType "11" gives "can" whatever the CC; ctrlType "13" with CC "88" gives
        // "wifi"; an unknown epid, or codes matching none of the six values, gives "ble".
        if ("10".equals(dvb.getCtrlType())) {
            return "ble";
        } else if ("11".equals(dvb.getCtrlType())) {
            return "can";
        } else if ("12".equals(dvb.getCtrlType())) {
            return "wifi";
        }
        // Reached only when ctrlType is none of "10", "11" or "12". A null ctrlType also lands
        // here, since each literal is on the left of equals.
        if ("87".equals(dvb.getCC())) {
            return "can";
        } else if ("86".equals(dvb.getCC())) {
            return "ble";
        } else if ("88".equals(dvb.getCC())) {
            return "wifi";
        }
        return "ble";
    }
    /**
     * 根据网关Mac 返回控制方式
     */
    public String getCtrlTypeByGwMac(String mGwMac) {
        // Unlike getCtrlTypeByEpid, this returns an empty string for a gateway missing from the
        // index and has no "wifi" branch. ctrlType "12" falls through to the CC check, which gives
        // "can" only for CC "87" and "ble" otherwise. getMqttOnlineDevice and the builders that
        // copy this value into ctrlType depend on the empty result for unknown gateways.
        String type="";
        DeviceViewBean dvb = IndexUtil.getGatewayByMac(mGwMac);
        if (dvb == null) {
            return type;
        }
        if ("10".equals(dvb.getCtrlType())) {
            return "ble";
        } else if ("11".equals(dvb.getCtrlType())) {
            return "can";
        }
        if ("87".equals(dvb.getCC())) {
            type="can";
        } else {
            type="ble";
        }
        return type;
    }


    /**
     * 为MqttCmd添加公共字段
     */
    private MqttBaseRequest addBaseRequestArgs(MqttBaseRequest mqttBase, String table, String type) {
        // A login must be available: after this fallback load, getLoginName is called on loginInfo
        // without a further null check.
        if (loginInfo == null) {
            loginInfo = StoreAppMember.getInstance().getLoginInfo(mContext);
        }
        mqttBase.setId("A_" + loginInfo.getLoginName() + "_" + id++);
        mqttBase.setNid(loginInfo.getLoginName() + "@aoge.com");
        mqttBase.setNode("iq");
        // table names the target object and type the verb; the builders below pass values such as
        // "get", "set", "add" and "del". The same object comes back, so callers ignore the return
        // value and keep their own reference.
        mqttBase.setTable(table);
        mqttBase.setType(type);
        mqttBase.setApp("1.3.7");
        return mqttBase;
    }

    /**
     * 创建App上下线Mqtt链接请求体
     *
     */
    public MqttRequestOnOffline getMqttOnOfflineBean(boolean isOn) {
        // This message does not go through addBaseRequestArgs. Its id omits the login name ("A_"
        // plus the counter), its node is "msg" rather than "iq", and it sets no table, but it
        // draws from the same static counter as stamped requests.
        MqttRequestOnOffline mqttRequestOnOffline = new MqttRequestOnOffline();
        if (loginInfo == null) {
            loginInfo = StoreAppMember.getInstance().getLoginInfo(mContext);
        }
        mqttRequestOnOffline.setNode("msg");
        mqttRequestOnOffline.setId("A_" + id++);
        mqttRequestOnOffline.setNid(loginInfo.getLoginName() + "@aoge.com");
        if (isOn) {
            mqttRequestOnOffline.setType("a-onLine");
        } else {
            mqttRequestOnOffline.setType("a-offLine");
        }
        mqttRequestOnOffline.setActive_uid("a_" + loginInfo.getLoginName());
        mqttRequestOnOffline.setUserid(loginInfo.getLoginName());
        mqttRequestOnOffline.setsVer("1.3.7");
        // Device label built from the platform build fields: brand "X" and model "Y" give "X_Y".
        String model = String.format("%s_%s", Build.BRAND, Build.MODEL);
        mqttRequestOnOffline.setPhoneModel(model);
        return mqttRequestOnOffline;
    }

    /**
     * 获取红外学习模块的控制
     */
    public MqttRequestIrstudy getMqttRequestIrstudy(String epid, boolean isLearning) {
        MqttRequestIrstudy mqttRequestIrstudy = new MqttRequestIrstudy();
        // No gateway MAC is attached, unlike most epid-based builders; irstudy is "1" while
        // learning and "0" otherwise.
        addBaseRequestArgs(mqttRequestIrstudy, "irstudy", "set");
        mqttRequestIrstudy.setEpid(epid);
        mqttRequestIrstudy.setIrstudy(isLearning ? "1" : "0");
        return mqttRequestIrstudy;
    }

    /**
     * 创建设备搜索请求Mqtt体   --面板（优化老搜索）
     */
    public MqttRequestSearch getMqttSearchBean(String epid) {
        MqttRequestSearch mqttRequestSearch = new MqttRequestSearch();
        // Unlike getMqttRequestSearch_scene, no gateway MAC is attached. The epid goes both into
        // the eps command, with oid fixed at "0", and onto the request itself.
        addBaseRequestArgs(mqttRequestSearch, "eps", "get");
        MqttCmd mqttCmd = new MqttCmd();
        mqttCmd.setEpid(epid);
        mqttCmd.setOid("0");
        mqttRequestSearch.setEps(mqttCmd);
        mqttRequestSearch.setEpid(epid);
        return mqttRequestSearch;
    }

    /**
     * 创建场景搜索请求Mqtt体   --面板
     */
    public MqttRequestSearch getMqttRequestSearch_scene(String sceneEpid) {
        // Delegates with oid "0", giving the same command shape as getMqttSearchBean plus the
        // gateway MAC.
        return getMqttRequestSearch_scene(sceneEpid, "0");
    }

    /**
     * 创建场景搜索请求Mqtt体   --面板
     */
    public MqttRequestSearch getMqttRequestSearch_scene(String sceneEpid, String oid) {
        MqttRequestSearch mqttRequestSearch = new MqttRequestSearch();
        addBaseRequestArgs(mqttRequestSearch, "eps", "get");
        MqttCmd mqttCmd = new MqttCmd();
        mqttCmd.setEpid(sceneEpid);
        mqttCmd.setOid(oid);
        mqttRequestSearch.setEps(mqttCmd);
        mqttRequestSearch.setEpid(sceneEpid);
        // The gateway comes from the index, so an unknown scene epid falls back to the default
        // MAC.
        mqttRequestSearch.setGwMac(getGatewayMacByEpid(sceneEpid));
        return mqttRequestSearch;
    }

    /**
     * 获取所有在线设备的OnOff、color、dimming、等
     */
    public MqttBleRequestBase getAllDeviceStatus(DeviceViewBean gwDev, int[] epidList) {
        MqttBleRequestBase mqttBase = new MqttBleRequestBase();
        addBaseRequestArgs(mqttBase, "device", "get");
        GetAllOnOffStatusBean param = new GetAllOnOffStatusBean();
        param.setOp("OnOff");
        // Only code "11" maps to "can"; every other code, including "12", is sent as "ble". gwDev
        // and its ctrlType must be non-null, because both are dereferenced here.
        param.setCtrlType(gwDev.getCtrlType().equals("11")?"can":"ble");
        param.setEpidList(epidList);
        mqttBase.setGwMac(gwDev.getGwMac());
        mqttBase.setParam(param);
        return mqttBase;
    }
    /**
     * 获取所有在线设备的OnOff、color、dimming、等
     */
    public MqttBleRequestBase getAllDeviceStatus(String gateWayMac, int[] epidList) {
        // The lookup result is passed straight on; if it is null, the overload above fails at
        // gwDev.getCtrlType().
        DeviceViewBean dvb = IndexUtil.getGatewayByMac(gateWayMac);
        return getAllDeviceStatus(dvb, epidList);
    }

    /**
     * 创建设备控制请求Mqtt体
     */
    public MqttRequestControl getMqttRequestControl_powerDev(String epid, String val) {
        MqttRequestControl mqttRequestControl = new MqttRequestControl();
        addBaseRequestArgs(mqttRequestControl, "eps", "set");
        MqttCmd mqttCmd = new MqttCmd();
        mqttCmd.setEpid(epid);
        try {
            // Values above 6 pass through unchanged, with the epid as oid. Values of 6 and below
            // are treated as a power state and inverted into a toggle on oid "1". Examples: "9"
            // gives oid epid and val "9"; "0" gives val "1"; "1" gives val "0"; "3" gives val "1".
            if (Integer.parseInt(val) > 6) {
                mqttCmd.setOid(epid);
                mqttCmd.setVal(val);
            } else {
                mqttCmd.setOid("1");
                mqttCmd.setVal(!"1".equals(val) ? "1" : "0");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            mqttCmd.setOid("1");
            mqttCmd.setVal(!"1".equals(val) ? "1" : "0");
        }
        mqttRequestControl.getEps().add(mqttCmd);
        // The gateway is resolved from the same epid that was just put in the command.
        mqttRequestControl.setGwMac(getGatewayMacByEpid(mqttCmd.getEpid()));
        return mqttRequestControl;
    }

    /**
     * 创建设备控制请求Mqtt体
     */
    public MqttRequestControl getMqttRequestControl(String epid, String val, String oid) {
        // Java picks this String overload whenever val is statically a String, so only callers
        // passing another type reach the JSON variant below.
        MqttRequestControl mqttRequestControl = new MqttRequestControl();
        addBaseRequestArgs(mqttRequestControl, "eps", "set");
        MqttCmd mqttCmd = new MqttCmd();
        mqttCmd.setEpid(epid);
        mqttCmd.setOid(oid);
        mqttCmd.setVal(val);
        mqttRequestControl.getEps().add(mqttCmd);
        mqttRequestControl.setGwMac(getGatewayMacByEpid(epid));
        return mqttRequestControl;
    }

    /**
     * 创建设备控制请求Mqtt体
     */
    public MqttRequestControlJson getMqttRequestControl(String epid, Object val, String oid) {
        // Uses the default table "eps"; the four-argument form lets the caller target another
        // table with the same single-command shape and verb "set".
        return getMqttRequestControl("eps", epid, val, oid);
    }

    public MqttRequestControlJson getMqttRequestControl(String table, String epid, Object val, String oid) {
        MqttRequestControlJson mqttRequestControl = new MqttRequestControlJson();
        addBaseRequestArgs(mqttRequestControl, table, "set");
        MqttCmdJson mqttCmd = new MqttCmdJson();
        mqttCmd.setEpid(epid);
        mqttCmd.setOid(oid);
        mqttCmd.setVal(val);
        mqttRequestControl.getEps().add(mqttCmd);
        mqttRequestControl.setGwMac(getGatewayMacByEpid(epid));
        return mqttRequestControl;
    }

    /**
     * 创建场景控制请求Mqtt体
     */
    public MqttRequestControl getMqttRequestControl_scene(String epid, String oid, String val) {
        // The body matches the String form of getMqttRequestControl, but the parameters come in
        // the order epid, oid, val. Swapping them at a call site sends the oid as the value.
        MqttRequestControl mqttRequestControl = new MqttRequestControl();
        addBaseRequestArgs(mqttRequestControl, "eps", "set");
        MqttCmd mqttCmd = new MqttCmd();
        mqttCmd.setEpid(epid);
        mqttCmd.setOid(oid);
        mqttCmd.setVal(val);
        mqttRequestControl.getEps().add(mqttCmd);
        mqttRequestControl.setGwMac(getGatewayMacByEpid(epid));
        return mqttRequestControl;
    }

    /**
     * 创建设备搜索请求Mqtt体   --蓝牙（蓝牙搜索）
     */
    public MqttBleRequestBase getMqttRequestSearch(String gateWayMac, String op, String time, String ctrlType) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        // Table "search" and type "set" are fixed; op, ctrlType and time are taken as given, and
        // time stays a string.
        addBaseRequestArgs(mqttBleRequestBase, "search", "set");
        MqttBleSearch search = new MqttBleSearch();
        search.setOp(op);
        search.setCtrlType(ctrlType);
        search.setTime(time);
        mqttBleRequestBase.setParam(search);
        mqttBleRequestBase.setGwMac(gateWayMac);
        return mqttBleRequestBase;
    }

    /**
     * 创建停止蓝牙搜索请求
     */
    public MqttBleRequestBase getMqttRequestStopSearch(String gateWayMac, String type, String table, String ctrlType) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        // op is fixed to "stop", but unlike getMqttRequestSearch the table and type come from the
        // caller.
        addBaseRequestArgs(mqttBleRequestBase, table, type);
        MqttBleCtrlBean param = new MqttBleCtrlBean();
        param.setOp("stop");
        param.setCtrlType(ctrlType);
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(gateWayMac);
        return mqttBleRequestBase;
    }

    /**
     * mqtt操作 基类,只含操作名字为请求类
     */
    public MqttBleRequestBase getMqttRequestBean(String type, String table, String op, String ctrlType) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        // Carries only op and ctrlType, with no gateway MAC; the five-argument overload below
        // attaches one.
        addBaseRequestArgs(mqttBleRequestBase, table, type);
        MqttParamBase param = new MqttParamBase();
        param.setOp(op);
        param.setCtrlType(ctrlType);
        mqttBleRequestBase.setParam(param);
        return mqttBleRequestBase;
    }

    public  MqttBleRequestBase getMqttRequestBean(String gateWayMac, String type, String table, String op, String ctrlType) {
        // Building through the four-argument form consumes one counter value, then the gateway is
        // attached.
        MqttBleRequestBase mqttBaseRequest =getMqttRequestBean(type,table,op,ctrlType);
        mqttBaseRequest.setGwMac(gateWayMac);
        return mqttBaseRequest;
    }

    /**
     * mqtt操作 基类
     */
    public MqttBleRequestBase getMqttRequestCtrlBean(String gateWayMac, String type, String table, String op, String ctrlType, String devMac) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        addBaseRequestArgs(mqttBleRequestBase, table, type);
        MqttBleCtrlBean param = new MqttBleCtrlBean();
        param.setOp(op);
        // The ctrlType argument is used only when no gateway MAC is given. Otherwise the type is
        // derived from the gateway and becomes "" for a gateway missing from the index.
        if (StringUtils.isEmpty(gateWayMac)) {
            param.setCtrlType(ctrlType);
        } else {
            param.setCtrlType(getCtrlTypeByGwMac(gateWayMac));
        }
        param.setDevMac(devMac);
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(gateWayMac);
        return mqttBleRequestBase;
    }

    /**
     * mqtt替换设备
     */
    public MqttBleRequestBase mqttRequestReplaceBean(String gateWayMac, String devMac, String devId) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        // ctrlType is fixed to "ble" whatever the gateway, with table "device", type "add" and op
        // "replace".
        addBaseRequestArgs(mqttBleRequestBase, "device", "add");
        MqttBleReplaceBean param = new MqttBleReplaceBean();
        param.setOp("replace");
        param.setCtrlType("ble");
        param.setDevId(devId);
        param.setDevMac(devMac);
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(gateWayMac);
        return mqttBleRequestBase;
    }

    /**
     * 创建蓝牙删除设备 请求Mqtt
     */
    public MqttBleRequestBase getMqttRequestDelBean(String type, String table, String op, String epid) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        // Both the control type and the gateway are derived from the epid, so the caller only
        // names the device; table, type and op come from the caller.
        addBaseRequestArgs(mqttBleRequestBase, table, type);
        MqttBleExitCtrlBean param = new MqttBleExitCtrlBean();
        param.setOp(op);
        param.setCtrlType(getCtrlTypeByEpid(epid));
        param.setEpid(epid);
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(getGatewayMacByEpid(epid));
        return mqttBleRequestBase;
    }

    /**
     * 创建蓝牙测试设备 请求Mqtt
     */
    public MqttBleRequestBase getMqttJoinTestCtrl(String gateWayMac, String op, String ctrlType, String devId, String value) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        // Identifies the device by devId with a caller-given ctrlType. getMqttDeviceTest below
        // instead uses an epid, op "test", and a control type derived from the gateway.
        addBaseRequestArgs(mqttBleRequestBase, "device", "set");
        MqttBleJoinTestCtrlBean param = new MqttBleJoinTestCtrlBean();
        param.setOp(op);
        param.setCtrlType(ctrlType);
        param.setDevId(devId);
        param.setValue(value);
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(gateWayMac);
        return mqttBleRequestBase;
    }

    /**
     * 创建 蓝牙  测试 网关控制 设备 请求Mqtt
     */
    public MqttBleRequestBase getMqttDeviceTest(String gateWayMac, String epid, String value) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        addBaseRequestArgs(mqttBleRequestBase, "device", "set");
        MqttBleJoinTestCtrlBean param = new MqttBleJoinTestCtrlBean();
        param.setOp("test");
        // The control type comes from the gateway index and is empty when the gateway is unknown.
        param.setCtrlType(getCtrlTypeByGwMac(gateWayMac));
        param.setEpid(epid);
        param.setValue(value);
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(gateWayMac);
        return mqttBleRequestBase;
    }

    /**
     * 创建蓝牙  场景 编辑 请求Mqtt
     */
    public MqttBleRequestBase getMqttEditScene(String gateWayMac, String op, String sceneId,
                                               String devEpid, String sceneEpid) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        addBaseRequestArgs(mqttBleRequestBase, "scene", "set");
        // The control type is resolved from the gateway first and passed to the bean constructor
        // along with the scene id and the two epids.
        MqttBleEditSceneBean param = new MqttBleEditSceneBean(getCtrlTypeByGwMac(gateWayMac), sceneId, devEpid, sceneEpid);
        param.setOp(op);
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(gateWayMac);
        return mqttBleRequestBase;
    }

    /**
     * 创建蓝牙  预设场景请求Mqtt
     */
    public MqttBleRequestBase getMqttPresetScene(String gateWayMac, String sceneId, String devEpid, String sceneEpid, Object sceneParam) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        addBaseRequestArgs(mqttBleRequestBase, "scene", "set");
        // op "set" and sceneFlag "1" are fixed; sceneParam is passed through as an Object.
        MqttPresetSceneBean param = new MqttPresetSceneBean(getCtrlTypeByGwMac(gateWayMac), sceneId, devEpid, sceneEpid, sceneParam);
        param.setOp("set");
        param.setSceneFlag("1");
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(gateWayMac);
        return mqttBleRequestBase;
    }


    /**
     * 创建蓝牙  场景 删除设备 请求Mqtt
     */
    public MqttBleRequestBase getMqttDelSceneDevice(String gateWayMac, String op, String sceneId,
                                                    String devEpid, String sceneEpid) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        addBaseRequestArgs(mqttBleRequestBase, "scene", "set");
        // Built exactly like getMqttEditScene; only the op chosen by the caller tells the two
        // apart.
        MqttBleEditSceneBean param = new MqttBleEditSceneBean(getCtrlTypeByGwMac(gateWayMac), sceneId, devEpid, sceneEpid);
        param.setOp(op);
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(gateWayMac);
        return mqttBleRequestBase;
    }

    /**
     * 创建蓝牙  场景 删除场景 请求Mqtt
     */
    public MqttBleRequestBase getMqttDelScene(String gateWayMac, String op, String sceneId,
                                              String devEpid, String sceneEpid) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        addBaseRequestArgs(mqttBleRequestBase, "scene", "set");
        // The devEpid argument is not used; "0" is sent in its place.
        MqttBleEditSceneBean param = new MqttBleEditSceneBean(getCtrlTypeByGwMac(gateWayMac), sceneId, "0", sceneEpid);
        param.setOp(op);
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(gateWayMac);
        return mqttBleRequestBase;
    }

    /**
     * 创建 蓝牙   进入设备绑定状态 请求Mqtt
     */
    public MqttBleRequestBase getMqttBindDevice(String epid, String dstEpid, String keyId, String cmd) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        addBaseRequestArgs(mqttBleRequestBase, "device", "set");
        // The control type and the gateway both come from the source epid, not from dstEpid.
        MqttBleBindDeviceBean param = new MqttBleBindDeviceBean(getCtrlTypeByEpid(epid), epid, dstEpid, keyId, cmd);
        param.setOp("bind");
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(getGatewayMacByEpid(epid));
        return mqttBleRequestBase;
    }

    /**
     * 创建 蓝牙   进入设备绑定状态 请求Mqtt  T31单火开关专用
     */
    public MqttBleRequestBase getMqttT31BindDevice(String epid, String dstEpid, String keyId, String cmd, String gresscmd) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        addBaseRequestArgs(mqttBleRequestBase, "device", "set");
        // Unlike getMqttBindDevice, the control type here comes from dstEpid while the gateway
        // still comes from epid. gresscmd is an extra constructor argument.
        MqttBleBindDeviceBean param = new MqttBleBindDeviceBean(getCtrlTypeByEpid(dstEpid), epid, dstEpid, keyId, cmd,gresscmd);
        param.setOp("bind");
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(getGatewayMacByEpid(epid));
        return mqttBleRequestBase;
    }

    /**
     * 创建 蓝牙   场景  进入绑定状态 请求Mqtt
     */
    public MqttBleRequestBase getMqttBindScene(String epid, String sceneEpid, String sceneId, String keyId) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        addBaseRequestArgs(mqttBleRequestBase, "scene", "set");
        // The control type and the gateway both come from the panel epid.
        MqttBleBindSceneBean param = new MqttBleBindSceneBean(getCtrlTypeByEpid(epid), epid, sceneEpid, sceneId, keyId,"11");//11:(0x0B)
        param.setOp("bind");
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(getGatewayMacByEpid(epid));
        return mqttBleRequestBase;
    }


    /**
     * 创建 蓝牙   获取设备版本号 请求Mqtt
     */
    public MqttBleRequestBase getMqttBleDeviceVersion(String epid) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        addBaseRequestArgs(mqttBleRequestBase, "device", "get");
        // The constructor takes the derived control type and the epid; the request is type "get"
        // with op "version".
        MqttQueryDeviceVersionBean param = new MqttQueryDeviceVersionBean(getCtrlTypeByEpid(epid), epid);
        param.setOp("version");
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(getGatewayMacByEpid(epid));
        return mqttBleRequestBase;
    }

    /**
     * 创建 蓝牙   获取设备在线不在线状态，网关未知时返回null
     */
    public MqttBleRequestBase getMqttOnlineDevice(String gateWayMac) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        addBaseRequestArgs(mqttBleRequestBase, "device", "get");
        MqttBleCtrlBean param = new MqttBleCtrlBean();
        param.setOp("online");
        // The gateway type is resolved twice. When it is empty the method returns null, but
        // addBaseRequestArgs has already consumed a counter value, so callers must handle null.
        if (StringUtils.isEmpty(getCtrlTypeByGwMac(gateWayMac))) return null;
        param.setCtrlType(getCtrlTypeByGwMac(gateWayMac));
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(gateWayMac);
        return mqttBleRequestBase;
    }

    /**
     * 蓝牙  设备 查询设备 在线/不在线（离线）
     * 注意：蓝牙的设备在线状态不会计入历史数据
     */
    public MqttBleRequestBase getMqttOnOfflineDeviceList(DeviceViewBean gwDev) {
        MqttBleRequestBase mqttBleRequestBase =
                new MqttBleRequestBase();
        addBaseRequestArgs(mqttBleRequestBase, "device", "get");
        MqttBleCtrlBean param = new MqttBleCtrlBean();
        param.setOp("OnOffline");
        // Uses the same mapping as getAllDeviceStatus: "11" becomes "can", anything else "ble".
        // gwDev must not be null.
        param.setCtrlType(gwDev.getCtrlType().equals("11")?"can":"ble");
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(gwDev.getGwMac());
        return mqttBleRequestBase;
    }


    /**
     *    请求组地址    group
     */
    public MqttBleRequestBase getMqttAddGroupId(String gateWayMac,String elemType) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        // Asks the gateway for a group address. requestType "group" separates this from the DALI
        // variant below, which also sends the module epid.
        addBaseRequestArgs(mqttBleRequestBase, "device", "add");
        MqttBleAddGroupBean param = new MqttBleAddGroupBean();
        param.setCtrlType(getCtrlTypeByGwMac(gateWayMac));
        param.setOp("request");
        param.setRequestType("group");
        param.setElemType(elemType);
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(gateWayMac);
        return mqttBleRequestBase;
    }

    /**
     * 蓝牙，请求组地址    daliGroup
     */
    public MqttBleRequestBase getMqttAddDaliGroupId(String gateWayMac,String daliType,String gwDaliEpid) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        addBaseRequestArgs(mqttBleRequestBase, "device", "add");
        MqttBleAddGroupBean param = new MqttBleAddGroupBean();
        param.setCtrlType(getCtrlTypeByGwMac(gateWayMac));
        param.setOp("request");
        param.setRequestType("daliGroup");
        param.setElemType(daliType);
        // gwDaliEpid names the DALI module the group address is requested for, and daliType fills
        // elemType.
        param.setModuleEpid(gwDaliEpid);
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(gateWayMac);
        return mqttBleRequestBase;
    }

    /**
     *   面板设备添加到组
     */
    public MqttBleRequestBase getMqttAddDeviceToGroup(String gateWayMac,String groupEpid,String memberEpid) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        // Adding uses table "group", type "add" and a caller-given gateway. The removal below uses
        // type "del" and derives both control type and gateway from the group epid.
        addBaseRequestArgs(mqttBleRequestBase, "group", "add");
        MqttBleAddDeviceForGroupBean param = new MqttBleAddDeviceForGroupBean();
        param.setCtrlType(getCtrlTypeByGwMac(gateWayMac));
        param.setOp("device");
        param.setGroupEpid(groupEpid);
        param.setMemberEpid(memberEpid);
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(gateWayMac);
        return mqttBleRequestBase;
    }
    /**
     *   面板设备删除组
     */
    public MqttBleRequestBase getMqttRemoveDeviceFromGroup(String groupEpid,String memberEpid) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        addBaseRequestArgs(mqttBleRequestBase, "group", "del");
        MqttBleAddDeviceForGroupBean param = new MqttBleAddDeviceForGroupBean();
        // The group epid, not the member epid, decides the control type and the gateway.
        param.setCtrlType(getCtrlTypeByEpid(groupEpid));
        param.setOp("device");
        param.setGroupEpid(groupEpid);
        param.setMemberEpid(memberEpid);
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(getGatewayMacByEpid(groupEpid));
        return mqttBleRequestBase;
    }

    /**
     * CAP40 配置空调，面板和风机盘管的能力
     */
    public MqttBleRequestBase getMqttAirConCapacity(String epid,CapacityBean cap) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        // The capability object is sent as given. getMqttAirConCapacityVRV builds one and
        // delegates here.
        addBaseRequestArgs(mqttBleRequestBase, "device", "set");
        PanelTempAirConCapReqBean param = new PanelTempAirConCapReqBean();
        param.setOp("cap");
        param.setCtrlType(getCtrlTypeByEpid(epid));
        param.setEpid(epid);
        param.setCap(cap);
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(getGatewayMacByEpid(epid));
        return mqttBleRequestBase;
    }

    /**
     * VRV 的能力：ac 固定，vs 和 fh 取自传入的能力，缺失时用默认值
     */
    public MqttBleRequestBase getMqttAirConCapacityVRV(String epid,CapacityBean capacityBean) {
        // The ac block is built entirely from fixed values, and capacityBean.getAc() is never
        // read. It sets type "3", auto mode off with cool, heat, dehumidify and fan on, fan auto
        // on with max 3, direction max 0, temperature 16 to 30, and pipe "2".
        CapacityBean cap = new  CapacityBean();
        CapacityBean.AcBean ac = new CapacityBean.AcBean();
        CapacityBean.VsBean vs = new CapacityBean.VsBean();
        CapacityBean.FhBean fb = new CapacityBean.FhBean();
        CapacityBean.SpeedBean speed =new CapacityBean.SpeedBean();
        CapacityBean.AcBean.ModeBean mode =new CapacityBean.AcBean.ModeBean();
        ac.setType("3");
        mode.setAutoEn( "0" );
        mode.setCoolEn( "1" );
        mode.setHeatEn( "1" );
        mode.setDehumiEn( "1" );
        mode.setFanEn( "1" );
        ac.setMode( mode );
        speed.setAutoEn( "1" );
        speed.setMax( "3" );
        ac.setSpeed( speed );
        CapacityBean.AcBean.DirBean dir = new CapacityBean.AcBean.DirBean();
        dir.setMax( "0" );
        ac.setDir( dir );
        CapacityBean.AcBean.TempBean temp =new CapacityBean.AcBean.TempBean();
        temp.setMax( "30" );
        temp.setMin( "16" );
        ac.setTemp( temp );
        ac.setPipe( "2" );
        CapacityBean.SpeedBean vsspeed =new CapacityBean.SpeedBean();
        // A null anywhere in the chain (capacityBean, getVs(), getSpeed() or getFh()) throws here.
        // The catch then resets all four fields to defaults, including any already copied from the
        // input. Example: vs present but getFh() null gives speed max "3", autoEn "0", vs type "0"
        // and fh type "0", whatever vs held.
        try {
            vsspeed.setMax( StringUtils.checkString(capacityBean.getVs().getSpeed().getMax(),"3") );
            vsspeed.setAutoEn( StringUtils.checkString( capacityBean.getVs().getSpeed().getAutoEn(),"0") );
            vs.setType( StringUtils.checkString( capacityBean.getVs().getType(),"0") );
            fb.setType( StringUtils.checkString( capacityBean.getFh().getType(),"0") );
        } catch (NullPointerException e) {
            e.printStackTrace();
            vsspeed.setMax( "3" );
            vsspeed.setAutoEn( "0" );
            vs.setType( "0" );
            fb.setType( "0" );
        }
        vs.setSpeed( vsspeed );
        cap.setAc( ac );
        cap.setVs( vs );
        cap.setFh( fb );
        // Delegating means the request is stamped once, inside getMqttAirConCapacity, which also
        // resolves the control type and gateway from epid.
        return getMqttAirConCapacity(epid,cap);
    }

    /**
     * 绑定VRV设备
     */
    public MqttBleRequestBase getMqttAirConBindVrv(String panelEpid, String acEpid,String notifyEpid) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        // Uses table "ac" rather than "device"; the control type and gateway come from the panel
        // epid.
        addBaseRequestArgs(mqttBleRequestBase, "ac", "set");
        PanelTempAirConBindVrvReqBean param = new PanelTempAirConBindVrvReqBean();
        param.setOp("bind");
        param.setCtrlType(getCtrlTypeByEpid(panelEpid));
        param.setPanelEpid(panelEpid);
        param.setAcEpid(acEpid);
        param.setNotifyEpid(notifyEpid);
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(getGatewayMacByEpid(panelEpid));
        return mqttBleRequestBase;
    }

    /**
     * CAP40 获取空调子模块的信息
     */
    public MqttBleRequestBase getMqttAirConSubInfo(String epid) {
        // Delegates with an empty getType, which the overload leaves unset.
        return getMqttAirConSubInfo( epid,"");
    }

    /**
     * CAP40 获取空调子模块的信息
     * getType功能差异（曲线/能耗页面,用于设备关联 ,空）
     */
    public MqttBleRequestBase getMqttAirConSubInfo(String epid,String getType) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        addBaseRequestArgs(mqttBleRequestBase, "device", "get");
        MqttBleCP40Bean param = new MqttBleCP40Bean();
        param.setOp("info");
        param.setCtrlType(getCtrlTypeByEpid(epid));
        param.setEpid(epid);
        // getType is set only when it is non-empty, so an empty or null value leaves the field
        // untouched by this method.
        if(!StringUtils.isEmpty( getType )){
            param.setGetType( getType );
        }
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(getGatewayMacByEpid(epid));
        return mqttBleRequestBase;
    }

    /**
     * 登录成功后请求入网密钥
     */
    public MqttBleRequestBase requestGatewayKey() {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        // Sent without a gateway MAC and with ctrlType fixed to "ble".
        addBaseRequestArgs(mqttBleRequestBase, "device", "get");
        MqttBleCtrlBean param = new MqttBleCtrlBean();
        param.setOp("requestKey");
        param.setCtrlType("ble");
        mqttBleRequestBase.setParam(param);
        return mqttBleRequestBase;
    }

    /**
     * 模块升级成功后，发设备通知
     */
    public MqttBleRequestBase otaSuccess(String epid,String gateWayMac) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        addBaseRequestArgs(mqttBleRequestBase, "device", "set");
        // Only op and epid are set, with no control type. The gateway comes from the caller, not
        // the index.
        MqttBleOnlyEpidBean param = new MqttBleOnlyEpidBean();
        param.setOp("ota");
        param.setEpid(epid);
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(gateWayMac);
        return mqttBleRequestBase;
    }

    /**
     * 设置六路蓝牙能力
     */
    public MqttBleRequestBase getMqttLightCapacity(String epid,String model,String type) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        addBaseRequestArgs(mqttBleRequestBase, "device", "set");
        PanelTempAirConCapReqBean param = new PanelTempAirConCapReqBean();
        param.setOp("cap");
        param.setCtrlType(getCtrlTypeByEpid(epid));
        param.setEpid(epid);
        // type is wrapped in an OnlyTypeBean to form the capability, and model is sent alongside
        // it.
        param.setModel(model);
        OnlyTypeBean capBean = new OnlyTypeBean(type);
        param.setCap(capBean);
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(getGatewayMacByEpid(epid));
        return mqttBleRequestBase;
    }
    /**
     * CP40修改子模块地址，参数：3个
     */
    public MqttBleRequestBase getCp40SubModify(String devEpid,String subEpid,String addr) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        addBaseRequestArgs(mqttBleRequestBase, "device", "set");
        MqttCp40SubModifyBean param = new MqttCp40SubModifyBean();
        param.setOp("subModify");
        // Both CP40 sub-module builders hard-code "can" and route by devEpid. The modify request
        // carries subEpid and addr; the swap below carries fromEpid and toEpid instead.
        param.setCtrlType("can");
        param.setDevEpid(devEpid);
        param.setSubEpid(subEpid);
        param.setAddr(addr);
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(getGatewayMacByEpid(devEpid));
        return mqttBleRequestBase;
    }

    /**
     * CP40 模块地址对换 4个参数
     */
    public MqttBleRequestBase getCp40SubSwap(String devEpid,String fromEpid,String toEpid) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        addBaseRequestArgs(mqttBleRequestBase, "device", "set");
        MqttCp40SubModifyBean param = new MqttCp40SubModifyBean();
        param.setOp("subSwap");
        param.setCtrlType("can");
        param.setDevEpid(devEpid);
        param.setFromEpid(fromEpid);
        param.setToEpid(toEpid);
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(getGatewayMacByEpid(devEpid));
        return mqttBleRequestBase;
    }

    /**
     * 取消静默升级， 参数地址2个
     */
    public MqttBleRequestBase getCancelOta(String gateWayMac, String ctrlType) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        // Table "upgrade", type "set" and op "cancel"; the gateway and ctrlType are taken as
        // given.
        addBaseRequestArgs(mqttBleRequestBase, "upgrade", "set");
        MqttParamBase param = new MqttParamBase();
        param.setOp("cancel");
        param.setCtrlType(ctrlType);
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(gateWayMac);
        return mqttBleRequestBase;
    }

    /**
     * CT10：绑定开关； 开关界面epid,绑定哪个类型(开关,窗帘,调光,色温等),绑定哪个界面attrId,   开关的按键 keyId
     * ui ,remove
     */
    public MqttBleRequestBase getCt10BindUI(String epid,String type,String uiId,String keyId) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        addBaseRequestArgs(mqttBleRequestBase, "ui", "set");
        MqttCanCt10BindUIBean param = new MqttCanCt10BindUIBean();
        param.setOp("bind");
        // ctrlType is always "can". type is set only when non-empty, while uiId and keyId are
        // always set.
        param.setCtrlType("can");
        param.setEpid(epid);
        if(!StringUtils.isEmpty( type )){
            param.setType(type);
        }
        param.setUiId(uiId);
        param.setKeyId(keyId);
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(getGatewayMacByEpid(epid));
        return mqttBleRequestBase;
    }

    /**
     * 参数：类型，MAC尾6，UUID
     * 根据蓝牙MAC,把子链接设备移除
     */
    public MqttBleRequestBase getDelElemByMac(String elemType, String model, String devMac,String uuid,String gwMac) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        addBaseRequestArgs(mqttBleRequestBase, "device", "del");
        MqttBleExitByMacReqBean param = new MqttBleExitByMacReqBean();
        param.setOp("adv_del");
        param.setElemType(elemType);
        param.setCtrlType("ble");
        param.setModel(model);
        // Without a device MAC, the last six characters of the uuid are used; uuid "0123456789"
        // gives devMac "456789". In this branch the uuid must be non-null and at least six
        // characters long, or length or substring throws.
        if(StringUtils.isEmpty( devMac )){
            devMac =uuid.substring(uuid.length()-6);
            param.setDevMac(devMac);
        }else {
            param.setDevMac(devMac);
        }
        param.setUuid(uuid);
        mqttBleRequestBase.setParam(param);
        // The gateway is taken as given rather than looked up in the index.
        mqttBleRequestBase.setGwMac(gwMac);
        return mqttBleRequestBase;
    }


    /**
     * 自定义module
     */
    public MqttBleRequestBase getCustomMqtt(String gateWayMac, String type, String table,MqttParamBase params) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        // The caller supplies the whole param, so op and ctrlType are whatever the caller set on
        // it.
        addBaseRequestArgs(mqttBleRequestBase, table, type);
        mqttBleRequestBase.setParam(params);
        mqttBleRequestBase.setGwMac(gateWayMac);
        return mqttBleRequestBase;
    }

    /**
     * 创建  cap40  窗帘能力设置
     */
    public MqttBleRequestBase getMqttCurtainCapacity(String epid,String model,FP60CurtainCapBean cap) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        // The curtain, generic save and FS20 builders share op "cap" with type "set" and differ
        // only in the declared type of the capability. getMqttQueryCap below uses type "get" and
        // sends no capability.
        addBaseRequestArgs(mqttBleRequestBase, "device", "set");
        PanelTempAirConCapReqBean param = new PanelTempAirConCapReqBean();
        param.setOp("cap");
        param.setCtrlType(getCtrlTypeByEpid(epid));
        param.setEpid(epid);
        param.setModel(model);
        param.setCap(cap);
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(getGatewayMacByEpid(epid));
        return mqttBleRequestBase;
    }

    /**
     * 查询能力
     */
    public MqttBleRequestBase getMqttQueryCap(String epid,String model) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        // A capability query: model tells the device which capability set to report, and the
        // control type and gateway come from the epid.
        addBaseRequestArgs(mqttBleRequestBase, "device", "get");
        PanelTempAirConCapReqBean param = new PanelTempAirConCapReqBean();
        param.setOp("cap");
        param.setCtrlType(getCtrlTypeByEpid(epid));
        param.setEpid(epid);
        param.setModel(model);
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(getGatewayMacByEpid(epid));
        return mqttBleRequestBase;
    }

    /**
     * 设置能力
     */
    public MqttBleRequestBase getMqttSaveCap(String epid,String model,Object cap) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        addBaseRequestArgs(mqttBleRequestBase, "device", "set");
        PanelTempAirConCapReqBean param = new PanelTempAirConCapReqBean();
        param.setOp("cap");
        param.setCtrlType(getCtrlTypeByEpid(epid));
        param.setEpid(epid);
        param.setModel(model);
        param.setCap(cap);
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(getGatewayMacByEpid(epid));
        return mqttBleRequestBase;
    }

    /**
     * FS20-A 能力
     */
    public MqttBleRequestBase getMqttFS20Capacity(String epid,String model,FS20TypeBean capBean) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        addBaseRequestArgs(mqttBleRequestBase, "device", "set");
        PanelTempAirConCapReqBean param = new PanelTempAirConCapReqBean();
        param.setOp("cap");
        param.setCtrlType(getCtrlTypeByEpid(epid));
        param.setEpid(epid);
        param.setModel(model);
        param.setCap(capBean);
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(getGatewayMacByEpid(epid));
        return mqttBleRequestBase;
    }

    /**
     *  查询节律参数模块
     */
    public MqttBleRequestBase getMqttRhythm(String gateWayMac) {
        MqttBleRequestBase mqttBleRequestBase = new MqttBleRequestBase();
        // Table "cfg", type "get", op "rhythm" and ctrlType fixed to "ble"; the gateway comes from
        // the caller.
        addBaseRequestArgs(mqttBleRequestBase, "cfg", "get");
        MqttParamBase param = new MqttParamBase();
        param.setOp("rhythm");
        param.setCtrlType("ble");
        mqttBleRequestBase.setParam(param);
        mqttBleRequestBase.setGwMac(gateWayMac);
        return mqttBleRequestBase;
    }
}
