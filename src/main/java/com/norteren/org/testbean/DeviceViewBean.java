/*
 * Holds one device entry: identifiers such as epid, etype, ctype and model, floor and zone
 * placement, command and extension objects, and UI flags for selection, winking, enabling and
 * modification. Most members are plain accessors; setModel also derives CC from the model string,
 * and isGroup reads groupFlag.
 */
package com.norteren.org.testbean;

import java.io.Serializable;
import java.util.List;

/**
 * 设备（xml中的elem/view），floor/zone信息在解析时写入
 */
public class DeviceViewBean<T> implements Serializable {
    /**
     * epid, etype and ctype are plain strings; nothing here checks them against each other or
     * against model.
     */
    private String epid;
    private String etype;
    private String ctype;
    private String ctrlType;
    private String name;
    /**
     * hidden, alkFlag and groupFlag are flags stored as strings, so callers compare them with
     * string equals, as isGroup does for groupFlag.
     */
    private String hidden;
    private String reactorEps;
    private String alkFlag;
    private String groupFlag;
    /**
     * gwMac, linuxMac and selfMac are separate strings; none is derived from another here.
     */
    private String gwMac;
    /**
     * Set only through setModel, which also recomputes CC each time.
     */
    private String model;
    private String dchan;
    private String floorId;
    private String floorName;
    /**
     * floorId, floorName, zoneId and zoneName are independent of floorBean and zoneBean; setting
     * one does not update the others.
     */
    private String zoneId;
    private String zoneName;
    private String linuxMac;
    private String oid;
    private String oname;
    private String val;
    private String rhythmType;
    /**
     * Has no setter; it changes only when setModel runs, which sets it from the model string.
     */
    private String CC;
    private String DD;
    private String version;
    /**
     * Null until setMemberList runs; the setter keeps the caller's list, so later changes to that
     * list show through here.
     */
    private List<String> memberList;
    /**
     * Starts as a new SubLightBean, so getSub is non-null unless setSub(null) is called.
     */
    private SubLightBean sub = new SubLightBean();
    /**
     * deviceCmdBean, appExtendBean, currentOptDeviceIBean and alarmAreaBean start null; only sub
     * is created up front.
     */
    private DeviceCmdBean deviceCmdBean;
    private AppExtendBean appExtendBean;
    private DeviceIBean currentOptDeviceIBean;
    private AlarmAreaBean alarmAreaBean;
    private String selfMac;
    private FloorBean floorBean;
    private ZoneBean zoneBean;
    /**
     * delay, state and deviceSortId are ints defaulting to 0 when unset.
     */
    private int delay;
    private int state;
    private int deviceSortId;
    /**
     * All six boolean flags start false; in particular enable and modify read false until set.
     */
    private boolean selected;
    private boolean selectAll;
    private boolean wink;
    private boolean addSubDev;
    private boolean enable;
    private boolean modify;

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getEtype() {
        return etype;
    }

    public void setEtype(String etype) {
        this.etype = etype;
    }

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public String getCtrlType() {
        return ctrlType;
    }

    public void setCtrlType(String ctrlType) {
        this.ctrlType = ctrlType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHidden() {
        return hidden;
    }

    public void setHidden(String hidden) {
        this.hidden = hidden;
    }

    public String getReactorEps() {
        return reactorEps;
    }

    public void setReactorEps(String reactorEps) {
        this.reactorEps = reactorEps;
    }

    public String getAlkFlag() {
        return alkFlag;
    }

    public void setAlkFlag(String alkFlag) {
        this.alkFlag = alkFlag;
    }

    public String getGroupFlag() {
        return groupFlag;
    }

    public void setGroupFlag(String groupFlag) {
        this.groupFlag = groupFlag;
    }

    public String getGwMac() {
        return gwMac;
    }

    public void setGwMac(String gwMac) {
        this.gwMac = gwMac;
    }

    public String getModel() {
        return model;
    }

    /**
     * The only writer of CC, so every model change keeps CC in step with it.
     */
    public void setModel(String model) {
        // Stored first, then CC is recomputed from the same value: null or fewer than 8 characters
        // gives null, otherwise characters 6 and 7, so 0x01FD8601 gives CC 86, while a value
        // without the 0x prefix such as 01FD8601 yields 01 instead.
        this.model = model;
        // a model is 0x01 + etype + bus (86 ble, 87 can, 88 wifi) + model code, e.g. 0x01FD8601
        CC = model != null && model.length() >= 8 ? model.substring(6, 8) : null;
    }

    public String getDchan() {
        return dchan;
    }

    public void setDchan(String dchan) {
        this.dchan = dchan;
    }

    public String getFloorId() {
        return floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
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

    public String getLinuxMac() {
        return linuxMac;
    }

    public void setLinuxMac(String linuxMac) {
        this.linuxMac = linuxMac;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getOname() {
        return oname;
    }

    public void setOname(String oname) {
        this.oname = oname;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getRhythmType() {
        return rhythmType;
    }

    public void setRhythmType(String rhythmType) {
        this.rhythmType = rhythmType;
    }

    /**
     * Reflects the last setModel call, or null if model was never set or was too short.
     */
    public String getCC() {
        return CC;
    }

    public String getDD() {
        return DD;
    }

    public String getVersion() {
        return version;
    }

    public List<String> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<String> memberList) {
        this.memberList = memberList;
    }

    /**
     * Returns the held SubLightBean itself, so changes to it change this device.
     */
    public SubLightBean getSub() {
        return sub;
    }

    public void setSub(SubLightBean sub) {
        this.sub = sub;
    }

    public DeviceCmdBean getDeviceCmdBean() {
        return deviceCmdBean;
    }

    public void setDeviceCmdBean(DeviceCmdBean deviceCmdBean) {
        this.deviceCmdBean = deviceCmdBean;
    }

    public AppExtendBean getAppExtendBean() {
        return appExtendBean;
    }

    public void setAppExtendBean(AppExtendBean appExtendBean) {
        this.appExtendBean = appExtendBean;
    }

    public DeviceIBean getCurrentOptDeviceIBean() {
        return currentOptDeviceIBean;
    }

    public void setCurrentOptDeviceIBean(DeviceIBean currentOptDeviceIBean) {
        this.currentOptDeviceIBean = currentOptDeviceIBean;
    }

    public void setAlarmAreaBean(AlarmAreaBean alarmAreaBean) {
        this.alarmAreaBean = alarmAreaBean;
    }

    public void setSelfMac(String selfMac) {
        this.selfMac = selfMac;
    }

    public FloorBean getFloorBean() {
        return floorBean;
    }

    public ZoneBean getZoneBean() {
        return zoneBean;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getState() {
        return state;
    }

    /**
     * Any int is accepted; no range is enforced here.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getDeviceSortId() {
        return deviceSortId;
    }

    public void setDeviceSortId(int deviceSortId) {
        this.deviceSortId = deviceSortId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    public boolean isWink() {
        return wink;
    }

    public void setWink(boolean wink) {
        this.wink = wink;
    }

    public boolean isAddSubDev() {
        return addSubDev;
    }

    public void setAddSubDev(boolean addSubDev) {
        this.addSubDev = addSubDev;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isModify() {
        return modify;
    }

    public void setModify(boolean modify) {
        this.modify = modify;
    }

    /**
     * groupFlag 为 "1"（组）或 "2"（dali组）时为组设备
     */
    public boolean isGroup() {
        // Calling equals on the constant means a null groupFlag gives false without a
        // NullPointerException; any other value, such as "0", also gives false.
        return "1".equals(groupFlag) || "2".equals(groupFlag);
    }
}
