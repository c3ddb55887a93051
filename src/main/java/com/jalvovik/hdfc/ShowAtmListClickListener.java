/*
 * Returns from an ATM route to the ATM result list. It sets hideBtnDirection, clears tempFlag and
 * highlights the show-list button in the user's tier colours. It then hides the map, the route
 * detail panel and relative, and rebinds the shared list to a new AtmListAdapter over the
 * activity's atmData. It reaches the activity through the DirectionClickListener that installed
 * it, which also assigned the three buttons restyled here.
 */
package com.jalvovik.hdfc;

import android.view.View;
import android.widget.LinearLayout;

class ShowAtmListClickListener implements View.OnClickListener {
	final DirectionClickListener directionClickListener;

	ShowAtmListClickListener(DirectionClickListener directionClickListener){
		this.directionClickListener = directionClickListener;
	}

	@Override
	public void onClick(View view) {
		// tempFlag goes back to false, reversing the true value that DirectionDetailClickListener
		// sets when it shows the directions.
		directionClickListener.atmAdapter.activity. hideBtnDirection = true;
		directionClickListener.atmAdapter.activity. tempFlag = false;
		// dirshowlist gets the clicked image and the other two buttons plain ones for the matching
		// tier; an unmatched userType leaves the backgrounds untouched.
		if(directionClickListener.atmAdapter.activity.normalUser.equals(MapViewActivity.userType)){
			directionClickListener.atmAdapter.activity. dirshowlist.setBackgroundResource(R.drawable.show_list_branch_clicked);
			directionClickListener.atmAdapter.activity. showText.setBackgroundResource(R.drawable.text_view);
			directionClickListener.atmAdapter.activity. ChangeStart.setBackgroundResource(R.drawable.change_start);
		}else if(directionClickListener.atmAdapter.activity. imperialUser.equals(MapViewActivity.userType)){
			directionClickListener.atmAdapter.activity. dirshowlist.setBackgroundResource(R.drawable.show_list_branch_clicked_imp);
			directionClickListener.atmAdapter.activity. showText.setBackgroundResource(R.drawable.text_view_imp);
			directionClickListener.atmAdapter.activity. ChangeStart.setBackgroundResource(R.drawable.change_start_imp);
		}
		else if(directionClickListener.atmAdapter.activity. preferredUser.equals(MapViewActivity.userType)){
			directionClickListener.atmAdapter.activity. dirshowlist.setBackgroundResource(R.drawable.show_list_branch_clicked_pre);
			directionClickListener.atmAdapter.activity. showText.setBackgroundResource(R.drawable.text_view_pre);
			directionClickListener.atmAdapter.activity. ChangeStart.setBackgroundResource(R.drawable.change_start_pre);

		}else if(directionClickListener.atmAdapter.activity. classicUser.equals(MapViewActivity.userType)){
			directionClickListener.atmAdapter.activity. dirshowlist.setBackgroundResource(R.drawable.show_list_branch_clicked_cla);
			directionClickListener.atmAdapter.activity. showText.setBackgroundResource(R.drawable.text_view_cla);
			directionClickListener.atmAdapter.activity. ChangeStart.setBackgroundResource(R.drawable.change_start_cla);

		}
		directionClickListener.atmAdapter.activity. mapview.setVisibility(View.GONE);
		// inrel is looked up here rather than read from the field, so the panel is hidden even if
		// the details view was never opened for this route.
		directionClickListener.atmAdapter.activity. inrel = (LinearLayout)directionClickListener.atmAdapter.activity.findViewById(R.id.inrel);
		directionClickListener.atmAdapter.activity. inrel.setVisibility(View.GONE);
		directionClickListener.atmAdapter.activity.relative.setVisibility(View.GONE);
		directionClickListener.atmAdapter.activity. listview.setVisibility(View.VISIBLE);
		// A new adapter is built over activity.atmData on each click instead of reusing
		// atmAdapter, so the list shows what atmData holds now.
		MapViewActivity.AtmListAdapter atmadapter = directionClickListener.atmAdapter.activity. new AtmListAdapter(directionClickListener.atmAdapter.activity,directionClickListener.atmAdapter.activity. atmData);
		directionClickListener.atmAdapter.activity.listview.setAdapter(atmadapter);
		// Calling notifyDataSetChanged right after setAdapter asks the list to draw the new
		// adapter's rows.
		atmadapter.notifyDataSetChanged();

	}

}
