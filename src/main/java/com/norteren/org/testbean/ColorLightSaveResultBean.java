/*
 * Response bean adding a pid string to the inherited status and msg.
 */
package com.norteren.org.testbean;

public class ColorLightSaveResultBean extends EntityBase222 {
    private String pid;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
