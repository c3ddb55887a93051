// Stand-in for the Google Maps API v1 add-on (maps.jar), not served.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Stand-in for the Google Maps API v1 Projection: turns points into pixels of a MapView and back,
 * by the Web Mercator projection around the map's centre at its zoom level.
 */
public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private static double worldSize(int zoom) {
		return 256.0 * Math.pow(2, zoom);
	}

	private static double worldX(GeoPoint p, int zoom) {
		return (p.getLongitudeE6() / 1e6 + 180) / 360 * worldSize(zoom);
	}

	private static double worldY(GeoPoint p, int zoom) {
		double lat = Math.toRadians(p.getLatitudeE6() / 1e6);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize(zoom);
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		int zoom = mapView.zoom;
		GeoPoint center = mapView.center;
		out.x = (int) Math.round(worldX(in, zoom) - worldX(center, zoom) + mapView.getWidth() / 2.0);
		out.y = (int) Math.round(worldY(in, zoom) - worldY(center, zoom) + mapView.getHeight() / 2.0);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		int zoom = mapView.zoom;
		double wx = worldX(mapView.center, zoom) + x - mapView.getWidth() / 2.0;
		double wy = worldY(mapView.center, zoom) + y - mapView.getHeight() / 2.0;
		double lon = wx / worldSize(zoom) * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize(zoom)))));
		return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
	}
}
