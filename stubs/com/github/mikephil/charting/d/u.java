// Stand-in for MPAndroidChart (obfuscated build), a plain chart renderer.
package com.github.mikephil.charting.d;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's PieDataSet under its obfuscated name: the slices of a PieChart and
 * their colours.
 */
public class u {

	final List<o> entries;
	final String label;
	public float sliceSpace;
	public float selectionShift = 12f;
	public boolean drawValues = true;
	List<Integer> colors = new ArrayList<Integer>();

	public u(List<o> entries, String label) {
		this.entries = entries;
		this.label = label;
	}

	public List<o> getEntries() {
		return entries;
	}

	/** Degrees left empty between slices. */
	public void a(float sliceSpace) {
		this.sliceSpace = sliceSpace;
	}

	/** How far, in dp, a highlighted slice moves out. */
	public void c(float selectionShift) {
		this.selectionShift = selectionShift;
	}

	public void a(boolean drawValues) {
		this.drawValues = drawValues;
	}

	public void a(List<Integer> colors) {
		this.colors = colors;
	}

	/** Colour of the slice at index; the colours repeat when there are fewer than slices. */
	public int e(int index) {
		return colors.isEmpty() ? 0xFF888888 : colors.get(index % colors.size());
	}
}
