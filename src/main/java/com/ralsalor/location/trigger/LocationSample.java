/*
 * Holds one Wi-Fi scan: its entries, an access point kept as accuracy, an optional timestamp, and
 * an elapsed time stored by the base class. Triggers receive samples through update and compare
 * them with equals.
 */
package com.ralsalor.location.trigger;

import com.ralsalor.wifi.model.AccessPoint;
import com.ralsalor.wifi.model.WifiLocation;
import com.ralsalor.location.internal.TimedSample;
import com.ralsalor.location.internal.wifi.ScanEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LocationSample extends TimedSample {
	private final List<ScanEntry> scanResults;
	private final AccessPoint accuracy;
	private final Integer timestamp;
	
	public LocationSample(Collection<ScanEntry> scanResults, AccessPoint accuracy,
			Integer timestamp, long timeElapsedMillis) {
		super(timeElapsedMillis);
		// Copying into a new list means later changes to the caller's collection do not alter this
		// sample; getScanResults returns this list itself.
		this.scanResults = new ArrayList<ScanEntry>(scanResults);
		this.accuracy = accuracy;
		this.timestamp = timestamp;
	}

	/**
	 * Converts each entry to an access point and builds a location from them, the accuracy point,
	 * the timestamp and the base class's time.
	 */
	public WifiLocation toPosition() {
		List<AccessPoint> accessPoints = new ArrayList<AccessPoint>();
		for (ScanEntry r : scanResults) {
			accessPoints.add(r.toAccessPoint());
		}
		return new WifiLocation(accessPoints, accuracy,
				timestamp, super.getTime());
	}
	
	public List<ScanEntry> getScanResults() {
		return scanResults;
	}

	public AccessPoint getAccuracy() {
		return accuracy;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((scanResults == null) ? 0 : scanResults.hashCode());
		result = prime * result + ((accuracy == null) ? 0 : accuracy.hashCode());
		result = prime * result + ((timestamp == null) ? 0 : timestamp.hashCode());
		return result;
	}

	/**
	 * Equal only when the base class's equality holds and the entry lists, in order, the accuracy
	 * point and the timestamp all match; ChangeTrigger depends on this.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		LocationSample other = (LocationSample) obj;
		if (scanResults == null) {
			if (other.scanResults != null)
				return false;
		} else if (!scanResults.equals(other.scanResults))
			return false;
		if (accuracy == null) {
			if (other.accuracy != null)
				return false;
		} else if (!accuracy.equals(other.accuracy))
			return false;
		if (timestamp == null) {
			if (other.timestamp != null)
				return false;
		} else if (!timestamp.equals(other.timestamp))
			return false;
		return true;
	}
}
