/*
 * Returns the directions screen to the place list. It sets hideBtnDirection on the map activity
 * and highlights the List button in the user type's image set. It hides the map view, the inrel
 * panel and the relative layout. It then binds a new ShowListAdapter over the activity's PlaceData
 * to the shared list view.
 */
package com.jalvovik.hdfc;

import android.view.View;
import android.widget.LinearLayout;

class ShowPlaceListClickListener implements View.OnClickListener{

	final PlaceItemClickListener parent;
	
	ShowPlaceListClickListener(final PlaceItemClickListener parent){
		this.parent = parent;
	}
	
	@Override
	public void onClick(View v) {
		
		parent.placeAdapter.activity.hideBtnDirection = true;			
		// tempFlag returns to false, undoing the value ShowDirectionsListClickListener sets when
		// the direction list is shown.
		parent.placeAdapter.activity.tempFlag = false;
				 
	 	// List gets its clicked image, and Text and Change Start get their plain ones. User types
	 	// map to no suffix, _imp, _pre or _cla, and an unmatched type leaves all three unchanged.
	 	if(parent.placeAdapter.activity.normalUser.equals(MapViewActivity.userType)){
			parent.placeAdapter.activity.dirshowlist.setBackgroundResource(R.drawable.show_list_branch_clicked);
			parent.placeAdapter.activity.showText.setBackgroundResource(R.drawable.text_view);
			parent.placeAdapter.activity.ChangeStart.setBackgroundResource(R.drawable.change_start);
		}else if(parent.placeAdapter.activity.imperialUser.equals(MapViewActivity.userType)){
			parent.placeAdapter.activity.dirshowlist.setBackgroundResource(R.drawable.show_list_branch_clicked_imp);
			parent.placeAdapter.activity.showText.setBackgroundResource(R.drawable.text_view_imp);
			parent.placeAdapter.activity.ChangeStart.setBackgroundResource(R.drawable.change_start_imp);
		}else if(parent.placeAdapter.activity.preferredUser.equals(MapViewActivity.userType)){
			parent.placeAdapter.activity.dirshowlist.setBackgroundResource(R.drawable.show_list_branch_clicked_pre);
			parent.placeAdapter.activity.showText.setBackgroundResource(R.drawable.text_view_pre);
			parent.placeAdapter.activity.ChangeStart.setBackgroundResource(R.drawable.change_start_pre);
		}else if(parent.placeAdapter.activity.classicUser.equals(MapViewActivity.userType)){
			parent.placeAdapter.activity.dirshowlist.setBackgroundResource(R.drawable.show_list_branch_clicked_cla);
			parent.placeAdapter.activity.showText.setBackgroundResource(R.drawable.text_view_cla);
			parent.placeAdapter.activity.ChangeStart.setBackgroundResource(R.drawable.change_start_cla);
		}

		parent.placeAdapter.activity.mapview.setVisibility(View.GONE);
		parent.placeAdapter.activity.inrel = (LinearLayout)parent.placeAdapter.activity.findViewById(R.id.inrel);
		parent.placeAdapter.activity.inrel.setVisibility(View.GONE);
		parent.placeAdapter.activity.relative.setVisibility(View.GONE);
		parent.placeAdapter.activity.listview.setVisibility(View.VISIBLE);

		// A fresh adapter replaces the direction list adapter that the Text button installed on
		// the same list view.
		MapViewActivity.ShowListAdapter showListAdapter  = null;
		showListAdapter = parent.placeAdapter.activity.new ShowListAdapter(parent.placeAdapter.activity, parent.placeAdapter.activity.PlaceData );
		parent.placeAdapter.activity.listview.setAdapter(showListAdapter);
		showListAdapter.notifyDataSetChanged();
		
	}
}
