package com.branevex.activities;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.whizlib.R;

/**
 * A heading row. It has no listener, so a tap returns false and leaves the drawer open.
 */
class BaseActivity$DrawerHeaderItem extends BaseActivity$DrawerItem {
	final BaseActivity activity;
	public BaseActivity$DrawerHeaderItem(BaseActivity baseActivity, DrawerLayout drawerLayout, int icon, String title, String subTitle) {
		super(drawerLayout, icon, title, subTitle, null);
		activity = baseActivity;
	}

	@Override
	public View getView(Context context, View convertView, ViewGroup parent) {
		View view = super.getView(context, convertView, parent);
		View menuItemContainer = view.findViewById(R.id.menu_item);
		View headerItemContainer = view.findViewById(R.id.header_item);
		View separatorItemContainer = view.findViewById(R.id.separator_item);
		// All item types share one recycled layout, so each must set the visibility of all three
		// containers.
		menuItemContainer.setVisibility(View.GONE);
		headerItemContainer.setVisibility(View.VISIBLE);
		separatorItemContainer.setVisibility(View.GONE);
		ImageView iconView = (ImageView)view.findViewById(R.id.header_item_icon);
		// An icon of 0 means none. INVISIBLE keeps the icon's space.
		if (icon != 0) {
			iconView.setImageResource(icon);
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.INVISIBLE);
		}
		TextView textView = (TextView)view.findViewById(R.id.header_item_text);
		// A null or empty title leaves the text view as it is.
		if (title != null && title.length() > 0 && textView != null) {
			textView.setText(title);
		}
		TextView subTextView = (TextView)view.findViewById(R.id.header_item_text_sub);
		if (subTitle != null && subTitle.length() > 0 && subTextView != null) {
			subTextView.setVisibility(View.VISIBLE);
			subTextView.setText(subTitle);
		} else {
			if (subTextView != null) {
				subTextView.setVisibility(View.GONE);
			}
		}
		return view;
	}
}
