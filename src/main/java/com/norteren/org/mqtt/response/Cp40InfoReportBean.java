/*
 * Reports search info for one endpoint through a nested InfoBean holding a search result and a
 * count.
 */
package com.norteren.org.mqtt.response;

public class Cp40InfoReportBean {
    private String epid;
    /**
     * Null until set, so check getInfo() before reading its fields.
     */
    private InfoBean info;

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public static class InfoBean {
        private String searchResult;
        /**
         * The count is a string; parse it before using it as a number.
         */
        private String searchNum;

        public String getSearchResult() {
            return searchResult;
        }

        public void setSearchResult(String searchResult) {
            this.searchResult = searchResult;
        }

        public String getSearchNum() {
            return searchNum;
        }

        public void setSearchNum(String searchNum) {
            this.searchNum = searchNum;
        }
    }
}
