// Stand-in for the Worklight-style client under obfuscated names (com.ralsalor.wlclient.a.*).
package com.ralsalor.wlclient.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Worklight-style client's response (obfuscated name): the text the server sent
 * and, where it is JSON, the parsed object.
 */
public class j {

	private final String text;

	j(String text) {
		this.text = text;
	}

	/** The response text. */
	public String d() {
		return text;
	}

	/** The response as a JSON object, or null when it is not one. */
	public JSONObject g() {
		try {
			return new JSONObject(text);
		} catch (JSONException notJson) {
			return null;
		}
	}
}
