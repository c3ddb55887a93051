/*
 * Undo for a row picked in the reimbursed list. It puts lastRemovedTransaction back into the
 * fragment's transactions, its month group and the header maps, then drops it from
 * transactionsByPosition and passes every other staged row to markNotReimbursed. If the month
 * header survived the pick, later headers and their amounts move down one slot and the month total
 * is recomputed. If the pick removed the header (isUndoShown), the header is recreated at the
 * index saved in headerCounts. Header positions and headerAmounts keys share one index space, so
 * both are always shifted together.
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

// Puts the last removed transaction back into the list
final class ReimbursedToggleClickListener implements View.OnClickListener
{
    final ReimbursedTransactionFragment fragment;

    ReimbursedToggleClickListener(ReimbursedTransactionFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        // Month total for a recreated header; used only in the isUndoShown branch.
        double d = 0.0D;        
        // Once this is true, ReimbursedAttachListener's detach check no longer writes the staged
        // rows.
        fragment.isLoaded = true;
        // Key of the restored row in transactionsByPosition, or -1 when no staged row matches
        // lastRemovedTransaction. In that case the row is not reinserted into transactions and the
        // final save step is skipped.
        int i = -1;
        for(Iterator iterator = fragment.transactionsByPosition.entrySet().iterator(); iterator.hasNext();)
        {
            java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
            // Rows are matched by id rather than by reference, and negative keys are skipped.
            if(((Integer)entry.getKey()).intValue() >= 0)
            {
                UserTransaction usertransaction = (UserTransaction)entry.getValue();
                if(usertransaction.getId() == fragment.lastRemovedTransaction.getId())
                {
                    i = ((Integer)entry.getKey()).intValue();
                    // getTransactionIndex maps the staged position to an index in transactions.
                    // The index is capped at the list size because List.add throws past the end,
                    // so a row whose later neighbours are gone is appended.
                    int index = fragment.getTransactionIndex(((Integer)entry.getKey()).intValue());
                    int l;
                    Iterator iterator1;
                    if(index > fragment.transactions.size())
                        index = fragment.transactions.size();
                    fragment.transactions.add(index, usertransaction);
                    // With the month header still present, only the row, the month group and the
                    // header maps need adjusting.
                    if(!fragment.isUndoShown)
                    {
                        String s = (new SimpleDateFormat("MMM yyyy")).format(usertransaction.getTxnDate());
                        if((List)fragment.transactionsByMonth.get(s) != null)
                        {
                            List list = (List)fragment.transactionsByMonth.get(s);
                            list.add(usertransaction);
                            fragment.transactionsByMonth.put(s, list);
                        }
                        // l is the month header's position. Every header after it moves down one
                        // slot to make room for the reinserted row: with headers at 0 and 4 and l
                        // = 0, the second header moves to 5.
                        l = fragment.headerPositions.get(s).intValue();
                        iterator1 = fragment.headerPositions.entrySet().iterator();
                        do
                        {
                            if(!iterator1.hasNext())
                                break;
                            entry = (java.util.Map.Entry)iterator1.next();
                            if(((Integer)entry.getValue()).intValue() > l)
                                fragment.headerPositions.put((String)entry.getKey(), Integer.valueOf(((Integer)entry.getValue()).intValue() + 1));
                        } while(true);
                        // Shifted amounts are gathered in a separate map and merged after the
                        // loop, so a moved entry cannot overwrite a key the iterator has not
                        // visited yet. With l = 0, amount keys 4 and 8 become 5 and 9.
                        Map shiftedAmounts = new HashMap();
                        iterator1 = fragment.headerAmounts.entrySet().iterator();
                        do
                        {
                            if(!iterator1.hasNext())
                                break;
                            entry = (java.util.Map.Entry)iterator1.next();
                            if(((Integer)entry.getKey()).intValue() > l)
                            {
                                shiftedAmounts.put(Integer.valueOf(((Integer)entry.getKey()).intValue() + 1), (String)entry.getValue());
                                iterator1.remove();
                            }
                        } while(true);
                        fragment.headerAmounts.putAll(shiftedAmounts);
                        // The month total is summed from the group, which now holds the restored
                        // row. It is stored at the header's own key l as a currency string with no
                        // decimals.
                        List monthList = (List)fragment.transactionsByMonth.get(s);
                        double d1 = 0.0D;
                        if(monthList != null)
                        {
                            for(Iterator iterator2 = monthList.iterator(); iterator2.hasNext();)
                            {
                                UserTransaction monthTransaction = (UserTransaction)iterator2.next();
                                d1 += monthTransaction.getAmount();
                            }

                        }
                        fragment.headerAmounts.put(Integer.valueOf(l), Utils.getCurrencyFormatNoDecimals().format(d1));
                        fragment.transactionAdapter.setData(fragment.transactions, fragment.accountsById);
                        fragment.recyclerView.setAdapter(fragment.headerAdapter);
                        fragment.headerAdapter.setHeaders(fragment.headerPositions, fragment.headerAmounts);
                        fragment.headerAdapter.refresh();
                    }
                    // At most one row is restored per undo, so the scan stops at the first match.
                    break;
                }
            }
        }

        if(fragment.isUndoShown)
        {
            // the month header was removed with the transaction: restore it
            String s = (new SimpleDateFormat("MMM yyyy")).format(fragment.lastRemovedTransaction.getTxnDate());
            // headerIndex is the position saved in headerCounts when the header was dropped, found
            // by matching the month key without regard to case. If it stays -1, the header is not
            // recreated, but isUndoShown is still cleared.
            int headerIndex = -1;
            Iterator iterator = fragment.headerCounts.entrySet().iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                Map.Entry entry = (java.util.Map.Entry)iterator.next();
                if(((String)entry.getKey()).equalsIgnoreCase(s))
                {
                    headerIndex = ((Integer)entry.getValue()).intValue();
                    break;
                }
            } while(true);
            if(headerIndex != -1)
            {
                // When another header already holds that position, it and every header at or after
                // it move down two slots, one for the recreated header and one for its single row.
                // With headerIndex 3 and headers at 3 and 7, those move to 5 and 9.
                boolean headerOccupied = fragment.headerPositions.containsValue(Integer.valueOf(headerIndex));
                if(headerOccupied)
                {
                    iterator = fragment.headerPositions.entrySet().iterator();
                    do
                    {
                        if(!iterator.hasNext())
                            break;
                        Map.Entry entry = (java.util.Map.Entry)iterator.next();
                        if(((Integer)entry.getValue()).intValue() >= headerIndex)
                            fragment.headerPositions.put((String)entry.getKey(), Integer.valueOf(((Integer)entry.getValue()).intValue() + 2));
                    } while(true);
                }
                fragment.headerPositions.put(s, Integer.valueOf(headerIndex));
                // The month group is rebuilt with only the restored row, replacing any list stored
                // under that key.
                List list = new ArrayList();
                list.add(fragment.lastRemovedTransaction);
                fragment.transactionsByMonth.put(s, list);
                int position = fragment.headerPositions.get(s).intValue();
                Map shiftedAmounts = new HashMap();
                iterator = fragment.headerAmounts.entrySet().iterator();
                do
                {
                    if(!iterator.hasNext())
                        break;
                    Map.Entry entry = (java.util.Map.Entry)iterator.next();
                    // Amount keys follow the same rule: only when the slot was occupied are keys
                    // at or after position moved by two, through a separate map as above.
                    if(headerOccupied && ((Integer)entry.getKey()).intValue() >= position)
                    {
                        shiftedAmounts.put(Integer.valueOf(((Integer)entry.getKey()).intValue() + 2), (String)entry.getValue());
                        iterator.remove();
                    }
                } while(true);
                fragment.headerAmounts.putAll(shiftedAmounts);
                // The group holds only the restored row, so d ends up as that row's amount.
                List monthList = (List)fragment.transactionsByMonth.get(s);
                if(monthList != null)
                {
                    for(iterator = monthList.iterator(); iterator.hasNext();)
                    {
                        UserTransaction usertransaction = (UserTransaction)iterator.next();
                        d += usertransaction.getAmount();
                    }

                }
                fragment.headerAmounts.put(Integer.valueOf(position), Utils.getCurrencyFormatNoDecimals().format(d));
                // The list is no longer empty, so the empty-state layout shown when the last
                // header was removed is hidden.
                if(fragment.noDataLayout.isShown())
                    fragment.noDataLayout.setVisibility(View.GONE);
                fragment.transactionAdapter.setData(fragment.transactions, fragment.accountsById);
                fragment.headerAdapter.setHeaders(fragment.headerPositions, fragment.headerAmounts);
                fragment.transactionAdapter.setData(fragment.transactions, fragment.accountsById);
                fragment.recyclerView.setAdapter(fragment.headerAdapter);
                fragment.headerAdapter.refresh();
            }
            fragment.isUndoShown = false;
        }
        // The restored row leaves the staging map, and every remaining staged row is written as
        // not reimbursed right away. With staged keys 2, 5 and 6 and key 6 restored, the rows at 2
        // and 5 are saved.
        if(i != -1 && fragment.transactionsByPosition.size() > 0)
        {
            fragment.transactionsByPosition.remove(Integer.valueOf(i));
            ArrayList list = new ArrayList();
            UserTransaction usertransaction1;
            for(Iterator iterator = fragment.transactionsByPosition.values().iterator(); iterator.hasNext(); list.add(usertransaction1))
                usertransaction1 = (UserTransaction)iterator.next();

            // With no other staged rows, nothing is written.
            if(list.size() > 0)
                ReimbursedTransactionFragment.markNotReimbursed(fragment, list);
        }
        return;
    }
}
