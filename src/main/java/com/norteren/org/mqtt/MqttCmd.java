/*
 * A single endpoint command that sets attribute oid on endpoint epid to val, all stored as
 * strings. It implements Serializable, so a command or a list of commands can be written out
 * whole.
 */
package com.norteren.org.mqtt;

import java.io.Serializable;

/**
 * 单个端点指令：epid、oid、val，场景中可带延时
 */
public class MqttCmd implements Serializable {
    private String epid;
    private String oid;
    private String val;
    /**
     * Kept as text, so a delay of 500 is stored as "500".
     */
    private String delay;

    public MqttCmd() {
    }

    /**
     * Leaves delay null. Only commands that need a pause call setDelay.
     */
    public MqttCmd(String epid, String oid, String val) {
        this.epid = epid;
        this.oid = oid;
        this.val = val;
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

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }
}
