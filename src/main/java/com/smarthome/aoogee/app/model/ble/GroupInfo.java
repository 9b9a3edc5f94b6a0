/*
 * Serializable group entry: address, name and a selection flag starting false.
 */
package com.smarthome.aoogee.app.model.ble;

import java.io.Serializable;

public class GroupInfo implements Serializable {
    public int address;
    public String name;
    public boolean selected = false;
}
