/*
 * Groups alarm zones under an area with an id and name, and can be serialized as one object.
 */
package com.norteren.org.testbean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 报警区域
 */
public class AlarmAreaBean implements Serializable {
    private String id;
    private String name;
    /**
     * Starts empty so zones can be added through getmAlarmZoneList() directly; setmAlarmZoneList
     * replaces it, storing the given list rather than a copy.
     */
    private ArrayList<AlarmZoneBean> mAlarmZoneList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<AlarmZoneBean> getmAlarmZoneList() {
        return mAlarmZoneList;
    }

    public void setmAlarmZoneList(ArrayList<AlarmZoneBean> mAlarmZoneList) {
        this.mAlarmZoneList = mAlarmZoneList;
    }
}
