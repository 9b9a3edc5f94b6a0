// Stand-in for the Telink BLE mesh SDK (not served here): Generic OnOff Get.
package com.telink.ble.mesh.core.message.generic;

import com.telink.ble.mesh.core.message.MeshMessage;

public class OnOffGetMessage extends MeshMessage {

    public static OnOffGetMessage getSimple(int address, int appKeyIndex, int rspMax) {
        OnOffGetMessage message = new OnOffGetMessage();
        message.setDestinationAddress(address);
        message.setAppKeyIndex(appKeyIndex);
        message.setOpcode(0x8201);
        message.setResponseOpcode(0x8204);
        message.setResponseMax(rspMax);
        message.setParams(new byte[0]);
        return message;
    }
}
