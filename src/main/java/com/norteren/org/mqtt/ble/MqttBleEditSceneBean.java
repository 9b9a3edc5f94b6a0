/*
 * Carries ctrlType, sceneId, devEpid and sceneEpid as a MqttParamBase that can be set as the param
 * of a MqttBleRequestBase.
 */
package com.norteren.org.mqtt.ble;


public class MqttBleEditSceneBean extends MqttParamBase {
    private String ctrlType;
    private String sceneId;
    private String devEpid;
    private String sceneEpid;

    /**
     * The only constructor, so each instance must be created with all four values; the setters may
     * replace them afterwards.
     */
    public MqttBleEditSceneBean(String ctrlType, String sceneId, String devEpid, String sceneEpid) {
        this.ctrlType = ctrlType;
        this.sceneId = sceneId;
        this.devEpid = devEpid;
        this.sceneEpid = sceneEpid;
    }

    /**
     * ctrlType is stored here, overriding the base accessors.
     */
    @Override
    public String getCtrlType() {
        return ctrlType;
    }

    @Override
    public void setCtrlType(String ctrlType) {
        this.ctrlType = ctrlType;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getDevEpid() {
        return devEpid;
    }

    public void setDevEpid(String devEpid) {
        this.devEpid = devEpid;
    }

    public String getSceneEpid() {
        return sceneEpid;
    }

    public void setSceneEpid(String sceneEpid) {
        this.sceneEpid = sceneEpid;
    }
}
