/*
 * Shows the text directions for a branch route. It hides the map and header widgets, fills the
 * time and distance labels from values held on the activity, restyles the three direction buttons
 * for the user's tier, and puts a direction adapter on the shared list. Everything is reached
 * through the BranchClickListener that created it. That listener installs it only after assigning
 * showText, ChangeStart and dirshowlist, which this code restyles. Time and distance are only
 * displayed here; nothing in this file computes them.
 */
package com.jalvovik.hdfc;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class BranchDirectionDetailClickListener implements View.OnClickListener {
	final BranchClickListener branchClickListener;

	BranchDirectionDetailClickListener(BranchClickListener branchClickListener){
		this.branchClickListener = branchClickListener;
	} 
	@Override
	public void onClick(View view) {
		// The panel is stored in the activity's inrel field, which ShowBranchListClickListener
		// later hides again.
		branchClickListener.branchAdapter.activity. inrel = (LinearLayout)branchClickListener.branchAdapter.activity.findViewById(R.id.inrel);
		branchClickListener.branchAdapter.activity. inrel.setVisibility(View.VISIBLE);
		// innrel is looked up only locally and hidden, while directionrel takes its place in the
		// header.
		RelativeLayout innrel = (RelativeLayout)branchClickListener.branchAdapter.activity.findViewById(R.id.innrel);
		innrel.setVisibility(View.GONE);
		branchClickListener.branchAdapter.activity. directionrel.setVisibility(View.VISIBLE);

		// icon and area are also stored on the activity before being hidden, so other code reading
		// those fields sees these views.
		branchClickListener.branchAdapter.activity. icon = (ImageView)branchClickListener.branchAdapter.activity.findViewById(R.id.iconn);
		branchClickListener.branchAdapter.activity. icon.setVisibility(View.GONE);

		branchClickListener.branchAdapter.activity. area = (TextView)branchClickListener.branchAdapter.activity.findViewById(R.id.area);
		branchClickListener.branchAdapter.activity. area.setVisibility(View.GONE);
		TextView dirtime = (TextView)branchClickListener.branchAdapter.activity.findViewById(R.id.dirtime);
		// Each of the four labels gets the activity's fontFace before being shown, so the
		// direction header uses one typeface throughout.
		dirtime.setTypeface(branchClickListener.branchAdapter.activity. fontFace);
		dirtime.setVisibility(View.VISIBLE);
		TextView time = (TextView)branchClickListener.branchAdapter.activity.findViewById(R.id.time);
		time.setTypeface(branchClickListener.branchAdapter.activity. fontFace);
		time.setVisibility(View.VISIBLE);
		// The time label takes activity.time as it stands, with no null check or case change.
		time.setText(branchClickListener.branchAdapter.activity. time);
		TextView dirdist = (TextView)branchClickListener.branchAdapter.activity.findViewById(R.id.dirdist);
		dirdist.setTypeface(branchClickListener.branchAdapter.activity. fontFace);
		dirdist.setVisibility(View.VISIBLE);
		TextView distance = (TextView)branchClickListener.branchAdapter.activity.findViewById(R.id.distance);
		distance.setTypeface(branchClickListener.branchAdapter.activity. fontFace);
		distance.setVisibility(View.VISIBLE);
		// The null check is needed because toUpperCase is called on distance; when it is null the
		// label keeps whatever text it had.
		if(branchClickListener.branchAdapter.activity.distance != null)
			distance.setText(branchClickListener.branchAdapter.activity. distance.toUpperCase());
		// This reverses the layout set by BranchClickListener: the list becomes visible and the
		// map is hidden again.
		branchClickListener.branchAdapter.activity. listview.setVisibility(View.VISIBLE);
		branchClickListener.branchAdapter.activity.relative.setVisibility(View.GONE);
		branchClickListener.branchAdapter.activity. mapview.setVisibility(View.GONE);
		// The tier picks a drawable set in which showText gets its clicked image and the other two
		// buttons plain ones; if userType matches none of the four, the backgrounds stay
		// unchanged.
		if(branchClickListener.branchAdapter.activity. normalUser.equals(MapViewActivity.userType)){
			branchClickListener.branchAdapter.activity. showText.setBackgroundResource(R.drawable.text_view_clicked);
			branchClickListener.branchAdapter.activity. ChangeStart.setBackgroundResource(R.drawable.change_start);
			branchClickListener.branchAdapter.activity. dirshowlist.setBackgroundResource(R.drawable.show_list_branch);

		}else if(branchClickListener.branchAdapter.activity. imperialUser.equals(MapViewActivity.userType)){
			branchClickListener.branchAdapter.activity. showText.setBackgroundResource(R.drawable.text_view_clicked_imp);
			branchClickListener.branchAdapter.activity. ChangeStart.setBackgroundResource(R.drawable.change_start_imp);
			branchClickListener.branchAdapter.activity. dirshowlist.setBackgroundResource(R.drawable.show_list_branch_imp);
		}else if(branchClickListener.branchAdapter.activity. preferredUser.equals(MapViewActivity.userType)){
			branchClickListener.branchAdapter.activity. showText.setBackgroundResource(R.drawable.text_view_clicked_pre);
			branchClickListener.branchAdapter.activity. ChangeStart.setBackgroundResource(R.drawable.change_start_pre);
			branchClickListener.branchAdapter.activity. dirshowlist.setBackgroundResource(R.drawable.show_list_branch_pre);

		}else if(branchClickListener.branchAdapter.activity. classicUser.equals(MapViewActivity.userType)){

			branchClickListener.branchAdapter.activity. showText.setBackgroundResource(R.drawable.text_view_clicked_cla);
			branchClickListener.branchAdapter.activity. ChangeStart.setBackgroundResource(R.drawable.change_start_cla);
			branchClickListener.branchAdapter.activity. dirshowlist.setBackgroundResource(R.drawable.show_list_branch_cla);

		}

		try{
			// tempFlag goes true while the list shows directions; ShowBranchListClickListener sets
			// it back to false.
			branchClickListener.branchAdapter.activity.tempFlag = true;
			// A new DirectionListAdapter over activity.DirectionData is built on every click, so
			// the list shows whatever that field holds at the moment of the tap.
			MapViewActivity.DirectionListAdapter directionadapter = branchClickListener.branchAdapter.activity. new DirectionListAdapter(branchClickListener.branchAdapter.activity,branchClickListener.branchAdapter.activity. DirectionData);
			branchClickListener.branchAdapter.activity.listview.setAdapter(directionadapter);
			directionadapter.notifyDataSetChanged();
		}catch(Exception e){
			// Failures while binding the adapter are printed, and the layout changes made above
			// remain.
			e.printStackTrace();
		}

	}

}
