// Stand-in for MPAndroidChart (obfuscated build), a plain chart renderer.
package com.github.mikephil.charting.j;

/**
 * Stand-in for MPAndroidChart's ValueFormatter under its obfuscated name: writes a chart value as
 * text.
 */
public interface k {

	String a(float value);
}
