/*
 * Holds a sensor sleep time plus a dimming mode and value, all as strings.
 */
package com.norteren.org.mqtt.ble;

import java.io.Serializable;

public class CapacityCE10Bean implements Serializable {
    /**
     * Created eagerly so getSensor().setSleeptime works on a new instance; setSensor(null) would
     * undo that.
     */
    private SensorBean sensor = new SensorBean();
    private String dimMode;
    private String dimValue;

    public SensorBean getSensor() {
        return sensor;
    }

    public void setSensor(SensorBean sensor) {
        this.sensor = sensor;
    }

    public String getDimMode() {
        return dimMode;
    }

    public void setDimMode(String dimMode) {
        this.dimMode = dimMode;
    }

    public String getDimValue() {
        return dimValue;
    }

    public void setDimValue(String dimValue) {
        this.dimValue = dimValue;
    }

    /**
     * Its own nested type, separate from the same-shaped sensor bean in the FK20 capability, so
     * the two cannot be swapped.
     */
    public static class SensorBean implements Serializable {
        private String sleeptime;

        public String getSleeptime() {
            return sleeptime;
        }

        public void setSleeptime(String sleeptime) {
            this.sleeptime = sleeptime;
        }
    }
}
