// Stand-in for AWS Mobile Analytics with obfuscated member names.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for AWS Mobile Analytics' AnalyticsEvent (b() is its obfuscated addAttribute): a named
 * event with its attributes.
 */
public class AnalyticsEvent {

	final String name;
	final Map<String, String> attributes = new LinkedHashMap<String, String>();

	AnalyticsEvent(String name) {
		this.name = name;
	}

	/** Adds an attribute. */
	public void b(String name, String value) {
		attributes.put(name, value);
	}
}
