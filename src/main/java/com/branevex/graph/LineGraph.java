package com.branevex.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Lines through the points of each data set. X runs from the smallest to the largest x of all
 * points; y runs over the range set by setRangeY, or over the points' own range when none is set.
 * The line chosen by setLineToFill also has the area under it filled in a lighter tint.
 */
public class LineGraph extends View {

	private final ArrayList<GraphDataSet> lines = new ArrayList<GraphDataSet>();
	private float minY;
	private float maxY;
	private boolean rangeYSet;
	private int lineToFill = -1;
	private final float density;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineGraph(Context context) {
		this(context, null);
	}

	public LineGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2 * density);
		fillPaint.setStyle(Paint.Style.FILL);
		pointPaint.setStyle(Paint.Style.FILL);
	}

	public final void addLine(GraphDataSet line) {
		lines.add(line);
		postInvalidate();
	}

	public final void clearLines() {
		lines.clear();
		postInvalidate();
	}

	/**
	 * Fills under the line at this index of the lines added.
	 */
	public final void setLineToFill(int index) {
		lineToFill = index;
		postInvalidate();
	}

	public final void setRangeY(int min, float max) {
		minY = min;
		maxY = max;
		rangeYSet = true;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float minX = Float.MAX_VALUE;
		float maxX = -Float.MAX_VALUE;
		float lowY = Float.MAX_VALUE;
		float highY = -Float.MAX_VALUE;
		for (GraphDataSet line : lines) {
			for (GraphPoint p : line.points) {
				minX = Math.min(minX, p.x);
				maxX = Math.max(maxX, p.x);
				lowY = Math.min(lowY, p.y);
				highY = Math.max(highY, p.y);
			}
		}
		if (minX > maxX) {
			return;
		}
		if (rangeYSet) {
			lowY = minY;
			highY = maxY;
		}
		// A single x, or a flat range, is spread over one unit so nothing divides by zero.
		final float spanX = maxX > minX ? maxX - minX : 1;
		final float spanY = highY > lowY ? highY - lowY : 1;
		final float pad = 4 * density;
		final float left = getPaddingLeft() + pad;
		final float bottom = getHeight() - getPaddingBottom() - pad;
		final float width = getWidth() - getPaddingRight() - pad - left;
		final float height = bottom - getPaddingTop() - pad;
		for (int i = 0; i < lines.size(); i++) {
			GraphDataSet line = lines.get(i);
			if (line.points.isEmpty()) {
				continue;
			}
			Path path = new Path();
			float firstX = 0;
			float lastX = 0;
			for (int j = 0; j < line.points.size(); j++) {
				GraphPoint p = line.points.get(j);
				float x = left + width * (p.x - minX) / spanX;
				float y = bottom - height * (p.y - lowY) / spanY;
				if (j == 0) {
					path.moveTo(x, y);
					firstX = x;
				} else {
					path.lineTo(x, y);
				}
				lastX = x;
			}
			if (i == lineToFill) {
				Path fill = new Path(path);
				fill.lineTo(lastX, bottom);
				fill.lineTo(firstX, bottom);
				fill.close();
				// The same colour at a quarter of its alpha.
				fillPaint.setColor((line.color & 0x00FFFFFF) | (((line.color >>> 24) / 4) << 24));
				canvas.drawPath(fill, fillPaint);
			}
			linePaint.setColor(line.color);
			canvas.drawPath(path, linePaint);
			if (line.showingPoints) {
				pointPaint.setColor(line.color);
				for (GraphPoint p : line.points) {
					canvas.drawCircle(left + width * (p.x - minX) / spanX, bottom - height * (p.y - lowY) / spanY, 3 * density, pointPaint);
				}
			}
		}
	}

}
