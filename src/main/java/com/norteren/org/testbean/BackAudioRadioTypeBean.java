/*
 * Wraps a single string data value, null until setData runs.
 */
package com.norteren.org.testbean;

public class BackAudioRadioTypeBean {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
