/*
 * Holds one action as an oid, val and epid triple of strings, the same three names DeviceIBean
 * uses, but without its defaults or extra state.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

public class ColouredLightPlanAct implements Serializable{
    private String oid;
    private String val;
    private String epid;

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
}
