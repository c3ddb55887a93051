/*
 * Returns from a branch route to the branch result list. It sets hideBtnDirection, clears tempFlag
 * and highlights the show-list button in the user's tier colours. It then hides the map, the route
 * detail panel and relative, and rebinds the shared list to a new BranchListAdapter over the
 * activity's branchData. The activity is reached through the BranchClickListener that installed
 * it, which also assigned the three buttons restyled here.
 */
package com.jalvovik.hdfc;

import android.view.View;
import android.widget.LinearLayout;

class ShowBranchListClickListener implements View.OnClickListener {
	final BranchClickListener branchClickListener;
	
	ShowBranchListClickListener(BranchClickListener branchClickListener){
		this.branchClickListener = branchClickListener;
	}
	
	@Override
	public void onClick(View view) {
		branchClickListener.branchAdapter.activity. hideBtnDirection = true;
		// tempFlag returns to false, undoing the true value set by
		// BranchDirectionDetailClickListener when the directions were listed.
		branchClickListener.branchAdapter.activity. tempFlag = false;
		// For the matching tier, dirshowlist shows its clicked image and showText and ChangeStart
		// plain ones; with no match the backgrounds stay as they were.
		if(branchClickListener.branchAdapter.activity.normalUser.equals(MapViewActivity.userType)){
			branchClickListener.branchAdapter.activity. dirshowlist.setBackgroundResource(R.drawable.show_list_branch_clicked);
			branchClickListener.branchAdapter.activity. showText.setBackgroundResource(R.drawable.text_view);
			branchClickListener.branchAdapter.activity. ChangeStart.setBackgroundResource(R.drawable.change_start);
		}else if(branchClickListener.branchAdapter.activity. imperialUser.equals(MapViewActivity.userType)){
			branchClickListener.branchAdapter.activity. dirshowlist.setBackgroundResource(R.drawable.show_list_branch_clicked_imp);
			branchClickListener.branchAdapter.activity. showText.setBackgroundResource(R.drawable.text_view_imp);
			branchClickListener.branchAdapter.activity. ChangeStart.setBackgroundResource(R.drawable.change_start_imp);
		}
		else if(branchClickListener.branchAdapter.activity. preferredUser.equals(MapViewActivity.userType)){
			branchClickListener.branchAdapter.activity. dirshowlist.setBackgroundResource(R.drawable.show_list_branch_clicked_pre);
			branchClickListener.branchAdapter.activity. showText.setBackgroundResource(R.drawable.text_view_pre);
			branchClickListener.branchAdapter.activity. ChangeStart.setBackgroundResource(R.drawable.change_start_pre);

		}else if(branchClickListener.branchAdapter.activity. classicUser.equals(MapViewActivity.userType)){
			branchClickListener.branchAdapter.activity. dirshowlist.setBackgroundResource(R.drawable.show_list_branch_clicked_cla);
			branchClickListener.branchAdapter.activity. showText.setBackgroundResource(R.drawable.text_view_cla);
			branchClickListener.branchAdapter.activity. ChangeStart.setBackgroundResource(R.drawable.change_start_cla);

		}
		branchClickListener.branchAdapter.activity. mapview.setVisibility(View.GONE);
		// The panel is fetched again by id rather than read from the field, so it is hidden even
		// if the direction details were never opened.
		branchClickListener.branchAdapter.activity. inrel = (LinearLayout)branchClickListener.branchAdapter.activity.findViewById(R.id.inrel);
		branchClickListener.branchAdapter.activity. inrel.setVisibility(View.GONE);
		branchClickListener.branchAdapter.activity.relative.setVisibility(View.GONE);
		branchClickListener.branchAdapter.activity. listview.setVisibility(View.VISIBLE);
		// A fresh adapter over activity.branchData is built on every click instead of reusing
		// branchAdapter, so the rows match the current data.
		MapViewActivity.BranchListAdapter branchadapter = branchClickListener.branchAdapter.activity. new BranchListAdapter(branchClickListener.branchAdapter.activity,branchClickListener.branchAdapter.activity. branchData);
		branchClickListener.branchAdapter.activity.listview.setAdapter(branchadapter);
		// notifyDataSetChanged follows setAdapter so the list draws the new adapter's rows.
		branchadapter.notifyDataSetChanged();

	}

}
