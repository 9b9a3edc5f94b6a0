/*
 * Holds epid, oid, val and opid as plain strings with getters and setters; LinkageDeviceTempBean
 * extends it and compares instances by epid and oid.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

public class LinkageTimeTempBean implements Serializable {
    /**
     * epid is a String here, unlike the Integer epid in LinkageBean.
     */
    private String epid;
    private String oid;
    private String val;
    private String opid;

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getOpid() {
        return opid;
    }

    public void setOpid(String opid) {
        this.opid = opid;
    }
}
