/*
 * Holds local and remote MQTT host and port settings as four strings; as a Serializable class, a
 * whole instance can go through Java serialization.
 */
package com.norteren.org.http.request;

import java.io.Serializable;

public class MqttInfoReqBean implements Serializable {

    private String mqttLocalHost;
    /**
     * Ports are kept as strings, so a caller that needs a number must parse them and handle a null
     * or non-numeric value itself.
     */
    private String mqttLocalPort;
    private String mqttRemoteHost;
    private String mqttRemotePort;

    public String getMqttLocalHost() {
        return mqttLocalHost;
    }

    public void setMqttLocalHost(String mqttLocalHost) {
        this.mqttLocalHost = mqttLocalHost;
    }

    public String getMqttLocalPort() {
        return mqttLocalPort;
    }

    public void setMqttLocalPort(String mqttLocalPort) {
        this.mqttLocalPort = mqttLocalPort;
    }

    public String getMqttRemoteHost() {
        return mqttRemoteHost;
    }

    public void setMqttRemoteHost(String mqttRemoteHost) {
        this.mqttRemoteHost = mqttRemoteHost;
    }

    public String getMqttRemotePort() {
        return mqttRemotePort;
    }

    public void setMqttRemotePort(String mqttRemotePort) {
        this.mqttRemotePort = mqttRemotePort;
    }
}
