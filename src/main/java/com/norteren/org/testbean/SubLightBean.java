/*
 * Wraps a list of SLightBean items that starts empty; the setter swaps in the caller's list
 * reference.
 */
package com.norteren.org.testbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubLightBean implements Serializable {
	private List<SLightBean> sLightBeanList = new ArrayList<>();

	public SubLightBean() {
	}

	public List<SLightBean> getsLightBeanList() {
		return sLightBeanList;
	}

	public void setsLightBeanList(List<SLightBean> sLightBeanList) {
		this.sLightBeanList = sLightBeanList;
	}
}
