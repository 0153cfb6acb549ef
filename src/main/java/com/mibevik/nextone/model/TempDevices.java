/*
 * Holds a device's address and name as plain mutable strings, both null until set.
 */
package com.mibevik.nextone.model;

public class TempDevices {

	private String devicesAddress;
	private String deviceName;
	
	public String getDevicesAddress() {
		return devicesAddress;
	}
	public void setDevicesAddress(String devicesAddress) {
		this.devicesAddress = devicesAddress;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	
	
}
