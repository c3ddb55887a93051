// Stand-in for the Worklight-style client under obfuscated names (com.ralsalor.wlclient.a.*).
package com.ralsalor.wlclient.a;

/**
 * Stand-in for the Worklight-style client's response listener (obfuscated name): told of the
 * success or the failure of a server call, on the main thread.
 */
public interface k {

	void a(j response);

	void a(d failure);
}
