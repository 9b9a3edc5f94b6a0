/*
 * Low and high mesh addresses in public mutable fields; MeshInfo.create builds the first range as
 * (1, 0x0400).
 */
package com.smarthome.aoogee.app.model.ble;

import java.io.Serializable;

/**
 * 单播地址范围
 */
public class AddressRange implements Serializable {
    public int low;
    public int high;

    public AddressRange(int low, int high) {
        this.low = low;
        this.high = high;
    }
}
