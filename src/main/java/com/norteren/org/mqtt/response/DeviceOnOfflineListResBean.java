/*
 * Splits endpoint ids into online and offline lists; neither starts initialized, so either is null
 * until set.
 */
package com.norteren.org.mqtt.response;

import java.util.List;

public class DeviceOnOfflineListResBean {
    private List<String> online;
    private List<String> offline;

    public List<String> getOnline() {
        return online;
    }

    public void setOnline(List<String> online) {
        this.online = online;
    }

    public List<String> getOffline() {
        return offline;
    }

    public void setOffline(List<String> offline) {
        this.offline = offline;
    }
}
