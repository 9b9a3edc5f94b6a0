// Stand-in for the EZVIZ open SDK (not served here): a recording stored on a device.
package com.videogo.openapi.bean;

import java.util.Calendar;

public class EZDeviceRecordFile {

    private Calendar startTime;
    private Calendar stopTime;

    public Calendar getStartTime() {
        return startTime;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public Calendar getStopTime() {
        return stopTime;
    }

    public void setStopTime(Calendar stopTime) {
        this.stopTime = stopTime;
    }
}
