/*
 * Describes one device command entry: names, an oid and a val parameter, alarm zone names, a
 * delay, a custom-scene flag, a count and UI selection flags. The OID_ constants are string codes
 * meant to be compared with oid. getCtype and getEtype fall back to "0" when their field is null;
 * every other String getter returns the stored value, null included.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

/**
 * mqtt设备指令
 *
 *
 */

public class DeviceIBean implements Serializable {
    //home panel order(主页面板发送指令使用规则名称)
    public static final String OID_SCENE = "0";
    /**
     * Every OID_ constant is a String, so compare it with equals; == against a string built at
     * runtime, such as one parsed from a message, will not match.
     */
    public static final String OID_SENSOR_WENDU = "1";
    public static final String OID_SENSOR_SHIDU = "2";
    public static final String OID_SENSOR_ZHAODU = "3";
    public static final String OID_SENSOR_PM25 = "4";
    public static final String OID_SENSOR_CO2 = "5";
    public static final String OID_SENSOR_JIAQUAN = "6";
    public static final String OID_SENSOR_UPDATE = "7";
    public static final String OID_SENSOR_LED = "8";
    public static final String OID_SENSOR_VOC = "9";
    public static final String OID_SENSOR_DIFF = "13";//气压
    public static final String OID_SENSOR_SCOPE = "14";//气压
    public static final String OID_SENSOR_SETTING = "16";
    public static final String OID_SENSOR_NOISE = "17";
    /**
     * Shares the value "3" with OID_SENSOR_ZHAODU, so a check of oid against either constant also
     * matches the other.
     */
    public static final String OID_ALARM_OID = "3";
    public static final String OID_INFRARED_MATCHING_CODE = "255";//红外遥控对码指令
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable as long as field
     * changes stay compatible; change it only when an incompatible field change is made.
     */
    private static final long serialVersionUID = 2212878479770726096L;

    private String id;
    private String oname;//指令名称
    private String name;//设备名称
    private String dtype;//类型
    private String oid;//对应设备
    private String val;//参数
    private String xmlVal;
    private String epid;
    private String ctype;//当前模式
    private String rw;
    private String zoneId;//报警器防区id
    private String zoneName;//报警器防区名字
    /**
     * These two start as empty strings rather than null, so they can be concatenated or displayed
     * without a null check unless a caller sets null explicitly.
     */
    private String alarmAreaName = "";//报警器相关字段
    private String alarmZoneName = "";
    /**
     * delay and customScene are primitives that default to 0 and false.
     */
    private int delay;
    private boolean customScene;

    private String etype;//场景还是设备

    //multiple  multi
    private int count;
    /**
     * isSelected and selectAll are independent flags: setting selectAll does not change isSelected
     * on this or any other instance.
     */
    private boolean isSelected;

    private boolean selectAll;

    private int state = 0;//联动 序列 关联场景 执行状态 0：执行完毕 1：正在执行

    /**
     * Defaults to 0; no other value is defined or checked in this class.
     */
    private int linkageLogic = 0;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOname() {
        return oname;
    }

    public void setOname(String oname) {
        this.oname = oname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDtype() {
        return dtype;
    }

    public void setDtype(String dtype) {
        this.dtype = dtype;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getXmlVal() {
        return xmlVal;
    }

    public void setXmlVal(String xmlVal) {
        this.xmlVal = xmlVal;
    }

    /**
     * Returns "0" when etype was never set or was set to null, so callers get a non-null string,
     * while the stored field itself stays null.
     */
    public String getEtype() {
        return etype == null ? "0" : etype;
    }

    public void setEtype(String etype) {
        this.etype = etype;
    }

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getRw() {
        return rw;
    }

    public void setRw(String rw) {
        this.rw = rw;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public boolean isCustomScene() {
        return customScene;
    }

    public void setCustomScene(boolean customScene) {
        this.customScene = customScene;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getAlarmAreaName() {
        return alarmAreaName;
    }

    public void setAlarmAreaName(String alarmAreaName) {
        this.alarmAreaName = alarmAreaName;
    }

    public String getAlarmZoneName() {
        return alarmZoneName;
    }

    public void setAlarmZoneName(String alarmZoneName) {
        this.alarmZoneName = alarmZoneName;
    }

    /**
     * Same fallback as getEtype: a null ctype reads as "0", so callers cannot tell a cleared ctype
     * from an explicit "0".
     */
    public String getCtype() {
        return ctype == null ? "0" : ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * The accessors name the property selected, but the field is isSelected, so anything that
     * reads fields directly sees the name isSelected.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    public int getState() {
        return state;
    }

    /**
     * The field documents only the codes 0 and 1, but the setter stores any int without checking.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getLinkageLogic() {
        return linkageLogic;
    }

    public void setLinkageLogic(int linkageLogic) {
        this.linkageLogic = linkageLogic;
    }
}
