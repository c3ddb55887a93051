/*
 * Turns a tap on a place row into directions mode on the map activity. It records the destination
 * address by place type, swaps the list and map for the map view, and starts an asynchronous
 * DirectionsTask. It then hands itself to three button listeners, which reach the adapter and
 * activity through its placeAdapter field.
 */
package com.jalvovik.hdfc;

import android.view.View;
import android.widget.ImageView;

class PlaceItemClickListener implements View.OnClickListener{
	/**
	 * Index into placeAdapter.showList of the row this listener serves.
	 */
	private final int position; 
	final MapViewActivity.ShowListAdapter placeAdapter;
	
	PlaceItemClickListener(final MapViewActivity.ShowListAdapter placeAdapter, int position){
		this.placeAdapter = placeAdapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		// Any exception, such as a row without a type key, is printed and stops the remaining
		// steps, so the buttons may then stay unwired.
		try{
			placeAdapter.activity.directionFlag= true;
		
			// Types are matched ignoring case; a type other than ATMs or Branches leaves the flags
			// and both destinations as they were.
			if(placeAdapter.showList.get(position).get("type").equalsIgnoreCase("ATMs")){
				placeAdapter.activity.branchOverFlag = false;			
				placeAdapter.activity.atmOverFlag = true;			
				placeAdapter.activity.offerOverFlag = false;
				
				placeAdapter.activity.atmDest = placeAdapter.showList.get(position).get("address");
			}else if(placeAdapter.showList.get(position).get("type").equalsIgnoreCase("Branches")){
				placeAdapter.activity.branchOverFlag = true;			
				placeAdapter.activity.atmOverFlag = false;			
				placeAdapter.activity.offerOverFlag = false;
				placeAdapter.activity.brDest = placeAdapter.showList.get(position).get("address");
			}
			if(!placeAdapter.activity.branchOverFlag && placeAdapter.activity.atmOverFlag){
				placeAdapter.activity.branchOverFlag = false;			
				placeAdapter.activity.offerOverFlag = false;
			}
			
			placeAdapter.activity.showlist.setVisibility(View.GONE);
			placeAdapter.activity.map.setVisibility(View.GONE);
			
			// The three buttons are looked up afresh so the activity fields used by the button
			// listeners point at these views.
			placeAdapter.activity.dirshowlist = (ImageView)placeAdapter.activity.findViewById(R.id.showbtn);
			placeAdapter.activity.dirshowlist.setVisibility(View.VISIBLE);
			
			placeAdapter.activity.showText = (ImageView)placeAdapter.activity.findViewById(R.id.btnText);
			placeAdapter.activity.showText.setVisibility(View.VISIBLE);
			
			placeAdapter.activity.ChangeStart = (ImageView)placeAdapter.activity.findViewById(R.id.btnChange);
			placeAdapter.activity.ChangeStart.setVisibility(View.VISIBLE);
			
			if(placeAdapter.activity.listview.isShown()){
				placeAdapter.activity.listview.setVisibility(View.GONE);
			}			
			placeAdapter.activity.mapview.setVisibility(View.VISIBLE);
			// Clearing overlays removes any route drawn for an earlier destination.
			placeAdapter.activity.mapview.getOverlays().clear();
			
			String geo = placeAdapter.showList.get(position).get("latitude");
			String geo1 = placeAdapter.showList.get(position).get("longitude");
			// Points are written longitude first: latitude 19.07 and longitude 72.87 give
			// 72.87,19.07.
			String dest = geo1+","+geo;
			String curr = placeAdapter.activity.CurrentLon+","+ placeAdapter.activity.CurrentLat;

			// A search field reading My Location, in any case, starts from Currlongitude and
			// Currlatitude; any other text starts from the lon and lat fields.
			if(!placeAdapter.activity.searcharea.getText().toString().equalsIgnoreCase("My Location")){
				String src = placeAdapter.activity.lon+","+placeAdapter.activity.lat;
				placeAdapter.activity.mGetDirectionData = (MapViewActivity.DirectionsTask) placeAdapter.activity.new DirectionsTask().execute(src,dest,dest); 
			}else{
				String src = placeAdapter.activity.Currlongitude+","+placeAdapter.activity.Currlatitude;
				placeAdapter.activity.mGetDirectionData = (MapViewActivity.DirectionsTask) placeAdapter.activity.new DirectionsTask().execute(src,dest,dest);
			}

			placeAdapter.activity.showText.setOnClickListener(new ShowDirectionsListClickListener(this));

			placeAdapter.activity.dirshowlist.setOnClickListener(new ShowPlaceListClickListener(this));
			
			placeAdapter.activity.ChangeStart.setOnClickListener(new ChangeStartClickListener(this));
			
		} catch( Exception e){
			e.printStackTrace();
		}
	}
}
