/*
 * Describes one device found by a search, mixing reported data with flags. The string fields hold
 * identity, model, signal strength, state and placement, while three booleans sit beside them.
 * Through MqttParamBase it also carries op and ctrlType and is Serializable, so a whole result can
 * be passed as one object.
 */
package com.norteren.org.mqtt.ble;

import java.io.Serializable;

/**
 * 搜索到的设备
 */
public class MqttBleSearchInfo extends MqttParamBase implements Serializable {
    private String epid;
    private String devId;
    private String devMac;
    private String devName;
    private String uuid;
    private String model;
    private String elemType;
    /**
     * A string, so sorting by signal strength needs a numeric parse first; a text sort puts "40"
     * before "5".
     */
    private String rssi;
    private String state;
    private String floorId;
    private String areaId;
    /**
     * checked, selected and kickOut start false and change only through their setters.
     */
    private boolean checked;
    private boolean selected;
    private boolean kickOut;

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getDevMac() {
        return devMac;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isKickOut() {
        return kickOut;
    }

    public void setKickOut(boolean kickOut) {
        this.kickOut = kickOut;
    }
}
