/*
 * Checked exception carrying only a message, with no cause or extra fields.
 */
package com.branevex.exceptions;

public final class DataException extends Exception {
	public DataException(String message) {
		super(message);
	}
}
