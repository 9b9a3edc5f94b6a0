package com.norteren.org.testbean;

/**
 * /wl/device/join 请求
 */
public class JoinGatewayBean {
    private String deviceType;
    private String devMac;

    public JoinGatewayBean(String deviceType, String devMac) {
        this.deviceType = deviceType;
        this.devMac = devMac;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDevMac() {
        return devMac;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }
}
