/*
 * Switches the map screen to its list view. It restyles the show-list and map buttons as selected
 * and unselected for the user type, hides the map, and picks one adapter from the current flags.
 * Branch results take precedence over ATM results, and place results are used otherwise. After
 * that, every row click goes to ShowListItemClickListener.
 */
package com.jalvovik.hdfc;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

class ShowListClickListener implements View.OnClickListener {
	final MapViewActivity activity;

	ShowListClickListener(MapViewActivity mapViewActivity) {
		activity = mapViewActivity;
	}

	@Override
	public void onClick(View v) {
		// showlistFlag is set to true here, so the last branch below always runs when neither
		// branchFlag nor atmFlag is set.
		activity.showlistFlag = true;
		TextView txOff = (TextView) activity.findViewById(R.id.noffers);
		txOff.setVisibility(View.GONE);
		ImageView img = (ImageView) activity.findViewById(R.id.alert);
		img.setVisibility(View.GONE);

		// Each user type swaps in its own clicked show-list drawable and plain map drawable; an
		// unmatched type keeps both backgrounds.
		if (activity.normalUser.equals(MapViewActivity.userType)) {
			activity.showlist
					.setBackgroundResource(R.drawable.show_list_clicked);
			activity.map.setBackgroundResource(R.drawable.mapbk);
		} else if (activity.imperialUser.equals(MapViewActivity.userType)) {
			activity.showlist
					.setBackgroundResource(R.drawable.show_list_clicked_imp);
			activity.map.setBackgroundResource(R.drawable.mapbk_imp);
		} else if (activity.preferredUser.equals(MapViewActivity.userType)) {
			activity.showlist
					.setBackgroundResource(R.drawable.show_list_clicked_pre);
			activity.map.setBackgroundResource(R.drawable.mapbk_pre);
		} else if (activity.classicUser.equals(MapViewActivity.userType)) {
			activity.showlist
					.setBackgroundResource(R.drawable.show_list_clicked_cla);
			activity.map.setBackgroundResource(R.drawable.mapbk_cla);
		}

		activity.listview = (ListView) activity.findViewById(R.id.slist);
		activity.listview.setVisibility(View.VISIBLE);
		activity.mapview.setVisibility(View.GONE);
		// inrel and relative are hidden only when flag is set, and they must already have been
		// assigned by that point.
		if (activity.flag == true) {
			activity.inrel.setVisibility(View.GONE);
			activity.relative.setVisibility(View.GONE);
		}
		// The branch and ATM paths turn showlistFlag off again, which leaves it on only when place
		// results are shown.
		if (activity.branchFlag == true) {
			activity.showlistFlag = false;
			activity.tempFlag = false;
			MapViewActivity.BranchListAdapter branch = activity.new BranchListAdapter(
					activity, activity.branchData);
			activity.listview.setAdapter(branch);

			branch.notifyDataSetChanged();
		} else if (activity.atmFlag == true) {
			activity.showlistFlag = false;
			activity.tempFlag = false;
			MapViewActivity.AtmListAdapter atm = activity.new AtmListAdapter(activity,
					activity.atmData);
			activity.listview.setAdapter(atm);
			atm.notifyDataSetChanged();
		} else if (activity.showlistFlag == true) {
			activity.tempFlag = false;
			MapViewActivity.ShowListAdapter slist = activity.new ShowListAdapter(
					activity, activity.PlaceData);
			activity.listview.setAdapter(slist);
			slist.notifyDataSetChanged();
		}
		// The item listener is attached on every click, including when no adapter branch ran and
		// the list kept its earlier adapter.
		activity.listview.setOnItemClickListener(new ShowListItemClickListener(this));
	}
}
