package com.norteren.org.testbean;

import java.util.List;

public class GetDevVersionListRes extends EntityBase222 {
    private List<VersionListBean> versionList;

    public List<VersionListBean> getVersionList() {
        return versionList;
    }

    public void setVersionList(List<VersionListBean> versionList) {
        this.versionList = versionList;
    }

    public static class VersionListBean {
        private String sn;
        private String epid;
        private String version;
        private String maxVersion;
        private String bleVersion;
        private String maxBleVersion;
        private String canVersion;
        private String maxCanVersion;

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getEpid() {
            return epid;
        }

        public void setEpid(String epid) {
            this.epid = epid;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getMaxVersion() {
            return maxVersion;
        }

        public void setMaxVersion(String maxVersion) {
            this.maxVersion = maxVersion;
        }

        public String getBleVersion() {
            return bleVersion;
        }

        public void setBleVersion(String bleVersion) {
            this.bleVersion = bleVersion;
        }

        public String getMaxBleVersion() {
            return maxBleVersion;
        }

        public void setMaxBleVersion(String maxBleVersion) {
            this.maxBleVersion = maxBleVersion;
        }

        public String getCanVersion() {
            return canVersion;
        }

        public void setCanVersion(String canVersion) {
            this.canVersion = canVersion;
        }

        public String getMaxCanVersion() {
            return maxCanVersion;
        }

        public void setMaxCanVersion(String maxCanVersion) {
            this.maxCanVersion = maxCanVersion;
        }
    }
}
