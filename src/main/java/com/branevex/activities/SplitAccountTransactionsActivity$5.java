package com.branevex.activities;

import android.view.View;

import com.branevex.utils.DateUtils;
import com.branevex.views.OnBottomReachedListener;

/**
 * Loads the previous month as a new card each time the scroll reaches the bottom, stopping once
 * months end before the earliest transaction.
 */
class SplitAccountTransactionsActivity$5 implements OnBottomReachedListener {

            SplitAccountTransactionsActivity$5(SplitAccountTransactionsActivity account) {
                activity = account;
            }

                    final SplitAccountTransactionsActivity activity;

                    @Override
                    public void onBottomReached(boolean isReached) {
                        boolean isBeginTimeControlExpected = false;
                        if (activity.userAccount != null && isReached) {
                            // Step back one month and load it if it is not older than the earliest transaction
                            activity.pullToUpdateLayout.setVisibility(View.GONE);
                            if(activity.earliestTxnDate != -1 ){

                                // Both bounds are moved back by one month and snapped to month
                                // edges, so each month gets its own first and last day.
                                activity.begDate = DateUtils.startOfMonth(DateUtils.addMonths(activity.begDate, -1));
                                activity.endDate = DateUtils.endOfMonth(DateUtils.addMonths(activity.endDate, -1));

                                // The dates step back even when no card is added. Each further
                                // bottom event moves one more month back.
                                if(activity.endDate.getTime() > activity.earliestTxnDate){
                                    isBeginTimeControlExpected = true;
                                }
                            }

                            if(isBeginTimeControlExpected){
                                activity.createTxnFragment(activity.begDate, activity.endDate, activity.userAccount.getId(), false);
                            }

                        }
                    }
        
}
