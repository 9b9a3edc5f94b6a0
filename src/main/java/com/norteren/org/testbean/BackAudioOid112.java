/*
 * Wraps a single string id in a Serializable bean; null until set.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

public class BackAudioOid112 implements Serializable {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
