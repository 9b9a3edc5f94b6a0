/*
 * Carries a device id and MAC with op and ctrlType inherited; both strings start null and are not
 * checked here.
 */
package com.norteren.org.mqtt.ble;

public class MqttBleReplaceBean extends MqttParamBase {
    private String devId;
    private String devMac;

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
}
