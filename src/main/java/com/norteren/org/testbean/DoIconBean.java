/*
 * Pairs a device name and a val string with an image reference held as an int rather than a path
 * string.
 */
package com.norteren.org.testbean;

/**
 * 设备图标
 */
public class DoIconBean {
    /**
     * Defaults to 0 when unset.
     */
    private int imgPath;
    private String deviceName;
    private String val;

    public int getImgPath() {
        return imgPath;
    }

    public void setImgPath(int imgPath) {
        this.imgPath = imgPath;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
