/*
 * Carries one doorbell message as six strings (appliance, device serial, control, room number,
 * epid and receiver) with getters and setters. It has only the implicit no-argument constructor,
 * so every field is null until set, and it can be Java-serialized.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

public class Ys7DoorBellBean implements Serializable {

	private String appliance;
	private String deviceSerial;
	private String control;
	private String roomNumber;
	private String epid;
	private String receiver;

	public String getAppliance() {
		return appliance;
	}

	public void setAppliance(String appliance) {
		this.appliance = appliance;
	}

	public String getDeviceSerial() {
		return deviceSerial;
	}

	public void setDeviceSerial(String deviceSerial) {
		this.deviceSerial = deviceSerial;
	}

	public String getControl() {
		return control;
	}

	public void setControl(String control) {
		this.control = control;
	}

	public String getRoomNumber() {
		return roomNumber;
	}

	public void setRoomNumber(String roomNumber) {
		this.roomNumber = roomNumber;
	}

	public String getEpid() {
		return epid;
	}

	public void setEpid(String epid) {
		this.epid = epid;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
}
