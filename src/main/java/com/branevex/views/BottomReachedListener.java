package com.branevex.views;

/**
 * Told by CustomScrollView when the scroll reaches its bottom (true) and when it leaves it
 * (false).
 */
public interface BottomReachedListener {

	void onBottomReached(boolean reached);

}
