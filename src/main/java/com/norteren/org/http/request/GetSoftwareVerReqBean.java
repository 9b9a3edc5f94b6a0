/*
 * Holds the three strings of a software version query, which can be set at construction or one by
 * one through setters.
 */
package com.norteren.org.http.request;

public class GetSoftwareVerReqBean {

    private String softwareType;
    private String subType;
    private String currentVersion;

    /**
     * Leaves all three fields null, so the setters must fill them afterwards.
     */
    public GetSoftwareVerReqBean() {
    }

    /**
     * Assigns arguments in the order softwareType, subType, currentVersion, so swapped arguments
     * silently swap the fields.
     */
    public GetSoftwareVerReqBean(String softwareType, String subType, String currentVersion) {
        this.softwareType = softwareType;
        this.subType = subType;
        this.currentVersion = currentVersion;
    }

    public String getSoftwareType() {
        return softwareType;
    }

    public void setSoftwareType(String softwareType) {
        this.softwareType = softwareType;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

}
