package com.branevex.tutorial;

/**
 * Where a tutorial step's text goes, as the 1-based position that CircleOverlayProperties
 * carries. CircleOverlayView turns each one into a text layout through PositionSwitchMap.
 */
public final class OverlayPosition {

	public static final int ABOVE = 1;
	public static final int BELOW = 2;
	public static final int BOTTOM = 3;
	public static final int NAV_ICON = 4;
	public static final int FAB = 5;
	public static final int BANK_BALANCE = 6;
	public static final int SPEND = 7;
	public static final int FLOATING_BUTTON = 8;
	public static final int TOOLBAR_ICON = 9;
	public static final int TOOLBAR_ACTION = 10;
	public static final int SPLIT_ICON = 11;

	private OverlayPosition() {
	}

}
