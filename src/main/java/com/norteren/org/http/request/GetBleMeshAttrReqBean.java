/*
 * Holds a device MAC string and a key for one attribute query; both fields start null and nothing
 * here validates them.
 */
package com.norteren.org.http.request;

public class GetBleMeshAttrReqBean {
    private String devMac;
    private String key;

    public String getDevMac() {
        return devMac;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
