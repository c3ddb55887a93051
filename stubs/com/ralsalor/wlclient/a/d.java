// Stand-in for the Worklight-style client under obfuscated names (com.ralsalor.wlclient.a.*).
package com.ralsalor.wlclient.a;

/**
 * Stand-in for the Worklight-style client's failure response (obfuscated name): why a server call
 * failed.
 */
public class d {

	private final String message;

	d(String message) {
		this.message = message;
	}

	/** The error message. */
	public String d() {
		return message;
	}

	@Override
	public String toString() {
		return message;
	}
}
