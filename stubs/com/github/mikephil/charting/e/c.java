// Stand-in for MPAndroidChart (obfuscated build), a plain chart renderer.
package com.github.mikephil.charting.e;

/**
 * Stand-in for MPAndroidChart's Highlight under its obfuscated name: the x index and data set of a
 * highlighted entry.
 */
public class c {

	final int xIndex;
	final int dataSetIndex;

	public c(int xIndex, int dataSetIndex) {
		this.xIndex = xIndex;
		this.dataSetIndex = dataSetIndex;
	}

	/** The x index. */
	public int b() {
		return xIndex;
	}
}
