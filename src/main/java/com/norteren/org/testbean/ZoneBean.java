/*
 * Serializable data holder for one zone (room) under a floor: its id, a type string, a name, the
 * id of its floor, device views, device commands, an AppExtendBean and a permission flag. Both
 * lists start as empty ArrayLists, so the getters return a non-null list unless a setter stores
 * null. Java serialization of a ZoneBean also writes the lists and appExtendBean, so their element
 * types must be Serializable too.
 */
package com.norteren.org.testbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 楼层下的区域（房间）
 */
public class ZoneBean implements Serializable {
    private String id;
    private String atype;
    private String name;
    private String floorId;
    private List<DeviceViewBean> deviceList = new ArrayList<>();
    private List<DeviceCmdBean> mDeviceCmdList = new ArrayList<>();
    private AppExtendBean appExtendBean;
    private boolean hasPermission;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAtype() {
        return atype;
    }

    public void setAtype(String atype) {
        this.atype = atype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFloorId() {
        return floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    /**
     * Returns the stored list itself, so adding to it changes this bean.
     */
    public List<DeviceViewBean> getDeviceList() {
        return deviceList;
    }

    /**
     * Keeps the caller's list by reference; later changes to it show through here.
     */
    public void setDeviceList(List<DeviceViewBean> deviceList) {
        this.deviceList = deviceList;
    }

    public List<DeviceCmdBean> getmDeviceCmdList() {
        return mDeviceCmdList;
    }

    public void setmDeviceCmdList(List<DeviceCmdBean> mDeviceCmdList) {
        this.mDeviceCmdList = mDeviceCmdList;
    }

    public AppExtendBean getAppExtendBean() {
        return appExtendBean;
    }

    public void setAppExtendBean(AppExtendBean appExtendBean) {
        this.appExtendBean = appExtendBean;
    }

    public boolean isHasPermission() {
        return hasPermission;
    }

    public void setHasPermission(boolean hasPermission) {
        this.hasPermission = hasPermission;
    }
}
