/*
 * Holds seven string fields (ctrlType, state, epid, devId, uuid, groupFlag, result) as a
 * MqttParamBase, all null until set. The accessors store and return values as given, with no
 * parsing or validation, so any format rules for these strings lie outside this class.
 */
package com.norteren.org.mqtt.ble;


public class MqttBleDeviceInfo extends MqttParamBase {
    private String ctrlType;
    private String state;
    private String epid;
    private String devId;
    private String uuid;
    private String groupFlag;
    private String result;

    /**
     * Overrides the MqttParamBase ctrlType accessors to use the field above.
     */
    @Override
    public String getCtrlType() {
        return ctrlType;
    }

    @Override
    public void setCtrlType(String ctrlType) {
        this.ctrlType = ctrlType;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getGroupFlag() {
        return groupFlag;
    }

    public void setGroupFlag(String groupFlag) {
        this.groupFlag = groupFlag;
    }


    /**
     * result has no default, so a reader must handle null when it was never set.
     */
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

}
