/*
 * Loads an earlier period when the split group timeline reaches the bottom. It moves the
 * fragment's begDate and endDate back one month. It then creates a transaction fragment for that
 * range while endDate is still after earliestTxnDate. Nothing happens without a groupId or when
 * flag is false.
 */
package com.branevex.fragments;

import android.view.View;

import java.util.Date;

import com.branevex.utils.DateUtils;
import com.branevex.views.BottomReachedListener;

final class SplitGroupBottomReachedListener
    implements BottomReachedListener
{

    final SplitGroupTimelineFragment fragment;

    SplitGroupBottomReachedListener(SplitGroupTimelineFragment splitgrouptimelinefragment)
    {
        fragment = splitgrouptimelinefragment;
    }

    @Override
    public final void onBottomReached(boolean flag)
    {
        boolean flag1 = false;
        if (fragment.groupId != null)
        {
            if (flag)
            {
                fragment.pullToUpdateLayout.setVisibility(View.GONE);
                // When earliestTxnDate is -1 the dates are left alone and nothing loads.
                if (fragment.earliestTxnDate != -1L)
                {
                    fragment.begDate = DateUtils.addMonths(fragment.begDate, -1);
                    SplitGroupTimelineFragment splitgrouptimelinefragment = fragment;
                    Date date = DateUtils.addMonths(fragment.endDate, -1);
                    // The new endDate is the end of the month before the old endDate, so March
                    // becomes the end of February.
                    Date date1 = DateUtils.endOfMonth(date);
                    splitgrouptimelinefragment.endDate = date1;
                    // Only endDate is compared here, so a range whose begDate already precedes
                    // earliestTxnDate still loads when its end is later.
                    if (fragment.endDate.getTime() > fragment.earliestTxnDate)
                    {
                        flag1 = true;
                    }
                }
                if (flag1)
                {
                    fragment.createTxnFragment(fragment.begDate, fragment.endDate, fragment.groupId, false);
                    return;
                }
            }
        }
    }
}
