// Stand-in for the Telink BLE mesh SDK (not served here): a change of the Bluetooth adapter state.
package com.telink.ble.mesh.foundation.event;

import com.telink.ble.mesh.foundation.Event;

public class BluetoothEvent extends Event<String> {

    public static final String EVENT_TYPE_BLUETOOTH_STATE_CHANGE = "com.telink.ble.mesh.EVENT_TYPE_BLUETOOTH_STATE_CHANGE";

    private int state;
    private String desc;

    public BluetoothEvent(Object sender, String type, int state, String desc) {
        super(sender, type);
        this.state = state;
        this.desc = desc;
    }

    public int getState() {
        return state;
    }

    public String getDesc() {
        return desc;
    }
}
