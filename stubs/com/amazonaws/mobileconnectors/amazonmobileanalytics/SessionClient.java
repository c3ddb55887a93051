// Stand-in for AWS Mobile Analytics with obfuscated member names.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

/**
 * Stand-in for AWS Mobile Analytics' SessionClient (obfuscated member names). No session is
 * reported anywhere.
 */
public class SessionClient {

	/** Pauses the session. */
	public void a() {
	}

	/** Resumes the session. */
	public void b() {
	}
}
