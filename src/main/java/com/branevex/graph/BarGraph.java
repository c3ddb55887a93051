package com.branevex.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Vertical bars side by side, scaled so the largest positive value fills the height. Optional
 * parts: a base line (axis), each bar's label under it, and its value text over it, drawn on a
 * dark bubble when the popup is on. A tap on a bar's column is passed to the listener.
 */
public class BarGraph extends View {

	private static final int POPUP_COLOR = 0xCC000000;

	private ArrayList<BarEntry> bars = new ArrayList<BarEntry>();
	private boolean showAxis = true;
	private boolean showAxisLabel = true;
	private boolean showBarText = true;
	private boolean showPopup = true;
	private float barSpacing;
	private float axisStrokeWidth;
	private BarSelectionCallback listener;
	private final float density;
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint popupPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF popupRect = new RectF();

	public BarGraph(Context context) {
		this(context, null);
	}

	public BarGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		barSpacing = 7 * density;
		axisStrokeWidth = 1 * density;
		textPaint.setTextSize(12 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		axisPaint.setColor(0xFF999999);
		popupPaint.setColor(POPUP_COLOR);
	}

	public final void setBars(ArrayList<BarEntry> bars) {
		this.bars = bars;
		postInvalidate();
	}

	/**
	 * Redraws, for example after bars were changed in place.
	 */
	public final void refresh() {
		postInvalidate();
	}

	public final void setShowAxis(boolean showAxis) {
		this.showAxis = showAxis;
		postInvalidate();
	}

	public final void setShowAxisLabel(boolean showAxisLabel) {
		this.showAxisLabel = showAxisLabel;
		postInvalidate();
	}

	public final void setShowBarText(boolean showBarText) {
		this.showBarText = showBarText;
		postInvalidate();
	}

	public final void setShowPopup(boolean showPopup) {
		this.showPopup = showPopup;
		postInvalidate();
	}

	/**
	 * The gap between bars and at both ends, in dp.
	 */
	public final void setBarSpacing(float barSpacing) {
		this.barSpacing = barSpacing * density;
		postInvalidate();
	}

	/**
	 * The width of the base line, in dp.
	 */
	public final void setAxisStrokeWidth(float axisStrokeWidth) {
		this.axisStrokeWidth = axisStrokeWidth * density;
		postInvalidate();
	}

	public final void setOnBarClickedListener(BarSelectionCallback listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Sized to its content (wrap_content), the graph takes 200dp.
		setMeasuredDimension(resolveSize((int) (200 * density), widthMeasureSpec), resolveSize((int) (200 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int count = bars.size();
		if (count == 0) {
			return;
		}
		final float textPadding = 4 * density;
		final float lineHeight = textPaint.descent() - textPaint.ascent();
		final float top = getPaddingTop() + (showBarText ? lineHeight + 2 * textPadding : 0);
		final float baseline = getHeight() - getPaddingBottom() - (showAxisLabel ? lineHeight + textPadding : 0);
		final float usableHeight = Math.max(0, baseline - top);
		final float usableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		final float barWidth = Math.max(0, (usableWidth - barSpacing * (count + 1)) / count);
		float max = 0;
		for (BarEntry bar : bars) {
			max = Math.max(max, bar.value);
		}
		for (int i = 0; i < count; i++) {
			BarEntry bar = bars.get(i);
			float left = getPaddingLeft() + barSpacing * (i + 1) + barWidth * i;
			float right = left + barWidth;
			// Negative and zero values draw no height, but keep their slot.
			float barTop = max > 0 ? baseline - usableHeight * Math.max(0, bar.value) / max : baseline;
			bar.bounds.set(left, barTop, right, baseline);
			barPaint.setColor(bar.color);
			canvas.drawRect(bar.bounds, barPaint);
			float centerX = (left + right) / 2;
			if (showAxisLabel && bar.name != null) {
				textPaint.setColor(0xFF666666);
				canvas.drawText(bar.name, centerX, baseline + textPadding - textPaint.ascent(), textPaint);
			}
			if (showBarText && bar.valueText != null) {
				float textBaseline = barTop - textPadding - textPaint.descent();
				if (showPopup) {
					float halfWidth = textPaint.measureText(bar.valueText) / 2 + textPadding;
					popupRect.set(centerX - halfWidth, textBaseline + textPaint.ascent() - textPadding / 2,
							centerX + halfWidth, textBaseline + textPaint.descent() + textPadding / 2);
					canvas.drawRoundRect(popupRect, textPadding, textPadding, popupPaint);
					textPaint.setColor(0xFFFFFFFF);
				} else {
					textPaint.setColor(0xFF666666);
				}
				canvas.drawText(bar.valueText, centerX, textBaseline, textPaint);
			}
		}
		if (showAxis) {
			axisPaint.setStrokeWidth(axisStrokeWidth);
			canvas.drawLine(getPaddingLeft(), baseline, getWidth() - getPaddingRight(), baseline, axisPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (listener == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				return true;
			case MotionEvent.ACTION_UP:
				// Anywhere in a bar's column counts, so short bars are easy to hit.
				for (int i = 0; i < bars.size(); i++) {
					RectF bounds = bars.get(i).bounds;
					if (event.getX() >= bounds.left && event.getX() <= bounds.right) {
						listener.onBarSelected(i);
						invalidate();
						break;
					}
				}
				return true;
		}
		return super.onTouchEvent(event);
	}

}
