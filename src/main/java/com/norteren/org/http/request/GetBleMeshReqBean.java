/*
 * Mutable request body that names a gateway by its mac and uses mode to choose how much mesh
 * information the reply carries.
 */
package com.norteren.org.http.request;

/**
 * /wl/config/getBleInfo 请求，mode为 base 或 base,nodes
 */
public class GetBleMeshReqBean {
    private String mac;
    private String mode;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
