/*
 * Handles selecting a row in the reimbursement list. The row is staged in transactionsByPosition
 * under a unique key and removed from displayedTransactions and its month group. The month
 * offsets, header amounts and running total are then recomputed, and an undo snackbar is shown.
 * The structure matches ReimbursedSelectListener, with monthPositions, monthPositionsCopy and
 * listWasEmpty in the places of headerPositions, headerCounts and isUndoShown there.
 */
package com.branevex.fragments;

import android.view.View;

import com.branevex.ItemSelectionListener;
import com.branevex.db.model.UserTransaction;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

final class ReimbursementSelectListener
    implements ItemSelectionListener
{
    final ReimbursementTransactionFragment fragment;

    ReimbursementSelectListener(ReimbursementTransactionFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(int i)
    {
        boolean flag = true;
        // A new pick clears undoClicked, and selectedTransaction below records the row just
        // picked.
        fragment.undoClicked = false;
        UserTransaction usertransaction = fragment.headerAdapter.getTransaction(i);
        if(usertransaction != null)
        {
            fragment.selectedTransaction = usertransaction;
            // A repeated position gets a key one above the largest staged key, so no staged row is
            // overwritten. With keys 1 and 4 staged and position 1 picked again, the row is stored
            // under 5.
            if(fragment.transactionsByPosition.containsKey(Integer.valueOf(i)))
                i = Collections.max(fragment.transactionsByPosition.keySet()).intValue() + 1;
            fragment.transactionsByPosition.put(i, usertransaction);
            fragment.displayedTransactions.remove(usertransaction);
            String s = (new SimpleDateFormat("MMM yyyy")).format(usertransaction.getTxnDate());
            List list = (List)fragment.transactionsByMonth.get(s);
            if(list != null && list.size() == 1)
            {
                // last transaction of its month: the month header goes too
                i = fragment.monthPositions.get(s).intValue();
                // The dropped header's position is kept in monthPositionsCopy under the month key.
                fragment.monthPositionsCopy.put(s, Integer.valueOf(i));
                fragment.monthPositions.remove(s);
                fragment.transactionsByMonth.remove(s);
                // When the last month goes, the empty-state layout replaces the list and the net
                // amount bar is hidden. updateTotalAmount is not called in this case.
                if(fragment.monthPositions != null && fragment.monthPositions.size() == 0)
                {
                    fragment.noDataLayout.setVisibility(View.VISIBLE);
                    fragment.netAmountContainer.setVisibility(View.GONE);
                } else
                {
                    fragment.computeMonthOffsets();
                    fragment.headerAdapter.setHeaders(fragment.monthPositions, fragment.headerAmounts);
                    fragment.transactionAdapter.setData(fragment.displayedTransactions, fragment.accountsById);
                    fragment.transactionList.setAdapter(fragment.headerAdapter);
                    fragment.headerAdapter.refresh();
                    fragment.updateTotalAmount(usertransaction, false);
                }
                // Records that this pick also removed a month header.
                fragment.listWasEmpty = true;
            } else
            {
                // The month group keeps other rows here, so its header stays. Empty months are
                // dropped before the offsets, the total and the adapters are updated.
                if(list != null)
                {
                    list.remove(usertransaction);
                    fragment.transactionsByMonth.put(s, list);
                }
                fragment.removeEmptyMonths();
                fragment.computeMonthOffsets();
                fragment.updateTotalAmount(usertransaction, false);
                fragment.headerAdapter.setHeaders(fragment.monthPositions, fragment.headerAmounts);
                fragment.transactionAdapter.setData(fragment.displayedTransactions, fragment.accountsById);
                fragment.transactionList.setAdapter(fragment.headerAdapter);
                fragment.headerAdapter.refresh();
            }
            // flag stays true, so a new snackbar is built, unless one exists and is on screen; in
            // that case that snackbar is shown again.
            if(fragment.undoSnackbar != null)
                if(fragment.undoSnackbar.getView().isShown())
                    flag = false;
            if(!flag)
            {
                fragment.undoSnackbar.show();
                return;
            } else
            {
                fragment.showUndoSnackbar();
                return;
            }
        } else
        {
            return;
        }
    }
}
