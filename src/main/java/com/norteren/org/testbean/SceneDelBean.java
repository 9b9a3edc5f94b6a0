/*
 * Adds epid and val strings, with getters and setters, to the fields of EntityBase222.
 */
package com.norteren.org.testbean;

public class SceneDelBean extends EntityBase222 {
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
