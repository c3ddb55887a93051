// Stand-in for DynamicGrid (askerov) with obfuscated names.
package org.askerov.dynamicgrid;

/**
 * Stand-in for DynamicGrid's OnDragListener (obfuscated name).
 */
public interface q {

	/** A drag started at position. */
	void a(int position);

	/** The dragged item moved from one position to another. */
	void a(int oldPosition, int newPosition);
}
