package com.branevex.views;

/**
 * Told by CustomScrollView whether pull-to-refresh may start: true while the scroll is at its
 * top, false once it has moved down.
 */
public interface EnabledChangeListener {

	void onRefreshEnabledChanged(boolean enabled);

}
