/*
 * Targets one device by MAC on top of the inherited op and ctrlType.
 */
package com.norteren.org.mqtt.ble;

public class MqttBleCtrlBean extends MqttParamBase {
    private String devMac;

    public String getDevMac() {
        return devMac;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }
}
