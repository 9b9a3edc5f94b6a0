/*
 * Holds ctrlType, epid and version strings as a MqttParamBase.
 */
package com.norteren.org.mqtt.ble;


public class MqttQueryDeviceVersionBean extends MqttParamBase {
    private String ctrlType;
    private String epid;
    private String version;

    /**
     * Leaves all three fields null.
     */
    public MqttQueryDeviceVersionBean() {
    }

    /**
     * Sets ctrlType and epid only; version stays null until setVersion is called.
     */
    public MqttQueryDeviceVersionBean(String ctrlType, String epid) {
        this.ctrlType = ctrlType;
        this.epid = epid;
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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
