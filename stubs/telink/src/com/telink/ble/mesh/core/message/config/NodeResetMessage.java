// Stand-in for the Telink BLE mesh SDK (not served here): Config Node Reset (removes a node from the mesh).
package com.telink.ble.mesh.core.message.config;

import com.telink.ble.mesh.core.message.MeshMessage;

public class NodeResetMessage extends MeshMessage {

    public NodeResetMessage(int destinationAddress) {
        setDestinationAddress(destinationAddress);
        setOpcode(0x8049);
        setResponseOpcode(0x804A);
        setParams(new byte[0]);
    }
}
