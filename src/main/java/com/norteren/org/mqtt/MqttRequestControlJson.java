/*
 * Same batch shape as the plain control request, but each entry is a MqttCmdJson.
 */
package com.norteren.org.mqtt;

import java.util.ArrayList;
import java.util.List;

public class MqttRequestControlJson extends MqttBaseRequest {
    /**
     * Raw element type, so val's type is not fixed by this list.
     */
    private List<MqttCmdJson> eps = new ArrayList<>();

    public List<MqttCmdJson> getEps() {
        return eps;
    }

    public void setEps(List<MqttCmdJson> eps) {
        this.eps = eps;
    }
}
