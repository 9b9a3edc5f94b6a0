package com.norteren.org.testbean;

import java.io.Serializable;

/**
 * 局域网搜索到的网关
 */
public class GatewayBean implements Serializable {
    private String host;
    private String location;
    private String model;
    private String st;
    private String mac;
    private String man;
    private String ext;
    private String self_mac;
    private String deviceType;
    private boolean select;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMan() {
        return man;
    }

    public void setMan(String man) {
        this.man = man;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getSelf_mac() {
        return self_mac;
    }

    public void setSelf_mac(String self_mac) {
        this.self_mac = self_mac;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
