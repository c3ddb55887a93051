package com.ralsalor.location.internal.wifi;

import com.ralsalor.wifi.model.WifiException;

/**
 * Thrown when a scan cannot start. The message is the error type's name.
 */
public class ScanException extends RuntimeException {
	
	public ScanException(WifiException.ErrorType errorType) {
		super(errorType.name());
	}
}
