/*
 * Puts the ATM direction screen into start-point editing. The change-start button is highlighted
 * in the user's tier colours, the other two buttons are reset, and the fixed search field is
 * replaced by the editable one with its go button. The activity is reached through the
 * DirectionClickListener that installs this listener.
 */
package com.jalvovik.hdfc;

import android.view.View;

class EditSearchClickListener implements View.OnClickListener {
	final DirectionClickListener  directionClickListener;

	EditSearchClickListener( DirectionClickListener  directionClickListener){
		this.directionClickListener = directionClickListener;
	}

	@Override
	public void onClick(View view) {
		// Each tier gives ChangeStart its clicked image and dirshowlist and showText plain ones;
		// if userType matches none of the four, no background changes.
		if(directionClickListener.atmAdapter.activity.normalUser.equals(MapViewActivity.userType)){
			directionClickListener.atmAdapter.activity. ChangeStart.setBackgroundResource(R.drawable.change_start_clicked);
			directionClickListener.atmAdapter.activity. dirshowlist.setBackgroundResource(R.drawable.show_list_branch);
			directionClickListener.atmAdapter.activity. showText.setBackgroundResource(R.drawable.text_view);
		}else  if(directionClickListener.atmAdapter.activity.imperialUser.equals(MapViewActivity.userType)){
			directionClickListener.atmAdapter.activity. ChangeStart.setBackgroundResource(R.drawable.change_start_clicked_imp);
			directionClickListener.atmAdapter.activity. dirshowlist.setBackgroundResource(R.drawable.show_list_branch_imp);
			directionClickListener.atmAdapter.activity. showText.setBackgroundResource(R.drawable.text_view_imp);
		}else  if(directionClickListener.atmAdapter.activity. preferredUser.equals(MapViewActivity.userType)){
			directionClickListener.atmAdapter.activity. ChangeStart.setBackgroundResource(R.drawable.change_start_clicked_pre);
			directionClickListener.atmAdapter.activity. dirshowlist.setBackgroundResource(R.drawable.show_list_branch_pre);
			directionClickListener.atmAdapter.activity. showText.setBackgroundResource(R.drawable.text_view_pre);
		}else  if(directionClickListener.atmAdapter.activity. classicUser.equals(MapViewActivity.userType)){
			directionClickListener.atmAdapter.activity. ChangeStart.setBackgroundResource(R.drawable.change_start_clicked_cla);
			directionClickListener.atmAdapter.activity. dirshowlist.setBackgroundResource(R.drawable.show_list_branch_cla);
			directionClickListener.atmAdapter.activity. showText.setBackgroundResource(R.drawable.text_view_cla);
		}

		// Only visibility changes here: searcharea and edit are hidden, while editarea and go are
		// shown. This click starts no search and no new route request.
		directionClickListener.atmAdapter.activity. searcharea.setVisibility(View.GONE);
		directionClickListener.atmAdapter.activity. go.setVisibility(View.VISIBLE);
		directionClickListener.atmAdapter.activity. edit.setVisibility(View.GONE);
		directionClickListener.atmAdapter.activity. editarea.setVisibility(View.VISIBLE);
	}

}
