package com.ralsalor.location.internal.wifi;

/**
 * Starts a Wi-Fi scan whose results go to the given callback.
 */
public interface Scanner {
	
	void scan(ScanCallback callback) throws ScanException;
}
