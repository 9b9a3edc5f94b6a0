/*
 * Extends LinkageTimeTempBean with the strings delay, copid and trig_mode, and defines equality by
 * the inherited epid and oid alone.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

public class LinkageDeviceTempBean extends LinkageTimeTempBean implements Serializable {
    private String delay;
    private String copid;
    private String trig_mode;

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public String getCopid() {
        return copid;
    }

    public void setCopid(String copid) {
        this.copid = copid;
    }

    public String getTrig_mode() {
        return trig_mode;
    }

    public void setTrig_mode(String trig_mode) {
        this.trig_mode = trig_mode;
    }
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof LinkageDeviceTempBean)){
            return false;
        }else{
            // obj is a LinkageDeviceTempBean here; null and any other type return false above.
            LinkageDeviceTempBean bean= (LinkageDeviceTempBean) obj;
            // Two beans match when epid and oid are equal as strings, whatever delay, copid,
            // trig_mode, val or opid hold; epid "5" with oid "1" matches epid "5" with oid "1" and
            // another val, but not oid "2". This bean's epid and oid must be non-null, or the call
            // throws NullPointerException.
            if(getEpid().equals(bean.getEpid())&&getOid().equals(bean.getOid())){
                return true;
            }else{
                return false;
            }
        }
    }
}
