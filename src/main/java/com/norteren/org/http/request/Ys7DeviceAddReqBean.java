/*
 * Request body that binds a camera, given by deviceSerial and validateCode, to a device epid and
 * to an area named by both id and name. Every field is a string left null until set. Implementing
 * Serializable lets the filled bean be written out whole as one object.
 */
package com.norteren.org.http.request;

import java.io.Serializable;

/**
 * 萤石摄像机绑定请求
 */
public class Ys7DeviceAddReqBean implements Serializable {
    private String epid;
    private String deviceSerial;
    private String validateCode;
    /**
     * The area id and name are stored side by side. Nothing here keeps them consistent, so set
     * both from the same area.
     */
    private String areaId;
    private String areaName;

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

    public String getValidateCode() {
        return validateCode;
    }

    public void setValidateCode(String validateCode) {
        this.validateCode = validateCode;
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
}
