/*
 * Loads an earlier month when the split account's transaction list reaches the bottom. It moves
 * the fragment's shared begDate and endDate window back one month. It then adds a month fragment
 * for the new begDate, as long as the window still reaches past earliestTxnDate. Nothing happens
 * without a userAccount or when flag is false.
 */
package com.branevex.fragments;

import android.view.View;

import java.util.Date;

import com.branevex.utils.DateUtils;
import com.branevex.views.BottomReachedListener;

final class SplitAccountBottomReachedListener
    implements BottomReachedListener
{

    final SplitAccountTransactionsFragment fragment;

    SplitAccountBottomReachedListener(SplitAccountTransactionsFragment splitaccounttransactionsfragment)
    {
        fragment = splitaccounttransactionsfragment;
    }

    @Override
    public final void onBottomReached(boolean flag)
    {
        boolean flag1 = false;
        if (fragment.userAccount != null)
        {
            if (flag)
            {
                // The pull-to-update layout is hidden on each bottom-reached call with flag true,
                // even when no older month gets loaded.
                fragment.pullToUpdateLayout.setVisibility(View.GONE);
                // When earliestTxnDate is -1 the window is not moved and nothing loads.
                if (fragment.earliestTxnDate != -1L)
                {
                    fragment.begDate = DateUtils.addMonths(fragment.begDate, -1);
                    SplitAccountTransactionsFragment splitaccounttransactionsfragment = fragment;
                    // endDate steps back one month and is pinned to the end of that month, so an
                    // endDate in March becomes the end of February.
                    Date date = DateUtils.addMonths(fragment.endDate, -1);
                    Date date1 = DateUtils.endOfMonth(date);
                    splitaccounttransactionsfragment.endDate = date1;
                    // Loading goes on while either bound is still after earliestTxnDate. The
                    // shifted dates are kept even when this check fails.
                    if (fragment.begDate.getTime() > fragment.earliestTxnDate || fragment.endDate.getTime() > fragment.earliestTxnDate)
                    {
                        flag1 = true;
                    }
                }
                if (flag1)
                {
                    fragment.addMonthFragment(fragment.begDate, fragment.userAccount.getId(), false);
                    return;
                }
            }
        }
    }
}
