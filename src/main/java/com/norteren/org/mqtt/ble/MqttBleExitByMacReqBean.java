/*
 * Holds uuid, devMac, model and elemType strings as a MqttParamBase, each null until set. It
 * declares no ctrlType field or override, so ctrlType handling is whatever MqttParamBase provides.
 */
package com.norteren.org.mqtt.ble;


public class MqttBleExitByMacReqBean extends MqttParamBase {
    private String uuid;
    private String devMac;
    private String model;
    private String elemType;

    public String getElemType() {
        return elemType;
    }

    public void setElemType(String elemType) {
        this.elemType = elemType;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDevMac() {
        return devMac;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
