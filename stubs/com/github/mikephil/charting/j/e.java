// Stand-in for MPAndroidChart (obfuscated build), a plain chart renderer.
package com.github.mikephil.charting.j;

import java.text.DecimalFormat;

/**
 * Stand-in for MPAndroidChart's PercentFormatter under its obfuscated name: one decimal and a
 * percent sign, for example "25.6 %".
 */
public class e implements k {

	private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

	@Override
	public String a(float value) {
		return format.format(value) + " %";
	}
}
