/*
 * Represents one floor-and-area choice with ids and names for both levels, a combined display name
 * and a checked flag; unlike most beans here it does not implement Serializable.
 */
package com.norteren.org.testbean;

/**
 * 楼层-区域选择项
 */
public class AreaBean {
    private String floorId;
    private String areaId;
    private String floorName;
    private String areaName;
    /**
     * Stored separately from floorName and areaName; nothing here derives it from them, so callers
     * must set it themselves.
     */
    private String completeName;
    /**
     * Defaults to false, so a new item starts unchecked.
     */
    private boolean checked;

    public String getFloorId() {
        return floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getCompleteName() {
        return completeName;
    }

    public void setCompleteName(String completeName) {
        this.completeName = completeName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
