/*
 * Handles a tap on an ATM row by switching the host activity from its list to a direction map and
 * starting an asynchronous route request to that ATM. All widgets and flags are reached through
 * the adapter's activity and changed in place. The three direction buttons are then bound to
 * listeners that keep a reference back to this one, so they reach the same adapter and activity
 * later.
 */
package com.jalvovik.hdfc;

import android.view.View;
import android.widget.ImageView;

class DirectionClickListener implements View.OnClickListener {
	/**
	 * Row index into atmAdapter.atmList, fixed at construction and read only when the row is
	 * tapped.
	 */
	private final int position;
	final MapViewActivity.AtmListAdapter atmAdapter;

	DirectionClickListener(MapViewActivity.AtmListAdapter atmAdapter,int position){
		this.atmAdapter = atmAdapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		try{
			// The ATM is marked as the active destination kind, mirroring BranchClickListener,
			// which sets branchOverFlag instead.
			atmAdapter.activity.directionFlag = true;
			atmAdapter.activity.branchOverFlag = false;
			atmAdapter.activity.atmOverFlag = true;
			atmAdapter.activity.offerOverFlag = false;
			atmAdapter.activity. showlist.setVisibility(View.GONE);
			atmAdapter.activity.map.setVisibility(View.GONE);
			// The buttons are stored in activity fields because the listeners attached below read
			// them through those fields.
			atmAdapter.activity.dirshowlist = (ImageView)atmAdapter.activity.findViewById(R.id.showbtn);
			atmAdapter.activity.dirshowlist.setVisibility(View.VISIBLE);
			atmAdapter.activity.showText = (ImageView)atmAdapter.activity.findViewById(R.id.btnText);
			atmAdapter.activity.showText.setVisibility(View.VISIBLE);
			atmAdapter.activity.ChangeStart = (ImageView)atmAdapter.activity.findViewById(R.id.btnChange);
			atmAdapter.activity.ChangeStart.setVisibility(View.VISIBLE);
			atmAdapter.activity. listview.setVisibility(View.GONE);
			atmAdapter.activity. mapview.setVisibility(View.VISIBLE);
			// Clearing the overlays keeps markers from the previous display off the map.
			atmAdapter.activity. mapview.getOverlays().clear();


			String sLatitude = atmAdapter.atmList.get(position).get("latitude");
			String sLongitude = atmAdapter.atmList.get(position).get("longitude");


			// Longitude comes first, so latitude "19.07" and longitude "72.87" give "72.87,19.07";
			// a missing key makes that part the text "null".
			String loc1 = sLongitude+","+sLatitude;	
			atmAdapter.activity. atmDest = atmAdapter.atmList.get(position).get("address");

			// start from the searched place, or from the current location for "My Location"
			String curr = atmAdapter.activity.Currlongitude+","+atmAdapter.activity.Currlatitude;
			// The case-insensitive match means "my location" also uses the current position; the
			// starting value of curr is overwritten in both branches.
			if(!atmAdapter.activity. searcharea.getText().toString().equalsIgnoreCase("My Location")){
				curr = atmAdapter.activity. lon+","+atmAdapter.activity. lat;
				// The arguments are the start, then the destination twice; the returned task is
				// kept in mGetDirectionData.
				atmAdapter.activity.mGetDirectionData =  (MapViewActivity.DirectionsTask)atmAdapter.activity. new DirectionsTask().execute(
						new String[] {curr,loc1,loc1}
				);

			}else{

				curr = atmAdapter.activity. Currlongitude+","+atmAdapter.activity. Currlatitude;

				atmAdapter.activity.mGetDirectionData =  (MapViewActivity.DirectionsTask)atmAdapter.activity. new DirectionsTask().execute(
						new String[] {curr,loc1,loc1}
				);
			}
			// New listeners replace the earlier ones on each tap, so the buttons always act on the
			// most recently chosen ATM.
			atmAdapter.activity.showText.setOnClickListener(new DirectionDetailClickListener(this));
				

			atmAdapter.activity.dirshowlist.setOnClickListener(new ShowAtmListClickListener(this));
				

			atmAdapter.activity.ChangeStart.setOnClickListener(new EditSearchClickListener(this));


		}catch(Exception e){
			// Any failure above is only printed, and the steps that already ran stay applied.
			e.printStackTrace();
		}
	}

}
