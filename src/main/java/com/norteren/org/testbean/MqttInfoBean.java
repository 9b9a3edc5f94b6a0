/*
 * Carries MQTT connection details as three strings, port, mqttUrl and ip, on top of the fields of
 * EntityBase222, with no parsing or checking.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

public class MqttInfoBean extends EntityBase222 implements Serializable {
    /**
     * port is stored as text, so it must be parsed before use as a number.
     */
    private String port;
    private String mqttUrl;
    private String ip;

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getMqttUrl() {
        return mqttUrl;
    }

    public void setMqttUrl(String mqttUrl) {
        this.mqttUrl = mqttUrl;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
