/*
 * Response to creating a home. It adds the new homeId to the fields inherited from EntityBase222.
 */
package com.norteren.org.http.response;

import com.norteren.org.testbean.EntityBase222;

public class CreateHomeResBean extends EntityBase222 {
    private String homeId;

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }
}
