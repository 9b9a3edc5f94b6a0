// Stand-in for the Telink BLE mesh SDK (not served here): Config Composition Data Status.
package com.telink.ble.mesh.core.message.config;

import com.telink.ble.mesh.core.message.StatusMessage;
import com.telink.ble.mesh.entity.CompositionData;

/**
 * This stub parses nothing, so getPage gives 0 and getCompositionData gives null, while the SDK's
 * message fills both from the node's parameters.
 */
public class CompositionDataStatusMessage extends StatusMessage {

    private byte page;
    private CompositionData compositionData;

    public byte getPage() {
        return page;
    }

    public CompositionData getCompositionData() {
        return compositionData;
    }

    @Override
    public String toString() {
        return "CompositionDataStatusMessage{" + "page=" + page + ", compositionData=" + compositionData + "}";
    }
}
