// Stand-in for SwipeMenuListView (baoyz) with obfuscated member names.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for SwipeMenuListView's SwipeMenuItem (obfuscated setter names): one button of a swipe
 * menu.
 */
public class SwipeMenuItem {

	final Context context;
	Drawable background;
	String title;
	int titleSize;
	int titleColor;
	int icon;
	int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void a(Drawable background) {
		this.background = background;
	}

	/** Title text size, in sp. */
	public void a(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void b(int titleColor) {
		this.titleColor = titleColor;
	}

	/** Icon drawable resource. */
	public void c(int icon) {
		this.icon = icon;
	}

	/** Width in pixels. */
	public void d(int width) {
		this.width = width;
	}
}
