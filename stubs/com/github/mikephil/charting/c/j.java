// Stand-in for MPAndroidChart (obfuscated build), a plain chart renderer.
package com.github.mikephil.charting.c;

/**
 * Stand-in for MPAndroidChart's XAxis under its obfuscated name: how the x labels are drawn.
 */
public class j {

	public int textColor = 0xFF000000;
	public k position = k.b;
	public boolean drawGridLines = true;
	public boolean drawAxisLine = true;
	public int labelsToSkip;

	public void a(int textColor) {
		this.textColor = textColor;
	}

	public void b(k position) {
		this.position = position;
	}

	public void b(boolean drawGridLines) {
		this.drawGridLines = drawGridLines;
	}

	public void a(boolean drawAxisLine) {
		this.drawAxisLine = drawAxisLine;
	}

	/** Labels left out between two drawn labels. */
	public void d(int labelsToSkip) {
		this.labelsToSkip = labelsToSkip;
	}
}
