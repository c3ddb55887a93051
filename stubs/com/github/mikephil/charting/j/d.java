// Stand-in for MPAndroidChart (obfuscated build), a plain chart renderer.
package com.github.mikephil.charting.j;

import java.text.DecimalFormat;

/**
 * Stand-in for an MPAndroidChart value formatter under an obfuscated name: whole numbers with
 * grouping, for example 12,345.
 */
public class d implements k {

	private final DecimalFormat format = new DecimalFormat("###,###,##0");

	@Override
	public String a(float value) {
		return format.format(value);
	}
}
