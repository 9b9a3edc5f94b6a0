/*
 * Links a device epid and an index slot to a DeviceViewBean, with an icon index kept for editing
 * and a left-or-right side flag.
 */
package com.norteren.org.testbean;

/**
 * CT08写入和删除白光，各彩光开关灵
 *
 *
 */

public class Ct10LightBean {
    private String epid;
    private String index;
    /**
     * The setter keeps the DeviceViewBean reference it is given, not a copy, so changes made to
     * that object afterwards show through this bean too.
     */
    private DeviceViewBean deviceViewBean;
    private String iconIndex;//只用来编辑使用
    /**
     * Stored as a String, so compare it with "0" and "1" rather than as a number.
     */
    private String type;//左右操作 0 = 左  ，1 = 右

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public DeviceViewBean getDeviceViewBean() {
        return deviceViewBean;
    }

    public void setDeviceViewBean(DeviceViewBean deviceViewBean) {
        this.deviceViewBean = deviceViewBean;
    }

    public String getIconIndex() {
        return iconIndex;
    }

    public void setIconIndex(String iconIndex) {
        this.iconIndex = iconIndex;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
