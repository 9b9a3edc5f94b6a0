/*
 * Binds a key of one endpoint to a destination endpoint with a command, optionally with a gresscmd
 * as well.
 */
package com.norteren.org.mqtt.ble;

public class MqttBleBindDeviceBean extends MqttParamBase {
    private String epid;
    private String dstEpid;
    private String keyId;
    private String cmd;
    private String gresscmd;

    /**
     * There is no no-argument constructor, so a parser that needs one cannot build this type.
     * ctrlType goes through the inherited setter because the field is private to MqttParamBase; op
     * is left null.
     */
    public MqttBleBindDeviceBean(String ctrlType, String epid, String dstEpid, String keyId, String cmd) {
        setCtrlType(ctrlType);
        this.epid = epid;
        this.dstEpid = dstEpid;
        this.keyId = keyId;
        this.cmd = cmd;
    }

    public MqttBleBindDeviceBean(String ctrlType, String epid, String dstEpid, String keyId, String cmd, String gresscmd) {
        // Delegates first so the shared fields are set in one place; the five-argument form leaves
        // gresscmd null.
        this(ctrlType, epid, dstEpid, keyId, cmd);
        this.gresscmd = gresscmd;
    }

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getDstEpid() {
        return dstEpid;
    }

    public void setDstEpid(String dstEpid) {
        this.dstEpid = dstEpid;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getGresscmd() {
        return gresscmd;
    }

    public void setGresscmd(String gresscmd) {
        this.gresscmd = gresscmd;
    }
}
