// Stand-in for MPAndroidChart (obfuscated build), a plain chart renderer.
package com.github.mikephil.charting.d;

/**
 * Stand-in for MPAndroidChart's BarEntry under its obfuscated name: the value of one bar.
 */
public class c extends o {

	public c(float value, int xIndex) {
		super(value, xIndex);
	}
}
