/*
 * Links one camera, by ipcSerial, to an area by id and name, plus its own id; all strings, null
 * until set.
 */
package com.norteren.org.testbean;

/**
 * 摄像机与区域的关联
 */
public class EzCameraBean {
    private String id;
    private String ipcSerial;
    /**
     * areaName is stored apart from areaId, so renaming an area elsewhere does not update it here.
     */
    private String areaId;
    private String areaName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIpcSerial() {
        return ipcSerial;
    }

    public void setIpcSerial(String ipcSerial) {
        this.ipcSerial = ipcSerial;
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
