/*
 * Wraps one int playTime, which reads as 0 until setPlayTime is called.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

public class BackAudioOid108 implements Serializable{
    private int playTime;

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }
}
