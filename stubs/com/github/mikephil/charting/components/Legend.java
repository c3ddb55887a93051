// Stand-in for MPAndroidChart (obfuscated build), a plain chart renderer.
package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Legend (reached only through the charts' T()). The plain renderers
 * draw no legend; c(boolean) switches it on or off.
 */
public class Legend {

	public boolean enabled = true;

	public void c(boolean enabled) {
		this.enabled = enabled;
	}
}
