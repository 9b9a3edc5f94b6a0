// Stand-in for the Telink BLE mesh SDK (not served here): Light CTL Status.
package com.telink.ble.mesh.core.message.lighting;

import com.telink.ble.mesh.core.message.StatusMessage;

/**
 * With no parse here, all four values stay 0 and complete stays true, while the SDK reads them
 * from the node's parameters.
 */
public class CtlStatusMessage extends StatusMessage {

    private int presentLightness;
    private int presentTemperature;
    private int targetLightness;
    private int targetTemperature;
    /** false while a transition to the target state is going on */
    private boolean complete = true;

    public int getPresentLightness() {
        return presentLightness;
    }

    public int getPresentTemperature() {
        return presentTemperature;
    }

    public int getTargetLightness() {
        return targetLightness;
    }

    public int getTargetTemperature() {
        return targetTemperature;
    }

    public boolean isComplete() {
        return complete;
    }

    @Override
    public String toString() {
        return "CtlStatusMessage{" + "presentLightness=" + presentLightness + ", presentTemperature=" + presentTemperature + ", targetLightness=" + targetLightness + ", targetTemperature=" + targetTemperature + ", complete=" + complete + "}";
    }
}
