/*
 * Carries a group's groupEpid, a member's memberEpid, a state string and its own ctrlType,
 * extending MqttParamBase; every field is a String that stays null until set.
 */
package com.norteren.org.mqtt.response;

import com.norteren.org.mqtt.ble.MqttParamBase;

public class GroupAddMemberResBean extends MqttParamBase {

    private String groupEpid;
    private String memberEpid;
    private String state;
    private String ctrlType;

    /**
     * These overrides route reads and writes of ctrlType to the private field of this class, not
     * to anything inherited.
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
