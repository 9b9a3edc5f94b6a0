/*
 * Packs a device MAC with a nested SecKeys holder of bleVer, seqNum, ivIndex, netKey, appKey and
 * an ExtInfo. Constructing the outer bean builds a SecKeys, and each SecKeys builds an ExtInfo, so
 * a fresh instance can be filled through getSecKeys() without null checks.
 */
package com.norteren.org.http.request;

import android.text.TextUtils;

import com.norteren.org.http.response.ExtInfo;

import java.io.Serializable;

public class UpdateSecKeysReqBean implements Serializable {

    private String devMac;
    private SecKeys secKeys;

    public String getDevMac() {
        return devMac;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public SecKeys getSecKeys() {
        return secKeys;
    }

    public void setSecKeys(SecKeys secKeys) {
        this.secKeys = secKeys;
    }

    public UpdateSecKeysReqBean() {
        // secKeys has no initializer, so it is always null here and the branch always runs;
        // setSecKeys(null) can still clear it later.
        if (this.secKeys == null) {
            this.secKeys = new SecKeys();
        }
    }

    /**
     * Inner and non-static: each SecKeys holds a reference to an enclosing UpdateSecKeysReqBean,
     * so code outside this class creates one as outer.new SecKeys().
     */
    public class SecKeys implements Serializable {
        private String bleVer;
        private String seqNum;
        private String ivIndex;
        private String netKey;
        private String appKey;
        private ExtInfo extInfo;

        public SecKeys() {
            if (this.extInfo == null) {
                this.extInfo = new ExtInfo();
            }
        }

        public String getBleVer() {
            return bleVer;
        }

        public void setBleVer(String bleVer) {
            this.bleVer = bleVer;
        }

        public String getIvIndex() {
            return ivIndex;
        }

        public void setIvIndex(String ivIndex) {
            this.ivIndex = ivIndex;
        }

        public String getNetKey() {
            return netKey;
        }

        public void setNetKey(String netKey) {
            this.netKey = netKey;
        }

        public String getAppKey() {
            return appKey;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public ExtInfo getExtInfo() {
            return extInfo;
        }

        public void setExtInfo(ExtInfo extInfo) {
            this.extInfo = extInfo;
        }

        public String getSeqNum() {
            // TextUtils.isEmpty treats null and "" alike, so an unset or empty seqNum reads as
            // "0", while the stored field stays unchanged.
            if (TextUtils.isEmpty(seqNum))
                return "0";
            return seqNum;
        }

        public void setSeqNum(String seqNum) {
            this.seqNum = seqNum;
        }
    }
}
