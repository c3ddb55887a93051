package com.branevex.tutorial;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Waits for layout passes until its view has a width and height, then either hands the size to a
 * DimensionCalculatedListener, which removes this listener itself, or removes itself and runs a
 * Runnable.
 */
public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private final View view;
	private final DimensionCalculatedListener dimensionListener;
	private final Runnable runnable;

	public GlobalLayoutListener(View view, DimensionCalculatedListener listener) {
		this.view = view;
		this.dimensionListener = listener;
		this.runnable = null;
	}

	public GlobalLayoutListener(View view, Runnable runnable) {
		this.view = view;
		this.dimensionListener = null;
		this.runnable = runnable;
	}

	@Override
	public void onGlobalLayout() {
		final int width = view.getWidth();
		final int height = view.getHeight();
		if (width == 0 || height == 0) {
			return;
		}
		if (dimensionListener != null) {
			dimensionListener.onDimensionCalculated(width, height, this);
		} else {
			view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			runnable.run();
		}
	}

}
