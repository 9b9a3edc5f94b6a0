/*
 * Carries one song's media source, name, id and mid as strings in a Serializable bean with plain
 * accessors.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

public class BackAudioOid105 implements Serializable {
    /**
     * All four fields start null; nothing here checks that they are set together, so a partly
     * filled instance is possible.
     */
    private String mediaSrc;
    private String songName;
    private String songId;
    private String songMid;

    public String getMediaSrc() {
        return mediaSrc;
    }

    public void setMediaSrc(String mediaSrc) {
        this.mediaSrc = mediaSrc;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getSongMid() {
        return songMid;
    }

    public void setSongMid(String songMid) {
        this.songMid = songMid;
    }
}
