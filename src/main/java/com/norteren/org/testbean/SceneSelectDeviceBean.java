/*
 * Groups an eventName and an epid with a list of DeviceIBean entries; getmList and setmList pass
 * the list reference through unchanged.
 */
package com.norteren.org.testbean;

import java.io.Serializable;
import java.util.List;

public class SceneSelectDeviceBean implements Serializable {
    private String eventName;
    private String epid;
    /**
     * mList starts null, so a list must be set before anything can be added to it.
     */
    private List<DeviceIBean> mList;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public List<DeviceIBean> getmList() {
        return mList;
    }

    public void setmList(List<DeviceIBean> mList) {
        this.mList = mList;
    }
}
