/*
 * Puts the branch direction screen into start-point editing. It highlights the change-start button
 * in the user's tier colours, resets the other two buttons, and swaps the fixed search field for
 * the editable one with its go button. The activity is reached through the BranchClickListener
 * that installs this listener.
 */
package com.jalvovik.hdfc;

import android.view.View;

class BranchEditSearchClickListener implements View.OnClickListener{

	final BranchClickListener branchClickListener;
	
	BranchEditSearchClickListener(BranchClickListener branchClickListener){
		this.branchClickListener = branchClickListener;
	}
	
	@Override
	public void onClick(View view) {
		// Each tier sets ChangeStart to its clicked image and dirshowlist and showText to plain
		// images; an unmatched userType leaves all three backgrounds as they were.
		if(branchClickListener.branchAdapter.activity.normalUser.equals(MapViewActivity.userType)){
			branchClickListener.branchAdapter.activity. ChangeStart.setBackgroundResource(R.drawable.change_start_clicked);
			branchClickListener.branchAdapter.activity. dirshowlist.setBackgroundResource(R.drawable.show_list_branch);
			branchClickListener.branchAdapter.activity. showText.setBackgroundResource(R.drawable.text_view);
		}else  if(branchClickListener.branchAdapter.activity. imperialUser.equals(MapViewActivity.userType)){
			branchClickListener.branchAdapter.activity. ChangeStart.setBackgroundResource(R.drawable.change_start_clicked_imp);
			branchClickListener.branchAdapter.activity. dirshowlist.setBackgroundResource(R.drawable.show_list_branch_imp);
			branchClickListener.branchAdapter.activity. showText.setBackgroundResource(R.drawable.text_view_imp);
		}else  if(branchClickListener.branchAdapter.activity. preferredUser.equals(MapViewActivity.userType)){
			branchClickListener.branchAdapter.activity. ChangeStart.setBackgroundResource(R.drawable.change_start_clicked_pre);
			branchClickListener.branchAdapter.activity. dirshowlist.setBackgroundResource(R.drawable.show_list_branch_pre);
			branchClickListener.branchAdapter.activity. showText.setBackgroundResource(R.drawable.text_view_pre);
		}else  if(branchClickListener.branchAdapter.activity. classicUser.equals(MapViewActivity.userType)){
			branchClickListener.branchAdapter.activity. ChangeStart.setBackgroundResource(R.drawable.change_start_clicked_cla);
			branchClickListener.branchAdapter.activity. dirshowlist.setBackgroundResource(R.drawable.show_list_branch_cla);
			branchClickListener.branchAdapter.activity. showText.setBackgroundResource(R.drawable.text_view_cla);
		}

		// Only visibility changes here: searcharea and edit are hidden, while editarea and go are
		// shown. No search or route request is started by this click.
		branchClickListener.branchAdapter.activity. searcharea.setVisibility(View.GONE);
		branchClickListener.branchAdapter.activity. go.setVisibility(View.VISIBLE);
		branchClickListener.branchAdapter.activity. edit.setVisibility(View.GONE);
		branchClickListener.branchAdapter.activity. editarea.setVisibility(View.VISIBLE);
	}

}
