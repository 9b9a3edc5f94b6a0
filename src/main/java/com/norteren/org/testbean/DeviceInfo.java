/*
 * Holds per-device account data: user and home ids, a MAC string, an infoAes string, an ipcUserId
 * and an access token, on top of what EntityBase222 carries. It declares Serializable itself, so
 * instances are Serializable whatever EntityBase222 implements.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

public class DeviceInfo extends EntityBase222 implements Serializable {
    private String userId;
    private String devType;
    private String mac;
    private String infoAes;
    private String ipcUserId;
    private String accesstoken;

    private String curVersion;

    /**
     * These homeId accessors come before the homeId field they use; member order has no effect in
     * Java, so moving either changes nothing.
     */
    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    private String homeId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getInfoAes() {
        return infoAes;
    }

    public void setInfoAes(String infoAes) {
        this.infoAes = infoAes;
    }

    public String getIpcUserId() {
        return ipcUserId;
    }

    public void setIpcUserId(String ipcUserId) {
        this.ipcUserId = ipcUserId;
    }

    public String getAccesstoken() {
        return accesstoken;
    }

    public void setAccesstoken(String accesstoken) {
        this.accesstoken = accesstoken;
    }

}
