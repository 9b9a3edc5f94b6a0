/*
 * Holds an update progress report for one endpoint: a type and a progress value, both strings, so
 * any arithmetic on progress needs parsing first.
 */
package com.norteren.org.mqtt.ble;

public class UpdateProgressResBean {
    private String epid;
    private String type;
    private String progress;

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

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }
}
