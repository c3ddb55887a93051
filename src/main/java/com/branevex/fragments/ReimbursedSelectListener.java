/*
 * Handles a tap on a row of the reimbursed list. The transaction is staged in
 * transactionsByPosition, taken out of the displayed list and its month group, the headers and
 * adapters are rebuilt, and an undo snackbar is shown. ReimbursedToggleClickListener is the
 * counterpart that reads lastRemovedTransaction, headerCounts and isUndoShown to put the row back.
 */
package com.branevex.fragments;

import android.view.View;

import com.branevex.ReimbursableItemListener;
import com.branevex.db.model.UserTransaction;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

final class ReimbursedSelectListener
    implements ReimbursableItemListener
{
    final ReimbursedTransactionFragment fragment;

    ReimbursedSelectListener(ReimbursedTransactionFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(int i)
    {
        // Marks that there are unsaved picks, which ReimbursedAttachListener checks when the view
        // detaches.
        fragment.isLoaded = false;
        UserTransaction usertransaction = fragment.headerAdapter.getTransaction(i);
        if(usertransaction != null)
        {
            fragment.lastRemovedTransaction = usertransaction;
            // Staging keys must be unique, so a reused position is replaced by one above the
            // largest key. With keys 3 and 5 staged and position 3 tapped again, the row is stored
            // under 6.
            if(fragment.transactionsByPosition.containsKey(Integer.valueOf(i)))
                i = Collections.max(fragment.transactionsByPosition.keySet()).intValue() + 1;
            fragment.transactionsByPosition.put(i, usertransaction);
            fragment.transactions.remove(usertransaction);
            // Months are keyed by the "MMM yyyy" text of the transaction date, the same key used
            // in transactionsByMonth, headerPositions and headerCounts.
            String s = (new SimpleDateFormat("MMM yyyy")).format(usertransaction.getTxnDate());
            List list = (List)fragment.transactionsByMonth.get(s);
            if(list != null && list.size() == 1)
            {
                // last transaction of its month: the month header goes too
                i = fragment.headerPositions.get(s).intValue();
                // The header's old position is kept in headerCounts under the month key so the
                // undo listener can recreate the header at that spot.
                fragment.headerCounts.put(s, Integer.valueOf(i));
                fragment.headerPositions.remove(s);
                fragment.transactionsByMonth.remove(s);
                if(fragment.headerPositions.size() == 0)
                {
                    // With no month headers left, only the empty-state layout is shown and the
                    // adapters are not rebuilt.
                    fragment.noDataLayout.setVisibility(View.VISIBLE);
                } else
                {
                    fragment.computeHeaderPositions();
                    fragment.headerAdapter.setHeaders(fragment.headerPositions, fragment.headerAmounts);
                    fragment.transactionAdapter.setData(fragment.transactions, fragment.accountsById);
                    fragment.recyclerView.setAdapter(fragment.headerAdapter);
                    fragment.headerAdapter.refresh();
                }
                // Tells the undo listener that it must also recreate the month header.
                fragment.isUndoShown = true;
            } else
            {
                if(list != null)
                {
                    list.remove(usertransaction);
                    fragment.transactionsByMonth.put(s, list);
                }
                // drop months that have no transactions left
                for(Iterator iterator = fragment.monthDates.iterator(); iterator.hasNext();)
                {
                    Date date = (Date)iterator.next();
                    // Month keys here come from formatPeriod. A month is dropped only when its key
                    // finds a missing or empty list.
                    String month = fragment.periodUtils.formatPeriod("month", date, null);
                    List monthList = (List)fragment.transactionsByMonth.get(month);
                    if(monthList != null && !monthList.isEmpty())
                        continue;
                    iterator.remove();
                    fragment.transactionsByMonth.remove(month);
                }

                fragment.computeHeaderPositions();
                fragment.headerAdapter.setHeaders(fragment.headerPositions, fragment.headerAmounts);
                fragment.transactionAdapter.setData(fragment.transactions, fragment.accountsById);
                fragment.recyclerView.setAdapter(fragment.headerAdapter);
                fragment.headerAdapter.refresh();
            }
            // A snackbar still on screen is shown again; otherwise the fragment builds a new one.
            if(fragment.undoSnackbar != null && fragment.undoSnackbar.getView().isShown())
            {
                fragment.undoSnackbar.show();
                return;
            } else
            {
                ReimbursedTransactionFragment.showUndoSnackbar(fragment);
                return;
            }
        } else
        {
            return;
        }
    }
}
