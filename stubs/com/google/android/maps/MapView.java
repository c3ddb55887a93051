// Stand-in for the Google Maps API v1 add-on (maps.jar), not served.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomButtonsController;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps API v1 MapView. It loads no map tiles (no map service is reached):
 * it draws its overlays over a plain background, scrolls with a drag, hands taps to the overlays,
 * and shows zoom buttons at its bottom when the built-in zoom controls are on.
 */
public class MapView extends ViewGroup {

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private ZoomButtonsController zoomButtonsController;
	private ZoomControls zoomControls;
	private final GestureDetector gestures;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				GeoPoint point = projection.fromPixels((int) e.getX(), (int) e.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(point, MapView.this)) {
						return true;
					}
				}
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				center = projection.fromPixels((int) (getWidth() / 2f + dx), (int) (getHeight() / 2f + dy));
				invalidate();
				return true;
			}
		});
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	/** The zoom buttons; getZoomControls() is the ZoomControls view shown in the map. */
	public ZoomButtonsController getZoomButtonsController() {
		if (zoomButtonsController == null) {
			zoomButtonsController = new ZoomButtonsController(this) {
				@Override
				public ViewGroup getZoomControls() {
					return zoomControls();
				}
			};
		}
		return zoomButtonsController;
	}

	private ZoomControls zoomControls() {
		if (zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					controller.setZoom(zoom + 1);
				}
			});
			zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					controller.setZoom(zoom - 1);
				}
			});
			zoomControls.setVisibility(GONE);
			addView(zoomControls);
		}
		return zoomControls;
	}

	public void setBuiltInZoomControls(boolean on) {
		zoomControls().setVisibility(on ? VISIBLE : GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// children (the zoom buttons) sit at the bottom centre, above their bottom margin
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int bottomMargin = child.getLayoutParams() instanceof MarginLayoutParams
					? ((MarginLayoutParams) child.getLayoutParams()).bottomMargin : 0;
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int left = (r - l - w) / 2;
			int top = b - t - h - bottomMargin;
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(0xFFE8E4D8);
		long when = getDrawingTime();
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, true, when);
			overlay.draw(canvas, this, false, when);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event);
	}
}
