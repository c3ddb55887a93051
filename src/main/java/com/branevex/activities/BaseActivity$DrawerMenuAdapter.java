package com.branevex.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.branevex.whizlib.R;

import java.util.List;

class BaseActivity$DrawerMenuAdapter extends ArrayAdapter<BaseActivity$DrawerItem> {
	final BaseActivity activity;
	private final Context context;
	private List<BaseActivity$DrawerItem> menuItemList;
	public BaseActivity$DrawerMenuAdapter(BaseActivity baseActivity, Context context, List<BaseActivity$DrawerItem> objects) {
		super(context, R.layout.drawer_list_item, objects);
		activity = baseActivity;
		this.context = context;
		this.menuItemList = objects;
	}

	/**
	 * Stores the given list itself, not a copy.
	 */
	public void setData(List<BaseActivity$DrawerItem> data) {
		this.menuItemList = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.menuItemList.size();
	}

	@Override
	public BaseActivity$DrawerItem getItem(int position) {
		return (BaseActivity$DrawerItem)this.menuItemList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each item builds its own row, so the row type follows the item at that position.
		return this.getItem(position).getView(this.context, convertView, parent);
	}

	@Override
	public boolean isEnabled(int position) {
		return this.getItem(position).isEnabled();
	}
}
