// Stand-in for Google Play services, not served.
package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult: the result codes the code reads.
 */
public class ConnectionResult {

	public static final int SUCCESS = 0;
	static final int SERVICE_MISSING = 1;
}
