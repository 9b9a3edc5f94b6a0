/*
 * Response bean with two strings, ipcUserId and accessToken, each read and written unchanged;
 * accessToken is declared after its accessors, which Java allows for fields.
 */
package com.norteren.org.http.response;

import com.norteren.org.testbean.EntityBase222;

public class Ys7UserGetTokenResBean extends EntityBase222 {
    private  String ipcUserId;

    public String getIpcUserId() {
        return ipcUserId;
    }

    public void setIpcUserId(String ipcUserId) {
        this.ipcUserId = ipcUserId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    private   String accessToken;
}
