/*
 * Same shape as Ct10LightBean, except the slot at index points to a DeviceIBean command instead of
 * a DeviceViewBean, and there is no left-or-right side field.
 */
package com.norteren.org.testbean;

/**
 * CT08写入和删除午夜、离家、回家、会客、用餐、娱乐、回家、起床6种模式的开关
 *
 *
 */

public class Ct10SceneBean {
    private String epid;
    private String index;
    /**
     * The setter keeps the given DeviceIBean reference itself, so later edits to that object are
     * visible here as well.
     */
    private DeviceIBean deviceIBean;
    private String iconIndex;//只用来编辑使用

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

    public DeviceIBean getDeviceIBean() {
        return deviceIBean;
    }

    public void setDeviceIBean(DeviceIBean deviceIBean) {
        this.deviceIBean = deviceIBean;
    }

    public String getIconIndex() {
        return iconIndex;
    }

    public void setIconIndex(String iconIndex) {
        this.iconIndex = iconIndex;
    }
}
