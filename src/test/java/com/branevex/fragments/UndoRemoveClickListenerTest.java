package com.branevex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branevex.ReimbursableGroupAdapter;
import com.branevex.Utils;
import com.branevex.adapters.TransactionRecyclerAdapter;
import com.branevex.db.model.UserTransaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UndoRemoveClickListenerTest {

	@Test
	public void undoOfTheLastSpendOfAMonthBringsBackItsHeaderAndTotal() {
		ReimbursementTransactionFragment fragment = reimbursementsWithoutAView();
		fragment.netAmountContainer.setVisibility(View.GONE);

		UserTransaction spend = new UserTransaction();
		spend.setId(7);
		spend.setAmount(150);
		spend.setTxnDate(new Date(1457000000000L));
		String month = new SimpleDateFormat("MMM yyyy").format(spend.getTxnDate());
		// state left by ReimbursementSelectListener after swiping away the month's only spend
		fragment.selectedTransaction = spend;
		fragment.transactionsByPosition.put(1, spend);
		fragment.monthPositionsCopy.put(month, 0);
		fragment.listWasEmpty = true;

		new UndoRemoveClickListener(fragment).onClick(null);

		assertEquals(150.0, fragment.totalAmount, 0.001);
		assertTrue(fragment.displayedTransactions.contains(spend));
		assertEquals(Integer.valueOf(0), fragment.monthPositions.get(month));
		assertEquals(View.VISIBLE, fragment.netAmountContainer.getVisibility());
		assertTrue(fragment.transactionsByPosition.isEmpty());
		assertFalse(fragment.listWasEmpty);
	}

	@Test
	public void undoOfTheLastSpendOfAMonthKeepsTheTotalOfTheMonthBelow() {
		ReimbursementTransactionFragment fragment = reimbursementsWithoutAView();

		UserTransaction march = new UserTransaction();
		march.setId(7);
		march.setAmount(150);
		march.setTxnDate(new Date(1457000000000L));
		UserTransaction february = new UserTransaction();
		february.setId(8);
		february.setAmount(80);
		february.setTxnDate(new Date(1455000000000L));
		SimpleDateFormat monthFormat = new SimpleDateFormat("MMM yyyy");
		String marchMonth = monthFormat.format(march.getTxnDate());
		String februaryMonth = monthFormat.format(february.getTxnDate());
		// state left by ReimbursementSelectListener after swiping away March's only spend, which
		// sat at row 1 under its header at 0, above February's header
		fragment.selectedTransaction = march;
		fragment.transactionsByPosition.put(1, march);
		fragment.monthPositionsCopy.put(marchMonth, 0);
		fragment.monthPositions.put(februaryMonth, 0);
		fragment.headerAmounts.put(0, Utils.getCurrencyFormatNoDecimals().format(80));
		fragment.transactionsByMonth.put(februaryMonth, new ArrayList<UserTransaction>(Collections.singletonList(february)));
		fragment.displayedTransactions.add(february);
		fragment.listWasEmpty = true;

		new UndoRemoveClickListener(fragment).onClick(null);

		assertEquals(Integer.valueOf(2), fragment.monthPositions.get(februaryMonth));
		assertEquals(Utils.getCurrencyFormatNoDecimals().format(150), fragment.headerAmounts.get(0));
		assertEquals(Utils.getCurrencyFormatNoDecimals().format(80), fragment.headerAmounts.get(2));
	}

	/** The reimbursements fragment with the views and adapters that the undo touches, built without a screen. */
	private static ReimbursementTransactionFragment reimbursementsWithoutAView() {
		Context context = RuntimeEnvironment.getApplication();
		ReimbursementTransactionFragment fragment = new ReimbursementTransactionFragment();
		fragment.reimbursableAmountView = new TextView(context);
		fragment.noDataLayout = new View(context);
		fragment.netAmountContainer = new View(context);
		fragment.transactionList = new RecyclerView(context);
		fragment.transactionAdapter = new TransactionRecyclerAdapter(context, fragment.displayedTransactions, fragment.accountsById);
		fragment.headerAdapter = new ReimbursableGroupAdapter<UserTransaction>(fragment, context, fragment.transactionAdapter,
				0, 0, fragment.monthPositions, 0, fragment.headerAmounts, fragment.transactionsByMonth, 0);
		return fragment;
	}
}
