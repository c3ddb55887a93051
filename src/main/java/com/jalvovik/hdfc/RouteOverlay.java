/*
 * Draws a straight route segment between two geographic points on a Google Maps MapView. On each
 * non-shadow pass both points are projected to screen pixels for the current view and joined by a
 * 5-pixel line at alpha 120. Route type 1, 2 or 3 picks blue, red or green unless a custom colour
 * was given, and any other type draws nothing.
 */
package com.jalvovik.hdfc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public class RouteOverlay extends Overlay {
	/**
	 * Created only by the no-argument constructor; the other constructors leave it null.
	 */
	public List<GeoPoint> points;
	private GeoPoint start;
	private GeoPoint end;
	private int routeType = 0;
	private int defaultWidth = 50;
	private int color;	
	Context context;

	public RouteOverlay() {
		points = new ArrayList<GeoPoint>();
	}

	public RouteOverlay(Context context ,GeoPoint start, GeoPoint end, int routeType) {
		this.start = start;
		this.end = end;
		this.routeType = routeType;
		this.context = context;
		// 999 marks no custom colour, so this constructor always uses the route type's default.
		this.color = 999;
	}
	
	public RouteOverlay(GeoPoint start, GeoPoint end,int routeType, int color) {
		this.start = start;
		this.end = end;
		this.routeType = routeType;
		this.color = color;
	}

	public void addPoint(GeoPoint p) {
		points.add(p);
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
			long when) {
		Projection projection = mapView.getProjection();

		// Projection is redone on every draw, so the segment follows panning and zooming.
		if (shadow == false) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			Point point = new Point();
			projection.toPixels(start, point);
			// a color of 999 means no custom color was given, so the route type's default is used
			if (routeType == 1) {
				if(this.color == 999){
					paint.setColor(Color.BLUE);
				}else{
					paint.setColor(this.color);
				}
				Point point2 = new Point();
				projection.toPixels(end, point2);
				paint.setStrokeWidth(5);
				// setAlpha after setColor replaces the colour's own alpha, so even a custom colour
				// is drawn at 120 of 255.
				paint.setAlpha(120);
				canvas.drawLine(point.x, point.y, point2.x, point2.y, paint);
			}else if (routeType == 2) {
				if(this.color == 999){
					paint.setColor(Color.RED);
				}else{
					paint.setColor(this.color);
				}
				Point point2 = new Point();
				projection.toPixels(end, point2);
				paint.setStrokeWidth(5);
				paint.setAlpha(120);
				canvas.drawLine(point.x, point.y, point2.x, point2.y, paint);
			} else if (routeType == 3) {
				if(this.color == 999){
					paint.setColor(Color.GREEN);
				}else{
					paint.setColor(this.color);
				}
				Point point2 = new Point();
				projection.toPixels(end, point2);
				paint.setStrokeWidth(5);
				paint.setAlpha(120);
				canvas.drawLine(point.x, point.y, point2.x, point2.y, paint);
			}
		}
		return super.draw(canvas, mapView, shadow, when);
	}
}
