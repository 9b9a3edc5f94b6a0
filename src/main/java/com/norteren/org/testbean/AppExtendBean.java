/*
 * Wraps a list of AppExtIBean entries so the list can be passed as one serializable object.
 */
package com.norteren.org.testbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Extend to main act
 */

public class AppExtendBean implements Serializable {
    /**
     * Starts as an empty ArrayList, so the getter is non-null until setiBeanList is given null;
     * the setter keeps the caller's list, not a copy.
     */
    private List<AppExtIBean> iBeanList = new ArrayList<>();

    public List<AppExtIBean> getiBeanList() {
        return iBeanList;
    }

    public void setiBeanList(List<AppExtIBean> iBeanList) {
        this.iBeanList = iBeanList;
    }
}
