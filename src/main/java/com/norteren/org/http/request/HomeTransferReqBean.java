/*
 * Mutable request body pairing a home id with a user id, both plain strings set through setters
 * with no checks.
 */
package com.norteren.org.http.request;

public class HomeTransferReqBean {
    private String homeId;
    private String userId;

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
