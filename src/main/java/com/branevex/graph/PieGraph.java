package com.branevex.graph;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * A ring split into slices, drawn clockwise from the start angle (0 is three o'clock, -180 nine
 * o'clock). A transparent slice leaves its part of the ring empty, which turns the ring into a
 * gauge.
 */
public class PieGraph extends View {

	/**
	 * The ring's thickness as a share of its outer radius.
	 */
	private static final float RING_RATIO = 0.3f;

	private final ArrayList<BudgetSlice> slices = new ArrayList<BudgetSlice>();
	private int startAngle;
	private int duration = 300;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private ValueAnimator animator;

	public PieGraph(Context context) {
		this(context, null);
	}

	public PieGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public final void addSlice(BudgetSlice slice) {
		slices.add(slice);
		postInvalidate();
	}

	public final void removeSlices() {
		if (animator != null) {
			animator.cancel();
		}
		slices.clear();
		postInvalidate();
	}

	public final void setStartAngle(int startAngle) {
		this.startAngle = startAngle;
		postInvalidate();
	}

	/**
	 * The length of animateToGoalValues, in milliseconds.
	 */
	public final void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Moves every slice from its current value to its goal value over the duration.
	 */
	public final void animateToGoalValues() {
		if (animator != null) {
			animator.cancel();
		}
		final BudgetSlice[] animated = slices.toArray(new BudgetSlice[slices.size()]);
		final float[] startValues = new float[animated.length];
		for (int i = 0; i < animated.length; i++) {
			startValues[i] = animated[i].value;
		}
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = animation.getAnimatedFraction();
				for (int i = 0; i < animated.length; i++) {
					animated[i].value = startValues[i] + (animated[i].goalValue - startValues[i]) * fraction;
				}
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Sized to its content (wrap_content), the graph takes 200dp.
		int size = (int) (200 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float total = 0;
		for (BudgetSlice slice : slices) {
			total += Math.max(0, slice.value);
		}
		if (total <= 0) {
			return;
		}
		final float width = getWidth() - getPaddingLeft() - getPaddingRight();
		final float height = getHeight() - getPaddingTop() - getPaddingBottom();
		final float radius = Math.min(width, height) / 2;
		final float thickness = radius * RING_RATIO;
		final float centerX = getPaddingLeft() + width / 2;
		final float centerY = getPaddingTop() + height / 2;
		// The stroke is centred on the oval, so the oval sits half a thickness inside the edge.
		final float ovalRadius = radius - thickness / 2;
		oval.set(centerX - ovalRadius, centerY - ovalRadius, centerX + ovalRadius, centerY + ovalRadius);
		paint.setStrokeWidth(thickness);
		float angle = startAngle;
		for (BudgetSlice slice : slices) {
			float sweep = 360f * Math.max(0, slice.value) / total;
			paint.setColor(slice.color);
			canvas.drawArc(oval, angle, sweep, false, paint);
			angle += sweep;
		}
	}

}
