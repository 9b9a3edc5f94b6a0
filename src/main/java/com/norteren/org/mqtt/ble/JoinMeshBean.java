/*
 * Holds the fields sent to join a device as a mesh element: serial, device id, model, element
 * type, MAC, uuid, key and a group flag, all strings left null until set. It does not extend
 * MqttParamBase, so op and ctrlType are not part of it.
 */
package com.norteren.org.mqtt.ble;

/**
 * /wl/element/join 请求
 */
public class JoinMeshBean {
    private String realSn;
    private String devId;
    private String model;
    private String elemType;
    private String devMac;
    private String uuid;
    private String devKey;
    /**
     * A string, so any flag check compares text, not a boolean.
     */
    private String groupFlag;

    public String getRealSn() {
        return realSn;
    }

    public void setRealSn(String realSn) {
        this.realSn = realSn;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getElemType() {
        return elemType;
    }

    public void setElemType(String elemType) {
        this.elemType = elemType;
    }

    public String getDevMac() {
        return devMac;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDevKey() {
        return devKey;
    }

    public void setDevKey(String devKey) {
        this.devKey = devKey;
    }

    public String getGroupFlag() {
        return groupFlag;
    }

    public void setGroupFlag(String groupFlag) {
        this.groupFlag = groupFlag;
    }
}
