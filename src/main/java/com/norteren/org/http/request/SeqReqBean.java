/*
 * Request body that saves an ordering. seqList keeps its strings in list order, and tag labels
 * which ordering they belong to, matching the pairs read back in SeqResBean.
 */
package com.norteren.org.http.request;

import java.util.List;

/**
 * 排序保存请求
 */
public class SeqReqBean {
    private String tag;
    private List<String> seqList;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<String> getSeqList() {
        return seqList;
    }

    public void setSeqList(List<String> seqList) {
        this.seqList = seqList;
    }
}
