// Stand-in for MPAndroidChart (obfuscated build), a plain chart renderer.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.d.o;
import com.github.mikephil.charting.d.t;
import com.github.mikephil.charting.i.n;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Stand-in for MPAndroidChart's PieChart: keeps the pie data it is given, has its renderer draw
 * it, and reports a tapped slice to the value-selected listener.
 */
public class PieChart extends Chart {

	private t data;
	String centerText;
	boolean drawHole = true;
	private n renderer;

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void a(t data) {
		this.data = data;
		highlight = null;
		invalidate();
	}

	public t W() {
		return data;
	}

	/** Removes the data and the highlight. */
	public void D() {
		data = null;
		highlight = null;
		invalidate();
	}

	/** Text in the centre hole. */
	public void c(String centerText) {
		this.centerText = centerText;
		invalidate();
	}

	public void a(n renderer) {
		this.renderer = renderer;
	}

	public ChartAnimator F() {
		return animator;
	}

	public ViewPortHandler X() {
		return viewPortHandler;
	}

	/** Draws a hole with the centre text in the middle of the pie. */
	public void setDrawHole(boolean drawHole) {
		this.drawHole = drawHole;
	}

	public String getCenterText() {
		return drawHole ? centerText : null;
	}

	public boolean isHighlighted(int index) {
		return highlight != null && highlight.b() == index;
	}

	private n renderer() {
		if (renderer == null) {
			renderer = new n(this, animator, viewPortHandler);
		}
		return renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		renderer().a(canvas);
	}

	@Override
	int entryIndexAt(float x, float y) {
		return renderer().a(x, y);
	}

	@Override
	o entryAt(int index) {
		return data == null || index >= data.c() ? null : data.a().getEntries().get(index);
	}
}
