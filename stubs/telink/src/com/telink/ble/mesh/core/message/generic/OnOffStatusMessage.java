// Stand-in for the Telink BLE mesh SDK (not served here): Generic OnOff Status.
package com.telink.ble.mesh.core.message.generic;

import com.telink.ble.mesh.core.message.StatusMessage;

public class OnOffStatusMessage extends StatusMessage {

    private byte presentOnOff;
    private byte targetOnOff;
    /** false while a transition to the target state is going on */
    private boolean complete = true;

    /** reads the status parameters as the node sent them */
    public void parse(byte[] params) {
        presentOnOff = params[0];
        targetOnOff = params.length > 1 ? params[1] : params[0];
        // The remaining-time byte of the status is never read, so complete is true even while a
        // transition runs.
        complete = true;
    }

    public byte getPresentOnOff() {
        return presentOnOff;
    }

    public byte getTargetOnOff() {
        return targetOnOff;
    }

    public boolean isComplete() {
        return complete;
    }

    @Override
    public String toString() {
        return "OnOffStatusMessage{" + "presentOnOff=" + presentOnOff + ", targetOnOff=" + targetOnOff + ", complete=" + complete + "}";
    }
}
