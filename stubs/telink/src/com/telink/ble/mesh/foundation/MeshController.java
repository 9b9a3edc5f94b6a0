// Stand-in for the Telink BLE mesh SDK (not served here): the controller's working modes.
package com.telink.ble.mesh.foundation;

public class MeshController {

    public enum Mode {
        IDLE, SCAN, PROVISION, BINDING, AUTO_CONNECT, GATT_OTA
    }
}
