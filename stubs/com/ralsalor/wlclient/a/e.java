// Stand-in for the Worklight-style client under obfuscated names (com.ralsalor.wlclient.a.*).
package com.ralsalor.wlclient.a;

/**
 * Stand-in for the Worklight-style client's procedure invocation data (obfuscated name): which
 * adapter procedure to call.
 */
public class e {

	final String adapter;
	final String procedure;

	/** compressResponse asks the server to compress its answer; this client reads it plain. */
	public e(String adapter, String procedure, boolean compressResponse) {
		this.adapter = adapter;
		this.procedure = procedure;
	}
}
