package com.branevex.utils;

/**
 * Checked exception of the application.
 */
@SuppressWarnings("serial")
public final class AppException extends Exception {

	/**
	 * With no message, getMessage() returns null.
	 */
	public AppException() {
	}

	public AppException(String msg) {
		super(msg);
	}
}
