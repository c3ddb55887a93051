/*
 * Shows all income transactions grouped into pay months, each under a header with the month label
 * and that month's total. loadData, which needs a database connection, sorts transactions into
 * buckets by a year-and-month key and moves income from the 25th onward into the following month.
 * It also records the first day of each month it meets. refreshData then turns those buckets into
 * one flat list plus header positions for a SectionedAdapter. The two methods share the dates,
 * transactionsByMonth and accounts fields, so refreshData shows whatever the last loadData left
 * there.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.SectionedAdapter;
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

public class IncomeTransactionsFragment extends BaseFragment {

	/**
	 * These formats build the bucket keys in loadData and the lookup keys in refreshData, so their
	 * patterns must stay in step.
	 */
	private static final SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
	private static final SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
	private static final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
	private static final SimpleDateFormat monthKeyFormat = new SimpleDateFormat("yyyyMM");
	private static final SimpleDateFormat dateKeyFormat = new SimpleDateFormat("yyyyMMdd");
	private static final SimpleDateFormat monthLabelFormat = new SimpleDateFormat("MMM yyyy");

	private ListView transactionList;
	private TransactionListAdapter transactionAdapter;
	SectionedAdapter<UserTransaction> headerAdapter;

	private List<UserAccount> accounts;
	/**
	 * Holds one first-of-month date per bucket, in the order each month was first met in the query
	 * results. refreshData walks the sections in this order.
	 */
	private ArrayList<Date> dates = new ArrayList<Date>();
	/**
	 * Keyed by a four-digit year followed by a two-digit month, the same shape monthKeyFormat
	 * prints.
	 */
	private Map<String, List<UserTransaction>> transactionsByMonth = new HashMap<String, List<UserTransaction>>();

	private View mainLayout;
	private View noDataLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_transactions_income, container, false);
		transactionList = (ListView) view.findViewById(R.id.transactionList);
		emptyView = view.findViewById(R.id.loading_bar);
		noDataLayout = view.findViewById(R.id.no_data_layout);
		mainLayout = view.findViewById(R.id.main_layout);
		return view;
	}

	@Override
	protected final void loadData() {
		ConnectionSource connection = getConnection();
		if (connection != null) {
			try {
				// Both collections are rebuilt on each load so that repeated loads do not
				// duplicate entries.
				dates.clear();
				transactionsByMonth.clear();

				UserTransactionDao dao = DaoFactory.getUserTransactionDao(connection, true);
				List<UserTransaction> transactions = dao.getIncomeTransactions(null, null);

				if (!transactions.isEmpty()) {
					// Accounts are read only when there is income to show. Otherwise accounts
					// keeps its previous value.
					accounts = DaoFactory.getUserAccountDao(connection, true).queryForAll();

					for (UserTransaction txn : transactions) {
						try {
							String txnKey = dayFormat.format(txn.getTxnDate());
							String yearKey = yearFormat.format(txn.getTxnDate());
							String monthKey = monthFormat.format(txn.getTxnDate());
							int d = Integer.parseInt(txnKey);
							int y = Integer.parseInt(yearKey);
							int m = Integer.parseInt(monthKey);
							// income from the 25th on counts towards the next month
							if (d >= 25) {
								// For d=27 and m=12 the month rolls over to 1 and the year goes up
								// by one, so the transaction lands in the first month of the next
								// year.
								m = m + 1;
								if (m > 12) {
									m = 1;
									y++;
								}
							}
							StringBuilder divbuilder = new StringBuilder();
							divbuilder.append(y);
							// Pads months below 10 with a zero so the key matches what
							// monthKeyFormat prints.
							if (m < 10) {
								divbuilder.append("0");
							}
							divbuilder.append(m);
							monthKey = divbuilder.toString();
							List<UserTransaction> list = transactionsByMonth.get(monthKey);
							if (list == null) {
								list = new ArrayList<UserTransaction>();
								transactionsByMonth.put(monthKey, list);
								// Only the first transaction of a bucket adds a date, so dates
								// never holds a month twice. Appending 01 lets dateKeyFormat parse
								// the key as a full day.
								Date dt = dateKeyFormat.parse(monthKey + "01");
								dates.add(DateUtils.startOfMonth(dt));
							}
							list.add(txn);
						} catch (Exception e) {
							Log.e("BaseFragment", "Ignoring a bad date transaction data");
						}
					}
				}
			} catch (Exception sqe) {
				Log.e("BaseFragment", "error initializing transactions for income", sqe);
			}
		}
	}

	@Override
	public final void refreshData() {
		if (getActivity() == null)
			return;
		
		if (transactionsByMonth.isEmpty() || dates.isEmpty()) {
			mainLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
			return;
		} else {
			noDataLayout.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);
		}

		// Ids match without regard to letter case. The second pass attaches each account whose
		// parent id is found to that parent through addLinkedAccount.
		Map<String, UserAccount> accountsById = new CaseInsensitiveMap<UserAccount>();
		if (accounts != null) {
			for (UserAccount acc : accounts) {
				accountsById.put(acc.getId(), acc);
			}
			for (UserAccount acc : accountsById.values()) {
				String parentId = acc.getParentAccountId();
				if (parentId != null) {
					UserAccount parent = accountsById.get(parentId);
					if (parent != null) {
						parent.addLinkedAccount(acc);
					}
				}
			}
		}

		List<UserTransaction> allTransactions = new ArrayList<UserTransaction>();
		Map<String, Integer> sectionPositions = new HashMap<String, Integer>();
		Map<Integer, String> partitionSubtitles = new HashMap<Integer, String>();
		int pos = 0;

		for (Date month : dates) {
			String monthKey = monthKeyFormat.format(month);
			List<UserTransaction> monthTransactions = transactionsByMonth.get(monthKey);
			if (monthTransactions != null) {
				double total = 0;
				for (UserTransaction txn : monthTransactions) {
					total += txn.getAmount();
				}
				// Each header takes one row ahead of its transactions, so the next header sits at
				// pos + 1 + count. Months with 3 and 2 transactions put headers at rows 0 and 4.
				sectionPositions.put(monthLabelFormat.format(month), pos);
				partitionSubtitles.put(pos, Utils.getCurrencyFormatNoDecimals().format(total));
				pos = pos + 1 + monthTransactions.size();
				allTransactions.addAll(monthTransactions);
			}
		}

		// Later refreshes reuse the existing adapters and swap in new data. The first refresh
		// creates them.
		if (transactionAdapter != null && headerAdapter != null) {
			headerAdapter.setSections(sectionPositions, partitionSubtitles);
			transactionAdapter.setData(allTransactions, accountsById);
			transactionList.setAdapter(headerAdapter);
			transactionAdapter.notifyDataSetChanged();
			headerAdapter.notifyDataSetChanged();
			headerAdapter.notifyDataSetInvalidated();
		} else {
			transactionAdapter = new TransactionListAdapter(getActivity(), allTransactions, accountsById);
			headerAdapter = new SectionedAdapter<UserTransaction>(getActivity(), transactionAdapter, R.layout.income_transaction_header_item,
					R.id.txn_head_name_tv, sectionPositions, R.id.txn_head_amount_tv, R.id.txn_head_date_tv, partitionSubtitles);
			transactionList.setAdapter(headerAdapter);
			headerAdapter.notifyDataSetChanged();
		}
		transactionList.setOnItemClickListener(new IncomeTransactionClickListener(this));

		if (getView() != null) {
			getView().setVisibility(View.VISIBLE);
		}
		return;
	}

	@Override
	public final String getPeriodLabel() {
		return "INCOME";
	}
	
	public void addTxn(View v) {
		Intent txnIntent = new Intent(getActivity(), AddNeoTransactionActivity.class);
		txnIntent.putExtra("source", "INCOME");
		startActivity(txnIntent);
	}

}
