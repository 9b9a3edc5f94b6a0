// Stand-in for the Telink BLE mesh SDK (not served here): the bearer an app key binding may use.
package com.telink.ble.mesh.core.access;

public enum BindingBearer {
    GattOnly, Any
}
