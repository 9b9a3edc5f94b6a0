/*
 * Serializable pairing of a ConfigState with an optional description and an expanded flag that
 * starts false.
 */
package com.smarthome.aoogee.app.model.ble;

import java.io.Serializable;

public class DeviceConfig implements Serializable {

    public boolean expanded = false;

    public ConfigState configState;

    public String desc;

    public DeviceConfig(ConfigState state){
        this.configState = state;
    }
}
