// Stand-in for HoloColorPicker with an obfuscated member name.
package com.larswerkman.holocolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for HoloColorPicker's ColorPicker (a() is its obfuscated getColor): a ring of all hues
 * around a disc of the chosen colour. Touching the ring chooses the hue under the finger.
 */
public class ColorPicker extends View {

	private static final int[] HUES = { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
			0xFFFFFF00, 0xFFFF0000 };

	private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint center = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int color = Color.RED;

	public ColorPicker(Context context) {
		this(context, null);
	}

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		ring.setStyle(Paint.Style.STROKE);
	}

	/** The chosen colour. */
	public int a() {
		return color;
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		ring.setShader(new SweepGradient(w / 2f, h / 2f, HUES, null));
		ring.setStrokeWidth(radius() / 4);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		canvas.drawCircle(cx, cy, radius() - ring.getStrokeWidth() / 2, ring);
		center.setColor(color);
		canvas.drawCircle(cx, cy, radius() / 2, center);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - getWidth() / 2f;
		float dy = event.getY() - getHeight() / 2f;
		double distance = Math.hypot(dx, dy);
		if (distance < radius() - ring.getStrokeWidth() || distance > radius()) {
			return event.getAction() != MotionEvent.ACTION_DOWN && super.onTouchEvent(event);
		}
		// SweepGradient runs clockwise from 3 o'clock; HUES go red, magenta, blue, cyan, green,
		// yellow, so the hue falls as the angle grows.
		float angle = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
		color = Color.HSVToColor(new float[] { (360 - angle) % 360, 1f, 1f });
		invalidate();
		return true;
	}
}
