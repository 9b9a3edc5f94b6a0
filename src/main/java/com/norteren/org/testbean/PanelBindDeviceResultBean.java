/*
 * Holds six strings, epid, cmd, keyId, dstEpid, ctrlType and op, behind plain getters and setters.
 * It repeats the three fields of PanelBindDeviceBean and adds epid, ctrlType and op, but does not
 * extend that class.
 */
package com.norteren.org.testbean;

/**
 * Not Serializable, so it cannot be put into an Intent or Bundle as a Serializable extra.
 */
public class PanelBindDeviceResultBean {
    private String epid;
    private String cmd;
    private String keyId;
    private String dstEpid;
    private String ctrlType;
    private String op;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getCtrlType() {
        return ctrlType;
    }

    public void setCtrlType(String ctrlType) {
        this.ctrlType = ctrlType;
    }

    public String getDstEpid() {
        return dstEpid;
    }

    public void setDstEpid(String dstEpid) {
        this.dstEpid = dstEpid;
    }

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }
}
