/*
 * Holds a single OTA result value as a string.
 */
package com.norteren.org.mqtt.response;

public class CanOtaResultResBean {
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
