/*
 * Lists expense transactions for the current period, either across all categories or for the one
 * category named by filter. queryTransactions picks the DAO query by filter and, for a single
 * category, looks up its display name through DataCache. setupViews later uses that name as the
 * title and loads a category icon by name. Query failures are logged and give an empty list.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.cache.DataCache;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;
import com.branevex.whizlib.R;

import java.util.Collections;
import java.util.List;

public class CategoryTransactionsFragment extends BaseTransactionsFragment {

	private Context context;

	private String categoryTitle;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	protected final List<UserTransaction> queryTransactions() {
		ConnectionSource connection = getConnection();
		if (connection != null) {
			try {
				UserTransactionDao dao = DaoFactory.getUserTransactionDao(connection, true);
				// The literal All, in any letter case, selects every expense in the period. Any
				// other filter value goes to both the name lookup and the category query.
				if ("All".equalsIgnoreCase(filter)) {
					List<UserTransaction> transactions = dao.getExpenseTxnList(begDate, endDate);
					return transactions;
				} else {
					categoryTitle = DataCache.getInstance(context).getCategoryName(filter);
					List<UserTransaction> transactions = dao.getExpenseTxnByCategory(filter, begDate, endDate);
					return transactions;
				}
			} catch (Exception sqe) {
				Log.e("BaseFragment", "error initializing transactions for category: " + filter, sqe);
			}
		}
		return Collections.emptyList();
	}

	@Override
	protected final void setupViews() {
		if (getActivity() == null)
			return;

		// Lowercases the filter and strips every run of characters outside a to z and 0 to 9, so
		// Food & Drink becomes icon_lg_cat_fooddrink and a null filter becomes
		// icon_lg_cat_unknown.
		String iconName = "icon_lg_cat_" + (filter != null ? filter.toLowerCase() : "unknown").replaceAll("[^a-z0-9]+", "");
		int rid = getActivity().getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName());
		Drawable icon = null;
		// getIdentifier returns 0 when no drawable has that name, and the generic unknown icon
		// below is used instead.
		if (rid != 0) {
			icon = getActivity().getResources().getDrawable(rid);
		}
		if (icon == null) {
			icon = getActivity().getResources().getDrawable(R.drawable.icon_lg_cat_unknown);
		}
		txnCategoryIcon.setImageDrawable(icon);

		txnCategory.setText(periodUtils.formatPeriod(periodType, begDate, endDate));
		txnTitle.setVisibility(View.VISIBLE);
		// categoryTitle is assigned only in the single-category branch of queryTransactions.
		txnTitle.setText(categoryTitle == null ? "All Categories" : categoryTitle);

		updateAccountTag();
		fitListViewHeight(transactionList);
		if (getView() != null) {
			getView().setVisibility(View.VISIBLE);
		}
		return;
	}

	@Override
	protected final boolean showsCreditTotal() {
		return false;
	}

	@Override
	protected final boolean showsCategoryIcon() {
		return false;
	}

	@Override
	protected final boolean showsTransfersToggle() {
		return false;
	}

}
