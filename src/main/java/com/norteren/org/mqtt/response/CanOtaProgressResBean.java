/*
 * Holds an OTA progress report naming a target and model; progress is a string, so comparing or
 * summing values needs a parse first.
 */
package com.norteren.org.mqtt.response;

public class CanOtaProgressResBean {
    private String target;
    private String model;
    private String progress;

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }
}
