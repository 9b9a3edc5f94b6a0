/*
 * Carries a search text and a page number, both as strings, in a Serializable bean; both are null
 * until set.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

public class BackAudioOid104 implements Serializable {
    private String searchText;
    private String pageNo;

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }
}
