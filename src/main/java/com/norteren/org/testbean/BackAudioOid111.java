/*
 * Carries paging and filter values: area, page number and page size as strings, and type and
 * classify id as ints.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

public class BackAudioOid111 implements Serializable {
    private String area;
    private String pageNum;
    private String pageSize;
    /**
     * The int fields default to 0 while the string fields default to null, so an unset type or
     * classifyId cannot be told apart from an explicit 0.
     */
    private int type;
    private int classifyId;

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getPageNum() {
        return pageNum;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(int classifyId) {
        this.classifyId = classifyId;
    }
}
