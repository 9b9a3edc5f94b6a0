/*
 * Holds key count and combination, sensor sleep time and dimming settings. key and sensor start as
 * empty beans, so the String overload of setKey can write the count straight into the existing
 * KeyBean.
 */
package com.norteren.org.mqtt.ble;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * FK20能力：按键数/组合、传感器休眠时间、调光
 */
public class CapacityFk20Bean implements Serializable {
    private KeyBean key = new KeyBean();
    private SensorBean sensor = new SensorBean();
    private String dimMode;
    private String dimValue;

    public KeyBean getKey() {
        return key;
    }

    public void setKey(KeyBean key) {
        this.key = key;
    }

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
     * 选择的图标值即按键数
     */
    @JSONField(deserialize = false)
    public void setKey(String num) {
        // Writes into the current KeyBean rather than replacing it, so combine is kept; if
        // setKey(KeyBean) was given null, this throws NullPointerException. deserialize = false
        // keeps fastjson from using this overload for the key property, so JSON key objects go to
        // setKey(KeyBean).
        key.setNum(num);
    }

    public static class KeyBean implements Serializable {
        private String num;
        private String combine;

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getCombine() {
            return combine;
        }

        public void setCombine(String combine) {
            this.combine = combine;
        }
    }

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
