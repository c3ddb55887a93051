/*
 * Turns a list of Bank objects into rows for both the closed spinner and its drop-down, since both
 * view methods delegate to one builder. A row shows the bank's label and an icon. The icon is a
 * bundled drawable named after the bank if one exists, else the bank's http logo loaded through
 * the shared ImageLoader, else no image.
 */
package com.branevex;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.activities.BaseActivity;
import com.branevex.db.model.Bank;
import com.branevex.whizlib.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public final class BankAdapter extends ArrayAdapter<Bank> {

	private List<Bank> banks;
	private BaseActivity activity;
	private Resources resources;
	private LayoutInflater inflater;

	public BankAdapter(BaseActivity activity, int R_layout_id, List<Bank> banks) {
		super(activity, R_layout_id, banks);
		this.banks = banks;
		this.activity = activity;
		resources = activity.getResources();
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final View getDropDownView(int i, View view, ViewGroup parent) {
		return buildView(i, view, parent);
	}

	@Override
	public final View getView(int i, View view, ViewGroup parent) {
		return buildView(i, view, parent);
	}

	@Override
	public final int getCount() {
			return (banks == null) ? 0 : banks.size();
	}

	private View buildView(int i, View view, ViewGroup parent) {

		// For a null or empty list the given view is returned as is, possibly null.
		if (banks != null && banks.size() > 0) {

			if (view == null) {
				view = inflater.inflate(R.layout.add_bank_item, parent, false);
			}

			Bank bank = banks.get(i);

			TextView bankNameTextView = (TextView) view.findViewById(R.id.bank_name);
			ImageView bankIconImageView = (ImageView) view.findViewById(R.id.bank_icon);	
			// A named bank's label gets " Bank" appended to its name; an unnamed one is blank.
			bankNameTextView.setText(bank.getName() != null ? bank.getName() + " Bank" : "");
			if (bank != null) {
				String formattedBankName = null;
				if (bank.getName() != null) {
					// Lowercasing, then replacing each run of characters outside a-z and 0-9 with
					// one underscore, turns "City Co-op" into "city_co_op" and the lookup name
					// into "bank_city_co_op".
					formattedBankName = bank.getName()
							.toLowerCase()
							.replaceAll("[^a-z0-9]+", "_");
				}
				String iconName = (formattedBankName != null) ? ("bank_" + formattedBankName)
						: "";
				// getIdentifier yields 0 when the app package has no drawable of that name, which
				// is also the outcome for the empty name of an unnamed bank.
				int resourceId = resources.getIdentifier(iconName, "drawable",
						activity.getPackageName());
				if (resourceId > 0) {
					bankIconImageView.setImageResource(resourceId);
				} else {					
					String logoURI = bank.getLogo();
					if (logoURI != null && logoURI.startsWith("http")) {
						ImageLoader.getInstance()
								.displayImage(logoURI,
										bankIconImageView,
										Utils.BANK_IMAGE_OPTIONS);
					} else {
						// Clearing the image keeps a recycled row from still showing the previous
						// bank's icon.
						bankIconImageView.setImageDrawable(null);
					}

				}

			} 

		}
		return view;
	}
}
