/*
 * Holds a response with delay, command type, epid, panel mode and pipe strings plus a list of
 * child elements, on top of whatever EntityBase222 adds. Each child element is a bean of four
 * strings with getters and setters. The child list has no initializer, so it stays null until set.
 */
package com.norteren.org.testbean;

import java.io.Serializable;
import java.util.List;

public class TempPanelGetChildListResBean extends EntityBase222 {
	private String delay;
	private String cmdType;
	private String epid;
	private String panelMode;
	private String pipe;
	private List<ChildElemListBean> childElemList;

	public String getDelay() {
		return delay;
	}

	public void setDelay(String delay) {
		this.delay = delay;
	}

	public String getCmdType() {
		return cmdType;
	}

	public void setCmdType(String cmdType) {
		this.cmdType = cmdType;
	}

	public String getPanelMode() {
		return panelMode;
	}

	public void setPanelMode(String panelMode) {
		this.panelMode = panelMode;
	}

	public String getEpid() {
		return epid;
	}

	public void setEpid(String epid) {
		this.epid = epid;
	}

	public String getPipe() {
		return pipe;
	}

	public void setPipe(String pipe) {
		this.pipe = pipe;
	}

	public List<ChildElemListBean> getChildElemList() {
		return childElemList;
	}

	public void setChildElemList(List<ChildElemListBean> childElemList) {
		this.childElemList = childElemList;
	}

	/**
	 * Static, so instances need no enclosing response object and can be created or Java-serialized
	 * on their own.
	 */
	public static class ChildElemListBean implements Serializable {
		private String bandFlag;
		private String realSn;
		private String childEpid;
		private String statusEpid;

		public String getBandFlag() {
			return bandFlag;
		}

		public void setBandFlag(String bandFlag) {
			this.bandFlag = bandFlag;
		}

		public String getRealSn() {
			return realSn;
		}

		public void setRealSn(String realSn) {
			this.realSn = realSn;
		}

		public String getChildEpid() {
			return childEpid;
		}

		public void setChildEpid(String childEpid) {
			this.childEpid = childEpid;
		}

		public String getStatusEpid() {
			return statusEpid;
		}

		public void setStatusEpid(String statusEpid) {
			this.statusEpid = statusEpid;
		}
	}
}
