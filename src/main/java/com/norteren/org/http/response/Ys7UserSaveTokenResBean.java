/*
 * Response to saving a token. It returns the accessToken as a string alongside the EntityBase222
 * fields.
 */
package com.norteren.org.http.response;

import com.norteren.org.testbean.EntityBase222;

public class Ys7UserSaveTokenResBean extends EntityBase222 {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
