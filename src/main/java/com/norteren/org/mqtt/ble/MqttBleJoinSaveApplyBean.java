/*
 * Holds devMac, cfg and saveOnly strings. It extends no base type, so unlike the other parameter
 * beans here it cannot be passed to MqttBleRequestBase.setParam, which takes a MqttParamBase.
 */
package com.norteren.org.mqtt.ble;


public class MqttBleJoinSaveApplyBean {
    private String devMac;
    private String cfg;
    private String saveOnly;

    public String getSaveOnly() {
        return saveOnly;
    }

    public void setSaveOnly(String saveOnly) {
        this.saveOnly = saveOnly;
    }

    public String getCfg() {
        return cfg;
    }

    public void setCfg(String cfg) {
        this.cfg = cfg;
    }

    public String getDevMac() {
        return devMac;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }
}
