/*
 * Extends EntityBase222 with a single epid string and its getter and setter.
 */
package com.norteren.org.testbean;

public class OnlyEpidBean extends EntityBase222 {

    private String epid;

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }
}
