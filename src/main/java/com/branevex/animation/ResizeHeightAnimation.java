/*
 * Animates a view's height by rewriting its LayoutParams height on each frame and requesting
 * layout. Expanding grows from the start height by deltaHeight, while collapsing starts at start
 * plus delta and shrinks back to the start height.
 */
package com.branevex.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ResizeHeightAnimation extends Animation {
	
	private final int deltaHeight;
	private final boolean expanding;
	private final View view;
	private int startHeight;

	public ResizeHeightAnimation(View view, int deltaHeight, boolean expanding, int height) {
		this.view = view;
		this.deltaHeight = deltaHeight;
		this.expanding = expanding;
		startHeight = height;
	}

	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation t) {
		int newHeight;
		if (expanding) {
			// With start 100 and delta 200, halfway through gives 200 either way; expanding ends
			// at 300, while collapsing begins at 300 and ends at 100.
			newHeight = (int) (startHeight + deltaHeight * interpolatedTime);
		} else {
			newHeight = (int) (startHeight + deltaHeight * (1 - interpolatedTime));
		}
		// The view must already have LayoutParams, and the computed height is truncated to an int.
		view.getLayoutParams().height = newHeight;
		view.requestLayout();
	}

	@Override
	public final void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}

	@Override
	public final boolean willChangeBounds() {
		// Returning true tells the framework that this animation changes the view's bounds.
		return true;
	}
}
