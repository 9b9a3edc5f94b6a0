/*
 * Holds an epid, a state string and its own ctrlType, all null until set, alongside the members
 * MqttParamBase provides.
 */
package com.norteren.org.mqtt.response;

import com.norteren.org.mqtt.ble.MqttParamBase;

public class DeviceOnlineOfflineResBean extends MqttParamBase{

    private String epid;
    private String state;
    private String ctrlType;

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Both ctrlType accessors are overridden to use the private field declared here, so
     * getCtrlType returns exactly what setCtrlType stored on this object.
     */
    @Override
    public String getCtrlType() {
        return ctrlType;
    }

    @Override
    public void setCtrlType(String ctrlType) {
        this.ctrlType = ctrlType;
    }
}
