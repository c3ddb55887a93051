// Stand-in for MPAndroidChart (obfuscated build), a plain chart renderer.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.d.a_2;
import com.github.mikephil.charting.d.c;
import com.github.mikephil.charting.d.o;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's BarChart: keeps the bar data it is given and draws it plainly (bars
 * scaled to the largest value, their labels under them, values above them), scrolls sideways when
 * more bars are given than it shows, and reports a tapped bar to the value-selected listener.
 */
public class BarChart extends Chart {

	private a_2 data;
	private String description = "";
	private String noDataText = "";
	private boolean valuesAboveBars = true;
	private boolean drawGridBackground = true;
	private int gridBackgroundColor = 0xFFF0F0F0;
	private float minVisible = 1;
	private float maxVisible = Float.MAX_VALUE;
	private float firstVisible;
	private final com.github.mikephil.charting.c.j xAxis = new com.github.mikephil.charting.c.j();
	private final com.github.mikephil.charting.c.l axisLeft = new com.github.mikephil.charting.c.l();
	private final com.github.mikephil.charting.c.l axisRight = new com.github.mikephil.charting.c.l();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bar = new RectF();

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Description text. */
	public void a(String description) {
		this.description = description;
	}

	/** Text shown while there is no data. */
	public void b(String noDataText) {
		this.noDataText = noDataText;
	}

	/** Values above the bars (true) or inside their tops. */
	public void b(boolean valuesAboveBars) {
		this.valuesAboveBars = valuesAboveBars;
	}

	/** Pinch zoom: this chart does not zoom. */
	public void c(boolean pinchZoom) {
	}

	/** Double-tap zoom: this chart does not zoom. */
	public void d(boolean doubleTapZoom) {
	}

	public void a(a_2 data) {
		this.data = data;
		highlight = null;
		invalidate();
	}

	/** Fewest and most bars shown at once. */
	public void b(float minVisible, float maxVisible) {
		this.minVisible = minVisible;
		this.maxVisible = maxVisible;
		invalidate();
	}

	/** Scrolls so that the bar at this x index is the first shown. */
	public void a(float xIndex) {
		firstVisible = xIndex;
		invalidate();
	}

	/** Highlights the bar at xIndex, or none for a negative index; the listener is not told. */
	public void a(int xIndex, int dataSetIndex) {
		highlight = xIndex < 0 ? null : new com.github.mikephil.charting.e.c(xIndex, dataSetIndex);
		invalidate();
	}

	public void b(int gridBackgroundColor) {
		this.gridBackgroundColor = gridBackgroundColor;
	}

	public void a(boolean drawGridBackground) {
		this.drawGridBackground = drawGridBackground;
	}

	public com.github.mikephil.charting.c.j w() {
		return xAxis;
	}

	public com.github.mikephil.charting.c.l u() {
		return axisLeft;
	}

	public com.github.mikephil.charting.c.l v() {
		return axisRight;
	}

	/** Data changed: draws again. */
	public void k() {
		invalidate();
	}

	/** Grows the bars from the bottom over the given milliseconds. */
	public void e(int durationMillis) {
		ValueAnimator grow = ValueAnimator.ofFloat(0f, 1f);
		grow.setDuration(durationMillis);
		grow.addUpdateListener(animation -> {
			animator.phaseY = (Float) animation.getAnimatedValue();
			invalidate();
		});
		grow.start();
	}

	private List<c> entries() {
		return data == null ? null : data.getDataSet().getEntries();
	}

	private int visibleCount() {
		int count = entries().size();
		return (int) Math.max(1, Math.max(minVisible, Math.min(maxVisible, count)));
	}

	private float first() {
		return Math.max(0, Math.min(firstVisible, entries().size() - visibleCount()));
	}

	private float slotWidth() {
		return viewPortHandler.content.width() / visibleCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		RectF content = viewPortHandler.content;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(dp(11));
		List<c> entries = entries();
		if (entries == null || entries.isEmpty()) {
			paint.setColor(xAxis.textColor);
			canvas.drawText(noDataText, content.centerX(), content.centerY(), paint);
			return;
		}
		if (drawGridBackground) {
			paint.setColor(gridBackgroundColor);
			canvas.drawRect(content, paint);
		}
		com.github.mikephil.charting.d.b set = data.getDataSet();
		List<String> labels = data.getXValues();
		float max = 0;
		for (c entry : entries) {
			max = Math.max(max, entry.b());
		}
		float labelHeight = dp(16);
		float valueHeight = set.drawValues ? dp(14) : 0;
		float bottom = content.bottom - labelHeight;
		float height = bottom - content.top - valueHeight;
		float slot = slotWidth();
		float space = slot * set.barSpacePercent / 100f;
		float first = first();
		canvas.save();
		canvas.clipRect(content);
		for (int i = 0; i < entries.size(); i++) {
			float left = content.left + (i - first) * slot;
			if (left + slot < content.left || left > content.right) {
				continue;
			}
			c entry = entries.get(i);
			float barHeight = max > 0 ? entry.b() / max * height * animator.phaseY : 0;
			bar.set(left + space / 2, bottom - barHeight, left + slot - space / 2, bottom);
			paint.setColor(highlight != null && highlight.b() == i ? set.highlightColor : set.color);
			canvas.drawRect(bar, paint);
			if (set.drawValues && set.formatter != null) {
				paint.setColor(set.valueTextColor);
				float y = valuesAboveBars ? bar.top - dp(3) : bar.top + dp(12);
				canvas.drawText(set.formatter.a(entry.b()), bar.centerX(), y, paint);
			}
			if (i < labels.size() && i % (xAxis.labelsToSkip + 1) == 0) {
				paint.setColor(xAxis.textColor);
				canvas.drawText(labels.get(i), bar.centerX(), content.bottom - dp(4), paint);
			}
		}
		canvas.restore();
	}

	@Override
	int entryIndexAt(float x, float y) {
		if (entries() == null || entries().isEmpty()) {
			return -1;
		}
		int index = (int) Math.floor((x - viewPortHandler.content.left) / slotWidth() + first());
		return index >= 0 && index < entries().size() ? index : -1;
	}

	@Override
	o entryAt(int index) {
		return entries().get(index);
	}

	@Override
	void scrollContent(float dx) {
		if (entries() != null && !entries().isEmpty()) {
			firstVisible = first() + dx / slotWidth();
			// kept within the bars
			firstVisible = first();
			invalidate();
		}
	}
}
