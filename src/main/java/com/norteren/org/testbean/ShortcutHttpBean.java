/*
 * Groups shortcut entries for one area index together with a confirm flag, in a form that can be
 * Java-serialized.
 */
package com.norteren.org.testbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShortcutHttpBean implements Serializable {
	private String areaIndex;
	private String confirmFlag;
	private List<ShortcutDataBean> shortcutList;

	/**
	 * Starts with the flag "0" and an empty list, so callers can add entries at once; the
	 * no-argument constructor instead leaves all three fields null.
	 */
	public ShortcutHttpBean(String areaIndex) {
		this.areaIndex = areaIndex;
		this.confirmFlag = "0";
		this.shortcutList = new ArrayList<>();
	}

	public ShortcutHttpBean() {
	}

	public String getAreaIndex() {
		return areaIndex;
	}

	public void setAreaIndex(String areaIndex) {
		this.areaIndex = areaIndex;
	}

	public String getConfirmFlag() {
		return confirmFlag;
	}

	public void setConfirmFlag(String confirmFlag) {
		this.confirmFlag = confirmFlag;
	}

	public List<ShortcutDataBean> getShortcutList() {
		return shortcutList;
	}

	public void setShortcutList(List<ShortcutDataBean> shortcutList) {
		this.shortcutList = shortcutList;
	}
}
