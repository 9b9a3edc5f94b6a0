/*
 * Response bean with two strings, upgrade and newVersions. setNewVersions takes a parameter named
 * newVersion but writes the plural newVersions field, which getNewVersions returns.
 */
package com.norteren.org.http.response;

import com.norteren.org.testbean.EntityBase222;

public class GetSoftwareVerResBean extends EntityBase222 {
    private  String upgrade;
    private String newVersions;

    public String getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(String upgrade) {
        this.upgrade = upgrade;
    }

    public String getNewVersions() {
        return newVersions;
    }

    public void setNewVersions(String newVersion) {
        this.newVersions = newVersion;
    }
}
