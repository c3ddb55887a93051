// Stand-in for MPAndroidChart (obfuscated build), a plain chart renderer.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.d.o;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Stand-in for MPAndroidChart's Chart base view: keeps the legend, the animator, the drawing area,
 * the highlighted entry and the value-selected listener, and reports a tapped entry to that
 * listener.
 */
public abstract class Chart extends View {

	final Legend legend = new Legend();
	final ChartAnimator animator = new ChartAnimator();
	final ViewPortHandler viewPortHandler = new ViewPortHandler();
	com.github.mikephil.charting.h.d listener;
	com.github.mikephil.charting.e.c highlight;
	boolean touchEnabled = true;
	private final GestureDetector gestures;

	public Chart(Context context) {
		this(context, null);
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int index = entryIndexAt(e.getX(), e.getY());
				o entry = index < 0 ? null : entryAt(index);
				if (entry != null) {
					highlight = new com.github.mikephil.charting.e.c(index, 0);
					invalidate();
					if (listener != null) {
						listener.a(entry, 0, highlight);
					}
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				scrollContent(dx);
				return true;
			}
		});
	}

	public Legend T() {
		return legend;
	}

	/** Sets the listener told of touched entries. */
	public void a(com.github.mikephil.charting.h.d listener) {
		this.listener = listener;
	}

	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	/** Measured to its content (wrap_content), a chart takes a default size of 200dp. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) dp(200), widthMeasureSpec), resolveSize((int) dp(200), heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewPortHandler.content.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(),
				h - getPaddingBottom());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled) {
			return super.onTouchEvent(event);
		}
		return gestures.onTouchEvent(event);
	}

	float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	/** Index of the entry drawn at x, y, or -1. */
	abstract int entryIndexAt(float x, float y);

	/** The entry at an index, or null. */
	abstract o entryAt(int index);

	/** Moves the content sideways by dx pixels, where the chart scrolls. */
	void scrollContent(float dx) {
	}
}
