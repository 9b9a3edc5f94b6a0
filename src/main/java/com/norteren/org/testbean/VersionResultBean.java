/*
 * Holds the result of a version check as four plain strings: an upgrade value, new version text,
 * change log and update time. There is no parsing and there are no defaults, so every field is
 * null until set.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

public class VersionResultBean implements Serializable {

	private String upgrade;
	private String newVersions;
	private String changelog;
	private String updateTime;

	public String getUpgrade() {
		return upgrade;
	}

	public void setUpgrade(String upgrade) {
		this.upgrade = upgrade;
	}

	public String getChangelog() {
		return changelog;
	}

	public void setChangelog(String changelog) {
		this.changelog = changelog;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getNewVersions() {
		return newVersions;
	}

	public void setNewVersions(String newVersions) {
		this.newVersions = newVersions;
	}
}
