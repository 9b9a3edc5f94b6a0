package com.norteren.org.testbean;

import java.io.Serializable;

/**
 * 门禁呼叫推送附加字段
 */
public class JPushHikExtrasBean implements Serializable {
    private String control;
    private String deviceSerial;
    private String receiver;
    private String roomNumber;

    public String getControl() {
        return control;
    }

    public void setControl(String control) {
        this.control = control;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }
}
