// Stand-in for the Telink BLE mesh SDK (not served here): a firmware update over GATT of one node.
package com.telink.ble.mesh.foundation.parameter;

import com.telink.ble.mesh.entity.ConnectionFilter;

public class GattOtaParameters {

    private ConnectionFilter filter;
    private byte[] firmware;

    public GattOtaParameters(ConnectionFilter filter, byte[] firmware) {
        this.filter = filter;
        this.firmware = firmware;
    }

    public ConnectionFilter getFilter() {
        return filter;
    }

    public byte[] getFirmware() {
        return firmware;
    }
}
