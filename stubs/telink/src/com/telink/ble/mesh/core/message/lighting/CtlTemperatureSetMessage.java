// Stand-in for the Telink BLE mesh SDK (not served here): Light CTL Temperature Set (acknowledged or not).
package com.telink.ble.mesh.core.message.lighting;

import com.telink.ble.mesh.core.message.MeshMessage;

public class CtlTemperatureSetMessage extends MeshMessage {

    public static CtlTemperatureSetMessage getSimple(int address, int appKeyIndex, int temperature, int deltaUV,
                                                     boolean ack, int rspMax) {
        CtlTemperatureSetMessage message = new CtlTemperatureSetMessage();
        message.setDestinationAddress(address);
        message.setAppKeyIndex(appKeyIndex);
        message.setOpcode(ack ? 0x8264 : 0x8265);
        message.setResponseOpcode(ack ? 0x8266 : -1);
        message.setResponseMax(rspMax);
        message.setParams(new byte[]{(byte) temperature, (byte) (temperature >> 8),
                (byte) deltaUV, (byte) (deltaUV >> 8), 0});
        message.setTidPosition(4);
        return message;
    }
}
