/*
 * Wraps a single string id with a getter and setter.
 */
package com.norteren.org.testbean;

public class ElementBean {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
