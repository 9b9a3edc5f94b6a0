// Stand-in for the Telink BLE mesh SDK (not served here): a node taking part in a mesh firmware update (kept in the app's cache).
package com.telink.ble.mesh.entity;

import java.io.Serializable;

public class MeshUpdatingDevice implements Serializable {

    public int meshAddress;
    public int updateEleAddress;
    public int state;
}
