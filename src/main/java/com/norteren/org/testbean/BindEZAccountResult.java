/*
 * Adds an ipcUserId and ipcToken pair to whatever EntityBase222 holds; both are plain strings with
 * no checks and stay null until set.
 */
package com.norteren.org.testbean;

public class BindEZAccountResult extends EntityBase222 {
    private String ipcUserId;
    private String ipcToken;

    public String getIpcToken() {
        return ipcToken;
    }

    public void setIpcToken(String ipcToken) {
        this.ipcToken = ipcToken;
    }

    public String getIpcUserId() {
        return ipcUserId;
    }

    public void setIpcUserId(String ipcUserId) {
        this.ipcUserId = ipcUserId;
    }


}
