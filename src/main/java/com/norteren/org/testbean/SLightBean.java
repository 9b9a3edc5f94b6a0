/*
 * Holds a single epid string with a getter and setter, and is Serializable.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

public class SLightBean implements Serializable {
    private String epid;

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }
}
