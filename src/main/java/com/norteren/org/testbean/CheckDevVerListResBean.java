/*
 * Response bean adding a version list to the inherited status and msg; each entry pairs an epid
 * with its version and max version.
 */
package com.norteren.org.testbean;

import java.util.List;

public class CheckDevVerListResBean extends EntityBase222 {
    /**
     * Null until setVersionList runs, so callers must check it before iterating.
     */
    private List<VersionListBean> versionList;

    public List<VersionListBean> getVersionList() {
        return versionList;
    }

    public void setVersionList(List<VersionListBean> versionList) {
        this.versionList = versionList;
    }

    public static class VersionListBean {
        private String epid;
        /**
         * version and maxVersion are both strings; nothing here compares them or parses them as
         * numbers.
         */
        private String version;
        private String maxVersion;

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
    }
}
