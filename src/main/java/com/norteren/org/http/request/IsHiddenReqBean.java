/*
 * Pairs an epid with a hidden flag held as text; neither value is parsed or checked here.
 */
package com.norteren.org.http.request;

public class IsHiddenReqBean {

    private String epid;
    private String hidden;

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getHidden() {
        return hidden;
    }

    public void setHidden(String hidden) {
        this.hidden = hidden;
    }
}
