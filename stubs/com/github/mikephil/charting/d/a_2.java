// Stand-in for MPAndroidChart (obfuscated build), a plain chart renderer.
package com.github.mikephil.charting.d;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's BarData under its obfuscated name: the x labels and the bar data
 * set of a BarChart.
 */
public class a_2 {

	final List<String> xValues;
	final b dataSet;

	public a_2(ArrayList<String> xValues, b dataSet) {
		this.xValues = xValues;
		this.dataSet = dataSet;
	}

	public List<String> getXValues() {
		return xValues;
	}

	public b getDataSet() {
		return dataSet;
	}
}
