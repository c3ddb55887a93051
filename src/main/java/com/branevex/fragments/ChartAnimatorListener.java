/*
 * Collapses the expanded pie chart once an animator finishes. It runs a 500 ms
 * ResizeHeightAnimation on the fragment's title container, built from half the screen height and
 * the fragment's headerHeight. It then clears showingBigPie, hides the big chart, and slides the
 * small chart back to the top right. The small chart is made visible only when pieChart.W().c() is
 * above zero.
 */
package com.branevex.fragments;

import android.animation.Animator;
import android.view.View;

import com.branevex.Utils;
import com.branevex.animation.ResizeHeightAnimation;

final class ChartAnimatorListener implements Animator.AnimatorListener
{

    final PeriodCategoryFragment fragment;

    ChartAnimatorListener(PeriodCategoryFragment periodCategoryFragment)
    {
        fragment = periodCategoryFragment;
    }

    public final void onAnimationCancel(Animator animator)
    {

    }

    public final void onAnimationEnd(Animator animator)
    {
        ResizeHeightAnimation resizeheightanimation = new ResizeHeightAnimation(fragment.categoryTitleContainer, Utils.getScreenWidthAndHeight(fragment.getActivity())[1] / 2, false, fragment.headerHeight);
        resizeheightanimation.setDuration(500L);
        fragment.categoryTitleContainer.startAnimation(resizeheightanimation);
        // The flag is cleared as soon as the collapse begins, not when the resize animation ends.
        fragment.showingBigPie = false;
        if (fragment.pieChart.W().c() > 0)
        {
            fragment.pieChart.setVisibility(View.VISIBLE);
        }
        fragment.pieChartBig.setVisibility(View.GONE);
        // The target x leaves a 10 dp margin from the right edge. For example, with a 1080 px
        // screen, density 3 and a 300 px chart, x = 1080 − (30 + 300) = 750, and y is 0.
        fragment.pieChart.animate().x((float)Utils.getScreenWidthAndHeight(fragment.getActivity())[0] - (10F * fragment.getResources().getDisplayMetrics().density + (float)fragment.pieChart.getMeasuredWidth())).y(0.0F);
    }

    public final void onAnimationRepeat(Animator animator)
    {

    }

    public final void onAnimationStart(Animator animator)
    {

    }
}
