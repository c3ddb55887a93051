package com.branevex.activities;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.branevex.whizlib.R;

/**
 * Base row of the left drawer list. Subclasses choose which part of the shared layout shows.
 */
class BaseActivity$DrawerItem {
	protected final int icon;
	protected final String title;
	protected final String subTitle;
	protected final BaseActivity$DrawerItem$OnClickListener onClickListener;
	DrawerLayout drawerLayout;
	protected boolean newItem;

	public BaseActivity$DrawerItem(DrawerLayout drawerLayout, int icon, String title, String subTitle, BaseActivity$DrawerItem$OnClickListener onClickListener) {
		this.drawerLayout = drawerLayout;
		this.icon = icon;
		this.title = title;
		this.subTitle = subTitle;
		this.onClickListener = onClickListener;
	}

	/**
	 * Only this constructor sets newItem. The other one leaves it false.
	 */
	public BaseActivity$DrawerItem(DrawerLayout drawerLayout, int icon, String title, String subTitle, BaseActivity$DrawerItem$OnClickListener onClickListener, boolean newItem) {
		this.drawerLayout = drawerLayout;
		this.icon = icon;
		this.title = title;
		this.subTitle = subTitle;
		this.onClickListener = onClickListener;
		this.newItem = newItem;
	}

	public View getView(Context context, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Reuses the recycled row when one is given. The layout root must be a RelativeLayout, or
		// the cast throws.
		RelativeLayout view = (RelativeLayout)(convertView != null?convertView:layoutInflater.inflate(R.layout.drawer_list_item, parent, false));
		return view;
	}

	public boolean onClick() {
		boolean handled = false;
		// Without a listener the drawers stay open and the click counts as unhandled.
		if(this.onClickListener != null) {
			this.drawerLayout.closeDrawers();
			handled = this.onClickListener.onClick(this);
		}

		return handled;
	}

	/**
	 * Every item reports enabled, separators and headers included.
	 */
	public boolean isEnabled() {
		return true;
	}
}
