// Stand-in for the Telink BLE mesh SDK (not served here): Config Model Publication Set.
package com.telink.ble.mesh.core.message.config;

import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.entity.ModelPublication;

public class ModelPublicationSetMessage extends MeshMessage {

    private ModelPublication modelPublication;

    public ModelPublicationSetMessage(int destinationAddress, ModelPublication modelPublication) {
        this.modelPublication = modelPublication;
        setDestinationAddress(destinationAddress);
        setOpcode(0x03);
        setResponseOpcode(0x8019);
        setParams(modelPublication.toBytes());
    }

    public ModelPublication getModelPublication() {
        return modelPublication;
    }
}
