/*
 * Wraps a single rhythm type string in a nested bean.
 */
package com.norteren.org.mqtt.ble;

import java.io.Serializable;

public class CapRhythmBean implements Serializable {
    /**
     * Created eagerly so getRhythm().setType works on a fresh instance without a null check.
     */
    private RhythmBean rhythm = new RhythmBean();

    public RhythmBean getRhythm() {
        return rhythm;
    }

    public void setRhythm(RhythmBean rhythm) {
        this.rhythm = rhythm;
    }

    public static class RhythmBean implements Serializable {
        private String type;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
