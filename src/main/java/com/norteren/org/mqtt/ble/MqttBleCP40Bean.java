/*
 * Mutable holder for ctrlType, epid and getType as a MqttParamBase; it has only the implicit
 * no-argument constructor, so all three start null until set.
 */
package com.norteren.org.mqtt.ble;


public class MqttBleCP40Bean extends MqttParamBase {
    private String ctrlType;
    private String epid;
    private String getType;

    /**
     * ctrlType lives in this class's field, through overrides of the MqttParamBase accessors.
     */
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

    public String getGetType() {
        return getType;
    }

    public void setGetType(String getType) {
        this.getType = getType;
    }
}
