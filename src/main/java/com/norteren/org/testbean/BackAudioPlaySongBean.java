/*
 * Holds the current playback state: a MediaBean with song name, source, picture URL, duration and
 * singers, plus play status, play time and volume. The outer and both nested classes implement
 * Serializable, so the whole tree can be serialized together.
 */
package com.norteren.org.testbean;

import java.io.Serializable;
import java.util.List;

/**
 * 背景音乐当前播放信息
 */
public class BackAudioPlaySongBean implements Serializable {
    /**
     * Null until setMedia runs, so callers reading song details must check it first.
     */
    private MediaBean media;
    private String playStat;
    /**
     * playTime and volume are ints defaulting to 0, while the media duration is a String, so
     * relating elapsed time to duration needs a conversion.
     */
    private int playTime;
    private int volume;

    public MediaBean getMedia() {
        return media;
    }

    public void setMedia(MediaBean media) {
        this.media = media;
    }

    public String getPlayStat() {
        return playStat;
    }

    public void setPlayStat(String playStat) {
        this.playStat = playStat;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * Must itself be Serializable because it is a field of the outer Serializable class; otherwise
     * serializing a bean with non-null media throws NotSerializableException.
     */
    public static class MediaBean implements Serializable {
        private String songName;
        private String mediaSrc;
        private String picURL;
        private String duration;
        private List<SingerBean> singer;

        public String getSongName() {
            return songName;
        }

        public void setSongName(String songName) {
            this.songName = songName;
        }

        public String getMediaSrc() {
            return mediaSrc;
        }

        public void setMediaSrc(String mediaSrc) {
            this.mediaSrc = mediaSrc;
        }

        public String getPicURL() {
            return picURL;
        }

        public void setPicURL(String picURL) {
            this.picURL = picURL;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public List<SingerBean> getSinger() {
            return singer;
        }

        public void setSinger(List<SingerBean> singer) {
            this.singer = singer;
        }
    }

    public static class SingerBean implements Serializable {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
