/*
 * Response returning the camera account as a nested User holding an accessToken and an appKey,
 * both strings. user stays null until set, so callers check it before reading the token.
 */
package com.norteren.org.http.response;

import com.norteren.org.testbean.EntityBase222;

/**
 * 萤石账号
 */
public class Ys7UserGetResBean extends EntityBase222 {
    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public static class User {
        private String accessToken;
        private String appKey;

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getAppKey() {
            return appKey;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }
    }
}
