// Stand-in for the Telink BLE mesh SDK (not served here): Light Lightness Set (acknowledged or not).
package com.telink.ble.mesh.core.message.lighting;

import com.telink.ble.mesh.core.message.MeshMessage;

public class LightnessSetMessage extends MeshMessage {

    public static LightnessSetMessage getSimple(int address, int appKeyIndex, int lightness, boolean ack, int rspMax) {
        LightnessSetMessage message = new LightnessSetMessage();
        message.setDestinationAddress(address);
        message.setAppKeyIndex(appKeyIndex);
        message.setOpcode(ack ? 0x824C : 0x824D);
        message.setResponseOpcode(ack ? 0x824E : -1);
        message.setResponseMax(rspMax);
        message.setParams(new byte[]{(byte) lightness, (byte) (lightness >> 8), 0});
        message.setTidPosition(2);
        return message;
    }
}
