/*
 * Response bean exposing an ExtInfoBean with four Integer values, acCommonAddr, acGroupMax,
 * addrMax and groupMax, through plain getters and setters.
 */
package com.norteren.org.http.response;

import com.norteren.org.testbean.EntityBase222;

import java.io.Serializable;

public class GetBleMeshAttrResBean extends EntityBase222 {

    private ExtInfoBean extInfo;

    public ExtInfoBean getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(ExtInfoBean extInfo) {
        this.extInfo = extInfo;
    }

    /**
     * ExtInfo in this package has the same four fields, but ExtInfoBean has no constructor that
     * fills defaults, so each getter returns null until its setter runs. The class is static and
     * Serializable, so it can be built on its own.
     */
    public static class ExtInfoBean implements Serializable{

        private Integer acCommonAddr;
        private Integer acGroupMax;
        private Integer addrMax;
        private Integer groupMax;

        public Integer getAcCommonAddr() {
            return acCommonAddr;
        }

        public void setAcCommonAddr(Integer acCommonAddr) {
            this.acCommonAddr = acCommonAddr;
        }

        public Integer getAcGroupMax() {
            return acGroupMax;
        }

        public void setAcGroupMax(Integer acGroupMax) {
            this.acGroupMax = acGroupMax;
        }

        public Integer getAddrMax() {
            return addrMax;
        }

        public void setAddrMax(Integer addrMax) {
            this.addrMax = addrMax;
        }

        public Integer getGroupMax() {
            return groupMax;
        }

        public void setGroupMax(Integer groupMax) {
            this.groupMax = groupMax;
        }
    }
}
