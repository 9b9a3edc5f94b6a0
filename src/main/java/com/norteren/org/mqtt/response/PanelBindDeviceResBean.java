/*
 * Holds op, ctrlType, state, epid and keyId strings behind plain accessors, each null until set.
 * It extends no base class and does not implement Serializable, so Java object serialization does
 * not apply to it, unlike the similar MqttBleGroupAddDevResBean.
 */
package com.norteren.org.mqtt.response;

public class PanelBindDeviceResBean {

    private String op;
    private String ctrlType;
    private String state;
    private String epid;
    private String keyId;

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCtrlType() {
        return ctrlType;
    }

    public void setCtrlType(String ctrlType) {
        this.ctrlType = ctrlType;
    }
}
