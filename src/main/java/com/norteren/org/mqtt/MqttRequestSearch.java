/*
 * Unlike the control request, eps here is a single MqttCmd rather than a list, and sits beside a
 * separate epid; both start null.
 */
package com.norteren.org.mqtt;

public class MqttRequestSearch extends MqttBaseRequest {
    private MqttCmd eps;
    private String epid;

    public MqttCmd getEps() {
        return eps;
    }

    public void setEps(MqttCmd eps) {
        this.eps = eps;
    }

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }
}
