/*
 * Wraps a single val string, null until setVal runs.
 */
package com.norteren.org.testbean;

/**
 * 空开电量
 */
public class ElectricBean {
    private String val;

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
