/*
 * Holds one alarm device's id, type, epid and name together with its list of AlarmAreaBean
 * entries, as a Serializable bean with plain accessors.
 */
package com.norteren.org.testbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 报警器
 */
public class AlarmBean implements Serializable {
    private String id;
    private String type;
    private String epid;
    private String name;
    /**
     * Starts as an empty ArrayList, so getmAlarmAreaList returns a non-null list until
     * setmAlarmAreaList is given null.
     */
    private List<AlarmAreaBean> mAlarmAreaList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<AlarmAreaBean> getmAlarmAreaList() {
        // Returns the stored list itself, so adding to or clearing the result changes this bean.
        return mAlarmAreaList;
    }

    public void setmAlarmAreaList(List<AlarmAreaBean> mAlarmAreaList) {
        this.mAlarmAreaList = mAlarmAreaList;
    }
}
