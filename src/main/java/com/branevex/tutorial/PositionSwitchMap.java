package com.branevex.tutorial;

/**
 * The text layout CircleOverlayView uses for each OverlayPosition, read as cases[position - 1].
 * 1 puts the text below and right of the circle, 2 and 4 above and left of it (far and near),
 * 3 at the left margin just under the toolbar, 5 in the upper part of the screen, 6 in the lower
 * part and 7 at the left margin a quarter down. 0 would fall to the default layout.
 */
final class PositionSwitchMap {

	static final int[] cases = {
		2, // ABOVE: text over a button near the bottom
		3, // BELOW: text under a toolbar icon
		6, // BOTTOM: text in the lower part of the screen
		1, // NAV_ICON: the navigation icon sits top left
		2, // FAB: the floating button sits bottom right
		5, // BANK_BALANCE
		6, // SPEND
		2, // FLOATING_BUTTON
		3, // TOOLBAR_ICON
		7, // TOOLBAR_ACTION
		4, // SPLIT_ICON
	};

	private PositionSwitchMap() {
	}

}
