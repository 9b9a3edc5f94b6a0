/*
 * Holds one shortcut entry as three strings with getters and setters; it can be Java-serialized,
 * and all fields stay null until set.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

public class ShortcutDataBean implements Serializable {

	private String epid;
	private String ctype;
	private String templateId;

	public ShortcutDataBean() {
	}

	public String getEpid() {
		return epid;
	}

	public void setEpid(String epid) {
		this.epid = epid;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}
}
