// Stand-in for the Worklight-style client under obfuscated names (com.ralsalor.wlclient.a.*).
package com.ralsalor.wlclient.a;

/**
 * Stand-in for the Worklight-style client's request options (obfuscated name): the timeout of a
 * call.
 */
public class i {

	int timeout = 30000;

	/** Timeout in milliseconds. */
	public void a(int timeout) {
		this.timeout = timeout;
	}
}
