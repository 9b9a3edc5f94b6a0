/*
 * Wraps a single type string, set through the constructor or through setType.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

public class OnlyTypeBean implements Serializable {
    private String type;

    public OnlyTypeBean(String type) {
        this.type = type;
    }

    /**
     * Leaves type null until setType is called.
     */
    public OnlyTypeBean() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
