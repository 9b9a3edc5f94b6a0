/*
 * Carries one scene record as plain string and int fields with getters and setters, and can move
 * between Android components either as a Parcelable or through Java serialization. The parcel form
 * is written by writeToParcel and read back by the Parcel constructor in one fixed field order,
 * and CREATOR is what the platform calls to rebuild it. Each bean can also hold child beans of the
 * same type, which Java serialization carries but the parcel form does not.
 */
package com.norteren.org.testbean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 场景资料开头大类
 */
public class SetSceneResultBean implements Parcelable, Serializable {

    /**
     * Holds the string "0"; being static and not final, it is one shared value for the whole
     * class, and neither the parcel nor Java serialization writes it.
     */
    public static String LEVEL_ID_ZERO = "0";
    private String id;
    private boolean isNewRecord;
    private String createDate;
    private String updateDate;
    private String levelid;
    private String epid;
    private String oid;
    private String val;
    private String floorId;
    private String areaId;
    private String sceneName;
    private String sceneControl;
    private String scDsc;
    private String shareFlag;
    private String applyFlag;
    private String mac;
    private int lid;
    private int headId;
    private int sceneStatus;

    /**
     * Child scenes of the same type, starting as an empty list. This list is not part of the
     * parcel layout, so a bean rebuilt from a parcel gets an empty list again from this
     * initializer; Java serialization does keep it, along with each child's fields.
     */
    private List<SetSceneResultBean> mSubBeanList = new ArrayList<>();

    public SetSceneResultBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, then the record flag as one
     * byte, then 14 more strings and three ints. Adding, removing or reordering a field on only
     * one side shifts every later read onto the wrong value.
     */
    protected SetSceneResultBean(Parcel in) {
        id = in.readString();
        // Any non-zero byte reads as true; writeToParcel writes only 1 or 0.
        isNewRecord = in.readByte() != 0;
        createDate = in.readString();
        updateDate = in.readString();
        levelid = in.readString();
        epid = in.readString();
        oid = in.readString();
        val = in.readString();
        floorId = in.readString();
        areaId = in.readString();
        sceneName = in.readString();
        sceneControl = in.readString();
        scDsc = in.readString();
        shareFlag = in.readString();
        applyFlag = in.readString();
        mac = in.readString();
        lid = in.readInt();
        headId = in.readInt();
        sceneStatus = in.readInt();
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getLevelid() {
        return levelid;
    }

    public void setLevelid(String levelid) {
        this.levelid = levelid;
    }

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

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getSceneControl() {
        return sceneControl;
    }

    public void setSceneControl(String sceneControl) {
        this.sceneControl = sceneControl;
    }

    public String getScDsc() {
        return scDsc;
    }

    public void setScDsc(String scDsc) {
        this.scDsc = scDsc;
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

    public int getLid() {
        return lid;
    }

    public void setLid(int lid) {
        this.lid = lid;
    }

    public List<SetSceneResultBean> getmSubBeanList() {
        return mSubBeanList;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show up here.
     */
    public void setmSubBeanList(List<SetSceneResultBean> mSubBeanList) {
        this.mSubBeanList = mSubBeanList;
    }

    public int getHeadId() {
        return headId;
    }

    public void setHeadId(int headId) {
        this.headId = headId;
    }

    public int getSceneStatus() {
        return sceneStatus;
    }

    public void setSceneStatus(int sceneStatus) {
        this.sceneStatus = sceneStatus;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor that needs a special flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        // The boolean travels as a byte, 1 for true and 0 for false, because the constructor reads
        // it back with readByte.
        dest.writeByte((byte) (isNewRecord ? 1 : 0));
        dest.writeString(createDate);
        dest.writeString(updateDate);
        dest.writeString(levelid);
        dest.writeString(epid);
        dest.writeString(oid);
        dest.writeString(val);
        dest.writeString(floorId);
        dest.writeString(areaId);
        dest.writeString(sceneName);
        dest.writeString(sceneControl);
        dest.writeString(scDsc);
        dest.writeString(shareFlag);
        dest.writeString(applyFlag);
        dest.writeString(mac);
        dest.writeInt(lid);
        dest.writeInt(headId);
        dest.writeInt(sceneStatus);
    }

    /**
     * The platform calls this when unparceling; createFromParcel delegates to the Parcel
     * constructor, and newArray returns an array of nulls of the given size.
     */
    public static final Creator<SetSceneResultBean> CREATOR = new Creator<SetSceneResultBean>() {
        @Override
        public SetSceneResultBean createFromParcel(Parcel in) {
            return new SetSceneResultBean(in);
        }

        @Override
        public SetSceneResultBean[] newArray(int size) {
            return new SetSceneResultBean[size];
        }
    };
}
