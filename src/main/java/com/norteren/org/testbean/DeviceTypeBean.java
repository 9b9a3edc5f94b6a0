/*
 * Pairs a device type and name with one DeviceViewBean, which is held raw without a type argument.
 */
package com.norteren.org.testbean;

/**
 * 设备类型（设备页分类）
 */
public class DeviceTypeBean {
    private String deviceType;
    private String deviceName;
    /**
     * Null until setDeviceViewBean runs; the getter returns the stored object, so changes made
     * through it reach the same device instance.
     */
    private DeviceViewBean deviceViewBean;

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public DeviceViewBean getDeviceViewBean() {
        return deviceViewBean;
    }

    public void setDeviceViewBean(DeviceViewBean deviceViewBean) {
        this.deviceViewBean = deviceViewBean;
    }
}
