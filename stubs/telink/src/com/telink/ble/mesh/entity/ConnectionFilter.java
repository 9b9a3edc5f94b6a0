// Stand-in for the Telink BLE mesh SDK (not served here): which node a GATT connection is made to.
package com.telink.ble.mesh.entity;

public class ConnectionFilter {

    public static final int TYPE_MESH_ADDRESS = 0;
    public static final int TYPE_MAC_ADDRESS = 1;

    public int type;
    /** Integer mesh address or String MAC address, as type says */
    public Object target;

    public ConnectionFilter(int type, Object target) {
        this.type = type;
        this.target = target;
    }
}
