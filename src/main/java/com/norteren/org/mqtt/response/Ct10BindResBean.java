/*
 * Reports the bind state of one key on one endpoint, with epid, keyId and state all strings left
 * null until set.
 */
package com.norteren.org.mqtt.response;

public class Ct10BindResBean {
    private String epid;
    private String keyId;
    private String state;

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
}
