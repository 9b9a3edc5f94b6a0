package com.norteren.org.testbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 楼层
 */
public class FloorBean implements Serializable {
    private String id;
    private String name;
    private String zoneId;
    private List<ZoneBean> mZoneList = new ArrayList<>();
    private boolean hasPermission;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public List<ZoneBean> getmZoneList() {
        return mZoneList;
    }

    public void setmZoneList(List<ZoneBean> mZoneList) {
        this.mZoneList = mZoneList;
    }

    public boolean isHasPermission() {
        return hasPermission;
    }

    public void setHasPermission(boolean hasPermission) {
        this.hasPermission = hasPermission;
    }
}
