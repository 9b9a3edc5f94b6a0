/*
 * Carries scene data made of a floor and area index, a gateway epid and an epid, a name, an oid
 * and val pair, text fields and a list of MqttCmd entries, each settable and readable without
 * checks. Unlike beans in this package that create their lists lazily, nothing here guards eps, so
 * getEps returns null until setEps has been called.
 */
package com.norteren.org.http.request;

import com.norteren.org.mqtt.MqttCmd;

import java.util.List;

public class DaliSceneReqBean {

    /**
     * Every field except eps is a string, so any numeric or flag value is kept as text and never
     * parsed in this class.
     */
    private String floorIndex;
    private String areaIndex;
    private String gwEpid;
    private String epid;
    private String name;
    private String oid;
    private String val;
    private String epsDsc;
    private String fullUpdate;
    private List<MqttCmd> eps;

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

    public String getGwEpid() {
        return gwEpid;
    }

    public void setGwEpid(String gwEpid) {
        this.gwEpid = gwEpid;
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

    public List<MqttCmd> getEps() {
        return eps;
    }

    /**
     * Stores the caller's list reference as given, so later changes the caller makes to that list
     * show up in this bean.
     */
    public void setEps(List<MqttCmd> eps) {
        this.eps = eps;
    }

    public String getEpsDsc() {
        return epsDsc;
    }

    public void setEpsDsc(String epsDsc) {
        this.epsDsc = epsDsc;
    }

    public String getFullUpdate() {
        return fullUpdate;
    }

    public void setFullUpdate(String fullUpdate) {
        this.fullUpdate = fullUpdate;
    }

}
