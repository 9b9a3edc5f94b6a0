/*
 * Describes a scene as a MqttParamBase: identifying strings (oid, name, epid, realSn, floorIndex,
 * areaIndex, val, fullUpdate, epsDsc), a shortcutFlag, and two lists, eps of MqttCmd and linkEps
 * of LinkageDeviceTempBean. Both lists start empty, so callers can add to the result of getEps or
 * getLinkEps without first setting one.
 */
package com.norteren.org.mqtt.ble;

import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.testbean.LinkageDeviceTempBean;

import java.util.ArrayList;
import java.util.List;


public class MqttSceneAddBean extends MqttParamBase {
    private String oid;
    /**
     * Defaults to "1"; apart from the two lists, it is the only field with a non-null starting
     * value.
     */
    private String shortcutFlag = "1";
    private String name;
    private String epid;
    private String realSn;
    private String floorIndex;
    private String areaIndex;
    private String val;
    /**
     * Initialised to an empty list; setEps can replace it with any list, null included, and getEps
     * then returns that value unchanged.
     */
    private List<MqttCmd> eps = new ArrayList<>();
    private List<LinkageDeviceTempBean> linkEps = new ArrayList<>();
    private String fullUpdate;
    private String epsDsc;

    public String getRealSn() {
        return realSn;
    }

    public void setRealSn(String realSn) {
        this.realSn = realSn;
    }

    public String getFloorIndex() {
        return floorIndex;
    }

    public void setFloorIndex(String floorIndex) {
        this.floorIndex = floorIndex;
    }

    public String getAreaIndex() {
        return areaIndex;
    }

    public void setAreaIndex(String areaIndex) {
        this.areaIndex = areaIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getEpsDsc() {
        return epsDsc;
    }

    public void setEpsDsc(String epsDsc) {
        this.epsDsc = epsDsc;
    }

    public String getShortcutFlag() {
        return shortcutFlag;
    }

    public void setShortcutFlag(String shortcutFlag) {
        this.shortcutFlag = shortcutFlag;
    }

    public List<MqttCmd> getEps() {
        return eps;
    }

    public void setEps(List<MqttCmd> eps) {
        this.eps = eps;
    }

    public List<LinkageDeviceTempBean> getLinkEps() {
        // If setLinkEps(null) was called, a new empty list is returned instead; it is not stored,
        // so items added to it are lost and the next call returns another fresh list.
        if (linkEps != null) {
            return linkEps;
        }
        return new ArrayList<>();
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show
     * through getLinkEps.
     */
    public void setLinkEps(List<LinkageDeviceTempBean> linkEps) {
        this.linkEps = linkEps;
    }

    public String getFullUpdate() {
        return fullUpdate;
    }

    public void setFullUpdate(String fullUpdate) {
        this.fullUpdate = fullUpdate;
    }


}
