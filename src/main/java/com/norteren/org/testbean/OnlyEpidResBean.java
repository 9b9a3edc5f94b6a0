package com.norteren.org.testbean;

public class OnlyEpidResBean extends EntityBase222 {
    private String epid;

    public OnlyEpidResBean() {
    }

    public OnlyEpidResBean(String epid) {
        this.epid = epid;
    }

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }
}
