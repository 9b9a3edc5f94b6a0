/*
 * Carries a single appliance string, null until set, that can be Java-serialized.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

public class TPushBaseExtrasBean implements Serializable {
	private String appliance;

	public TPushBaseExtrasBean() {
	}

	public String getAppliance() {
		return appliance;
	}

	public void setAppliance(String appliance) {
		this.appliance = appliance;
	}
}
