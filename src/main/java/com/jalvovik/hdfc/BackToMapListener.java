/*
 * Switches the map screen back from its list view to the map: it hides the offer notice, list,
 * offer panel and detail and direction panels, shows the map and the show-list button, restyles
 * the map and show-list buttons for the user type, and then starts a new MapViewActivity. The
 * btnDirection and inrel views are looked up again on each click and stored back into the
 * activity's fields, where the other handlers read them.
 */
package com.jalvovik.hdfc;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class BackToMapListener implements View.OnClickListener {
	final MapViewActivity activity;

	BackToMapListener(MapViewActivity mapViewActivity) {
		activity = mapViewActivity;
	}

	@Override
	public void onClick(View v) {
		// Any exception, such as a failed cast or a lookup that returns null, is printed and the
		// remaining steps are skipped, so the screen can be left partly switched.
		try {
			TextView txOff = (TextView) activity.findViewById(R.id.noffers);
			txOff.setVisibility(View.GONE);
			ImageView img = (ImageView) activity.findViewById(R.id.alert);
			img.setVisibility(View.GONE);
			activity.mapview.setVisibility(View.VISIBLE);
			activity.showlist.setVisibility(View.VISIBLE);
			activity.btnDirection = (ImageView) activity
					.findViewById(R.id.btnDirection);
			activity.btnDirection.setVisibility(View.GONE);
			activity.listview.setVisibility(View.GONE);
			activity.offlayout.setVisibility(View.GONE);
			activity.inrel = (LinearLayout) activity.findViewById(R.id.inrel);
			activity.inrel.setVisibility(View.GONE);
			RelativeLayout relayout_details = (RelativeLayout) activity
					.findViewById(R.id.innrel);
			relayout_details.setVisibility(View.GONE);
			activity.directionrel.setVisibility(View.GONE);
			// When flag is set, relative is hidden as well; inrel is already hidden a few lines
			// above either way.
			if (activity.flag == true) {
				activity.inrel.setVisibility(View.GONE);
				activity.relative.setVisibility(View.GONE);
			}
			// The four user-type branches differ only in the drawable suffix (none, _imp, _pre,
			// _cla); a userType that matches none of them leaves both backgrounds as they were.
			if (activity.normalUser.equals(MapViewActivity.userType)) {
				activity.map.setBackgroundResource(R.drawable.map_clicked);
				activity.showlist.setBackgroundResource(R.drawable.show_list);
			} else if (activity.imperialUser.equals(MapViewActivity.userType)) {
				activity.map.setBackgroundResource(R.drawable.map_clicked_imp);
				activity.showlist
						.setBackgroundResource(R.drawable.show_list_imp);
			} else if (activity.preferredUser.equals(MapViewActivity.userType)) {
				activity.map.setBackgroundResource(R.drawable.map_clicked_pre);
				activity.showlist
						.setBackgroundResource(R.drawable.show_list_pre);
			} else if (activity.classicUser.equals(MapViewActivity.userType)) {
				activity.map.setBackgroundResource(R.drawable.map_clicked_cla);
				activity.showlist
						.setBackgroundResource(R.drawable.show_list_cla);
			}
			// This runs only after the current screen has been restyled, and it opens another
			// MapViewActivity on top of it with a plain Intent.
			Intent q = new Intent(activity, MapViewActivity.class);
			activity.startActivity(q);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}
}
