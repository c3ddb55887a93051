package com.ralsalor.location.internal.wifi;

import java.util.Collection;

/**
 * Receives the entries of one finished scan and the scan time.
 */
public interface ScanCallback {
	
	void onScanResults(Collection<ScanEntry> results, long timestamp);
}
