/*
 * Describes one area by floor index, area index, name and type, all as strings;
 * AreaManagerAddRoomBean holds it as its area field.
 */
package com.norteren.org.testbean;

public class AreaManagerUpdateRoomBean {
    /**
     * The indexes are kept as strings, so any numeric use needs parsing by the caller, and null
     * means unset.
     */
    private String floorIndex;
    private String areaIndex;
    private String areaName;
    private String areaType;

    public String getFloorIndex() {
        return floorIndex;
    }

    public void setFloorIndex(String floorIndex) {
        this.floorIndex = floorIndex;
    }

    public String getAreaIndex() {
        return areaIndex;
    }

    public void setAreaIndex(String areaIndex) {
        this.areaIndex = areaIndex;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaType() {
        return areaType;
    }

    public void setAreaType(String areaType) {
        this.areaType = areaType;
    }
}
