/*
 * Extends DeviceViewBean with an int id, a zone description string and a list of child
 * DeviceStickyBean entries.
 */
package com.norteren.org.testbean;

import java.io.Serializable;
import java.util.List;

/**
 * //设备
 *
 *
 */
public class DeviceStickyBean extends DeviceViewBean implements Serializable {
    private List<DeviceStickyBean> mDeviceSubBean;//无用变量
    /**
     * Defaults to -1 rather than Java's 0, so an instance whose id was never set reads -1 and
     * stays distinct from a real id of 0.
     */
    private int id = -1;//used in MVP


    private String deviceZoneDesc;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<DeviceStickyBean> getmDeviceSubBean() {
        return mDeviceSubBean;
    }

    public void setmDeviceSubBean(List<DeviceStickyBean> mDeviceSubBean) {
        this.mDeviceSubBean = mDeviceSubBean;
    }


    public String getDeviceZoneDesc() {
        return deviceZoneDesc;
    }

    public void setDeviceZoneDesc(String deviceZoneDesc) {
        this.deviceZoneDesc = deviceZoneDesc;
    }
}
