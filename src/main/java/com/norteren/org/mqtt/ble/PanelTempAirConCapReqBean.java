/*
 * Holds ctrlType, epid, model and an untyped cap as a MqttParamBase.
 */
package com.norteren.org.mqtt.ble;


public class PanelTempAirConCapReqBean extends MqttParamBase {
    private String ctrlType;
    private String epid;
    private String model;
    private Object cap;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    @Override
    public String getCtrlType() {
        return ctrlType;
    }

    @Override
    public void setCtrlType(String ctrlType) {
        this.ctrlType = ctrlType;
    }

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    /**
     * cap is declared Object, so it can hold any value, including a nested structure, and callers
     * must cast it to the type they set.
     */
    public Object getCap() {
        return cap;
    }

    public void setCap(Object cap) {
        this.cap = cap;
    }
}
