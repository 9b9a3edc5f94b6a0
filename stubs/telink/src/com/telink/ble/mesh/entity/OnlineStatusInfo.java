// Stand-in for the Telink BLE mesh SDK (not served here): the online state one node reports.
package com.telink.ble.mesh.entity;

public class OnlineStatusInfo {

    public int address;
    /** 0 when the node is offline */
    public byte sn;
    public byte[] status;
}
