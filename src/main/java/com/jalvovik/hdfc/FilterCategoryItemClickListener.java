/*
 * Handles a pick in the offers filter's category list by either opening the next filter step or
 * running the search at once. The chosen name is stored on the activity as clickedCategory, and it
 * is copied to currentCategory only when the search starts here. In every case the category list
 * hides and the chosen name appears in the filter bar with its icon.
 */
package com.jalvovik.hdfc;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

class FilterCategoryItemClickListener implements AdapterView.OnItemClickListener{

	private final LinearLayout categoryLayout;
	private final LinearLayout cuisineLayout;
	private final LinearLayout areaLayout;
	private final Dialog dialog;
	private final LinearLayout filterLayout;
	private final ImageView filterIcon;
	final ShowOffersActivity activity;
	
	FilterCategoryItemClickListener(final ShowOffersActivity activity, final LinearLayout categoryLayout, final LinearLayout cuisineLayout, 
			final LinearLayout areaLayout, final Dialog dialog, final LinearLayout filterLayout, final ImageView filterIcon ){
		this.activity = activity;
		this.categoryLayout = categoryLayout;
		this.cuisineLayout = cuisineLayout;
		this.areaLayout = areaLayout;
		this.dialog = dialog;
		this.filterLayout = filterLayout;
		this.filterIcon = filterIcon;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		categoryLayout.setVisibility(View.GONE);
		
		activity.clickedCategory = parent.getItemAtPosition(position).toString();
		// Dining, matched ignoring case, offers the cuisine and area lists, each only if it has
		// entries; with both empty neither appears and no fetch starts here.
		if(parent.getItemAtPosition(position).toString().equalsIgnoreCase("Dining")){	
			if(activity.cuisineArrayList.size() != 0){
				cuisineLayout.setVisibility(View.VISIBLE);
				activity.cuisineListView.setAdapter(activity.new CuisineListAdapter(activity, R.layout.filterlist_row, activity.cuisineArrayList));
			}			
			if(activity.areaArrayList.size() != 0){
				areaLayout.setVisibility(View.VISIBLE);
				activity.areaListView.setAdapter(activity.new AreaListAdapter(activity, R.layout.filterlist_row, activity.areaArrayList));
			}			
		}else{
			// Other categories offer the area list if it has entries; otherwise the dialog closes
			// and offers for the category are fetched in the background.
			if(activity.areaArrayList.size() != 0){
				areaLayout.setVisibility(View.VISIBLE);
				activity.areaListView.setAdapter(activity.new AreaListAdapter(activity, R.layout.filterlist_row, activity.areaArrayList));
			}else{
				dialog.dismiss();
				activity.currentCategory = activity.clickedCategory;
				activity.changeOffersListBachground();
				activity.fromFilterGoFlag = true;
				// Entered-city coordinates are used only when both are non-null, else the current
				// coordinates.
				if(activity.latEnterCity != null && activity.lonEnterCity != null){
					activity.getOffersData = (ShowOffersActivity.GetOffersTask) activity.new GetOffersTask().execute(activity.latEnterCity ,activity.lonEnterCity , activity.clickedCategory );
				}else{
					activity.getOffersData = (ShowOffersActivity.GetOffersTask) activity.new GetOffersTask().execute(activity.CurrentLat ,activity.CurrentLon , activity.clickedCategory );
				}				
			}
		}
		
		activity.filterCategoryText.setText(parent.getItemAtPosition(position).toString()); 
		filterLayout.setVisibility(View.VISIBLE);
		filterIcon.setVisibility(View.VISIBLE);
	}

}
