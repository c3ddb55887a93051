// Stand-in for MPAndroidChart (obfuscated build), a plain chart renderer.
package com.github.mikephil.charting.h;

import com.github.mikephil.charting.d.o;
import com.github.mikephil.charting.e.c;

/**
 * Stand-in for MPAndroidChart's OnChartValueSelectedListener under its obfuscated name: told of
 * the entry a user touched.
 */
public interface d {

	void a(o entry, int dataSetIndex, c highlight);
}
