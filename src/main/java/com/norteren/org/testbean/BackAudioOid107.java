/*
 * Holds a single int duration, which reads 0 until setDuration is called.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

public class BackAudioOid107 implements Serializable {
    private int duration;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
