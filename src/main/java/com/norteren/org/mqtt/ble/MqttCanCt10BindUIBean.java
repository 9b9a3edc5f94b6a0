/*
 * Holds epid, type, uiId and keyId strings as a MqttParamBase. It declares no ctrlType field, so
 * ctrlType comes from whatever MqttParamBase itself provides; the other four start null and are
 * stored as given.
 */
package com.norteren.org.mqtt.ble;


public class MqttCanCt10BindUIBean extends MqttParamBase {
    private String epid;
    private String type;
    private String uiId;
    private String keyId;

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUiId() {
        return uiId;
    }

    public void setUiId(String uiId) {
        this.uiId = uiId;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }
}
