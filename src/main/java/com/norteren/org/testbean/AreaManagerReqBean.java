/*
 * Request body holding a single floorIndex string, null until set and serializable so it can be
 * passed intact.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

/**
 * 区域管理 区域列表请求body
 *
 *
 */

public class AreaManagerReqBean implements Serializable {
    private String floorIndex;

    public String getFloorIndex() {
        return floorIndex;
    }

    public void setFloorIndex(String floorIndex) {
        this.floorIndex = floorIndex;
    }
}
