package com.norteren.org.testbean;

public class JoinHomeResBean extends EntityBase222 {
    private String homeId;

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }
}
