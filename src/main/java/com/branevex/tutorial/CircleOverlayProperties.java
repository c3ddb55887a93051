package com.branevex.tutorial;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * One tutorial step: the circle cut out of the overlay around the highlighted view, the overlay
 * colour, the step's text and where that text goes (an OverlayPosition).
 */
public class CircleOverlayProperties {

	public float centerX;
	public float centerY;
	public float width;
	public float height;
	/**
	 * Fixed when the step is made; later changes to width or height do not resize the circle.
	 */
	public float diameter;
	public int backgroundColor;
	public String text;
	public int position;
	/**
	 * When set, this rectangle is cut out instead of the circle.
	 */
	public Rect highlightRect;

	/**
	 * The circle spans the larger of width and height plus padding, all in pixels. For example
	 * a 168 x 168 button with padding 50 gets a 218 px circle.
	 */
	public CircleOverlayProperties(float centerX, float centerY, float width, float height, int backgroundColor, String text, int padding, int position) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.width = width;
		this.height = height;
		this.diameter = Math.max(width, height) + padding;
		this.backgroundColor = backgroundColor;
		this.text = text;
		this.position = position;
	}

	/**
	 * A step centred on a screen point with a circle of the given radius. With showTitle the
	 * title becomes the first line of the text. The text goes to the lower part of the screen
	 * (OverlayPosition.BOTTOM), clear of whatever the circle marks.
	 */
	public CircleOverlayProperties(Point center, int width, int height, int radius, int backgroundColor, String title, String text, boolean showTitle) {
		this.centerX = center.x;
		this.centerY = center.y;
		this.width = width;
		this.height = height;
		this.diameter = 2 * radius;
		this.backgroundColor = backgroundColor;
		this.text = showTitle ? title + "\n" + text : text;
		this.position = OverlayPosition.BOTTOM;
	}

}
