package com.branevex.graph;

/**
 * Told by a BarGraph which bar the user tapped, counted from the left from 0.
 */
public interface BarSelectionCallback {

	void onBarSelected(int index);

}
