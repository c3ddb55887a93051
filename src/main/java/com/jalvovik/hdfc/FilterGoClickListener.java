/*
 * Applies the filter dialog's pending choices to ShowOffersActivity and reloads offers. It first
 * copies the pending cuisine flags, area, radio position and cuisine list into the last_ fields
 * that FilterResetClickListener restores from, then builds a comma-joined cuisine string. If the
 * network is up and at least one filter is set, it dismisses the dialog and starts a GetOffersTask
 * with the entered city's coordinates, or with the activity's current location when none was
 * entered.
 */
package com.jalvovik.hdfc;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.jalvovik.net.HttpUtil;

class FilterGoClickListener implements View.OnClickListener {
    final ShowOffersActivity activity;
    private final Dialog dialog;

    FilterGoClickListener(ShowOffersActivity activity, Dialog dialog) {
	this.activity = activity;
	this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

			// The snapshot is a separate list refilled in place, so later checkbox changes do not
			// alter it.
			if (null != activity.last_positionArray_c
					&& activity.last_positionArray_c.size() != 0)
				activity.last_positionArray_c.clear();
			activity.last_positionArray_c.addAll(activity.positionArray_c);

			activity.areaStringTOFilterOffer = activity.filterOffersByThisArea;
			activity.last_selectedAreaRadioPosition = activity.selectedAreaRadioPosition;

			activity.cuisineStringTOFilterOffer = activity.filterOffersByThisCuisineList
					.toString();
			// List.toString gives "[Chinese, Thai]"; cutting the brackets and the space after each
			// comma yields "Chinese,Thai", and an empty list yields "".
			activity.cuisineStringTOFilterOffer = activity.cuisineStringTOFilterOffer
					.substring(1,
							activity.filterOffersByThisCuisineList
									.toString().length() - 1).replace(", ",
							",");

			// The cuisine names are snapshotted the same way as the flags, into a list kept apart
			// from the pending one.
			if (activity.last_filterOffersByThisCuisineList != null
					&& activity.last_filterOffersByThisCuisineList.size() != 0)
				activity.last_filterOffersByThisCuisineList.clear();
			activity.last_filterOffersByThisCuisineList
					.addAll(activity.filterOffersByThisCuisineList);

			activity.filterOffersByThisAreaList.clear();
			activity.fromFilterGoFlag = true;
			double latEnterCity_d = 28.978603, lonEnterCity_d = 79.398413;
			String CurrentLat = String.valueOf(latEnterCity_d);
			String CurrentLon = String.valueOf(lonEnterCity_d);

			if (HttpUtil.isConnected(activity)) {
				
				// With neither a cuisine nor an area chosen, the dialog stays open and only a
				// notice is shown.
				if (activity.cuisineStringTOFilterOffer.length() == 0
						&& activity.areaStringTOFilterOffer.length() == 0) {
					Toast.makeText(activity, activity.NO_FILTER_SELECTED, Toast.LENGTH_LONG)
							.show();
				} else {
					dialog.dismiss();
					activity.currentCategory = activity.clickedCategory;
					activity.changeOffersListBachground();
					// Entered city coordinates take priority; otherwise the category label is
					// updated and the task uses the activity's CurrentLat and CurrentLon fields.
					if (null != activity.latEnterCity
							&& null != activity.lonEnterCity) {
						activity.getOffersData = (ShowOffersActivity.GetOffersTask) activity.new GetOffersTask()
								.execute(new String[] {
										activity.latEnterCity,
										activity.lonEnterCity,
										activity.clickedCategory });
					} else {
						activity.textCategorySelected.setText(activity.clickedCategory);
						activity.getOffersData = (ShowOffersActivity.GetOffersTask) activity.new GetOffersTask()
								.execute(new String[] { activity.CurrentLat,
										activity.CurrentLon, activity.clickedCategory });
					}
				}
			} else {
				// Without a connection the dialog closes, yet the choices copied above stay saved
				// as the last applied filter.
				dialog.dismiss();
				Toast.makeText(activity, activity.noNetwork, Toast.LENGTH_LONG)
						.show();
			}

		}
}
