/*
 * Supplies the indicator and divider colors for a tab position to SlidingTabStrip.
 */
package com.branevex.views;

public interface TabColorizer {

	int getIndicatorColor(int position);

	int getDividerColor(int position);

}
