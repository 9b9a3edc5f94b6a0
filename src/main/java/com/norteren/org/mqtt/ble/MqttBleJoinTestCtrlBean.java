/*
 * Holds ctrlType, epid, devId and value as a MqttParamBase; every field is a String, so value
 * carries whatever text the caller sets, with no numeric conversion here.
 */
package com.norteren.org.mqtt.ble;


public class MqttBleJoinTestCtrlBean extends MqttParamBase {
    private String ctrlType;
    private String epid;
    private String devId;
    private String value;

    /**
     * Overrides the base ctrlType accessors to use this class's field.
     */
    @Override
    public String getCtrlType() {
        return ctrlType;
    }

    @Override
    public void setCtrlType(String ctrlType) {
        this.ctrlType = ctrlType;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }
}
