// Stand-in for SwipeMenuListView (baoyz) with obfuscated member names.
package com.baoyz.swipemenulistview;

/**
 * Stand-in for SwipeMenuListView's SwipeMenuCreator: fills the menu of a row.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
