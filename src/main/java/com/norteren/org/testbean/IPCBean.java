package com.norteren.org.testbean;

import java.io.Serializable;

/**
 * 联动摄像机：did为设备序列号，action 1提示 2播放
 */
public class IPCBean implements Serializable {
    private String did;
    private String mac;
    private String action;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
