/*
 * Holds a search result list; each ListBean gives a song id, song name and a list of SingerBean
 * entries with a singer name each.
 */
package com.norteren.org.testbean;

import java.util.List;

/**
 * 背景音乐云端搜索结果
 */
public class BackAudioSearchResultBean {
    /**
     * Null until setList runs, so an unset result and an empty one differ.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {
        private String songId;
        private String songName;
        private List<SingerBean> singer;

        public String getSongId() {
            return songId;
        }

        public void setSongId(String songId) {
            this.songId = songId;
        }

        public String getSongName() {
            return songName;
        }

        public void setSongName(String songName) {
            this.songName = songName;
        }

        public List<SingerBean> getSinger() {
            return singer;
        }

        public void setSinger(List<SingerBean> singer) {
            this.singer = singer;
        }
    }

    /**
     * Separate from the SingerBean of BackAudioLocalBean and BackAudioPlaySongBean, so lists of
     * one cannot be assigned to the others.
     */
    public static class SingerBean {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
