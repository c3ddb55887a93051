/*
 * Undoes the removal of the selected transaction from the reimbursement list. It finds the
 * matching pending entry, puts the transaction back into the displayed list, and rebuilds the
 * month grouping. Headers below the change move down, header amounts shift to stay with their
 * headers, and the month and overall totals are recomputed before the adapters refresh. When the
 * list had been emptied, the month header is restored from a saved copy of the positions. Finally,
 * every other pending removal is committed as reimbursed.
 */
package com.branevex.fragments;

import android.view.View;

import com.branevex.Utils;
import com.branevex.db.model.UserTransaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class UndoRemoveClickListener implements View.OnClickListener {
    final ReimbursementTransactionFragment fragment;

    UndoRemoveClickListener(ReimbursementTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Stays -1 unless a pending entry with the same id as the selected transaction is found.
        int restoredKey = -1;
        // Set first, so the window-detach listener does not mark all pending transactions as
        // reimbursed.
        fragment.undoClicked = true;
        Iterator it = fragment.transactionsByPosition.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // Only entries with non-negative keys are candidates for restoring.
            if (((Integer) entry.getKey()).intValue() >= 0) {
                UserTransaction userTransaction = (UserTransaction) entry.getValue();
                if (userTransaction.getId() == fragment.selectedTransaction.getId()) {
                    restoredKey = ((Integer) entry.getKey()).intValue();
                    int min;
                    // If the converted position lies past the end of the list, the row is appended
                    // instead, because List.add throws for an index above the size.
                    int adapterPosition = fragment.toAdapterPosition(((Integer) entry.getKey()).intValue());
                    if (adapterPosition > fragment.displayedTransactions.size()) {
                        min = fragment.displayedTransactions.size();
                    } else {
                        min = adapterPosition;
                    }
                    fragment.displayedTransactions.add(min, userTransaction);
                    // The non-empty path adjusts the existing month headers; an emptied list is
                    // rebuilt in the block after the loop.
                    if (!fragment.listWasEmpty) {
                        String month = new SimpleDateFormat("MMM yyyy").format(userTransaction.getTxnDate()).toString();
                        List list = (List) fragment.transactionsByMonth.get(month);
                        // The transaction joins its month group only if that group already exists;
                        // no group is created here.
                        if (list != null) {
                            list.add(userTransaction);
                            fragment.transactionsByMonth.put(month, list);
                        }
                        int headerPosition = fragment.monthPositions.get(month).intValue();
                        for (Map.Entry positionEntry : fragment.monthPositions.entrySet()) {
                            // Only headers below this month's header move down, by one row,
                            // because one transaction row was added inside this month. For
                            // example, with headers at 0 and 4, a restore into the month at 0
                            // moves the other header to 5.
                            if (((Integer) positionEntry.getValue()).intValue() > headerPosition) {
                                fragment.monthPositions.put((String) positionEntry.getKey(), Integer.valueOf(((Integer) positionEntry.getValue()).intValue() + 1));
                            }
                        }
                        // Amount keys after this header shift by one as well, so each amount stays
                        // paired with its header row.
                        shiftHeaderAmounts(headerPosition + 1, 1);
                        List monthTransactions = (List) fragment.transactionsByMonth.get(month);
                        // The month total is summed again over the whole group, so it includes the
                        // restored transaction.
                        double d = 0.0d;
                        if (monthTransactions != null) {
                            Iterator transactionIterator = monthTransactions.iterator();
                            while (transactionIterator.hasNext()) {
                                d += ((UserTransaction) transactionIterator.next()).getAmount();
                            }
                        }
                        fragment.headerAmounts.put(Integer.valueOf(headerPosition), Utils.getCurrencyFormatNoDecimals().format(d));
                        fragment.updateTotalAmount(userTransaction, true);
                        // The transaction adapter gets the new data before the header adapter is
                        // reattached and refreshed.
                        fragment.transactionAdapter.setData(fragment.displayedTransactions, fragment.accountsById);
                        fragment.transactionList.setAdapter(fragment.headerAdapter);
                        fragment.headerAdapter.setHeaders(fragment.monthPositions, fragment.headerAmounts);
                        fragment.headerAdapter.refresh();
                    }
                    // Only the first matching entry is restored.
                    break;
                }
            }
        }
        // The transaction was already reinserted into the displayed list in the loop above; this
        // block only recreates its month header.
        if (fragment.listWasEmpty) {
            String month = new SimpleDateFormat("MMM yyyy").format(fragment.selectedTransaction.getTxnDate()).toString();
            int monthHeaderPosition = -1;
            // The header position is looked up in the saved copy, with the month name matched
            // ignoring case. If it stays -1, no header is rebuilt.
            for (Map.Entry copyEntry : fragment.monthPositionsCopy.entrySet()) {
                if (((String) copyEntry.getKey()).equalsIgnoreCase(month)) {
                    monthHeaderPosition = ((Integer) copyEntry.getValue()).intValue();
                    break;
                }
            }
            if (monthHeaderPosition != -1) {
                // If another month already holds that position, every header from it onward moves
                // down two rows, one for the new header and one for the restored transaction. The
                // header amounts move with them.
                if (fragment.monthPositions.containsValue(Integer.valueOf(monthHeaderPosition))) {
                    for (Map.Entry positionEntry : fragment.monthPositions.entrySet()) {
                        if (((Integer) positionEntry.getValue()).intValue() >= monthHeaderPosition) {
                            fragment.monthPositions.put((String) positionEntry.getKey(), Integer.valueOf(((Integer) positionEntry.getValue()).intValue() + 2));
                        }
                    }
                    shiftHeaderAmounts(monthHeaderPosition, 2);
                }
                fragment.monthPositions.put(month, Integer.valueOf(monthHeaderPosition));
                // The month group is replaced by a new list holding only the restored transaction,
                // so the month total equals that transaction's amount.
                List arrayList = new ArrayList();
                arrayList.add(fragment.selectedTransaction);
                fragment.transactionsByMonth.put(month, arrayList);
                List monthTransactions = (List) fragment.transactionsByMonth.get(month);
                double total = 0.0d;
                if (monthTransactions != null) {
                    Iterator transactionIterator = monthTransactions.iterator();
                    while (transactionIterator.hasNext()) {
                        total += ((UserTransaction) transactionIterator.next()).getAmount();
                    }
                }
                int headerPosition = fragment.monthPositions.get(month).intValue();
                fragment.headerAmounts.put(Integer.valueOf(headerPosition), Utils.getCurrencyFormatNoDecimals().format(total));
                fragment.updateTotalAmount(fragment.selectedTransaction, true);
                // The empty-state view is hidden and the total container is shown, since the list
                // has a row again.
                if (fragment.noDataLayout.isShown()) {
                    fragment.noDataLayout.setVisibility(View.GONE);
                }
                if (!fragment.netAmountContainer.isShown()) {
                    fragment.netAmountContainer.setVisibility(View.VISIBLE);
                }
                fragment.transactionAdapter.setData(fragment.displayedTransactions, fragment.accountsById);
                fragment.headerAdapter.setHeaders(fragment.monthPositions, fragment.headerAmounts);
                fragment.transactionList.setAdapter(fragment.headerAdapter);
                fragment.headerAdapter.refresh();
            }
            // Cleared even when no header position was found, so a later undo takes the non-empty
            // path.
            fragment.listWasEmpty = false;
        }
        // After the undo, all other transactions still pending in the map are marked reimbursed
        // together. For example, with three pending rows and one undone, the other two go to the
        // background task.
        if (restoredKey != -1 && fragment.transactionsByPosition.size() > 0) {
            fragment.transactionsByPosition.remove(Integer.valueOf(restoredKey));
            // The values are copied into a new list before being handed to the background task.
            ArrayList remaining = new ArrayList();
            Iterator remainingIterator = fragment.transactionsByPosition.values().iterator();
            while (remainingIterator.hasNext()) {
                remaining.add((UserTransaction) remainingIterator.next());
            }
            if (remaining.size() > 0) {
                fragment.markReimbursed(remaining);
            }
        }
    }

    /**
     * Moves every header amount whose row key is at or after fromPosition down by the given number
     * of rows; earlier keys stay put. For example, amounts at 0, 5 and 9 shifted from 6 by 1 end
     * at 0, 5 and 10.
     */
    private void shiftHeaderAmounts(int fromPosition, int rows) {
        // Moved entries are collected in a separate map first, so a shifted key cannot overwrite
        // an amount that has not moved yet. For example, keys 5 and 6 shifted from 5 by 1 end at 6
        // and 7 with both values kept.
        Map shifted = new HashMap();
        Iterator amountIterator = fragment.headerAmounts.entrySet().iterator();
        while (amountIterator.hasNext()) {
            Map.Entry amountEntry = (Map.Entry) amountIterator.next();
            int key = ((Integer) amountEntry.getKey()).intValue();
            if (key >= fromPosition) {
                shifted.put(Integer.valueOf(key + rows), amountEntry.getValue());
                // Removing through the iterator avoids a concurrent modification error while the
                // entries are being scanned.
                amountIterator.remove();
            }
        }
        fragment.headerAmounts.putAll(shifted);
    }
}
