package com.branevex.tutorial;

/**
 * Told by a GlobalLayoutListener once its view has a size. The listener is passed along so the
 * receiver can remove it from the view tree observer.
 */
public interface DimensionCalculatedListener {

	void onDimensionCalculated(int width, int height, GlobalLayoutListener listener);

}
