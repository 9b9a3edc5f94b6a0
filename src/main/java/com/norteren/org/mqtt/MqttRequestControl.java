/*
 * Batches endpoint commands into one request on top of the shared request fields.
 */
package com.norteren.org.mqtt;

import java.util.ArrayList;
import java.util.List;

public class MqttRequestControl extends MqttBaseRequest {
    /**
     * Starts empty so callers can add to getEps() directly; setEps may still replace it with null.
     */
    private List<MqttCmd> eps = new ArrayList<>();

    public List<MqttCmd> getEps() {
        return eps;
    }

    public void setEps(List<MqttCmd> eps) {
        this.eps = eps;
    }
}
