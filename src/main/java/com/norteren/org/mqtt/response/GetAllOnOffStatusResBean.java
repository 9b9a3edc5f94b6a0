/*
 * Holds endpoint ids split into on and off lists as strings, unlike the int array in
 * GetAllOnOffStatusBean; both lists are null until set.
 */
package com.norteren.org.mqtt.response;

import java.util.List;

public class GetAllOnOffStatusResBean {
    private List<String> on;
    private List<String> off;

    public List<String> getOn() {
        return on;
    }

    public void setOn(List<String> on) {
        this.on = on;
    }

    public List<String> getOff() {
        return off;
    }

    public void setOff(List<String> off) {
        this.off = off;
    }
}
