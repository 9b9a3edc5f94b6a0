/*
 * Holds ctrlType plus five string fields (devEpid, subEpid, addr, fromEpid, toEpid) as a
 * MqttParamBase. Nothing here ties the fields together or requires any of them to be set; unset
 * ones stay null.
 */
package com.norteren.org.mqtt.ble;


public class MqttCp40SubModifyBean extends MqttParamBase {
    private String ctrlType;
    private String devEpid;
    private String subEpid;
    private String addr;
    private String fromEpid;
    private String toEpid;

    /**
     * ctrlType is held in this class's field via overridden base accessors.
     */
    @Override
    public String getCtrlType() {
        return ctrlType;
    }

    @Override
    public void setCtrlType(String ctrlType) {
        this.ctrlType = ctrlType;
    }

    public String getDevEpid() {
        return devEpid;
    }

    public void setDevEpid(String devEpid) {
        this.devEpid = devEpid;
    }

    public String getSubEpid() {
        return subEpid;
    }

    public void setSubEpid(String subEpid) {
        this.subEpid = subEpid;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getFromEpid() {
        return fromEpid;
    }

    public void setFromEpid(String fromEpid) {
        this.fromEpid = fromEpid;
    }

    public String getToEpid() {
        return toEpid;
    }

    public void setToEpid(String toEpid) {
        this.toEpid = toEpid;
    }
}
