/*
 * Requests a group of a given element type under a module endpoint, with op and ctrlType
 * inherited.
 */
package com.norteren.org.mqtt.ble;

public class MqttBleAddGroupBean extends MqttParamBase {
    /**
     * A free string; no accepted values are checked here.
     */
    private String requestType;
    private String elemType;
    private String moduleEpid;

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getElemType() {
        return elemType;
    }

    public void setElemType(String elemType) {
        this.elemType = elemType;
    }

    public String getModuleEpid() {
        return moduleEpid;
    }

    public void setModuleEpid(String moduleEpid) {
        this.moduleEpid = moduleEpid;
    }
}
