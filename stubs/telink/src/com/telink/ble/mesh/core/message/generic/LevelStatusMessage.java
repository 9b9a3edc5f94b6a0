// Stand-in for the Telink BLE mesh SDK (not served here): Generic Level Status.
package com.telink.ble.mesh.core.message.generic;

import com.telink.ble.mesh.core.message.StatusMessage;

/**
 * With no parse here, both levels stay 0 and complete stays true, while the SDK reads them from
 * the node's parameters.
 */
public class LevelStatusMessage extends StatusMessage {

    private int presentLevel;
    private int targetLevel;
    /** false while a transition to the target state is going on */
    private boolean complete = true;

    public int getPresentLevel() {
        return presentLevel;
    }

    public int getTargetLevel() {
        return targetLevel;
    }

    public boolean isComplete() {
        return complete;
    }

    @Override
    public String toString() {
        return "LevelStatusMessage{" + "presentLevel=" + presentLevel + ", targetLevel=" + targetLevel + ", complete=" + complete + "}";
    }
}
