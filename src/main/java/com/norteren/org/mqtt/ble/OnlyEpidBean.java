/*
 * Wraps one epid; with no no-argument constructor it is built only through this constructor.
 */
package com.norteren.org.mqtt.ble;

public class OnlyEpidBean {
    private String epid;

    public OnlyEpidBean(String epid) {
        this.epid = epid;
    }

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }
}
