/*
 * Groups a list of radio entries under one int classify id; each ListBean carries an album id,
 * album name and picture URL as strings.
 */
package com.norteren.org.testbean;

import java.util.List;

/**
 * 电台列表
 */
public class BackAudioRadioItemBean {
    /**
     * Defaults to 0 when unset.
     */
    private int classifyId;
    /**
     * Null until setList runs, not an empty list.
     */
    private List<ListBean> list;

    public int getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(int classifyId) {
        this.classifyId = classifyId;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Static nested, so entries are built without an outer instance and can be handled on their
     * own.
     */
    public static class ListBean {
        private String albumId;
        private String albumName;
        private String picURL;

        public String getAlbumId() {
            return albumId;
        }

        public void setAlbumId(String albumId) {
            this.albumId = albumId;
        }

        public String getAlbumName() {
            return albumName;
        }

        public void setAlbumName(String albumName) {
            this.albumName = albumName;
        }

        public String getPicURL() {
            return picURL;
        }

        public void setPicURL(String picURL) {
            this.picURL = picURL;
        }
    }
}
