/*
 * Holds seven strings, opid, epid, oid, val, itemName, areaDesc and valDesc, behind plain getters
 * and setters, with no checks or derived values.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

public class SetLinkageIfBean implements Serializable {
    /**
     * opid, epid, oid and val repeat the four fields of LinkageTimeTempBean, but this class does
     * not extend it, so one cannot be passed where the other is expected.
     */
    private String opid;
    private String epid;
    private String oid;
    private String val;
    /**
     * itemName, areaDesc and valDesc have no counterpart in the other beans shown.
     */
    private String itemName;
    private String areaDesc;
    private String valDesc;

    public String getOpid() {
        return opid;
    }

    public void setOpid(String opid) {
        this.opid = opid;
    }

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

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getAreaDesc() {
        return areaDesc;
    }

    public void setAreaDesc(String areaDesc) {
        this.areaDesc = areaDesc;
    }

    public String getValDesc() {
        return valDesc;
    }

    public void setValDesc(String valDesc) {
        this.valDesc = valDesc;
    }
}
