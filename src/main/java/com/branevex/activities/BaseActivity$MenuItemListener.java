package com.branevex.activities;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.Toast;

abstract class BaseActivity$MenuItemListener implements View.OnClickListener, View.OnLongClickListener {
	private View view;
	private String hint;

	/**
	 * Registers itself on the view for both click and long click, so subclasses only implement
	 * onClick.
	 */
	BaseActivity$MenuItemListener(View view, String hint) {
		this.view = view;
		this.hint = hint;
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);
	}

	@Override
	public abstract void onClick(View view);

	@Override
	public boolean onLongClick(View view) {
		int[] location = new int[2];
		Rect rectangle = new Rect();
		this.view.getLocationOnScreen(location);
		this.view.getWindowVisibleDisplayFrame(rectangle);
		Context context = this.view.getContext();
		int width = this.view.getWidth();
		int height = this.view.getHeight();
		int screenHeight = rectangle.height();
		// y is the view's vertical centre. Example: a screen 1080 wide and a view at x 900 that is
		// 100 wide give an x offset of 1080 - 900 - 50 = 130.
		int y = location[1] + height / 2;
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		Toast toast = Toast.makeText(context, this.hint, Toast.LENGTH_SHORT);
		if (y < screenHeight) {
			toast.setGravity(53, screenWidth - location[0] - width / 2, height);
		} else {
			toast.setGravity(81, 0, height);
		}
		toast.show();
		// Consuming the long press keeps a click from following it.
		return true;
	}
}
