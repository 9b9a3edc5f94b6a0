/*
 * Reports the outcome for one scene on one device, with op and ctrlType inherited.
 */
package com.norteren.org.mqtt.ble;

/**
 * 场景配置/删除结果，state 0成功 1失败
 */
public class MqttSceneDelBean extends MqttParamBase {
    private String devEpid;
    private String sceneId;
    private String sceneEpid;
    /**
     * Kept as a string, so a success check compares text with "0", not a number.
     */
    private String state;

    public String getDevEpid() {
        return devEpid;
    }

    public void setDevEpid(String devEpid) {
        this.devEpid = devEpid;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getSceneEpid() {
        return sceneEpid;
    }

    public void setSceneEpid(String sceneEpid) {
        this.sceneEpid = sceneEpid;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
