/*
 * Holds epid, darkVal and lightVal as a MqttParamBase. Both values are strings, so this class
 * neither compares them nor checks that they are numbers.
 */
package com.norteren.org.mqtt.ble;


public class MqttFs10ThresholdBean extends MqttParamBase {
    private String epid;
    private String darkVal;
    private String lightVal;

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getDarkVal() {
        return darkVal;
    }

    public void setDarkVal(String darkVal) {
        this.darkVal = darkVal;
    }

    public String getLightVal() {
        return lightVal;
    }

    public void setLightVal(String lightVal) {
        this.lightVal = lightVal;
    }
}
