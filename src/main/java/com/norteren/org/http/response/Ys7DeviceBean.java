/*
 * Serializable record tying a camera's deviceSerial to a device epid and to an area given by
 * areaId and areaName, plus an applyFlag string. It has the same fields as Ys7DeviceAddReqBean
 * except validateCode, which is not stored here.
 */
package com.norteren.org.http.response;

import java.io.Serializable;

/**
 * 萤石摄像机与设备/区域的绑定
 */
public class Ys7DeviceBean implements Serializable {
    private String epid;
    private String deviceSerial;
    private String areaId;
    private String areaName;
    /**
     * A flag kept as text, so any check on it is a string comparison.
     */
    private String applyFlag;

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getApplyFlag() {
        return applyFlag;
    }

    public void setApplyFlag(String applyFlag) {
        this.applyFlag = applyFlag;
    }
}
