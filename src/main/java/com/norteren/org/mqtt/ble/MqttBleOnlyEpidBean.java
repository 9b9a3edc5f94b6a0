/*
 * Carries just ctrlType and epid as a MqttParamBase; both start null and ctrlType is stored here
 * through the overridden base accessors.
 */
package com.norteren.org.mqtt.ble;


public class MqttBleOnlyEpidBean extends MqttParamBase {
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
