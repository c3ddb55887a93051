/*
 * Handles a tap on a branch row by switching the host activity from its list to a direction map
 * and starting an asynchronous route request from a start point to that branch. Every widget and
 * flag is reached through the adapter's activity, so the listener changes shared activity state
 * directly rather than holding its own. At the end it wires the three direction buttons to
 * listeners that keep a reference back to this one, which is how they later reach the same adapter
 * and activity.
 */
package com.jalvovik.hdfc;

import android.view.View;
import android.widget.ImageView;

class BranchClickListener implements View.OnClickListener {
	/**
	 * Row index into branchAdapter.branchList, fixed when the listener is built and read only at
	 * click time.
	 */
	private final int position;
	final MapViewActivity.BranchListAdapter branchAdapter;

	BranchClickListener(MapViewActivity.BranchListAdapter branchAdapter,int position){

		this.branchAdapter = branchAdapter;
		this.position = position;
	}
	@Override
	public void onClick(View view) {
		try{
			// Branch is marked as the active destination kind here, while DirectionClickListener
			// sets atmOverFlag instead for ATMs.
			branchAdapter.activity. directionFlag = true;
			branchAdapter.activity. branchOverFlag = true;
			branchAdapter.activity. atmOverFlag = false;
			branchAdapter.activity. offerOverFlag = false;
			branchAdapter.activity. showlist.setVisibility(View.GONE);
			branchAdapter.activity. map.setVisibility(View.GONE);
			// The three buttons are stored in activity fields because the listeners attached below
			// read them back through those fields.
			branchAdapter.activity. dirshowlist = (ImageView)branchAdapter.activity.findViewById(R.id.showbtn);
			branchAdapter.activity. dirshowlist.setVisibility(View.VISIBLE);
			branchAdapter.activity. showText = (ImageView)branchAdapter.activity.findViewById(R.id.btnText);
			branchAdapter.activity. showText.setVisibility(View.VISIBLE);
			branchAdapter.activity. ChangeStart = (ImageView)branchAdapter.activity.findViewById(R.id.btnChange);
			branchAdapter.activity. ChangeStart.setVisibility(View.VISIBLE);
			branchAdapter.activity. listview.setVisibility(View.GONE);
			branchAdapter.activity. mapview.setVisibility(View.VISIBLE);
			// Clearing the overlays keeps markers from the earlier display off the map.
			branchAdapter.activity. mapview.getOverlays().clear();


			String sLatitude = branchAdapter.branchList.get(position).get("latitude");
			String sLongitude = branchAdapter.branchList.get(position).get("longitude");


			// Longitude comes first, so latitude "19.07" and longitude "72.87" give "72.87,19.07";
			// the start strings use the same order.
			String loc1 = sLongitude+","+sLatitude;	
			branchAdapter.activity. brDest = branchAdapter.branchList.get(position).get("address");

			// start from the searched place, or from the current location for "My Location"
			String curr = branchAdapter.activity.Currlongitude+","+branchAdapter.activity.Currlatitude;
			// The match ignores case, so "my location" also selects the current position; the
			// starting value of curr is replaced in both branches.
			if(!branchAdapter.activity. searcharea.getText().toString().equalsIgnoreCase("My Location")){
				curr = branchAdapter.activity. lon+","+branchAdapter.activity. lat;
				// The task receives the start, then the destination twice; execute returns the
				// task itself, so the cast stores it in mGetDirectionData.
				branchAdapter.activity.mGetDirectionData =  (MapViewActivity.DirectionsTask)branchAdapter.activity. new DirectionsTask().execute(
						new String[] {curr,loc1,loc1}
				);

			}else{

				curr = branchAdapter.activity. Currlongitude+","+branchAdapter.activity. Currlatitude;

				branchAdapter.activity.mGetDirectionData =  (MapViewActivity.DirectionsTask)branchAdapter.activity. new DirectionsTask().execute(
						new String[] {curr,loc1,loc1}
				);
			}

			// A fresh listener replaces any earlier one on each click, so the buttons always point
			// at the most recently chosen branch.
			branchAdapter.activity.showText.setOnClickListener(new BranchDirectionDetailClickListener(this));
				

			branchAdapter.activity.dirshowlist.setOnClickListener(new ShowBranchListClickListener(this));

			branchAdapter.activity.ChangeStart.setOnClickListener(new BranchEditSearchClickListener(this));


		}catch(Exception e){
			// If any step above fails, it is only printed, and the steps already done stay
			// applied.
			e.printStackTrace();
		}
	
	}

}
