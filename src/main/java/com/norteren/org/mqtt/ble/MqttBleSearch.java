/*
 * Adds a time value, kept as text, to the inherited op and ctrlType.
 */
package com.norteren.org.mqtt.ble;

public class MqttBleSearch extends MqttParamBase {
    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
