/*
 * Holds the values of one alarm zone update as plain strings, with a getter and a setter for each
 * field; no method checks or converts a value, so whatever format the caller stores is what the
 * bean carries.
 */
package com.norteren.org.http.request;

public class AlarmUpdateReqBean {

    /**
     * Every field starts null and stays null until its setter is called, so a partly filled bean
     * carries nulls for the rest.
     */
    private String epid;

    private String zoneId;

    private String zoneName;

    private String openFlag;

    private String zoneType;

    private String triggleFlag;

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getOpenFlag() {
        return openFlag;
    }

    public void setOpenFlag(String openFlag) {
        this.openFlag = openFlag;
    }

    public String getZoneType() {
        return zoneType;
    }

    public void setZoneType(String zoneType) {
        this.zoneType = zoneType;
    }

    public String getTriggleFlag() {
        return triggleFlag;
    }

    public void setTriggleFlag(String triggleFlag) {
        this.triggleFlag = triggleFlag;
    }
}
