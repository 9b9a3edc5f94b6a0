// Stand-in for the Telink BLE mesh SDK (not served here): the base of the status messages nodes send.
package com.telink.ble.mesh.core.message;

public abstract class StatusMessage {

    /** reads the message from the parameters that the node sent */
    public void parse(byte[] params) {
    }
}
