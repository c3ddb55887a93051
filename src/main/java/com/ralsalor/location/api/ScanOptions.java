package com.ralsalor.location.api;

/**
 * Scan accuracy of a zone. In strict mode MEDIUM needs signal strength 50 and HIGH needs 80 to
 * enter; without options no minimum applies.
 */
public enum ScanOptions {
	MEDIUM,
	
	HIGH
}
