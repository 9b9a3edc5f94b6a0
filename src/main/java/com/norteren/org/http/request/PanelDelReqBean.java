/*
 * Pairs an epid with an index, both kept as strings that this class never parses or checks.
 */
package com.norteren.org.http.request;

public class PanelDelReqBean {

    private String epid;
    private String index;

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}
