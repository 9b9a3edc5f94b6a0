/*
 * Stores op, ctrlType, state, groupEpid and memberEpid as plain strings behind getters and
 * setters. Unlike GroupAddMemberResBean it extends no base class and implements Serializable
 * directly, so only these five fields take part in Java serialization.
 */
package com.norteren.org.mqtt.response;

import java.io.Serializable;

public class MqttBleGroupAddDevResBean implements Serializable {

    /**
     * Every field starts null; nothing here defaults or validates the values.
     */
    private String op;
    private String ctrlType;
    private String state;
    private String groupEpid;
    private String memberEpid;

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getCtrlType() {
        return ctrlType;
    }

    public void setCtrlType(String ctrlType) {
        this.ctrlType = ctrlType;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getGroupEpid() {
        return groupEpid;
    }

    public void setGroupEpid(String groupEpid) {
        this.groupEpid = groupEpid;
    }

    public String getMemberEpid() {
        return memberEpid;
    }

    public void setMemberEpid(String memberEpid) {
        this.memberEpid = memberEpid;
    }
}
