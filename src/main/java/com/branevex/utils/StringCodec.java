package com.branevex.utils;

import android.util.Base64;

/**
 * Base64 text form of binary data.
 */
public final class StringCodec {

	private StringCodec() {
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}

	/**
	 * With lineBreaks the output is wrapped every 76 characters; without, it is one line.
	 */
	public static String encode(byte[] data, boolean lineBreaks) {
		return Base64.encodeToString(data, lineBreaks ? Base64.DEFAULT : Base64.NO_WRAP);
	}
}
