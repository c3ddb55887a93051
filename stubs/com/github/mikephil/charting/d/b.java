// Stand-in for MPAndroidChart (obfuscated build), a plain chart renderer.
package com.github.mikephil.charting.d;

import com.github.mikephil.charting.j.k;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's BarDataSet under its obfuscated name: the bars of a BarChart and
 * how they are drawn.
 */
public class b {

	final List<c> entries;
	final String label;
	public int color = 0xFF888888;
	public int highlightColor = 0xFF444444;
	public int valueTextColor = 0xFF000000;
	public boolean drawValues = true;
	public float barSpacePercent = 15f;
	public k formatter;

	public b(ArrayList<c> entries, String label) {
		this.entries = entries;
		this.label = label;
	}

	public List<c> getEntries() {
		return entries;
	}

	/** Values stacked in each bar: always one here. */
	public int a() {
		return 1;
	}

	public void f(int valueTextColor) {
		this.valueTextColor = valueTextColor;
	}

	public void a(boolean drawValues) {
		this.drawValues = drawValues;
	}

	/** Space between bars, in percent of a bar's slot. */
	public void a(float barSpacePercent) {
		this.barSpacePercent = barSpacePercent;
	}

	/** Colour of the bars. */
	public void d(int color) {
		this.color = color;
	}

	/** Colour of the highlighted bar. */
	public void a(int highlightColor) {
		this.highlightColor = highlightColor;
	}

	public void a(k formatter) {
		this.formatter = formatter;
	}
}
