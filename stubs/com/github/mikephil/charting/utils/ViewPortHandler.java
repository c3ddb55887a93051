// Stand-in for MPAndroidChart (obfuscated build), a plain chart renderer.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * Stand-in for MPAndroidChart's ViewPortHandler (reached only through PieChart.X()): the area of a
 * chart view that its data is drawn in.
 */
public class ViewPortHandler {

	public final RectF content = new RectF();
}
