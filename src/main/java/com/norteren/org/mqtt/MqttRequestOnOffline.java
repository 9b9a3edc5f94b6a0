/*
 * Adds the app's identity and client details to the shared request fields; every field is a plain
 * string left null until set.
 */
package com.norteren.org.mqtt;

/**
 * App上下线消息
 */
public class MqttRequestOnOffline extends MqttBaseRequest {
    /**
     * Names such as active_uid and sVer are kept exactly as written; renaming a field or its
     * accessor changes the name a bean mapper sees.
     */
    private String active_uid;
    private String userid;
    private String sVer;
    private String phoneModel;

    public String getActive_uid() {
        return active_uid;
    }

    public void setActive_uid(String active_uid) {
        this.active_uid = active_uid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getsVer() {
        return sVer;
    }

    public void setsVer(String sVer) {
        this.sVer = sVer;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }
}
