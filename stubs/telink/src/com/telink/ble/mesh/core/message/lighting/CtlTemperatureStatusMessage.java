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
