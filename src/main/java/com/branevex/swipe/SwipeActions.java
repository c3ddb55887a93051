/*
 * Declares callbacks for moving an item between positions, resetting and finishing.
 */
package com.branevex.swipe;

public interface SwipeActions {

	void onItemMoved(int fromPosition, int toPosition);

	void onReset();

	void onFinished();
}
