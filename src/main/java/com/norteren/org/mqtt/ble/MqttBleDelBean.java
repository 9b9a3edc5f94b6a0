/*
 * Adds epid and state strings to whatever MqttBleCtrlBean carries; both start null and are plain
 * get/set pairs with no checks.
 */
package com.norteren.org.mqtt.ble;


public class MqttBleDelBean extends MqttBleCtrlBean {
    private String epid;
    private String state;

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

}
