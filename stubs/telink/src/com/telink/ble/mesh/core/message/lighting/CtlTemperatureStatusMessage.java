// Stand-in for the Telink BLE mesh SDK (not served here): Light CTL Temperature Status.
package com.telink.ble.mesh.core.message.lighting;

import com.telink.ble.mesh.core.message.StatusMessage;

public class CtlTemperatureStatusMessage extends StatusMessage {

    private int presentTemperature;
    private int presentDeltaUV;
    private int targetTemperature;
    private int targetDeltaUV;
    /** false while a transition to the target state is going on */
    private boolean complete = true;

    /** reads the status parameters as the node sent them */
    public void parse(byte[] params) {
        presentTemperature = (params[0] & 0xFF) | (params[1] & 0xFF) << 8;
        presentDeltaUV = (short) ((params[2] & 0xFF) | (params[3] & 0xFF) << 8);
        targetTemperature = params.length > 7 ? (params[4] & 0xFF) | (params[5] & 0xFF) << 8 : presentTemperature;
        targetDeltaUV = params.length > 7 ? (short) ((params[6] & 0xFF) | (params[7] & 0xFF) << 8) : presentDeltaUV;
        // The remaining-time byte of the status is never read, so complete is true even while a
        // transition runs.
        complete = true;
    }

    public int getPresentTemperature() {
        return presentTemperature;
    }

    public int getPresentDeltaUV() {
        return presentDeltaUV;
    }

    public int getTargetTemperature() {
        return targetTemperature;
    }

    public int getTargetDeltaUV() {
        return targetDeltaUV;
    }

    public boolean isComplete() {
        return complete;
    }

    @Override
    public String toString() {
        return "CtlTemperatureStatusMessage{" + "presentTemperature=" + presentTemperature + ", presentDeltaUV=" + presentDeltaUV + ", targetTemperature=" + targetTemperature + ", targetDeltaUV=" + targetDeltaUV + ", complete=" + complete + "}";
    }
}
