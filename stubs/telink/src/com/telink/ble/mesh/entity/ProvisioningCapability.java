// Stand-in for the Telink BLE mesh SDK (not served here): the capabilities an unprovisioned device reports.
package com.telink.ble.mesh.entity;

public class ProvisioningCapability {

    /** number of elements */
    public int eleNum;
}
