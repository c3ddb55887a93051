/*
 * Discards unapplied changes in the filter dialog: closes it and restores the pending cuisine
 * flags, cuisine list, area radio position and area from the values saved by the last Go click.
 */
package com.jalvovik.hdfc;

import android.app.Dialog;
import android.view.View;

class FilterResetClickListener implements View.OnClickListener {
    final ShowOffersActivity activity;
    private final Dialog dialog;

    FilterResetClickListener(ShowOffersActivity activity, Dialog dialog) {
	this.activity = activity;
	this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

			dialog.dismiss();
			// Logs the saved and restored lists to standard output.
			System.out.println("last_positionArray_c:" + activity.last_positionArray_c
					+ ", last_filterOffersByThisCuisineList:"
					+ activity.last_filterOffersByThisCuisineList);

			// The pending lists are refilled in place rather than replaced, so every holder of
			// these list objects sees the restored values.
			if (null != activity.positionArray_c && activity.positionArray_c.size() != 0)
				activity.positionArray_c.clear();
			activity.positionArray_c.addAll(activity.last_positionArray_c);

			if (activity.filterOffersByThisCuisineList != null
					&& activity.filterOffersByThisCuisineList.size() != 0)
				activity.filterOffersByThisCuisineList.clear();
			activity.filterOffersByThisCuisineList
					.addAll(activity.last_filterOffersByThisCuisineList);

			System.out.println("positionArray_c:" + activity.positionArray_c
					+ ", filterOffersByThisCuisineList:"
					+ activity.filterOffersByThisCuisineList);

			activity.selectedAreaRadioPosition = activity.last_selectedAreaRadioPosition;
			// areaStringTOFilterOffer holds the area applied by the last Go click.
			activity.filterOffersByThisArea = activity.areaStringTOFilterOffer;

		}
}
