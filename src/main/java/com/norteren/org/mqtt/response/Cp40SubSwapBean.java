/*
 * Mutable holder pairing a device's devEpid with a state string, on top of whatever MqttParamBase
 * supplies; both fields stay null until their setters run.
 */
package com.norteren.org.mqtt.response;

import com.norteren.org.mqtt.ble.MqttParamBase;

/**
 * 子设备还原出厂状态 CP40_BLE_SWAP
 *
 *
 */

public class Cp40SubSwapBean extends MqttParamBase{
    private String devEpid;
    private String state;

    public String getDevEpid() {
        return devEpid;
    }

    public void setDevEpid(String devEpid) {
        this.devEpid = devEpid;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
