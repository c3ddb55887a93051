/*
 * Shows the text directions for an ATM route. It hides the map and header widgets, fills the time
 * and distance labels from activity fields, restyles the three direction buttons for the user's
 * tier, and binds a direction adapter to the shared list. The activity is reached through the
 * DirectionClickListener that created it. That listener installs it only after assigning showText,
 * ChangeStart and dirshowlist, which this code restyles. The time and distance values are only
 * displayed here; they are not calculated in this file.
 */
package com.jalvovik.hdfc;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class DirectionDetailClickListener implements View.OnClickListener {
	final DirectionClickListener directionClickListener;

	DirectionDetailClickListener(DirectionClickListener directionClickListener){
		this.directionClickListener = directionClickListener;
	}

	@Override
	public void onClick(View view) {
		// The panel goes into the activity's inrel field; ShowAtmListClickListener hides the same
		// view when returning to the list.
		directionClickListener.atmAdapter.activity.inrel = (LinearLayout)directionClickListener.atmAdapter.activity.findViewById(R.id.inrel);
				directionClickListener.atmAdapter.activity. inrel.setVisibility(View.VISIBLE);
				// innrel is kept only as a local variable and hidden, while directionrel is shown
				// in its place.
				RelativeLayout innrel = (RelativeLayout)directionClickListener.atmAdapter.activity.findViewById(R.id.innrel);
				innrel.setVisibility(View.GONE);
				directionClickListener.atmAdapter.activity. directionrel.setVisibility(View.VISIBLE);
			 
				// icon and area are stored on the activity and then hidden, so later reads of
				// those fields see these views.
				directionClickListener.atmAdapter.activity. icon = (ImageView)directionClickListener.atmAdapter.activity.findViewById(R.id.iconn);
				directionClickListener.atmAdapter.activity. icon.setVisibility(View.GONE);
			  
				directionClickListener.atmAdapter.activity. area = (TextView)directionClickListener.atmAdapter.activity.findViewById(R.id.area);
				directionClickListener.atmAdapter.activity. area.setVisibility(View.GONE);
				TextView dirtime = (TextView)directionClickListener.atmAdapter.activity.findViewById(R.id.dirtime);
				// All four labels share the activity's fontFace, so the header keeps one typeface.
				dirtime.setTypeface(directionClickListener.atmAdapter.activity. fontFace);
				dirtime.setVisibility(View.VISIBLE);
				TextView time = (TextView)directionClickListener.atmAdapter.activity.findViewById(R.id.time);
				time.setTypeface(directionClickListener.atmAdapter.activity. fontFace);
				time.setVisibility(View.VISIBLE);
				// activity.time is shown as it stands, without a null check.
				time.setText(directionClickListener.atmAdapter.activity. time);
				TextView dirdist = (TextView)directionClickListener.atmAdapter.activity.findViewById(R.id.dirdist);
				dirdist.setTypeface(directionClickListener.atmAdapter.activity. fontFace);
				dirdist.setVisibility(View.VISIBLE);
				TextView distance = (TextView)directionClickListener.atmAdapter.activity.findViewById(R.id.distance);
				distance.setTypeface(directionClickListener.atmAdapter.activity. fontFace);
				distance.setVisibility(View.VISIBLE);
				// The guard is needed because toUpperCase is called on distance; when distance is
				// null the label keeps its previous text.
				if(directionClickListener.atmAdapter.activity.distance != null)
				distance.setText(directionClickListener.atmAdapter.activity. distance.toUpperCase());
			
				// This undoes the layout from DirectionClickListener: the list becomes visible and
				// the map is hidden.
				directionClickListener.atmAdapter.activity. listview.setVisibility(View.VISIBLE);
				directionClickListener.atmAdapter.activity.relative.setVisibility(View.GONE);
				directionClickListener.atmAdapter.activity. mapview.setVisibility(View.GONE);
				// The tier selects the drawable set, with showText marked as clicked and the other
				// two buttons plain; an unknown userType changes none of them.
				if(directionClickListener.atmAdapter.activity. normalUser.equals(MapViewActivity.userType)){
					directionClickListener.atmAdapter.activity. showText.setBackgroundResource(R.drawable.text_view_clicked);
					directionClickListener.atmAdapter.activity. ChangeStart.setBackgroundResource(R.drawable.change_start);
					directionClickListener.atmAdapter.activity. dirshowlist.setBackgroundResource(R.drawable.show_list_branch);

				}else if(directionClickListener.atmAdapter.activity. imperialUser.equals(MapViewActivity.userType)){
					directionClickListener.atmAdapter.activity. showText.setBackgroundResource(R.drawable.text_view_clicked_imp);
					directionClickListener.atmAdapter.activity. ChangeStart.setBackgroundResource(R.drawable.change_start_imp);
					directionClickListener.atmAdapter.activity. dirshowlist.setBackgroundResource(R.drawable.show_list_branch_imp);
				}
				else if(directionClickListener.atmAdapter.activity. preferredUser.equals(MapViewActivity.userType)){
					directionClickListener.atmAdapter.activity. showText.setBackgroundResource(R.drawable.text_view_clicked_pre);
					directionClickListener.atmAdapter.activity. ChangeStart.setBackgroundResource(R.drawable.change_start_pre);
					directionClickListener.atmAdapter.activity. dirshowlist.setBackgroundResource(R.drawable.show_list_branch_pre);

				}else if(directionClickListener.atmAdapter.activity. classicUser.equals(MapViewActivity.userType)){
					directionClickListener.atmAdapter.activity. showText.setBackgroundResource(R.drawable.text_view_clicked_cla);
					directionClickListener.atmAdapter.activity. ChangeStart.setBackgroundResource(R.drawable.change_start_cla);
					directionClickListener.atmAdapter.activity. dirshowlist.setBackgroundResource(R.drawable.show_list_branch_cla);

				}

				try{
					// tempFlag is true while the list holds directions; ShowAtmListClickListener
					// resets it to false.
					directionClickListener.atmAdapter.activity.tempFlag = true;
					// A fresh DirectionListAdapter over activity.DirectionData is built on each
					// tap, so the list reflects that field at the moment of the click.
					MapViewActivity.DirectionListAdapter directionadapter = directionClickListener.atmAdapter.activity. new DirectionListAdapter(directionClickListener.atmAdapter.activity,directionClickListener.atmAdapter.activity. DirectionData);
					directionClickListener.atmAdapter.activity.listview.setAdapter(directionadapter);
					directionadapter.notifyDataSetChanged();
				}catch(Exception e){
					// Errors while binding are printed, and the visibility changes above stay in
					// effect.
					e.printStackTrace();
				}

			}

}
