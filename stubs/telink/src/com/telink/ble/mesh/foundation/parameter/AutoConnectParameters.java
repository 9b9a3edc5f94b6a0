// Stand-in for the Telink BLE mesh SDK (not served here): the settings of an automatic connection to the mesh.
package com.telink.ble.mesh.foundation.parameter;

public class AutoConnectParameters {
}
