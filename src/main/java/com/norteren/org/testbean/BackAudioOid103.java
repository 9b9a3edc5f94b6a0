/*
 * Holds a beginIndex and num pair of ints; as primitives both default to 0, so an unset value
 * reads the same as zero.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

public class BackAudioOid103 implements Serializable{
    private int beginIndex;
    private int num;

    public int getBeginIndex() {
        return beginIndex;
    }

    public void setBeginIndex(int beginIndex) {
        this.beginIndex = beginIndex;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
