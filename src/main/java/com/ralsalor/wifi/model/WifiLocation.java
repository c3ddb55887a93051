/*
 * Records the access points seen in one Wi-Fi scan, a primary access point, a confidence value and
 * a timestamp kept by TimestampedLocation. The constructor copies and sorts the points, and
 * getAccessPoints hands out a new list each call, so callers cannot reorder or change the stored
 * list. Equality and hashing add the point list and primary point to the parent's result;
 * confidence is left out of both.
 */
package com.ralsalor.wifi.model;

import com.ralsalor.location.common.TimestampedLocation;
import com.ralsalor.location.common.util.AccessPointComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Represents the Wi-Fi scan result
 */
public class WifiLocation extends TimestampedLocation {

	private final List<AccessPoint> accessPoints;
	private final AccessPoint primaryAccessPoint;
	private final Integer confidence;

	public WifiLocation(Collection<AccessPoint> accessPoints,
			AccessPoint primary, Integer confidence, long timestamp) {
		super(timestamp);
		if (accessPoints == null) {
			throw new IllegalArgumentException("accessPoints is null");
		}
		// Copying before sorting leaves the caller's collection untouched; the order comes from
		// AccessPointComparator, and because Collections.sort is stable, points it ranks equal
		// keep their input order, which equals then depends on.
		this.accessPoints = new ArrayList<AccessPoint>(accessPoints);
		this.primaryAccessPoint = primary;
		this.confidence = confidence;

		Collections.sort(this.accessPoints, new AccessPointComparator());
	}

	/**
	 * Leaves every field null and calls the parent's no-argument constructor implicitly.
	 */
	protected WifiLocation() {
		accessPoints = null;
		primaryAccessPoint = null;
		confidence = null;
	}

	public List<AccessPoint> getAccessPoints() {
		return new ArrayList<AccessPoint>(accessPoints);
	}

	public AccessPoint getPrimaryAccessPoint() {
		return primaryAccessPoint;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ ((accessPoints == null) ? 0 : accessPoints.hashCode());
		result = prime
				* result
				+ ((primaryAccessPoint == null) ? 0 : primaryAccessPoint
						.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		final WifiLocation other = (WifiLocation) obj;
		List<AccessPoint> accessPoints = this.accessPoints;
		List<AccessPoint> otherAccessPoints = other.accessPoints;
		if (accessPoints == null) {
			if (otherAccessPoints != null)
				return false;
		} else if (!accessPoints.equals(otherAccessPoints))
			return false;
		
		if (primaryAccessPoint == null) {
			if (other.primaryAccessPoint != null)
				return false;
		} else if (!primaryAccessPoint.equals(other.primaryAccessPoint))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "WLWifiLocation: " + accessPoints.toString();
	}
}
