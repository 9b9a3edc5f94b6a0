// Stand-in for the Telink BLE mesh SDK (not served here): Config Model Subscription Add/Delete.
package com.telink.ble.mesh.core.message.config;

import com.telink.ble.mesh.core.message.MeshMessage;

public class ModelSubscriptionSetMessage extends MeshMessage {

    public static final int MODE_ADD = 0;
    public static final int MODE_DELETE = 1;

    /**
     * @param mode {@link #MODE_ADD} or {@link #MODE_DELETE}
     * @param address the group address
     * @param sig false for a vendor model (4-byte model id)
     */
    public static ModelSubscriptionSetMessage getSimple(int destinationAddress, int mode, int elementAddress,
                                                        int address, int modelId, boolean sig) {
        ModelSubscriptionSetMessage message = new ModelSubscriptionSetMessage();
        message.setDestinationAddress(destinationAddress);
        message.setOpcode(mode == MODE_DELETE ? 0x801C : 0x801B);
        message.setResponseOpcode(0x801F);
        int modelLen = sig ? 2 : 4;
        byte[] params = new byte[4 + modelLen];
        params[0] = (byte) elementAddress;
        params[1] = (byte) (elementAddress >> 8);
        params[2] = (byte) address;
        params[3] = (byte) (address >> 8);
        for (int i = 0; i < modelLen; i++) {
            params[4 + i] = (byte) (modelId >> (8 * i));
        }
        message.setParams(params);
        return message;
    }
}
