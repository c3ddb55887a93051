// Stand-in for MPAndroidChart (obfuscated build), a plain chart renderer.
package com.github.mikephil.charting.i;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.d.o;
import com.github.mikephil.charting.d.t;
import com.github.mikephil.charting.d.u;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's PieChartRenderer under its obfuscated name: draws the slices of a
 * PieChart from the top clockwise, the highlighted one moved out, the values on the slices and a
 * hole with the centre text; and finds the slice under a point.
 */
public class n {

	private final PieChart chart;
	private final ChartAnimator animator;
	private final ViewPortHandler viewPortHandler;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF box = new RectF();

	public n(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
		this.chart = chart;
		this.animator = animator;
		this.viewPortHandler = viewPortHandler;
	}

	private float density() {
		return chart.getResources().getDisplayMetrics().density;
	}

	private float total(List<o> entries) {
		float total = 0;
		for (o entry : entries) {
			total += Math.abs(entry.b());
		}
		return total;
	}

	private float radius(u set) {
		RectF content = viewPortHandler.content;
		return Math.min(content.width(), content.height()) / 2 - set.selectionShift * density();
	}

	/** Draws the chart's data on the canvas. */
	public void a(Canvas canvas) {
		t data = chart.W();
		RectF content = viewPortHandler.content;
		float cx = content.centerX();
		float cy = content.centerY();
		if (data != null) {
			u set = data.a();
			List<o> entries = set.getEntries();
			float total = total(entries);
			float radius = radius(set);
			float angle = 270;
			for (int i = 0; total > 0 && i < entries.size(); i++) {
				float sweep = Math.abs(entries.get(i).b()) / total * 360f * animator.phaseY;
				double mid = Math.toRadians(angle + sweep / 2);
				float shift = chart.isHighlighted(i) ? set.selectionShift * density() : 0;
				float x = cx + (float) Math.cos(mid) * shift;
				float y = cy + (float) Math.sin(mid) * shift;
				box.set(x - radius, y - radius, x + radius, y + radius);
				paint.setColor(set.e(i));
				canvas.drawArc(box, angle, Math.max(0, sweep - set.sliceSpace), true, paint);
				if (data.drawValues && set.drawValues && data.formatter != null) {
					paint.setColor(data.valueTextColor);
					paint.setTextSize(data.valueTextSize * density());
					paint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(data.formatter.a(entries.get(i).b()),
							x + (float) Math.cos(mid) * radius * 0.75f,
							y + (float) Math.sin(mid) * radius * 0.75f, paint);
				}
				angle += sweep;
			}
		}
		String text = chart.getCenterText();
		if (text != null) {
			float radius = Math.min(content.width(), content.height()) / 2;
			paint.setColor(Color.WHITE);
			canvas.drawCircle(cx, cy, radius * 0.5f, paint);
			paint.setColor(Color.BLACK);
			paint.setTextSize(12 * density());
			paint.setTextAlign(Paint.Align.CENTER);
			String[] lines = text.split("\n");
			float lineHeight = paint.getFontSpacing();
			float y = cy - lineHeight * (lines.length - 1) / 2;
			for (String line : lines) {
				canvas.drawText(line, cx, y, paint);
				y += lineHeight;
			}
		}
	}

	/** Index of the slice under x, y, or -1. */
	public int a(float x, float y) {
		t data = chart.W();
		if (data == null) {
			return -1;
		}
		u set = data.a();
		List<o> entries = set.getEntries();
		float dx = x - viewPortHandler.content.centerX();
		float dy = y - viewPortHandler.content.centerY();
		float total = total(entries);
		if (total <= 0 || Math.hypot(dx, dy) > radius(set)) {
			return -1;
		}
		double angle = (Math.toDegrees(Math.atan2(dy, dx)) - 270 + 720) % 360;
		float start = 0;
		for (int i = 0; i < entries.size(); i++) {
			start += Math.abs(entries.get(i).b()) / total * 360f;
			if (angle < start) {
				return i;
			}
		}
		return -1;
	}
}
