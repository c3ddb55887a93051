// Stand-in for MPAndroidChart (obfuscated build), a plain chart renderer.
package com.github.mikephil.charting.d;

import com.github.mikephil.charting.j.k;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's PieData under its obfuscated name: the slice labels, the pie data
 * set and how values are written on the slices.
 */
public class t {

	final List<String> xValues;
	final u dataSet;
	public k formatter;
	public float valueTextSize = 13f;
	public boolean drawValues = true;
	public int valueTextColor = 0xFF000000;

	public t(List<String> xValues, u dataSet) {
		this.xValues = xValues;
		this.dataSet = dataSet;
	}

	public void a(k formatter) {
		this.formatter = formatter;
	}

	/** Size of the value text, in sp. */
	public void a(float valueTextSize) {
		this.valueTextSize = valueTextSize;
	}

	public void a(boolean drawValues) {
		this.drawValues = drawValues;
	}

	public void d(int valueTextColor) {
		this.valueTextColor = valueTextColor;
	}

	/** The slice labels. */
	public List<String> i() {
		return xValues;
	}

	public u a() {
		return dataSet;
	}

	/** Number of slices. */
	public int c() {
		return dataSet.entries.size();
	}
}
