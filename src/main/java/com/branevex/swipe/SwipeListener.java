/*
 * Receives the adapter position of an item that ReimbursementSwipeCallback reports as swiped.
 */
package com.branevex.swipe;

public interface SwipeListener {
	
	void onItemSwiped(int position);
}
