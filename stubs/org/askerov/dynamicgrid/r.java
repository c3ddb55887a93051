// Stand-in for DynamicGrid (askerov) with obfuscated names.
package org.askerov.dynamicgrid;

/**
 * Stand-in for a DynamicGrid listener interface (obfuscated name) that the code implements with
 * no methods: it asks nothing of its implementors.
 */
public interface r {
}
