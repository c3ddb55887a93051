package com.ralsalor.location.internal.wifi;

import com.ralsalor.wifi.model.AccessPoint;

/**
 * One network seen by a scan: the access point with its signal strength (0..100) and whether the
 * device is connected to it.
 */
public class ScanEntry extends AccessPoint {
	
	private final int signalStrength;
	private final boolean connected;
	
	public ScanEntry(String ssid, String macAddress, int signalStrength, boolean connected) {
		super(ssid, macAddress);
		this.signalStrength = signalStrength;
		this.connected = connected;
	}
	
	public int getSignalStrength() {
		return signalStrength;
	}
	
	public AccessPoint toAccessPoint() {
		return new AccessPoint(getSsid(), getMacAddress());
	}
}
