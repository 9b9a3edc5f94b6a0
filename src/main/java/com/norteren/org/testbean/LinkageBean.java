/*
 * Holds one linkage record as string and Integer fields behind plain getters and setters, with no
 * validation or derived values. It can be passed on in two ways: whole, through Java
 * serialization, or through an Android Parcel, where writeToParcel and the Parcel constructor copy
 * a fixed set of twenty string fields in one shared order. Fields outside that set, including
 * ifcsDsc, alarmObj and every Integer field, are not written to the Parcel, so a bean rebuilt from
 * one has them null. LinkageList groups these beans and filters them by floorId and areaId.
 */
package com.norteren.org.testbean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Serializable and Parcelable cover different fields, so a new field reaches the Parcel only if it
 * is added to both writeToParcel and the Parcel constructor, at the same position in each.
 */
public class LinkageBean implements Serializable, Parcelable {
    /**
     * Fields start null until a setter or the Parcel constructor assigns them; no getter
     * substitutes a default.
     */
    private String id;
    private String enable;
    private String floorId;
    private String areaId;
    private String name;
    private String ifCt;
    private String ifctDsc;
    private String ifCs;
    private String ifcsDsc;
    private String ifSn;
    private String eps;
    private String epsDsc;
    private String epids;
    private String msgType;
    private String alarm;
    /**
     * alarmObj sits beside the string alarm, but nothing here links the two, so setting one leaves
     * the other as it was.
     */
    private LinkageAlarmBean alarmObj;
    private String elemType;
    private String oid;
    private String val;
    private String cmdEpid;
    private String areaName;
    private String floorDesc;
    private String remarks;
    private String createDate;
    private String updateDate;
    /**
     * sortNum, alid and epid are boxed Integers, so each may be null, and unboxing a null one into
     * an int throws NullPointerException.
     */
    private Integer sortNum;
    private Integer alid;
    private String trueEps;
    private String floorName;
    private String sn;
    private Integer epid;
    private String attr1;
    private String attr2;
    private String shareFlag;
    private String applyFlag;
    private String cmdId;
    private String timeStr;
    private String timeStrEnd;
    private String alarmMsg;
    private String ipcDid;
    private String ipcActionType;

    /**
     * Leaves every field null, for building a bean field by field through setters.
     */
    public LinkageBean() {
    }

    /**
     * Rebuilds a bean by reading twenty strings in exactly the order writeToParcel wrote them;
     * Parcel reads are positional, so adding, removing or moving one read without the matching
     * write shifts every later value into the wrong field.
     */
    protected LinkageBean(Parcel in) {
        id = in.readString();
        enable = in.readString();
        floorId = in.readString();
        areaId = in.readString();
        name = in.readString();
        ifCt = in.readString();
        ifctDsc = in.readString();
        ifCs = in.readString();
        // After ifCs the next value read is ifSn; ifcsDsc has no slot in the Parcel and stays
        // null.
        ifSn = in.readString();
        eps = in.readString();
        epsDsc = in.readString();
        epids = in.readString();
        msgType = in.readString();
        alarm = in.readString();
        elemType = in.readString();
        oid = in.readString();
        val = in.readString();
        cmdEpid = in.readString();
        areaName = in.readString();
        // floorDesc is the last value read, so remarks, createDate, the Integer fields and every
        // field declared after floorDesc stay null on a bean built here.
        floorDesc = in.readString();
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getFloorId() {
        return floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIfCt() {
        return ifCt;
    }

    public void setIfCt(String ifCt) {
        this.ifCt = ifCt;
    }

    public String getIfctDsc() {
        return ifctDsc;
    }

    public void setIfctDsc(String ifctDsc) {
        this.ifctDsc = ifctDsc;
    }

    public String getIfCs() {
        return ifCs;
    }

    public void setIfCs(String ifCs) {
        this.ifCs = ifCs;
    }

    public String getIfcsDsc() {
        return ifcsDsc;
    }

    public void setIfcsDsc(String ifcsDsc) {
        this.ifcsDsc = ifcsDsc;
    }

    public String getIfSn() {
        return ifSn;
    }

    public void setIfSn(String ifSn) {
        this.ifSn = ifSn;
    }

    public String getEps() {
        return eps;
    }

    public void setEps(String eps) {
        this.eps = eps;
    }

    public String getEpsDsc() {
        return epsDsc;
    }

    public void setEpsDsc(String epsDsc) {
        this.epsDsc = epsDsc;
    }

    public String getEpids() {
        return epids;
    }

    public void setEpids(String epids) {
        this.epids = epids;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    /**
     * alarmObj is never written to a Parcel, so after a Parcel round trip this returns null.
     */
    public LinkageAlarmBean getAlarmObj() {
        return alarmObj;
    }

    public void setAlarmObj(LinkageAlarmBean alarmObj) {
        this.alarmObj = alarmObj;
    }

    public String getElemType() {
        return elemType;
    }

    public void setElemType(String elemType) {
        this.elemType = elemType;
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

    public String getCmdEpid() {
        return cmdEpid;
    }

    public void setCmdEpid(String cmdEpid) {
        this.cmdEpid = cmdEpid;
    }

    public String getFloorDesc() {
        return floorDesc;
    }

    public void setFloorDesc(String floorDesc) {
        this.floorDesc = floorDesc;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }


    /**
     * Returns 0 because the bean writes only strings and holds no file descriptors for the Parcel
     * to flag.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes twenty strings in the order the Parcel constructor reads them back and ignores flags;
     * Parcel.writeString accepts null, so unset fields come back as null rather than failing.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(enable);
        dest.writeString(floorId);
        dest.writeString(areaId);
        dest.writeString(name);
        dest.writeString(ifCt);
        dest.writeString(ifctDsc);
        // ifCs is followed directly by ifSn, which matches the read order; ifcsDsc is not written.
        dest.writeString(ifCs);
        dest.writeString(ifSn);
        dest.writeString(eps);
        dest.writeString(epsDsc);
        dest.writeString(epids);
        dest.writeString(msgType);
        dest.writeString(alarm);
        dest.writeString(elemType);
        dest.writeString(oid);
        dest.writeString(val);
        dest.writeString(cmdEpid);
        dest.writeString(areaName);
        dest.writeString(floorDesc);
    }

    /**
     * Android looks up this static CREATOR to rebuild LinkageBean instances from a Parcel;
     * createFromParcel hands the Parcel to the protected constructor, and newArray supplies typed
     * arrays for parcelled arrays and lists.
     */
    public static final Creator<LinkageBean> CREATOR = new Creator<LinkageBean>() {
        @Override
        public LinkageBean createFromParcel(Parcel in) {
            return new LinkageBean(in);
        }

        @Override
        public LinkageBean[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new LinkageBean[size];
        }
    };

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Returns null when sortNum was never set, which includes every bean built from a Parcel.
     */
    public Integer getSortNum() {
        return sortNum;
    }

    public void setSortNum(Integer sortNum) {
        this.sortNum = sortNum;
    }

    public Integer getAlid() {
        return alid;
    }

    public void setAlid(Integer alid) {
        this.alid = alid;
    }

    public String getTrueEps() {
        return trueEps;
    }

    public void setTrueEps(String trueEps) {
        this.trueEps = trueEps;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * epid is an Integer here, while LinkageTimeTempBean and several other beans in this package
     * hold epid as a String, so comparing across them needs a conversion.
     */
    public Integer getEpid() {
        return epid;
    }

    public void setEpid(Integer epid) {
        this.epid = epid;
    }

    public String getAttr1() {
        return attr1;
    }

    public void setAttr1(String attr1) {
        this.attr1 = attr1;
    }

    public String getAttr2() {
        return attr2;
    }

    public void setAttr2(String attr2) {
        this.attr2 = attr2;
    }

    public String getShareFlag() {
        return shareFlag;
    }

    public void setShareFlag(String shareFlag) {
        this.shareFlag = shareFlag;
    }

    public String getApplyFlag() {
        return applyFlag;
    }

    public void setApplyFlag(String applyFlag) {
        this.applyFlag = applyFlag;
    }

    public String getCmdId() {
        return cmdId;
    }

    public void setCmdId(String cmdId) {
        this.cmdId = cmdId;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public String getTimeStrEnd() {
        return timeStrEnd;
    }

    public void setTimeStrEnd(String timeStrEnd) {
        this.timeStrEnd = timeStrEnd;
    }

    public String getAlarmMsg() {
        return alarmMsg;
    }

    public void setAlarmMsg(String alarmMsg) {
        this.alarmMsg = alarmMsg;
    }

    public String getIpcDid() {
        return ipcDid;
    }

    public void setIpcDid(String ipcDid) {
        this.ipcDid = ipcDid;
    }

    public String getIpcActionType() {
        return ipcActionType;
    }

    public void setIpcActionType(String ipcActionType) {
        this.ipcActionType = ipcActionType;
    }
}
