/*
 * Adds one endpoint id and an irstudy value, both strings, to the shared request fields; neither
 * is set by default.
 */
package com.norteren.org.mqtt;

public class MqttRequestIrstudy extends MqttBaseRequest {
    private String epid;
    private String irstudy;

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getIrstudy() {
        return irstudy;
    }

    public void setIrstudy(String irstudy) {
        this.irstudy = irstudy;
    }
}
