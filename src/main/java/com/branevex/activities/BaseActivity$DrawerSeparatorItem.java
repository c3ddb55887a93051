package com.branevex.activities;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

import com.branevex.whizlib.R;

/**
 * A divider row with no icon, text or listener. Tapping it does nothing and leaves the drawer
 * open, though isEnabled still returns true.
 */
class BaseActivity$DrawerSeparatorItem extends BaseActivity$DrawerItem {
	final BaseActivity activity;
	public BaseActivity$DrawerSeparatorItem(BaseActivity baseActivity, DrawerLayout drawerLayout) {
		super(drawerLayout, 0, null, null, null);
		activity = baseActivity;
	}

	@Override
	public View getView(Context context, View convertView, ViewGroup parent) {
		View view = super.getView(context, convertView, parent);
		View menuItemView = view.findViewById(R.id.menu_item);
		View headerItemView = view.findViewById(R.id.header_item);
		View separatorView = view.findViewById(R.id.separator_item);
		menuItemView.setVisibility(View.GONE);
		headerItemView.setVisibility(View.GONE);
		separatorView.setVisibility(View.VISIBLE);
		return view;
	}
}
