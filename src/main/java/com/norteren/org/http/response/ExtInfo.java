/*
 * Serializable holder for four Integer counts and limits, with a matching getter and setter for
 * each.
 */
package com.norteren.org.http.response;

import java.io.Serializable;

public class ExtInfo implements Serializable {
    private Integer addrMax;
    private Integer acGroupMax;
    private Integer groupMax;
    private Integer acCommonAddr;
    /**
     * All four fields start at 0, so a new instance returns 0 rather than null from each getter; a
     * setter can still store null afterwards.
     */
    public ExtInfo() {
        this.addrMax = 0;
        this.acGroupMax = 0;
        this.groupMax = 0;
        this.acCommonAddr = 0;
    }
    public Integer getAddrMax() {
        return addrMax;
    }

    public void setAddrMax(Integer addrMax) {
        this.addrMax = addrMax;
    }

    public Integer getAcGroupMax() {
        return acGroupMax;
    }

    public void setAcGroupMax(Integer acGroupMax) {
        this.acGroupMax = acGroupMax;
    }

    public Integer getGroupMax() {
        return groupMax;
    }

    public void setGroupMax(Integer groupMax) {
        this.groupMax = groupMax;
    }

    public Integer getAcCommonAddr() {
        return acCommonAddr;
    }

    public void setAcCommonAddr(Integer acCommonAddr) {
        this.acCommonAddr = acCommonAddr;
    }

}
