/*
 * Wraps a single string error in a Serializable bean, null until setError runs.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

public class BackAudioOid114 implements Serializable {
    private String error;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
