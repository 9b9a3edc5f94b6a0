/*
 * Response bean adding an epid and its val, both strings, to the inherited status and msg.
 */
package com.norteren.org.testbean;

public class EpidValResBean extends EntityBase222 {
    private String epid;
    private String val;

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
