// Stand-in for the Telink BLE mesh SDK (not served here): Config Model Subscription Status.
package com.telink.ble.mesh.core.message.config;

import com.telink.ble.mesh.core.message.StatusMessage;

public class ModelSubscriptionStatusMessage extends StatusMessage {

    private int status;
    private int elementAddress;
    private int address;
    private int modelIdentifier;

    /** reads the status parameters as the node sent them */
    public void parse(byte[] params) {
        status = params[0] & 0xFF;
        elementAddress = (params[1] & 0xFF) | (params[2] & 0xFF) << 8;
        address = (params[3] & 0xFF) | (params[4] & 0xFF) << 8;
        // Only two bytes of the model id are read, so a vendor model's four-byte id is cut to its
        // low half.
        modelIdentifier = (params[5] & 0xFF) | (params[6] & 0xFF) << 8;
    }

    public int getStatus() {
        return status;
    }

    public int getElementAddress() {
        return elementAddress;
    }

    public int getAddress() {
        return address;
    }

    public int getModelIdentifier() {
        return modelIdentifier;
    }

    @Override
    public String toString() {
        return "ModelSubscriptionStatusMessage{" + "status=" + status + ", elementAddress=" + elementAddress + ", address=" + address + ", modelIdentifier=" + modelIdentifier + "}";
    }
}
