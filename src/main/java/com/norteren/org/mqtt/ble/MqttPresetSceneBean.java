/*
 * Carries ctrlType, sceneId, devEpid, sceneEpid, sceneFlag and an untyped sceneParam as a
 * MqttParamBase, built through a single five-argument constructor.
 */
package com.norteren.org.mqtt.ble;


public class MqttPresetSceneBean extends MqttParamBase {
    private String ctrlType;
    private String sceneId;
    private String devEpid;
    private String sceneEpid;
    private String sceneFlag;
    private Object sceneParam;

    /**
     * Sets every field except sceneFlag, which stays null until setSceneFlag is called; the Param
     * argument may be any object and is stored as the same reference.
     */
    public MqttPresetSceneBean(String ctrlType, String sceneId, String devEpid, String sceneEpid, Object Param) {
        this.ctrlType = ctrlType;
        this.sceneId = sceneId;
        this.devEpid = devEpid;
        this.sceneEpid = sceneEpid;
        this.sceneParam = Param;
    }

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

    public String getSceneFlag() {
        return sceneFlag;
    }

    public void setSceneFlag(String sceneFlag) {
        this.sceneFlag = sceneFlag;
    }

    /**
     * Returns Object, so callers must cast to the type that was stored.
     */
    public Object getSceneParam() {
        return sceneParam;
    }

    /**
     * This setter accepts only a String, so a non-String sceneParam can be placed only through the
     * constructor.
     */
    public void setSceneParam(String sceneParam) {
        this.sceneParam = sceneParam;
    }
}
