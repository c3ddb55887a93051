package com.branevex.utils;

public final class TextSizer {

	/**
	 * Computes the text size for the given text.
	 * 
	 * @param text text
	 * @return size for the given text.
	 */
	public static final float getTextSize(String text) {
		// Text of up to 9 characters gets 24, 10 to 12 gets 18, and longer text gets 16. For
		// example, 11 characters gives 18.
		return text.length() <= 9 ? 24f :  (text.length() > 9 && text.length() <= 12) ? 18f : 16f;
	}
}
