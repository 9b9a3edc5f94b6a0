/*
 * Holds the six string values of a scene-binding parameter (ctrlType, epid, sceneEpid, sceneId,
 * keyId, cmd) as a MqttParamBase, so it can be set as the param of a MqttBleRequestBase. All
 * values are supplied at construction and can be changed later through the setters.
 */
package com.norteren.org.mqtt.ble;


public class MqttBleBindSceneBean extends MqttParamBase {
    private String ctrlType;
    private String epid;
    private String sceneEpid;
    private String sceneId;
    private String keyId;
    private String cmd;

    /**
     * Declaring this constructor removes Java's implicit no-argument one, so every instance starts
     * with all six fields exactly as passed, nulls included.
     */
    public MqttBleBindSceneBean(String ctrlType, String epid, String sceneEpid, String sceneId,String keyId, String cmd) {
        this.ctrlType = ctrlType;
        this.epid = epid;
        this.sceneEpid = sceneEpid;
        this.sceneId = sceneId;
        this.keyId  = keyId;
        this.cmd = cmd;
    }

    /**
     * Overrides the MqttParamBase accessor pair so ctrlType is kept in this class's own field.
     */
    @Override
    public String getCtrlType() {
        return ctrlType;
    }

    @Override
    public void setCtrlType(String ctrlType) {
        this.ctrlType = ctrlType;
    }

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getSceneEpid() {
        return sceneEpid;
    }

    public void setSceneEpid(String sceneEpid) {
        this.sceneEpid = sceneEpid;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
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
}
