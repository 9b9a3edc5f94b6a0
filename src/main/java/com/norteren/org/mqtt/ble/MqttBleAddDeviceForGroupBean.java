/*
 * Names a group endpoint and a single member endpoint to add to it, with op and ctrlType
 * inherited.
 */
package com.norteren.org.mqtt.ble;

public class MqttBleAddDeviceForGroupBean extends MqttParamBase {
    private String groupEpid;
    private String memberEpid;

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
