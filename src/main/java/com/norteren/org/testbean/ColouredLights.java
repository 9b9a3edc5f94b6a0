/*
 * Describes one coloured light by type, epid, direction, four edge values top, left, rigth and
 * bottom, and two int addresses.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

/**
 * lonColorTrips下的彩灯
 */
public class ColouredLights implements Serializable {
    private String type;
    private String epid;
    private String direction;
    /**
     * The four edge values are strings, null until set; nothing here checks or relates them.
     */
    private String top;
    private String left;
    /**
     * Its accessors are getRigth and setRigth, so tools that map bean properties use the name
     * rigth for this value.
     */
    private String rigth;
    private String bottom;
    /**
     * addr1 and addr2 are ints and read 0 when unset, unlike the string fields, which read null.
     */
    private int addr1;
    private int addr2;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public String getRigth() {
        return rigth;
    }

    public void setRigth(String rigth) {
        this.rigth = rigth;
    }

    public String getBottom() {
        return bottom;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }

    public int getAddr1() {
        return addr1;
    }

    public void setAddr1(int addr1) {
        this.addr1 = addr1;
    }

    public int getAddr2() {
        return addr2;
    }

    public void setAddr2(int addr2) {
        this.addr2 = addr2;
    }
}
