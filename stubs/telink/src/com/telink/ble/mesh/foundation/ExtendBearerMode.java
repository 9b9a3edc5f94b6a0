// Stand-in for the Telink BLE mesh SDK (not served here): the extended bearer setting passed to MeshService.resetExtendBearerMode.
package com.telink.ble.mesh.foundation;

public enum ExtendBearerMode {
    NONE, GATT, GATT_ADV
}
