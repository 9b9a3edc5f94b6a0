// Stand-in for the Telink BLE mesh SDK (not served here): a message received from a node.
package com.telink.ble.mesh.core.message;

public class NotificationMessage {

    private int src;
    private int destination;
    private int opcode;
    private byte[] params;
    /** the parsed message, null if the opcode is unknown */
    private StatusMessage statusMessage;

    public NotificationMessage(int src, int destination, int opcode, byte[] params, StatusMessage statusMessage) {
        this.src = src;
        this.destination = destination;
        this.opcode = opcode;
        this.params = params;
        this.statusMessage = statusMessage;
    }

    public int getSrc() {
        return src;
    }

    public int getDestination() {
        return destination;
    }

    public int getOpcode() {
        return opcode;
    }

    public byte[] getParams() {
        return params;
    }

    public StatusMessage getStatusMessage() {
        return statusMessage;
    }
}
