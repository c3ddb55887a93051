/*
 * Tab row that draws a colored indicator under the selected tab, a bottom border across its width
 * and dividers between tabs. The indicator follows selectedPosition and selectionOffset, which
 * onViewPagerPageChanged sets, sliding and blending toward the next tab as the offset grows.
 * Colors come from customColorizer when it is set, otherwise from defaultColorizer, whose colors
 * the two setters replace.
 */
package com.branevex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

final class SlidingTabStrip extends LinearLayout {

	private final int bottomBorderThickness;
	private final Paint bottomBorderPaint;
	private final int selectedIndicatorThickness;
	private final Paint selectedIndicatorPaint;
	private final Paint dividerPaint;
	private final float dividerHeight;
	private final int defaultBottomBorderColor;
	private int selectedPosition;
	private float selectionOffset;
	private TabColorizer customColorizer;
	private final SimpleTabColorizer defaultColorizer;
	
	SlidingTabStrip(Context context) {
		this(context, null);
	}

	private SlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, null);
		// LinearLayout skips onDraw by default, so drawing is enabled explicitly.
		setWillNotDraw(false);
		final float density = getResources().getDisplayMetrics().density;
		final TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
		final int themeForegroundColor = outValue.data;
		// The border color is the theme foreground at alpha 0x26, and dividers get it at alpha 0,
		// so dividers are transparent unless setDividerColors is called.
		defaultBottomBorderColor = withAlpha(themeForegroundColor, (byte) 0x26);
		defaultColorizer = new SimpleTabColorizer((byte) 0);
		defaultColorizer.setIndicatorColors(0xFFFFFFFF);
		defaultColorizer.setDividerColors(withAlpha(themeForegroundColor, (byte) 0x00));
		bottomBorderThickness = (int) (0 * density);
		bottomBorderPaint = new Paint();
		bottomBorderPaint.setColor(defaultBottomBorderColor);
		// Sizes scale with density; e.g. at density 3 the indicator is 6 px thick and the divider
		// stroke is 3 px.
		selectedIndicatorThickness = (int) (2 * density);
		selectedIndicatorPaint = new Paint();
		// Divider length as a fraction of the strip height.
		dividerHeight = 0.5f;
		dividerPaint = new Paint();
		dividerPaint.setStrokeWidth((int) (1 * density));
	}

	final void setSelectedIndicatorColors(int... colors) {
		customColorizer = null;
		defaultColorizer.setIndicatorColors(colors);
		invalidate();
	}

	final void setDividerColors(int... colors) {
		customColorizer = null;
		defaultColorizer.setDividerColors(colors);
		invalidate();
	}

	final void onViewPagerPageChanged(int position, float positionOffset) {
		selectedPosition = position;
		selectionOffset = positionOffset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int height = getHeight();
		final int childCount = getChildCount();
		// Clamped to 0..1 of the height; e.g. 0.5 of 48 px is 24 px, which makes separatorTop (48
		// - 24) / 2 = 12.
		final int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeight), 1f) * height);
		final TabColorizer tabColorizer = (customColorizer != null) ? customColorizer : defaultColorizer;
		if (childCount > 0) {
			final View selectedTitle = getChildAt(selectedPosition);
			int left = selectedTitle.getLeft();
			int right = selectedTitle.getRight();
			int color = tabColorizer.getIndicatorColor(selectedPosition);
			// Interpolation happens only between tabs and only when a next tab exists, so the last
			// tab gets none.
			if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
				int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
				if (color != nextColor) {
					// Each channel blends linearly; e.g. offset 0.25 from red 200 toward 0 gives
					// 150. Color.rgb always returns full alpha.
					color = Color.rgb(
	                    (int) (selectionOffset * Color.red(nextColor) + (1.0f - selectionOffset) * Color.red(color)),
	                    (int) (selectionOffset * Color.green(nextColor) + (1.0f - selectionOffset) * Color.green(color)),
	                    (int) (selectionOffset * Color.blue(nextColor) + (1.0f - selectionOffset) * Color.blue(color))
                    );
				}
				View nextTitle = getChildAt(selectedPosition + 1);
				// The edges move the same way; e.g. offset 0.25 from left 0 toward 100 gives 25.
				left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
				right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
			}
			selectedIndicatorPaint.setColor(color);
			canvas.drawRect(left, height - selectedIndicatorThickness, right, height, selectedIndicatorPaint);
		}
		canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
		final int separatorTop = (height - dividerHeightPx) / 2;
		// One divider is drawn at the right edge of each tab except the last.
		for (int i = 0; i < childCount - 1; i++) {
			final View child = getChildAt(i);
			dividerPaint.setColor(tabColorizer.getDividerColor(i));
			canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + dividerHeightPx, dividerPaint);
		}
	}

	/**
	 * Keeps the color's RGB channels and replaces its alpha.
	 */
	private static int withAlpha(int color, byte alpha) {
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

}
