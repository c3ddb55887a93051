/*
 * Checked exception that stores an error code alongside the usual message text.
 */
package com.branevex.exceptions;

public final class CodedException extends Exception {

	private final String errorCode;

	public CodedException(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

}
