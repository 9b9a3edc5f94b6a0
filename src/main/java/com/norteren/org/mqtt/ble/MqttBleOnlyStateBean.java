/*
 * Wraps a single state string and nothing else.
 */
package com.norteren.org.mqtt.ble;

public class MqttBleOnlyStateBean {
    private String state;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
