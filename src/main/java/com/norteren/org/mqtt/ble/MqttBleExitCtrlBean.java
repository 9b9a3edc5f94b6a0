/*
 * Minimal MqttParamBase carrying only ctrlType and epid, with ctrlType kept in this class's field
 * through overridden accessors.
 */
package com.norteren.org.mqtt.ble;


public class MqttBleExitCtrlBean extends MqttParamBase {
    private String ctrlType;
    private String epid;

    @Override
    public String getCtrlType() {
        return ctrlType;
    }

    @Override
    public void setCtrlType(String ctrlType) {
        this.ctrlType = ctrlType;
    }

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }
}
