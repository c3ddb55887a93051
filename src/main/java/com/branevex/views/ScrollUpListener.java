package com.branevex.views;

/**
 * Told by CustomScrollView which way the user scrolls, once a scroll in one direction passes the
 * view's scroll threshold.
 */
public interface ScrollUpListener {

	void onScrollUp(boolean scrollingUp);

}
