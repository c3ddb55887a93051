/*
 * Shows the stored coupons in a list, each paired with its campaign's terms text. loadData reads
 * every coupon and, for each lowercase campaign name, the app property "<name>.voucher.tnc",
 * filling the coupons list and the couponTncs map. refreshData hands both to a CouponAdapter,
 * building it and an optional redeem header on first use and updating it afterwards. refreshData
 * relies on onCreateView having stored the inflater and the list view.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.CouponAdapter;
import com.branevex.db.AppPropertyDao;
import com.branevex.db.model.Coupons;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MVCreditsDetailsFragment extends BaseFragment {
	private Context context;
	private LayoutInflater inflater;

	private ListView couponsList;
	private CouponAdapter adapter;
	private List<Coupons> coupons;

	private Map<String, String> couponTncs;

	/**
	 * Set from the "show_redeem_view" argument; false when there are no arguments or they lack
	 * that key.
	 */
	private boolean showRedeemView = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		final View view = this.inflater.inflate(
				R.layout.fragment_mv_credit_details, container, false);

		couponsList = (ListView) view.findViewById(R.id.mvCreditDetailsList);

		Bundle args = getArguments();
		if (args != null && args.containsKey("show_redeem_view")) {
			showRedeemView = args.getBoolean("show_redeem_view");
		} else {
			showRedeemView = false;
		}

		return view;
	}

	@Override
	protected final void loadData() {
		if (getActivity() != null) {
			// Rebuilt empty on every load, so terms from an earlier load never linger. On a
			// SQLException, coupons keeps its previous value while this map stays empty or partly
			// filled.
			couponTncs = new HashMap<String, String>();

			final ConnectionSource connection = getConnection();
			if (connection != null) {
				try {
					coupons = DaoFactory.getCouponsDao(connection)
							.getAllCoupons();

					if (!coupons.isEmpty()) {

						// try to load coupon tncs

						AppPropertyDao appPropertyDao = DaoFactory
								.getAppPropertyDao(connection);
						for (Coupons coupon : coupons) {
							final String campaignName = coupon
									.getCampaignName().toLowerCase();
							// Lookups are keyed by lowercase name, so coupons of campaign "Summer"
							// and "SUMMER" share one query for "summer.voucher.tnc". An empty
							// result is not stored, so each later coupon of that campaign queries
							// again.
							if (!couponTncs.containsKey(campaignName)) {
								final String tncProperty = campaignName
										+ ".voucher.tnc";
								final String tnc = appPropertyDao
										.getString(tncProperty);
								if (StringUtils.isNotEmpty(tnc)) {
									couponTncs.put(campaignName, tnc);
								}
							}
						}

					}
				} catch (SQLException e) {
					Log.e("MVCreditsFragment", "error getting coupons list", e);
				}
			}
		}
	}

	@Override
	public final void refreshData() {
		if (getActivity() != null) {
			if (this.adapter == null) {
				// The header is added only while no adapter exists, so at most once, and before
				// setAdapter, as older ListView versions require.
				if (showRedeemView) {
					View redeemView = inflater.inflate(
							R.layout.item_header_redeem_referral, null);
					couponsList.addHeaderView(redeemView);
				}
				this.adapter = new CouponAdapter(getActivity(), coupons,
						couponTncs);
				couponsList.setAdapter(adapter);
			} else {
				adapter.updateData(coupons, couponTncs);
			}
		}
	}

}
