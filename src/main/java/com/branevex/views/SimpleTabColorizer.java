/*
 * Default TabColorizer that cycles through fixed color arrays by tab position.
 */
package com.branevex.views;

final class SimpleTabColorizer implements TabColorizer {

	private int[] indicatorColors;
	private int[] dividerColors;
	
	private SimpleTabColorizer() {
	}
	
	@Override
	public final int getIndicatorColor(int position) {
		// The index wraps by modulo, e.g. 3 colors and position 4 give index 1; the arrays must be
		// set and non-empty.
		return indicatorColors[position % indicatorColors.length];
	}

	@Override
	public final int getDividerColor(int position) {
		return dividerColors[position % dividerColors.length];
	}

	final void setIndicatorColors(int... colors) {
		indicatorColors = colors;
	}

	final void setDividerColors(int... colors) {
		dividerColors = colors;
	}
	
	SimpleTabColorizer(byte dummy) {
		this();
	}
	
}
