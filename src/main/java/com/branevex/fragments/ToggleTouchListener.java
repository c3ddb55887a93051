/*
 * Touch handler on the pie view. On a finger down it calls collapseTitleContainer while the small
 * pie is showing, and animatePieScaleDown while the big one is.
 */
package com.branevex.fragments;

import android.view.MotionEvent;
import android.view.View;

// Pie view toggle
final class ToggleTouchListener implements android.view.View.OnTouchListener
{
    final PeriodCategoryFragment fragment;

    ToggleTouchListener(PeriodCategoryFragment fragment)
    {
        this.fragment = fragment;
    }

    // Only a touch down (action 0) toggles the pie view
    @Override
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        // Returning true only for the down event consumes it; every other action returns false and
        // is left to other handlers.
        boolean flag = true;
        if(motionevent.getAction() != 0)
        {
            flag = false;
        } else
        
        if(!fragment.showingBigPie)
            fragment.collapseTitleContainer();
        else        
            fragment.animatePieScaleDown();
        return flag;
    }
}
