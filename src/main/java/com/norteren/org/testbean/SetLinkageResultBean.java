/*
 * Holds one linkage result record as strings, ints and a boolean, and can also act as a tree node,
 * because mSubBeanList holds records of this same type. Every accessor returns or stores its field
 * as is, and the class builds no tree itself. It is Serializable, so serializing a parent also
 * writes every record reachable through mSubBeanList.
 */
package com.norteren.org.testbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike LinkageBean, alid and epid are Strings here, and lid, headId and sceneStatus are
 * primitive ints, so unset numbers read as 0 rather than null.
 */
public class SetLinkageResultBean implements Serializable {
    private String id;
    private String enable;
    private String name;
    private String ifCt;
    private String ifCs;
    private String eps;
    private String epsDsc;
    private String alarm;
    /**
     * Defaults to false; the accessors isNewRecord() and setNewRecord() follow the bean convention
     * for a boolean property named newRecord, while the field itself is named isNewRecord.
     */
    private boolean isNewRecord;
    private String createDate;
    private String updateDate;
    private String alid;
    private String epid;
    private String oid;
    private String val;
    private String floorId;
    private String areaId;
    private String floorName;
    private String areaName;
    private String ifctDsc;
    private String shareFlag;
    private String applyFlag;
    private String mac;
    private String attr1;
    private String epids;
    private String msgType;
    private int lid;

    /**
     * headId, like lid and sceneStatus, defaults to 0, and nothing in this class ties it to lid or
     * to the records in mSubBeanList.
     */
    private int headId;
    /**
     * Starts as an empty ArrayList, so a new bean can take children without a null check.
     */
    private List<SetLinkageResultBean> mSubBeanList = new ArrayList<>();
    /**
     * A class-level string shared by all instances rather than stored per record; as a static
     * field it is not written when a bean is serialized.
     */
    public static String LEVEL_ID_ZERO = "0";
    private int sceneStatus;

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

    public String getIfCs() {
        return ifCs;
    }

    public void setIfCs(String ifCs) {
        this.ifCs = ifCs;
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

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    /**
     * Returns false unless setNewRecord(true) was called.
     */
    public boolean isNewRecord() {
        return isNewRecord;
    }

    public void setNewRecord(boolean newRecord) {
        isNewRecord = newRecord;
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
     * alid is a String here, while LinkageBean stores alid as an Integer.
     */
    public String getAlid() {
        return alid;
    }

    public void setAlid(String alid) {
        this.alid = alid;
    }

    /**
     * epid is a String here, while LinkageBean stores epid as an Integer.
     */
    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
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

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getIfctDsc() {
        return ifctDsc;
    }

    public void setIfctDsc(String ifctDsc) {
        this.ifctDsc = ifctDsc;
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

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getAttr1() {
        return attr1;
    }

    public void setAttr1(String attr1) {
        this.attr1 = attr1;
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

    /**
     * Returns 0 when lid was never set, because it is a primitive int.
     */
    public int getLid() {
        return lid;
    }

    public void setLid(int lid) {
        this.lid = lid;
    }

    public int getHeadId() {
        return headId;
    }

    public void setHeadId(int headId) {
        this.headId = headId;
    }

    /**
     * Returns the live child list, not a copy, so adding to the result changes this bean's
     * children.
     */
    public List<SetLinkageResultBean> getmSubBeanList() {
        return mSubBeanList;
    }

    /**
     * Stores the given list by reference and accepts null, after which getmSubBeanList returns
     * null instead of an empty list.
     */
    public void setmSubBeanList(List<SetLinkageResultBean> mSubBeanList) {
        this.mSubBeanList = mSubBeanList;
    }

    public int getSceneStatus() {
        return sceneStatus;
    }

    public void setSceneStatus(int sceneStatus) {
        this.sceneStatus = sceneStatus;
    }
}
