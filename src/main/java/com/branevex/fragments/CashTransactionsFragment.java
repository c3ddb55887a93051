/*
 * Shows the cash transactions of a period with credit and debit totals, a cash balance and a
 * shortcut for forwarding leftover cash. It plugs into BaseTransactionsFragment. queryTransactions
 * supplies the cash rows, and the widened isCredit/isDebit decide how withdrawals count.
 * setupViews turns the base totals into the balance, the forward-cash icon and the period text.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.DateUtils;
import com.branevex.whizlib.R;

import java.util.Date;
import java.util.List;

public  class CashTransactionsFragment extends BaseTransactionsFragment {
	

	private View forwardCashIcon;
	private TextView periodDetails;
	private TextView topMsg;	
	
	/**
	 * totalCredits minus totalDebits, recomputed on each setupViews call.
	 */
	double cashBalance;


	public CashTransactionsFragment() {
		// Set in the constructor so that base code sees cash mode before any lifecycle call.
		cashMode = true;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// super inflates the cash layout through getLayoutId and binds the shared views, so that
		// layout must hold every id the base class looks up.
		View view = super.onCreateView(inflater, container, savedInstanceState);


		Bundle bundle = getArguments();

		accountTypeTv = (TextView) view.findViewById(R.id.account_type_tv);


		periodDetails = (TextView) view.findViewById(R.id.period_details);
		topMsg = (TextView) view.findViewById(R.id.top_msg);
		
		
		forwardCashIcon = view.findViewById(R.id.txn_forward_cash_icon);

		forwardCashIcon.setOnClickListener(new CashForwardOpenListener(this));
		
		return view;
	}
	
	@Override
	protected final List<UserTransaction> queryTransactions() {

		ConnectionSource connectionSource = getConnection();
		if (connectionSource != null) {
			try {

				// Uses the inherited begDate and endDate as the period bounds.
				List<UserTransaction> transactionList = DaoFactory.getUserTransactionDao(connectionSource, true).getCashTransactions(begDate, endDate);

				return transactionList;
			}
			catch (Exception e) {
				Log.e("CashTransactionFragment", "error getting transactions list", e);
			}
		}
		// Null on no connection or on error; loadData treats it as no rows.
		return null;
	}


	@Override
	protected final void setupViews(){
		if(getActivity() == null)
			return;

		txnCategoryIcon.setImageResource(R.drawable.icon_lg_cat_cashspend);			
		txnCategory.setText("");

		balanceContainer.setVisibility(View.VISIBLE);
		balanceDateContainer.setVisibility(View.VISIBLE);

		// Uses the totals from the last loadData; e.g. credits of 5000 and debits of 3500 give
		// 1500, shown in the credit colour, while -200 is shown as 200 in the debit colour.
		cashBalance = totalCredits - totalDebits;
		if( cashBalance < 0){
			balanceAmount.setText(Utils.getCurrencyFormat().format(cashBalance * (-1)));
			balanceAmount.setTextColor(getResources().getColor(R.color.debit_color));
		}
		else{
			balanceAmount.setText(Utils.getCurrencyFormat().format(cashBalance));
			balanceAmount.setTextColor(getResources().getColor(R.color.credit_color));
		}

		// The icon appears only when the balance is positive and the period does not begin in the
		// current calendar month. A March period viewed in April with 1500 left shows it; the
		// current month never does.
		forwardCashIcon.setVisibility(cashBalance > 0 && (DateUtils.getMonth(begDate) != DateUtils.getMonth(new Date()) || DateUtils.getYear(begDate) != DateUtils.getYear(new Date())) ?  View.VISIBLE :  View.GONE);


		periodDetails.setText(periodUtils.formatPeriod(periodType,  begDate, endDate));

		// The top message shows only on the activity's first-time load.
		if(((BaseActivity) getActivity()).isFirstTimeLoad()) {
			topMsg.setVisibility(View.VISIBLE);
		} else {
			topMsg.setVisibility(View.GONE);
		}
		
		updateAccountTag();
		fitListViewHeight(transactionList);

		if(getView() != null) {
			getView().setVisibility(View.VISIBLE);
		}
	}

	
	
	
	@Override
	protected final int getLayoutId() {
		return R.layout.fragment_transactions_cash;
	}

	@Override
	protected final boolean showsCreditTotal() {
		return true;
	}

	@Override
	protected final boolean showsDebitTotal() {
		return false;
	}

	@Override
	protected final String getDebitTitle() {
		return getResources().getString(R.string.total_cash_debit_title) ;
	}

	@Override
	protected final String getCreditTitle() {
		return getResources().getString(R.string.total_cash_credit_title) ;
	}

	@Override
	protected final boolean showsCategoryIcon() {
		return true;
	}
	
	@Override
	protected final boolean showsTransfersToggle() {
		return false;
	}

	/**
	 * A txn is considered a credit txn if the msg type is "credit-transaction", or the txn is a cash withdrawal/rev.
	 */
	@Override
	protected final boolean isCredit(UserTransaction transaction) {
		// A withdrawal or its reversal counts as a credit even under a debit message type, since
		// it moves money into cash; the base loop tests credit first.
		return "credit-transaction".equalsIgnoreCase(transaction.getMsgType())
				|| "cash-withdrawal".equalsIgnoreCase(transaction.getTxnType())
				|| "cash-withdrawal-reversal".equalsIgnoreCase(transaction.getTxnType());
	}

	/**
	 * A txn is considered a debit txn if the msg type is "debit-transaction" and the txn is not a cash withdrawal/rev.
	 */
	@Override
	protected final boolean isDebit(UserTransaction transaction) {
		
		// Excluding withdrawals means no row passes both tests here. A cash-forward debit still
		// passes, and loadData then lowers credits for it.
		return ("debit-transaction".equalsIgnoreCase(transaction.getMsgType())
				&& !"cash-withdrawal".equalsIgnoreCase(transaction.getTxnType())
				&& !"cash-withdrawal-reversal".equalsIgnoreCase(transaction.getTxnType())) ;
	}


}
