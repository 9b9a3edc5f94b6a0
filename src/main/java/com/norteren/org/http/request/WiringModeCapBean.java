/*
 * Holds a dim mode and a dim value as strings; the two-argument constructor sets them in that
 * order, and the empty one leaves both null for the setters to fill.
 */
package com.norteren.org.http.request;

import java.io.Serializable;

public class WiringModeCapBean implements Serializable {

    private String dimMode;
    private String dimValue;

    public WiringModeCapBean() {
    }

    public WiringModeCapBean(String dimMode, String dimValue) {
        this.dimMode = dimMode;
        this.dimValue = dimValue;
    }

    public String getDimMode() {
        return dimMode;
    }

    public void setDimMode(String dimMode) {
        this.dimMode = dimMode;
    }

    public String getDimValue() {
        return dimValue;
    }

    public void setDimValue(String dimValue) {
        this.dimValue = dimValue;
    }
}
