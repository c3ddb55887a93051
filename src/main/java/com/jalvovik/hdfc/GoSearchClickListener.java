/*
 * Runs an area search from the map screen's search bar. Input shorter than two characters only
 * raises an alert. Otherwise it hides the keyboard and the detail panels, swaps the editable field
 * for a read-only label that shows the typed area, restyles the navigation for the user type,
 * clears earlier results and map overlays, starts a GeocodeSearchTask for the area, and binds the
 * list to PlaceData. Flags are reset first so that later show-list clicks treat the result as a
 * place search and not as a branch or ATM search.
 */
package com.jalvovik.hdfc;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class GoSearchClickListener implements View.OnClickListener
{
	final MapViewActivity activity;
	GoSearchClickListener(MapViewActivity mapViewActivity) {
		activity = mapViewActivity;
	}

	@Override
	public void onClick(View v) {
		// showlistFlag on with branchFlag and atmFlag off makes ShowListClickListener pick
		// ShowListAdapter over PlaceData rather than the branch or ATM lists.
		activity.showlistFlag = true;
		activity.branchFlag = false;
		activity.atmFlag = false;
		activity.animateToFlag = false;
		TextView txOff = (TextView) activity
				.findViewById(R.id.noffers);
		txOff.setVisibility(View.GONE);
		ImageView img = (ImageView) activity
				.findViewById(R.id.alert);
		img.setVisibility(View.GONE);
		// For example, "A" (length 1) gets the alert and no search, while "Pune" (length 4) goes
		// on to the search branch.
		if (activity.editarea.getText().toString().length() < 2) {
			AlertDialog dialog = new AlertDialog.Builder(
					activity).create();
			dialog.setTitle("Alert");
			dialog.setMessage("Please Enter Location");
			dialog.setButton("OK",
					new DismissAreaDialogListener(this, dialog));
			dialog.show();
			// Focus is cleared so the field does not stay active behind the alert.
			activity.editarea.clearFocus();

		} else {
			// The keyboard is hidden using the Go button's window token before the panels change.
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.go.getWindowToken(), 0);

			activity.inrel = (LinearLayout) activity
					.findViewById(R.id.inrel);
			activity.inrel.setVisibility(View.GONE);

			RelativeLayout relayout_details = (RelativeLayout) activity
					.findViewById(R.id.innrel);
			relayout_details.setVisibility(View.GONE);
			activity.directionrel.setVisibility(View.GONE);
			activity.offlayout.setVisibility(View.GONE);
			activity.relative.setVisibility(View.GONE);
			activity.mapview.setVisibility(View.VISIBLE);

			// The list view is fetched again, stored for the other handlers, and kept hidden; the
			// results are shown on the map first.
			activity.listview = (ListView) activity
					.findViewById(R.id.slist);
			activity.listview.setVisibility(View.GONE);
			// Swaps the input for display mode: the field and Go hide, the read-only label and
			// edit button show; ResetSearchListener undoes this.
			activity.editarea.setVisibility(View.GONE);
			activity.searcharea.setVisibility(View.VISIBLE);
			// areaName is captured here and reused both as the label text and as the geocode
			// query.
			activity.areaName = activity.editarea.getText()
					.toString();
			activity.searcharea.setText(activity.areaName);
			activity.go.setVisibility(View.GONE);
			activity.edit.setVisibility(View.VISIBLE);
			activity.map.setVisibility(View.VISIBLE);
			activity.showlist.setVisibility(View.VISIBLE);

			// Home is given its hover drawable and branch and ATM their plain ones, with the same
			// suffix per user type; an unknown userType keeps the current backgrounds.
			if (activity.normalUser.equals(MapViewActivity.userType)) {
				activity.navhome
						.setBackgroundResource(R.drawable.home_new_hover);
				activity.navbranch
						.setBackgroundResource(R.drawable.branch_new);
				activity.navatm
						.setBackgroundResource(R.drawable.atm_new);
				activity.showlist.setBackgroundResource(R.drawable.show_list);
			} else if (activity.imperialUser.equals(MapViewActivity.userType)) {
				activity.navhome
						.setBackgroundResource(R.drawable.home_new_hover_imp);
				activity.navbranch
						.setBackgroundResource(R.drawable.branch_new_imp);
				activity.navatm.setBackgroundResource(R.drawable.atm_new_imp);
				activity.showlist
						.setBackgroundResource(R.drawable.show_list_imp);
			} else if (activity.preferredUser.equals(MapViewActivity.userType)) {
				activity.navhome
						.setBackgroundResource(R.drawable.home_new_hover_pre);
				activity.navbranch
						.setBackgroundResource(R.drawable.branch_new_pre);
				activity.navatm.setBackgroundResource(R.drawable.atm_new_pre);
				activity.showlist
						.setBackgroundResource(R.drawable.show_list_pre);
			} else if (activity.classicUser.equals(MapViewActivity.userType)) {
				activity.navhome
						.setBackgroundResource(R.drawable.home_new_hover_cla);
				activity.navbranch
						.setBackgroundResource(R.drawable.branch_new_cla);
				activity.navatm.setBackgroundResource(R.drawable.atm_new_cla);
				activity.showlist
						.setBackgroundResource(R.drawable.show_list_cla);
			}

			// The direction, show-list, text and change-start buttons from any earlier route view
			// are looked up, stored and hidden.
			activity.btnDirection = (ImageView) activity
					.findViewById(R.id.btnDirection);
			activity.btnDirection.setVisibility(View.GONE);
			activity.dirshowlist = (ImageView) activity
					.findViewById(R.id.showbtn);
			activity.dirshowlist.setVisibility(View.GONE);
			activity.showText = (ImageView) activity
					.findViewById(R.id.btnText);
			activity.showText.setVisibility(View.GONE);
			activity.ChangeStart = (ImageView) activity
					.findViewById(R.id.btnChange);
			activity.ChangeStart.setVisibility(View.GONE);

			// Earlier place, ATM and branch results and all map overlays are cleared, but only
			// when PlaceData already exists, so the first search skips this.
			if (activity.PlaceData != null) {
				activity.PlaceData.clear();
				activity.atmData.clear();
				activity.branchData.clear();
				activity.mapview.getOverlays().clear();
			}
			if (activity.suggestData != null) {
				activity.suggestData.clear();
			}
			// suggestlistFlag is set before the task starts, and the task gets the area name as
			// its only argument.
			if (activity.areaName.length() > 1) {
				activity.suggestlistFlag = true;
				activity.mGetSearchData = (MapViewActivity.GeocodeSearchTask) activity.new GeocodeSearchTask()
						.execute(new String[]{activity.areaName});
			} else {
				AlertDialog dialog = new AlertDialog.Builder(
						activity).create();
				dialog.setTitle("Alert");
				dialog.setMessage("Please Enter Location");
				dialog.setButton("OK",
						new DismissLocationDialogListener(this, dialog));

				dialog.show();
			}
			// A fresh ShowListAdapter over PlaceData is bound to the hidden list and refreshed
			// straight away.
			MapViewActivity.ShowListAdapter slist = activity.new ShowListAdapter(
					activity, activity.PlaceData);
			activity.listview.setAdapter(slist);
			slist.notifyDataSetChanged();
		}
	}
}
