package com.branevex.tutorial;

/**
 * Hit tests for the tutorial overlays.
 */
public final class CircleUtils {

	private CircleUtils() {
	}

	/**
	 * True when (x, y) lies within radius of (centerX, centerY), the edge included.
	 */
	public static boolean isInsideCircle(float x, float y, float centerX, float centerY, float radius) {
		final float dx = x - centerX;
		final float dy = y - centerY;
		return dx * dx + dy * dy <= radius * radius;
	}

}
