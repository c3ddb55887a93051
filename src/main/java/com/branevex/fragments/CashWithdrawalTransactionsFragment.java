/*
 * Shows the cash withdrawals that fall between the begDate and endDate kept by
 * BaseTransactionsFragment. queryTransactions fetches them through UserTransactionDao. setupViews
 * then fills the shared header views with the formatted period and a fixed title, and reveals the
 * root view. A missing connection gives an empty list, and so does any exception during the query,
 * which is also logged. The three show flags turn off the credit total, the category icon and the
 * transfers toggle.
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

public class CashWithdrawalTransactionsFragment extends BaseTransactionsFragment {

	private Context context;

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
				List<UserTransaction> transactions = dao.getCashWithdrawalTransactions(begDate, endDate);
				return transactions;
			} catch (Exception sqe) {
				Log.e("BaseFragment", "error initializing cash withdrawal transactions for period: " + begDate + " - " + endDate, sqe);
			}
		}
		return Collections.emptyList();
	}

	@Override
	protected final void setupViews() {
		// With no hosting activity the header views are left untouched.
		if (getActivity() == null)
			return;
		
		updateAccountTag();
		txnCategory.setText(periodUtils.formatPeriod(periodType, begDate, endDate));
		txnTitle.setVisibility(View.VISIBLE);
		txnTitle.setText("Cash withdrawal");

		updateAccountTag();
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

	@Override
	public final String getPeriodLabel() {
		return "CASH WDLS";
	}

}
