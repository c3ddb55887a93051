// Stand-in for MPAndroidChart (obfuscated build), a plain chart renderer.
package com.github.mikephil.charting.c;

/**
 * Stand-in for MPAndroidChart's YAxis under its obfuscated name. The plain renderer draws no y
 * axis; the settings are kept.
 */
public class l {

	public int textColor = 0xFF000000;
	public com.github.mikephil.charting.j.k formatter;
	public boolean drawGridLines = true;
	public boolean drawAxisLine = true;
	public boolean enabled = true;

	public void a(int textColor) {
		this.textColor = textColor;
	}

	public void a(com.github.mikephil.charting.j.k formatter) {
		this.formatter = formatter;
	}

	public void a(boolean drawGridLines) {
		this.drawGridLines = drawGridLines;
	}

	public void b(boolean drawAxisLine) {
		this.drawAxisLine = drawAxisLine;
	}

	public void c(boolean enabled) {
		this.enabled = enabled;
	}
}
