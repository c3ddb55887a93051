/*
 * Returns the search bar to edit mode, reversing GoSearchClickListener's swap: the field and Go
 * button come back, the label and edit button hide, and both texts are cleared.
 */
package com.jalvovik.hdfc;

import android.view.View;

class ResetSearchListener implements View.OnClickListener
{
	final MapViewActivity activity;

	ResetSearchListener(MapViewActivity mapViewActivity) {
		activity = mapViewActivity;
	}

	@Override
	public void onClick(View v)
	{
		activity.editarea.setVisibility(View.VISIBLE);
		activity.searcharea.setText("");
		activity.editarea.setText("");
		activity.edit.setVisibility(View.GONE);
		activity.searcharea.setVisibility(View.GONE);
		activity.go.setVisibility(View.VISIBLE); 
	}
}
