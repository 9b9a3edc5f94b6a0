/*
 * Asks for the on/off state of endpoints listed as ints, on top of the inherited op and ctrlType.
 */
package com.norteren.org.mqtt.ble;

public class GetAllOnOffStatusBean extends MqttParamBase {
    private int[] epidList;

    public int[] getEpidList() {
        return epidList;
    }

    public void setEpidList(int[] epidList) {
        this.epidList = epidList;
    }
}
