// Stand-in for SwipeMenuListView (baoyz) with obfuscated member names.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for SwipeMenuListView's SwipeMenu: the buttons shown for one row.
 */
public class SwipeMenu {

	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	/** Adds a button. */
	public void a(SwipeMenuItem item) {
		items.add(item);
	}
}
