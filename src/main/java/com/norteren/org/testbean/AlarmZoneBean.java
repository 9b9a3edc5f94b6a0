/*
 * Carries an alarm zone's id and name as a Serializable pair of strings, both null until their
 * setters run.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

/**
 * 报警防区
 */
public class AlarmZoneBean implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
