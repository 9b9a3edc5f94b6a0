/*
 * Response bean adding a floor payload to the status and msg inherited from EntityBase222.
 */
package com.norteren.org.testbean;

public class AreaManagerAddFloorBean extends EntityBase222 {
    private AreaManagerUpdateFloorBean floor;

    public AreaManagerUpdateFloorBean getFloor() {
        return floor;
    }

    public void setFloor(AreaManagerUpdateFloorBean floor) {
        this.floor = floor;
    }
}
