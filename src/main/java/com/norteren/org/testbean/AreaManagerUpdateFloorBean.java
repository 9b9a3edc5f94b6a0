/*
 * Groups the floorIndex, areaIndex and floorName strings sent together for a floor update; all
 * start null. Unlike AreaManagerReqBean, this type does not implement Serializable.
 */
package com.norteren.org.testbean;

public class AreaManagerUpdateFloorBean {
    private String floorIndex;
    private String areaIndex;
    private String floorName;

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

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }
}
