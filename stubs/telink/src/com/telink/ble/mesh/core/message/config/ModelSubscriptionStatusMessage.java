// Stand-in for the Telink BLE mesh SDK (not served here): Config Model Subscription Status.
package com.telink.ble.mesh.core.message.config;

import com.telink.ble.mesh.core.message.StatusMessage;

public class ModelSubscriptionStatusMessage extends StatusMessage {

    private int status;
    private int elementAddress;
    private int address;
    private int modelIdentifier;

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
