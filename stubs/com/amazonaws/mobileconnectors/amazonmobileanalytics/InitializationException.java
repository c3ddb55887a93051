// Stand-in for AWS Mobile Analytics with obfuscated member names.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

/**
 * Stand-in for AWS Mobile Analytics' InitializationException: the manager could not start.
 */
public class InitializationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InitializationException(String message) {
		super(message);
	}
}
