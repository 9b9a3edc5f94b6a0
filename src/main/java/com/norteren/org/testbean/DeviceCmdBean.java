/*
 * Groups a device's epid with its ctype, rw, etype and viewType strings and the list of
 * DeviceIBean commands belonging to it. Unlike DeviceIBean, the getters here return ctype and
 * etype exactly as stored, null included, with no "0" fallback.
 */
package com.norteren.org.testbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * mqtt设备指令集合
 *
 *
 */

public class DeviceCmdBean implements Serializable {
    private String epid;
    private String ctype;
    private String rw;
    private String etype;
    private String viewType;
    /**
     * Starts as an empty ArrayList, so callers can add to it at once; setmDeviceIList replaces the
     * list itself, and passing null makes the getter return null.
     */
    private List<DeviceIBean> mDeviceIList = new ArrayList<>();

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public String getRw() {
        return rw;
    }

    public void setRw(String rw) {
        this.rw = rw;
    }

    public String getEtype() {
        return etype;
    }

    public void setEtype(String etype) {
        this.etype = etype;
    }

    public List<DeviceIBean> getmDeviceIList() {
        return mDeviceIList;
    }

    public void setmDeviceIList(List<DeviceIBean> mDeviceIList) {
        this.mDeviceIList = mDeviceIList;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }
}
