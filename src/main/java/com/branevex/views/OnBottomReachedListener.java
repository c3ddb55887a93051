package com.branevex.views;

/**
 * Told by CustomNestedScrollView when the scroll reaches its bottom (true) and when it leaves it
 * (false).
 */
public interface OnBottomReachedListener {

	void onBottomReached(boolean reached);

}
