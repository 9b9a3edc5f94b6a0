/*
 * Describes an album by its name, two identifiers and a media source, all strings that stay null
 * until set and serialize together.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

public class BackAudioOid113 implements Serializable{
    private String albumName;// 专辑名称
    /**
     * albumMid is stored apart from albumId, and nothing in this class keeps the two in step, so
     * setting one leaves the other unchanged.
     */
    private String albumMid;
    private String albumId;// 专辑id
    private String mediaSrc;

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumMid() {
        return albumMid;
    }

    public void setAlbumMid(String albumMid) {
        this.albumMid = albumMid;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getMediaSrc() {
        return mediaSrc;
    }

    public void setMediaSrc(String mediaSrc) {
        this.mediaSrc = mediaSrc;
    }
}
