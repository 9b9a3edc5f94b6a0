/*
 * Response holding one device whose only field is onlineFlag. The flag is a string, so callers
 * compare its text rather than read a boolean.
 */
package com.norteren.org.http.response;

import com.norteren.org.testbean.EntityBase222;

public class DeviceGetResBean extends EntityBase222 {
    private DeviceBean device;

    public DeviceBean getDevice() {
        return device;
    }

    public void setDevice(DeviceBean device) {
        this.device = device;
    }

    public static class DeviceBean {
        private String onlineFlag;

        public String getOnlineFlag() {
            return onlineFlag;
        }

        public void setOnlineFlag(String onlineFlag) {
            this.onlineFlag = onlineFlag;
        }
    }
}
