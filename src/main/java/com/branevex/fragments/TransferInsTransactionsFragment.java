/*
 * Lists every transaction marked as a transfer-in, grouped into month sections whose headers carry
 * that month's total. loadData queries all transfer-ins with no date bounds, plus all accounts,
 * and buckets the transactions by month label while recording each distinct month start.
 * refreshData reads those cached fields to build an id-to-account map, link child accounts to
 * their parents, and compute each header's list position and total. It then feeds a
 * TransactionListAdapter wrapped in a SectionedListAdapter. When there are no transactions, a help
 * message replaces the list.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.SectionedListAdapter;
import com.branevex.Utils;
import com.branevex.activities.AddNeoTransactionActivity;
import com.branevex.adapters.TransactionListAdapter;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.DateUtils;
import com.branevex.whizlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferInsTransactionsFragment extends BaseFragment {

	private ListView listView;
	private TransactionListAdapter adapter;
	private Context context;

	// Transactions Cache
	List<UserTransaction> transactions;
	/**
	 * Each newly seen month start is inserted at the front, so the list holds months in reverse
	 * order of their first appearance in the query result.
	 */
	private ArrayList<Date> dates = new ArrayList<Date>();

	SectionedListAdapter<UserTransaction> sectionedAdapter;
	/**
	 * Keys are "MMM yyyy" labels. refreshData looks them up with periodUtils.formatPeriod("month",
	 * ...), so both must yield the same text, or that month's section is skipped.
	 */
	private Map<String, List<UserTransaction>> transactionsByMonth = new HashMap<String, List<UserTransaction>>();

	private TextView noDataMainText, noDataSubText;

	private View noDataLayout;
	private View mainLayout;
	private List<UserAccount> accounts;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context=activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.fragment_transactions_income, container, false);

		listView = (ListView) v.findViewById(R.id.transactionList);
		this.emptyView = (ProgressBar)v.findViewById(R.id.loading_bar);

		noDataLayout = v.findViewById(R.id.no_data_layout);

		noDataMainText = (TextView) v.findViewById(R.id.no_data_main_text);
		noDataSubText = (TextView) v.findViewById(R.id.no_data_sub_text);

		mainLayout = v.findViewById(R.id.main_layout);

		return v;
	}
	
	@Override
	protected final void loadData() {

		// Returning before the clear keeps the previous cache when no connection is available.
		ConnectionSource cs = getConnection();
		if (cs == null) {
			return;
		}

		try {
			// Cleared before querying so that a reload does not append the same months and
			// transactions a second time.
			transactionsByMonth.clear();
			dates.clear();

			UserTransactionDao utDao = DaoFactory.getUserTransactionDao(cs, true);
			transactions = utDao.getTransferInsTxnList(null, null);

			if (!transactions.isEmpty()) {
				SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy");

				// Accounts are read only when there are transactions. Otherwise the field keeps
				// whatever an earlier load left.
				accounts = DaoFactory.getUserAccountDao(cs, true).queryForAll();

				for (UserTransaction t : transactions) {
					Date d = DateUtils.startOfMonth(t.getTxnDate());
					// contains relies on Date.equals, so every transaction in a month must map to
					// the same start-of-month instant to avoid duplicate headers.
					if (!dates.contains(d)) {
						dates.add(0, d);
					}

					String monthLabel = sdf.format(t.getTxnDate());
					List<UserTransaction> txnsForMonth = transactionsByMonth.get(monthLabel);
					if (txnsForMonth == null) {
						txnsForMonth = new ArrayList<UserTransaction>();
						transactionsByMonth.put(monthLabel, txnsForMonth);
					}

					txnsForMonth.add(t);
				}
			}
		} catch (Exception e) {
			// On failure, any fields already filled stay as they are, and refreshData shows that
			// partial state.
			Log.e("BaseFragment", "error initializing transactions for income", e);
		}
	}

	@Override
	public final void refreshData() {

		Activity activity = getActivity();
		if (activity == null) {
			return;
		}

		// The no-data message is shown both before any load (null) and after a load that found
		// nothing.
		if(transactions == null || transactions.isEmpty()) {

			mainLayout.setVisibility(View.GONE);

			noDataMainText.setText("To mark a transaction under TransferIn, go to Add/Edit transaction");
			noDataSubText.setText("Any transaction you mark as TransferIn shows up here.");
			noDataLayout.setVisibility(View.VISIBLE);

			return;
		}

		noDataLayout.setVisibility(View.GONE);
		mainLayout.setVisibility(View.VISIBLE);

		// The adapter gets its own list, separate from the cached field.
		List<UserTransaction> txnList = new ArrayList<UserTransaction>();
		if (transactions != null) {
			txnList.addAll(transactions);
		}

		Map<String, UserAccount> accountsById = new CaseInsensitiveMap<UserAccount>();
		if (accounts != null) {
			for (UserAccount ua : accounts) {
				accountsById.put(ua.getId(), ua);
			}

			// Parents are linked in a second pass over the completed map, so a parent is found
			// wherever it appears in the query order.
			for (UserAccount ua : accountsById.values()) {
				String parentId = ua.getParentAccountId();
				if (parentId != null) {
					UserAccount parent = accountsById.get(parentId);
					if (parent != null) {
						parent.addLinkedAccount(ua);
					}
				}
			}
		}

		// count is the flat position of each header: every section takes one header row plus one
		// row per transaction. For months holding 3 and 2 transactions, headers sit at 0 and 4,
		// and count ends at 7.
		int count = 0;
		Map<String, Integer> sections = new HashMap<String, Integer>();
		Map<Integer, String> sectionCreditTotal = new HashMap<Integer, String>();

		// Walking dates backwards reverses the prepend order, so sections follow first appearance
		// in the query. The header positions only line up with txnList if the query returns each
		// month's transactions contiguously in that order.
		for (int idx = dates.size() - 1; idx >= 0; idx--) {
			Date d = dates.get(idx);
			String monthLabel = periodUtils.formatPeriod("month", d, null);
			List<UserTransaction> l = transactionsByMonth.get(monthLabel);
			if (l != null) {
				double amountTotal = 0.0;
				for (UserTransaction t : l) {
					amountTotal += t.getAmount();
				}

				sections.put(monthLabel, count);
				// Totals are keyed by header position, matching the keys in sections.
				sectionCreditTotal.put(count, Utils.getCurrencyFormatNoDecimals().format(amountTotal));

				count = count + l.size() + 1;
			}
		}

		// The first refresh builds both adapters. Later refreshes push new sections and data into
		// the existing ones.
		if (adapter == null || sectionedAdapter == null) {

			adapter = new TransactionListAdapter(getActivity(), txnList, accountsById);
			sectionedAdapter = new SectionedListAdapter<UserTransaction>(getActivity(),
					adapter,
					R.layout.reimbursed_transaction_header_item,
					R.id.txn_head_name_tv,
					sections,
					R.id.txn_head_amount_tv,
					sectionCreditTotal);

			listView.setAdapter(sectionedAdapter);
			sectionedAdapter.notifyDataSetChanged();

		} else {

			sectionedAdapter.updateSections(sections, sectionCreditTotal);
			adapter.setData(txnList, accountsById);
			listView.setAdapter(sectionedAdapter);
			adapter.notifyDataSetChanged();
			sectionedAdapter.notifyDataSetChanged();
			sectionedAdapter.notifyDataSetInvalidated();
		}

		// The click listener is set again on every refresh.
		listView.setOnItemClickListener(new TransferInsTransactionClickListener(this));

		if (getView() != null) {
			getView().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Takes a View, so it fits an onClick handler. It opens the add-transaction screen with
	 * "TRANSFER INS" as the source extra.
	 */
	public void addTxn(View v) {

		Intent intent = new Intent(getActivity(), AddNeoTransactionActivity.class);
		intent.putExtra("source", "TRANSFER INS");
		this.startActivity(intent);
	}

	@Override
	public final String getPeriodLabel() {
		return "TRANSFER INS";
	}
}
