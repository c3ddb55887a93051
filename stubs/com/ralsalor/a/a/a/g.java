package com.ralsalor.a.a.a;

/**
 * Stand-in for the geofence library's acquisition failure callback (obfuscated name).
 */
public interface g {

	void a(f error);
}
