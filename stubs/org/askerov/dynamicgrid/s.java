// Stand-in for DynamicGrid (askerov) with obfuscated names.
package org.askerov.dynamicgrid;

/**
 * Stand-in for DynamicGrid's OnDropListener (obfuscated name).
 */
public interface s {

	/** The dragged item was dropped. */
	void a();
}
