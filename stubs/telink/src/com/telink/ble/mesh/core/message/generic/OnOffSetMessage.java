// Stand-in for the Telink BLE mesh SDK (not served here): Generic OnOff Set (acknowledged or not).
package com.telink.ble.mesh.core.message.generic;

import com.telink.ble.mesh.core.message.MeshMessage;

public class OnOffSetMessage extends MeshMessage {

    public static OnOffSetMessage getSimple(int address, int appKeyIndex, int onOff, boolean ack, int rspMax) {
        OnOffSetMessage message = new OnOffSetMessage();
        message.setDestinationAddress(address);
        message.setAppKeyIndex(appKeyIndex);
        message.setOpcode(ack ? 0x8202 : 0x8203);
        message.setResponseOpcode(ack ? 0x8204 : -1);
        message.setResponseMax(rspMax);
        message.setParams(new byte[]{(byte) onOff, 0});
        message.setTidPosition(1);
        return message;
    }
}
