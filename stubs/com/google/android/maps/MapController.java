// Stand-in for the Google Maps API v1 add-on (maps.jar), not served.
package com.google.android.maps;

/**
 * Stand-in for the Google Maps API v1 MapController: moves and zooms a MapView.
 */
public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Centres the map on point. */
	public void animateTo(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	/** Zoom level from 1 (the world) to 21; returns the level set. */
	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(1, Math.min(21, zoomLevel));
		mapView.invalidate();
		return mapView.zoom;
	}
}
