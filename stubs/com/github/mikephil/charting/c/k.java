// Stand-in for MPAndroidChart (obfuscated build), a plain chart renderer.
package com.github.mikephil.charting.c;

/**
 * Stand-in for MPAndroidChart's XAxis.XAxisPosition under its obfuscated name. b is BOTTOM: the x
 * labels go under the bars.
 */
public enum k {
	b
}
