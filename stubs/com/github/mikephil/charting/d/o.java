// Stand-in for MPAndroidChart (obfuscated build), a plain chart renderer.
package com.github.mikephil.charting.d;

/**
 * Stand-in for MPAndroidChart's Entry under its obfuscated name: one value at one x index.
 */
public class o {

	final float value;
	final int xIndex;

	public o(float value, int xIndex) {
		this.value = value;
		this.xIndex = xIndex;
	}

	/** The value. */
	public float b() {
		return value;
	}

	/** The x index. */
	public int f() {
		return xIndex;
	}
}
