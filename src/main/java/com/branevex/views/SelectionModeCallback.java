package com.branevex.views;

/**
 * Decides which rows RecyclerTouchListener lets the user swipe away, and is told which were.
 */
public interface SelectionModeCallback {

	boolean canDismiss(int position);

	void onDismiss(int[] reverseSortedPositions);

}
