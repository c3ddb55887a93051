// Stand-in for MPAndroidChart (obfuscated build), a plain chart renderer.
package com.github.mikephil.charting.animation;

/**
 * Stand-in for MPAndroidChart's ChartAnimator (reached only through PieChart.F()): the share, from
 * 0 to 1, of each value that is drawn while a chart animates.
 */
public class ChartAnimator {

	public float phaseY = 1f;
}
