/*
 * Switches the directions screen to the text list of route steps. It reaches the map activity
 * through the place-row listener that registered it, and reveals the direction panel with its time
 * and distance labels. It hides the map and the relative layout and highlights the Text button in
 * the user type's image set. It then fills the shared list view with a DirectionListAdapter over
 * the activity's DirectionData.
 */
package com.jalvovik.hdfc;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ShowDirectionsListClickListener implements View.OnClickListener{

	final PlaceItemClickListener parent;
	
	ShowDirectionsListClickListener(final PlaceItemClickListener parent){
		this.parent = parent;
	}
	
	@Override
	public void onClick(View v) {
		// The inrel panel is shown and the innrel layout hidden; inrel is also stored back on the
		// activity.
		parent.placeAdapter.activity.inrel = (LinearLayout)parent.placeAdapter.activity.findViewById(R.id.inrel);
		parent.placeAdapter.activity.inrel.setVisibility(View.VISIBLE);
		
		RelativeLayout inerr = (RelativeLayout)parent.placeAdapter.activity.findViewById(R.id.innrel);
		inerr.setVisibility(View.GONE);
		
		parent.placeAdapter.activity.directionrel.setVisibility(View.VISIBLE);
		// The icon and area text are hidden, and the four time and distance labels are shown in
		// the activity's fontFace.
		parent.placeAdapter.activity.icon = (ImageView)parent.placeAdapter.activity.findViewById(R.id.iconn);
		parent.placeAdapter.activity.icon.setVisibility(View.GONE);
		parent.placeAdapter.activity.area = (TextView)parent.placeAdapter.activity.findViewById(R.id.area);
		parent.placeAdapter.activity.area.setVisibility(View.GONE);
		TextView dirtime = (TextView)parent.placeAdapter.activity.findViewById(R.id.dirtime);
		dirtime.setTypeface(parent.placeAdapter.activity.fontFace);
		dirtime.setVisibility(View.VISIBLE);
		TextView time = (TextView)parent.placeAdapter.activity.findViewById(R.id.time);
		time.setTypeface(parent.placeAdapter.activity.fontFace);
		time.setVisibility(View.VISIBLE);
		// time is copied as it stands; distance is upper-cased only when non-null, and otherwise
		// that label keeps its previous text.
		time.setText(parent.placeAdapter.activity.time);
		TextView dirdist = (TextView)parent.placeAdapter.activity.findViewById(R.id.dirdist);
		dirdist.setTypeface(parent.placeAdapter.activity.fontFace);
		dirdist.setVisibility(View.VISIBLE);
		TextView distance = (TextView)parent.placeAdapter.activity.findViewById(R.id.distance);
		distance.setTypeface(parent.placeAdapter.activity.fontFace);
		distance.setVisibility(View.VISIBLE);
		if(parent.placeAdapter.activity.distance!=null)
			distance.setText(parent.placeAdapter.activity.distance.toUpperCase());
		
		parent.placeAdapter.activity.relative.setVisibility(View.GONE);
		parent.placeAdapter.activity.mapview.setVisibility(View.GONE);
				
		// Text gets its clicked image while Change Start and List get their plain ones, all from
		// the set matching userType; with no match the backgrounds stay unchanged.
		if(parent.placeAdapter.activity.normalUser.equals(MapViewActivity.userType)){
			parent.placeAdapter.activity.showText.setBackgroundResource(R.drawable.text_view_clicked);
			parent.placeAdapter.activity.ChangeStart.setBackgroundResource(R.drawable.change_start);
			parent.placeAdapter.activity.dirshowlist.setBackgroundResource(R.drawable.show_list_branch);
		}else if(parent.placeAdapter.activity.imperialUser.equals(MapViewActivity.userType)){
			parent.placeAdapter.activity.showText.setBackgroundResource(R.drawable.text_view_clicked_imp);
			parent.placeAdapter.activity.ChangeStart.setBackgroundResource(R.drawable.change_start_imp);
			parent.placeAdapter.activity.dirshowlist.setBackgroundResource(R.drawable.show_list_branch_imp);
		}else if(parent.placeAdapter.activity.preferredUser.equals(MapViewActivity.userType)){
			parent.placeAdapter.activity.showText.setBackgroundResource(R.drawable.text_view_clicked_pre);
			parent.placeAdapter.activity.ChangeStart.setBackgroundResource(R.drawable.change_start_pre);
			parent.placeAdapter.activity.dirshowlist.setBackgroundResource(R.drawable.show_list_branch_pre);
		}else if(parent.placeAdapter.activity.classicUser.equals(MapViewActivity.userType)){
			parent.placeAdapter.activity.showText.setBackgroundResource(R.drawable.text_view_clicked_cla);
			parent.placeAdapter.activity.ChangeStart.setBackgroundResource(R.drawable.change_start_cla);
			parent.placeAdapter.activity.dirshowlist.setBackgroundResource(R.drawable.show_list_branch_cla);
		}

		parent.placeAdapter.activity.listview.setVisibility(View.VISIBLE);
		// Any exception while building or binding the adapter is printed, leaving the list view
		// visible with whatever adapter it had.
		try{															
			// tempFlag is set true here; ShowPlaceListClickListener sets it back to false when the
			// place list returns.
			parent.placeAdapter.activity.tempFlag = true;
			MapViewActivity.DirectionListAdapter dirListAdapter  = parent.placeAdapter.activity.new DirectionListAdapter(parent.placeAdapter.activity, parent.placeAdapter.activity.DirectionData );
			parent.placeAdapter.activity.listview.setAdapter(dirListAdapter);
			dirListAdapter.notifyDataSetChanged();
		} catch(Exception e){
			e.printStackTrace();
		}
	
		
	}

}
