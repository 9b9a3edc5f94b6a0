// Stand-in for the Telink BLE mesh SDK (not served here): the policy of a mesh firmware update.
package com.telink.ble.mesh.core.access.fu;

public enum UpdatePolicy {
    VerifyOnly, VerifyAndApply
}
