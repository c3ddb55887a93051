// Stand-in for the Google Maps API v1 add-on (maps.jar), not served.
package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for the Google Maps API v1 MapActivity: an Activity that hosts a MapView.
 */
public abstract class MapActivity extends Activity {

	/** Whether the activity shows route information. */
	protected abstract boolean isRouteDisplayed();

	/** Called for an item chosen on the map; subclasses show it. */
	public void setItem(OverlayItem item) {
	}
}
