// Stand-in for the Google Maps API v1 add-on (maps.jar), not served.
package com.google.android.maps;

/**
 * Stand-in for the Google Maps API v1 MyLocationOverlay. The code only declares a field of this
 * type, so it adds nothing to Overlay.
 */
public class MyLocationOverlay extends Overlay {
}
