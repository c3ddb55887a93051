package com.branevex.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.filter.UserViewFilter;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class BaseTransactionsFragment extends BaseFragment {

	Context context;

	ImageView txnCategoryIcon;

	TextView accountTypeTv;

	TextView txnCategory;

	TextView txnTitle;

	double totalCredits;

	double totalDebits;

	/**
	 * Each credit lowers it and each debit raises it, e.g. a 300 credit followed by a 100 debit
	 * leaves -200.
	 */
	double runningBalance;

	CheckBox showTransfersCheckBox;

	ListView transactionList;

	TransactionListAdapter adapter;

	ProgressBar progressBar;

	/**
	 * Read from the "filter" argument, or "All" when that key is absent; loadData includes it in
	 * its error log.
	 */
	String filter = null;

	/**
	 * Every account keyed by id, rebuilt on each loadData and emptied in onPausedHook; parent
	 * lookups for the account tree go through this same map.
	 */
	Map<String, UserAccount> accountsById = new CaseInsensitiveMap<UserAccount>();

	/**
	 * This is the list instance the adapter was built with, so refreshData refills it in place;
	 * assigning a new list here would leave the adapter showing the old one.
	 */
	List<UserTransaction> displayedTransactions = new ArrayList<UserTransaction>();

	int transactionCount = 0;

	boolean loadedOnce = false;
	
	/**
	 * Set to true by CashTransactionsFragment's constructor.
	 */
	protected boolean cashMode = false ;


	/**
	 * Rows from queryTransactions. loadData turns a null result into an empty list, and
	 * onPausedHook sets this back to null.
	 */
	List<UserTransaction> loadedTransactions = null;

	View creditContainer, debitContainer, balanceContainer, balanceDateContainer;

	TextView totalCreditsText, totalCreditsLabel, totalDebitsText, totalDebitsLabel, balanceAmount, balanceLabel, balanceDate, balanceDateLabel;

	private TextView noTransactionsMsg;



	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		Bundle bundle = getArguments();
		// getArguments() is used directly, so the fragment must be created with an arguments
		// Bundle.
		filter = bundle.containsKey("filter") ? bundle.getString("filter") : "All";

		// The layout comes from getLayoutId, so a subclass layout must contain every id looked up
		// below for these fields to be bound.
		View view = inflater.inflate(getLayoutId(), container, false);

		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

		txnCategoryIcon = (ImageView) view.findViewById(R.id.txn_category_icon);

		accountTypeTv = (TextView) view.findViewById(R.id.account_type_tv);

		txnCategory = (TextView) view.findViewById(R.id.txnCategory);

		txnTitle = (TextView) view.findViewById(R.id.txn_title);

		showTransfersCheckBox = (CheckBox) view.findViewById(R.id.show_transfers_cb);
		showTransfersCheckBox.setOnCheckedChangeListener(new TransactionFilterCheckedListener(this));

		transactionList = (ListView) view.findViewById(R.id.transactionList);
		// The adapter is bound to displayedTransactions, which stays empty until refreshData fills
		// it.
		adapter = new TransactionListAdapter(this, getActivity(), displayedTransactions);
		transactionList.setAdapter(adapter);
		transactionList.setOnItemClickListener(new TransactionListItemClickListener(this));
		transactionList.setMultiChoiceModeListener(new TransactionMultiChoiceListener(this));

		creditContainer = view.findViewById(R.id.credit_container);
		debitContainer = view.findViewById(R.id.debit_container);
		balanceContainer = view.findViewById(R.id.balance_container);
		balanceDateContainer = view.findViewById(R.id.balance_date_container);

		totalCreditsText = (TextView) view.findViewById(R.id.total_credits);
		totalCreditsLabel = (TextView) view.findViewById(R.id.total_credits_label);

		totalDebitsText = (TextView) view.findViewById(R.id.total_debits);
		totalDebitsLabel = (TextView) view.findViewById(R.id.total_debits_label);

		balanceAmount = (TextView) view.findViewById(R.id.balance_amount);
		balanceLabel = (TextView) view.findViewById(R.id.balance_label);
		balanceDate = (TextView) view.findViewById(R.id.balance_date);
		balanceDateLabel = (TextView) view.findViewById(R.id.balance_date_label);

		noTransactionsMsg = (TextView) view.findViewById(R.id.no_txns_msg);

		return view;
	}


	/**
	 * Loads the accounts and the transactions of this fragment and computes the totals.
	 */
	@Override
	protected final void loadData() {


		// With no connection the map is not cleared, so accounts from an earlier load stay in use.
		ConnectionSource connectionSource = getConnection();
		if(connectionSource != null) {
			try {
				UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource, true);


				// Cleared before refilling so that accounts deleted since the last load drop out;
				// if queryForAll throws, the map stays empty or partly filled and the error is
				// only logged.
				accountsById.clear();
				for (UserAccount account : userAccountDao.queryForAll()) {
					accountsById.put(account.getId(), account);
				}

			} catch (Exception e) {
				Log.e("BaseFragment", "error initializing transactions for account: " + filter, e);
			}
		}

		// build the composite accounts tree
		for (UserAccount account : accountsById.values()) {
			String parentAccountId = account.getParentAccountId();
			if (parentAccountId != null) {
				// A child whose parent id is not in the map stays unlinked but remains in
				// accountsById.
				UserAccount parentAccount = accountsById.get(parentAccountId);
				if (parentAccount != null) {
					parentAccount.addLinkedAccount(account);
				}
			}
		}



		// Turning a null result into an empty list lets the loop below and the size check in
		// refreshData run without special cases.
		loadedTransactions = queryTransactions();
		if(loadedTransactions == null)
			loadedTransactions = Collections.emptyList();


		// Totals restart at zero on each load so that repeated loads do not accumulate.
		runningBalance = 0;
		totalCredits = 0;
		totalDebits = 0;
		transactionCount = loadedTransactions.size();


		for (UserTransaction transaction : loadedTransactions) {

	
			// Both tests run, but credit wins: a row that passes both counts only as a credit. A
			// row that passes neither is left out of the totals yet still counted in
			// transactionCount.
			boolean isCredit = isCredit(transaction);
			boolean isDebit = isDebit(transaction);

			if (isCredit) {
				runningBalance -= getTransactionAmount(transaction);
				totalCredits += getTransactionAmount(transaction);
			} else if (isDebit) {
				runningBalance += getTransactionAmount(transaction);
				// A cash-forward debit lowers totalCredits instead of raising totalDebits; e.g.
				// credits of 5000 and a 1000 cash-forward debit leave totalCredits at 4000 and
				// totalDebits unchanged.
				if("cash-forward".equalsIgnoreCase(transaction.getTxnType())) {
					totalCredits -= getTransactionAmount(transaction);
				} else if (this instanceof AccountTransactionsFragment || this instanceof CashTransactionsFragment) {					
					// amount paid if present, else the amount column
					totalDebits += getTransactionAmount(transaction);		
				} else {
					// Other subclasses count the raw amount, not the amountPaid that
					// getTransactionAmount would pick for split rows.
					totalDebits += transaction.getAmount();
				}
				
			} 
		}
	}
	
	/**
	 * Rows with a non-empty split-data id use amountPaid when it is above zero, except loan-type
	 * rows, which keep amount. Every other row, or an amountPaid of zero or less, falls back to
	 * amount. Example: a split row with amount 1200 and amountPaid 400 gives 400. A null
	 * transaction gives 0.
	 */
	public static double getTransactionAmount(UserTransaction transaction) {
		
		if(transaction != null) {
			
			if(StringUtils.isNotEmpty(transaction.getSplitTransactionDataId())) {
				if(Utils.isLoanType(transaction)) {
					return transaction.getAmount();
				}
				return transaction.getAmountPaid() > 0 ? transaction.getAmountPaid() : transaction.getAmount();
			}
			return transaction.getAmount();
		}
		return 0;
	}

	/**
	 * Shows the transactions and totals computed by <code>loadData()</code>.
	 */
	@Override
	public final void refreshData() {


			// Returns early when detached, because the resource lookups below need an attached
			// activity.
			if(getActivity() == null) {
				return;
			}
			
			// hide the progress meter
			if(progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}

			transactionList.setVisibility(View.VISIBLE);


			// Copied rather than shared, so clearing loadedTransactions in onPausedHook leaves the
			// shown rows in place.
			displayedTransactions.clear();
			if(loadedTransactions != null)
				displayedTransactions.addAll(loadedTransactions);
			
			
			// Hidden before setupViews runs so that a subclass can show them again;
			// CashTransactionsFragment does.
			balanceContainer.setVisibility(View.GONE);
			balanceDateContainer.setVisibility(View.GONE);		
			
			
			setupViews();

			
			// This needs to be handled in the subclasses
			if(showsCategoryIcon()) {
				txnCategoryIcon.setVisibility(View.VISIBLE);
			} else {
				txnCategoryIcon.setVisibility(View.GONE);
			}


			// This needs to be handled in the subclasses
			if(showsTransfersToggle()) {
				showTransfersCheckBox.setVisibility(View.VISIBLE);
			} else {
				showTransfersCheckBox.setVisibility(View.GONE);
			}

			if(showsCreditTotal()) {
				creditContainer.setVisibility(View.VISIBLE);
				totalCreditsText.setVisibility(View.VISIBLE);
				totalCreditsText.setText(Utils.getCurrencyFormat().format(getTotalCredits()));
				String creditTitle = getCreditTitle();
				// A null title hides only the label; the amount stays visible.
				if(creditTitle != null)	{
					totalCreditsLabel.setVisibility(View.VISIBLE);
					totalCreditsLabel.setText(creditTitle);
				} else {
					totalCreditsLabel.setVisibility(View.GONE);
				}
			} else {
				creditContainer.setVisibility(View.GONE);
			}

			// Unlike the credit block, the debit block is shown on every refresh; showsDebitTotal
			// is not consulted here.
			debitContainer.setVisibility(View.VISIBLE);

			double  debitTotal = getTotalDebits();

			// The sign is conveyed by colour only: -250 displays as 250 in the credit colour, and
			// 250 displays as 250 in the debit colour.
			if(debitTotal < 0){
				totalDebitsText.setTextColor(getResources().getColor(R.color.credit_color));
				// a negative debit total is shown in the credit colour
				debitTotal =   (-1)* debitTotal;
			}else{
				totalDebitsText.setTextColor(getResources().getColor(R.color.debit_color));
			}

			totalDebitsText.setText(Utils.getCurrencyFormat().format(debitTotal));
			String debitTitle = getDebitTitle();
			if(debitTitle != null) {
				totalDebitsLabel.setVisibility(View.VISIBLE);
				totalDebitsLabel.setText(debitTitle);
			} else {
				totalDebitsLabel.setVisibility(View.GONE);
			}

			if(noTransactionsMsg != null) {
				// Decided from the loaded rows, not from displayedTransactions.
				if(loadedTransactions.size() == 0) {
					noTransactionsMsg.setVisibility(View.VISIBLE);
				} else {
					noTransactionsMsg.setVisibility(View.GONE);
				}
			}

			// Runs after displayedTransactions is refilled so that the list redraws from the new
			// contents.
			adapter.notifyDataSetChanged();

			if(getView() != null) {
				getView().setVisibility(View.VISIBLE);
			}

	}

	/**
	 * Called from loadData; a null result is treated as no rows.
	 */
	protected abstract List<UserTransaction> queryTransactions();


	protected int getLayoutId() {
		return R.layout.fragment_transactions_new;
	}

	/**
	 * Called from refreshData after the list is refilled and the balance blocks are hidden, and
	 * before the credit and debit blocks are filled.
	 */
	protected abstract void setupViews() ;

	protected boolean showsCreditTotal() {
		return false;
	}

	protected boolean showsDebitTotal() {
		return false;
	}


	protected String getDebitTitle() {
		return null;
	}

	protected String getCreditTitle() {
		return null;
	}

	protected boolean showsCategoryIcon() {
		return false;
	}

	protected boolean showsTransfersToggle() {
		return false;
	}


	public double getTotalCredits() {
		return totalCredits;
	}

	public double getTotalDebits() {
		return totalDebits;
	}



	/**
	 * The default test uses the message type alone; subclasses can widen it, as the cash fragment
	 * does.
	 */
	protected boolean isCredit(UserTransaction transaction) {
		return "credit-transaction".equalsIgnoreCase(transaction.getMsgType());
	}

	protected boolean isDebit(UserTransaction transaction) {
		return "debit-transaction".equalsIgnoreCase(transaction.getMsgType());
	}

	/**
	 * Does nothing when the tag view or the view filter is null. The tag is hidden when the filter
	 * has no business accounts and no business billers. Otherwise it reads BUSINESS when only
	 * business accounts are shown, PERSONAL when only personal ones are, and PERSONAL/BUSINESS
	 * when both or neither are shown.
	 */
	protected final void updateAccountTag() {

		if(accountTypeTv != null ) {	
			 UserViewFilter userViewFilter  = UserViewFilter.getInstance();
			 if(userViewFilter != null)    {


					if( (userViewFilter.getBusinessAccountIds().size() == 0)
							&& (userViewFilter.getBusinessBillerIds().size() == 0)) { 
						accountTypeTv.setVisibility(View.GONE);
					} else {
						accountTypeTv.setVisibility(View.VISIBLE);

						if (userViewFilter.getShowBusinessAccounts() && !userViewFilter.getShowPersonalAccounts()) {
							accountTypeTv.setText("business".toUpperCase());
							accountTypeTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_business));
						}

						else if (!userViewFilter.getShowBusinessAccounts() && userViewFilter.getShowPersonalAccounts()) {
							accountTypeTv.setText("personal".toUpperCase());
							accountTypeTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_personal));
						}
						else {
							accountTypeTv.setText("PERSONAL/BUSINESS");
							accountTypeTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_all_accounts));
						}
					}
			 }
		}
	}




	@Override
	protected final void onPausedHook() {
		// Releases the large collections while paused; loadData has to run again before the next
		// refreshData.
		super.onPausedHook();

		// clear large collections
		accountsById.clear();
		loadedTransactions = null;

	}

}
