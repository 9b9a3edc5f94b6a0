/*
 * Holds a list of radio programme entries, each a ListBean with a song id and song name as
 * strings.
 */
package com.norteren.org.testbean;

import java.util.List;

/**
 * 电台节目列表
 */
public class BackAudioRadioListBean {
    /**
     * Null until setList runs, so callers must guard before iterating.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Distinct from the ListBean classes of the other audio beans despite the shared name.
     */
    public static class ListBean {
        private String songId;
        private String songName;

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
    }
}
