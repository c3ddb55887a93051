package com.branevex.activities;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.whizlib.R;

/**
 * Drawer entry with an icon, an optional small icon, a title, a subtitle and a "new" marker.
 */
class BaseActivity$DrawerMenuItem extends BaseActivity$DrawerItem {

	final BaseActivity activity;
	private int smallIcon = 0;
	public BaseActivity$DrawerMenuItem(BaseActivity baseActivity, DrawerLayout drawerLayout, int icon, int smallIcon, String title, String subTitle, BaseActivity$DrawerItem$OnClickListener onClickListener) {
		super(drawerLayout, icon, title, subTitle, onClickListener);
		activity = baseActivity;
		this.smallIcon = smallIcon;
	}

	/**
	 * This constructor takes no small icon, so smallIcon stays 0 and that icon is hidden.
	 */
	public BaseActivity$DrawerMenuItem(BaseActivity baseActivity, DrawerLayout drawerLayout, int icon, String title, String subTitle, BaseActivity$DrawerItem$OnClickListener onClickListener) {
		super(drawerLayout, icon, title, subTitle, onClickListener);
		activity = baseActivity;
	}

	/**
	 * This constructor takes no small icon but sets the "new" marker flag.
	 */
	public BaseActivity$DrawerMenuItem(BaseActivity baseActivity, DrawerLayout drawerLayout, int icon, String title, String subTitle, BaseActivity$DrawerItem$OnClickListener onClickListener, boolean newItem) {
		super(drawerLayout, icon, title, subTitle, onClickListener, newItem);
		activity = baseActivity;
	}

	@Override
	public View getView(Context context, View convertView, ViewGroup parent) {
		View view = super.getView(context, convertView, parent);
		View menuItemView = view.findViewById(R.id.menu_item);
		View headerItemView = view.findViewById(R.id.header_item);
		View separatorView = view.findViewById(R.id.separator_item);
		menuItemView.setVisibility(View.VISIBLE);
		headerItemView.setVisibility(View.GONE);
		separatorView.setVisibility(View.GONE);
		ImageView iconView = (ImageView)view.findViewById(R.id.menu_item_icon);
		ImageView newView = (ImageView)view.findViewById(R.id.new_icon);
		// The marker is reset first because rows are recycled. A row that once showed it would
		// otherwise keep it.
		newView.setVisibility(View.GONE);
		if (this.newItem) {
			newView.setVisibility(View.VISIBLE);
		}

		if(this.icon != 0) {
			iconView.setImageResource(this.icon);
			iconView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the main icon's space. The small icon below uses GONE and takes
			// none.
			iconView.setVisibility(View.INVISIBLE);
		}

		iconView = (ImageView)view.findViewById(R.id.menu_item_icon_2);
		if(this.smallIcon != 0) {
			iconView.setImageResource(this.smallIcon);
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.GONE);
		}

		TextView textView = (TextView)view.findViewById(R.id.menu_item_text);
		// A null or empty title leaves the recycled text as it is.
		if(this.title != null && this.title.length() > 0 && textView != null) {
			textView.setText(this.title);
		}

		TextView subTextView = (TextView)view.findViewById(R.id.menu_item_text_sub);
		// Subtitle visibility is set both ways so a recycled row never keeps an old one.
		if(this.subTitle != null && this.subTitle.length() > 0 && subTextView != null) {
			subTextView.setText(this.subTitle);
			subTextView.setVisibility(View.VISIBLE);
		} else if(subTextView != null) {
			subTextView.setVisibility(View.GONE);
		}

		return view;
	}
}
