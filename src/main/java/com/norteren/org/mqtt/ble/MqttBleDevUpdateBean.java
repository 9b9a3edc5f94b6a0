/*
 * Carries the changes for one element picked by epid: area index, name, app extension data and a
 * moveSub value, all strings. It stands alone rather than extending MqttParamBase, so no op or
 * ctrlType goes with it, and fields never set stay null.
 */
package com.norteren.org.mqtt.ble;

/**
 * /wl/element/update 请求
 */
public class MqttBleDevUpdateBean {
    private String epid;
    private String areaIndex;
    private String name;
    private String appExtend;
    private String moveSub;

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getAreaIndex() {
        return areaIndex;
    }

    public void setAreaIndex(String areaIndex) {
        this.areaIndex = areaIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppExtend() {
        return appExtend;
    }

    public void setAppExtend(String appExtend) {
        this.appExtend = appExtend;
    }

    public String getMoveSub() {
        return moveSub;
    }

    public void setMoveSub(String moveSub) {
        this.moveSub = moveSub;
    }
}
