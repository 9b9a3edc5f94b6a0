/*
 * Response bean adding an area payload, an AreaManagerUpdateRoomBean, to the status and msg
 * inherited from EntityBase222.
 */
package com.norteren.org.testbean;

public class AreaManagerAddRoomBean extends EntityBase222 {
    private AreaManagerUpdateRoomBean area;

    public AreaManagerUpdateRoomBean getArea() {
        return area;
    }

    public void setArea(AreaManagerUpdateRoomBean area) {
        this.area = area;
    }
}
