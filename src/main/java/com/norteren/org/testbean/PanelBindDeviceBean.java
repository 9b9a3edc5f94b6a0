/*
 * Holds three strings, cmd, keyId and dstEpid, behind getters and setters; unlike most beans in
 * this package it does not implement Serializable.
 */
package com.norteren.org.testbean;

public class PanelBindDeviceBean{
    private String cmd;
    private String keyId;
    private String dstEpid;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getDstEpid() {
        return dstEpid;
    }

    public void setDstEpid(String dstEpid) {
        this.dstEpid = dstEpid;
    }
}
