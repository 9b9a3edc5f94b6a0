/*
 * Maps each device category to a string resource id; IP_CAMERA is the only constant, and its label
 * comes from R.string.add_device.
 */
package com.norteren.org.testbean;

import com.norteren.org.R;

import java.io.Serializable;

public enum DeviceCategory implements Serializable {
    IP_CAMERA(R.string.add_device);

    private int textResId;

    DeviceCategory(int textResId) {
        this.textResId = textResId;
    }

    public int getTextResId() {
        return textResId;
    }
}
