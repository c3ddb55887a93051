/*
 * Shows one month of a split group's transactions in a list, with totals for what everyone spent,
 * what the "me" contact paid and that contact's share. It reads its period start and group id from
 * the arguments that SplitGroupTimelineFragment.createTxnFragment puts in. loadData queries the
 * month's transaction data, attaches each row's split for the "me" contact and sums the totals
 * into fields. refreshData then writes those fields to the text views and binds the transactions
 * to the list, so it relies on loadData having filled them.
 */
package com.branevex.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.adapters.SplitTransactionAdapter;
import com.branevex.db.ContactDao;
import com.branevex.db.SplitTransactionDao;
import com.branevex.db.SplitTransactionDataDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.SplitTransactionData;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.DateUtils;
import com.branevex.utils.PeriodUtils;
import com.branevex.whizlib.R;

import java.util.Date;
import java.util.List;

public class SplitGroupMonthlyTimelineFragment extends BaseFragment
{
	private TextView monthYearView;
	private TextView emptyView2;
	private TextView youPaidView;
	private TextView yourShareView;
	private TextView youPaidTotalView;
	private TextView totalSpendView;
	private TextView totalSpendTotalView;

	ListView transactionsList;

	String groupId;
	long periodBeginDate;
	Contact meContact;
	List<SplitTransactionData> transactions;

	double totalSpend = 0.0;
	double netBalance = 0.0;
	double youPaidTotal = 0.0;
	double yourShareTotal = 0.0;
	private String monthYear;

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The period start can be any instant in the month; loadData widens it to the whole month,
		// and the header text comes from it.
		periodBeginDate = getArguments().getLong("PROPERTY_SPLIT_PERIOD_BEGIN_DATE");
		groupId = getArguments().getString("PROPERTY_SPLIT_GROUP_ID");
		monthYear= DateUtils.formatMonthYear(new Date(periodBeginDate));
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.split_fragment_groups_monthly_timeline, container, false);
		monthYearView = (TextView) view.findViewById(R.id.monthYear);
		emptyView2=(TextView) view.findViewById(R.id.emptyView);
		yourShareView=(TextView) view.findViewById(R.id.yourShare);
		youPaidView=(TextView) view.findViewById(R.id.youPaid);
		youPaidTotalView=(TextView) view.findViewById(R.id.youPaidTotal);
		totalSpendView=(TextView) view.findViewById(R.id.totalSpend);
		totalSpendTotalView=(TextView) view.findViewById(R.id.totalSpendTotal);
		transactionsList=(ListView)view.findViewById(R.id.txnsList);
		// The click listener receives this fragment, so it can read the transactions and fields
		// held here.
		transactionsList.setOnItemClickListener(new SplitGroupMonthlyItemClickListener(this));
		return view;
	}

	@Override
	protected final void loadData ()
	{	
		// Totals are reset before summing so that a repeated load does not add to the sums of the
		// previous one.
		totalSpend = 0.0;
		netBalance = 0.0;
		youPaidTotal = 0.0;
		yourShareTotal = 0.0;
		
		// Any exception in the loop is logged below and ends the remaining iterations, so the
		// totals then cover only the rows processed before it.
		try
		{	
			ContactDao contactDao = DaoFactory.getContactDao(getConnection());
			UserTransactionDao txnDao = DaoFactory.getUserTransactionDao(getConnection());
			SplitTransactionDataDao txnDataDao = DaoFactory.getSplitTransactionDataDao(getConnection());
			SplitTransactionDao splitTxnDao = DaoFactory.getSplitTransactionDao(getConnection());
			meContact = contactDao.getFirstMeContact();

			// The query range runs from the start to the end of the month that contains
			// periodBeginDate, both in epoch milliseconds.
			transactions = txnDataDao.getByGroupIdAndBegAndEndDate(groupId, PeriodUtils.getPeriodStart("month", new Date(periodBeginDate)).getTime(), PeriodUtils.getPeriodEnd("month", new Date(periodBeginDate)).getTime());
			for (SplitTransactionData e : transactions)
			{
				// Looks up the "me" contact's split of this transaction by the data id and that
				// contact's phone number; its amount drives every total below.
				SplitTransaction splitTransaction = splitTxnDao.getBySplitTransactionDataIdAndPhoneNumber(e.getSplitTransactionDataId(), meContact.getPhoneNumber());
				
				UserTransaction userTransactionInDb = txnDao.getSpliTxn(e.getSplitTransactionDataId());
				// When no user transaction matches the data id, the row keeps whatever user
				// transaction id it already had.
				if (userTransactionInDb != null)
				{
					e.setUserTransactionId(userTransactionInDb.getId());
				}				
				
				totalSpend += e.getOriginalPaymentAmount();
				// Example: the "me" contact paid 90 with a split of 30, so netBalance gains 60 and
				// youPaidTotal gains 90; if someone else paid, netBalance loses the 30 instead.
				if(meContact.getPhoneNumber().equals(e.getPaidBy())) {
					netBalance += e.getOriginalPaymentAmount() - splitTransaction.getSplitAmount();
					youPaidTotal += e.getOriginalPaymentAmount();
				}
				else {
					netBalance -= splitTransaction.getSplitAmount();
				} 
				// The share is added whoever paid, so yourShareTotal is the sum of this contact's
				// splits for the month.
				yourShareTotal += splitTransaction.getSplitAmount();
				// Attaching the split lets the adapter show each row's share without querying
				// again.
				e.setSplitTransaction(splitTransaction);
			}
		}
		catch (Exception e)
		{
			Log.e("SplitGMTimelineFragment", "", e);
		}
	}

	@Override
	public final void refreshData() {

		monthYearView.setText(monthYear);
		// A negative total is shown as its absolute value, for example -50 formats as 50, and zero
		// is written as a literal "0" rather than through the currency format.
		if(youPaidTotal>0){
			youPaidTotalView.setText(Utils.getCurrencyFormatNoDecimals().format(youPaidTotal));
		}
		else if(youPaidTotal<0){
			youPaidTotalView.setText(Utils.getCurrencyFormatNoDecimals().format(-1*youPaidTotal));
		}
		else {
			youPaidTotalView.setText("0");
		}
		totalSpendTotalView.setText(Utils.getCurrencyFormatNoDecimals().format(totalSpend));
		yourShareView.setText(Utils.getCurrencyFormatNoDecimals().format(yourShareTotal));
		SplitTransactionAdapter transactionAdapter = new SplitTransactionAdapter(getActivity(), 0, transactions, meContact);
		// The empty view is set before the adapter, so a month with no rows shows it instead of a
		// blank list.
		transactionsList.setEmptyView(emptyView2);
		transactionsList.setAdapter(transactionAdapter);
		fitListViewHeight(transactionsList);
	}
	

}
