/*
 * Feeds BaseTransactionsFragment the transfer transactions between begDate and endDate, and titles
 * the screen "Transfers" under the formatted period. Credit totals, category icons and the
 * transfers toggle are switched off.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;

import java.util.Collections;
import java.util.List;

public class TransferTransactionsFragment extends BaseTransactionsFragment {

	private Context context;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		context = activity;
	}

	@Override
	protected final List<UserTransaction> queryTransactions() {

		// With no connection or a failed query, an empty immutable list is returned, so callers
		// never receive null.
		ConnectionSource cs = getConnection();
		if(cs != null) {
			try {

				UserTransactionDao utDao = DaoFactory.getUserTransactionDao(cs, true);
				return utDao.getTransferTxnList(begDate, endDate);

			} catch (Exception e) {
				Log.e("BaseFragment", "error initializing transfer transactions for period: " + begDate + " - " + endDate, e);
			}
		}

		return Collections.emptyList();
	}

	@Override
	protected final boolean showsCreditTotal() { return false; }

	@Override
	protected final boolean showsCategoryIcon() { return false; }

	@Override
	protected final boolean showsTransfersToggle() { return false; }

	@Override
	protected final void setupViews() {

		// A detached fragment has no views to fill, so setup is skipped.
		if (getActivity() == null) {
			return;
		}

		// The header text is built from the same period type and bounds that the query used.
		txnCategory.setText(periodUtils.formatPeriod(periodType, begDate, endDate));
		txnTitle.setVisibility(View.VISIBLE);
		txnTitle.setText("Transfers");

		updateAccountTag();

		if (getView() != null) {
			getView().setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final String getPeriodLabel() {
		return "TRANSFERS";
	}
}
