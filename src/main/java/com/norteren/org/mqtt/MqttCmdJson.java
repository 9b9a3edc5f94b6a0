/*
 * Holds one endpoint command whose val is typed by the caller, so a structured object can sit
 * where a plain value would go.
 */
package com.norteren.org.mqtt;

/**
 * val为JSON对象的端点指令
 */
public class MqttCmdJson<T> {
    private String epid;
    private String oid;
    private T val;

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

    public T getVal() {
        return val;
    }

    public void setVal(T val) {
        this.val = val;
    }
}
