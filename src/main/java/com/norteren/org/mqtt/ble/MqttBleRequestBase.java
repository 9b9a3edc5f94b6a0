/*
 * Extends MqttBaseRequest with gwMac and one param, typed as MqttParamBase so that any parameter
 * bean deriving from that base can be attached.
 */
package com.norteren.org.mqtt.ble;

import com.norteren.org.mqtt.MqttBaseRequest;

public class MqttBleRequestBase extends MqttBaseRequest {
    private String gwMac;
    private MqttParamBase param;

    public MqttParamBase getParam() {
        return param;
    }

    public void setParam(MqttParamBase param) {
        this.param = param;
    }

    /**
     * gwMac is kept in this class's own field; these overrides are what read and write it for this
     * type.
     */
    @Override
    public String getGwMac() {
        return gwMac;
    }

    @Override
    public void setGwMac(String gwMac) {
        this.gwMac = gwMac;
    }
}
