/*
 * Carries the address and login of a local MQTT service as four strings; port stays a String, so
 * any numeric check or parsing falls to whoever reads it, and nothing is set by default.
 */
package com.norteren.org.mqtt;

import java.io.Serializable;

/**
 * 本地mqtt服务配置
 */
public class MqttLocalConfig implements Serializable {
    private String ip;
    private String port;
    private String user;
    private String pwd;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
