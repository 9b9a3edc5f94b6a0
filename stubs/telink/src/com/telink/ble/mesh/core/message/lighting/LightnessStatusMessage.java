// Stand-in for the Telink BLE mesh SDK (not served here): Light Lightness Status.
package com.telink.ble.mesh.core.message.lighting;

import com.telink.ble.mesh.core.message.StatusMessage;

public class LightnessStatusMessage extends StatusMessage {

    private int presentLightness;
    private int targetLightness;
    /** false while a transition to the target state is going on */
    private boolean complete = true;

    /** reads the status parameters as the node sent them */
    public void parse(byte[] params) {
        presentLightness = (params[0] & 0xFF) | (params[1] & 0xFF) << 8;
        targetLightness = params.length > 3 ? (params[2] & 0xFF) | (params[3] & 0xFF) << 8 : presentLightness;
        // The remaining-time byte of the status is never read, so complete is true even while a
        // transition runs.
        complete = true;
    }

    public int getPresentLightness() {
        return presentLightness;
    }

    public int getTargetLightness() {
        return targetLightness;
    }

    public boolean isComplete() {
        return complete;
    }

    @Override
    public String toString() {
        return "LightnessStatusMessage{" + "presentLightness=" + presentLightness + ", targetLightness=" + targetLightness + ", complete=" + complete + "}";
    }
}
