/*
 * Response returning saved orderings as a list of DataBean. Each entry is a tag with its seqList,
 * the same pair SeqReqBean sends, so several orderings can come back at once.
 */
package com.norteren.org.http.response;

import com.norteren.org.testbean.EntityBase222;

import java.util.List;

public class SeqResBean extends EntityBase222 {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String tag;
        /**
         * The saved order is the order of this list.
         */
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
}
