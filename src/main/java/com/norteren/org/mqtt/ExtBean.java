/*
 * Holds the EXT part of a gateway search reply: a status string and an mqInfo string, both kept as
 * raw text.
 */
package com.norteren.org.mqtt;

/**
 * 网关搜索应答中的EXT
 */
public class ExtBean {
    private String status;
    private String mqInfo;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMqInfo() {
        return mqInfo;
    }

    public void setMqInfo(String mqInfo) {
        this.mqInfo = mqInfo;
    }
}
