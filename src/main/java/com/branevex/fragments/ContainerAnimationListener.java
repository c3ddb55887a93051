/*
 * First step of expanding the pie chart. When the title container's view animation ends, this
 * listener slides the small chart to the container's centre with an ObjectAnimator on x and y. It
 * then attaches ScaleAnimatorListener, which swaps in the big chart once the slide ends.
 */
package com.branevex.fragments;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.animation.Animation;

final class ContainerAnimationListener implements Animation.AnimationListener {

    final PeriodCategoryFragment fragment;

    ContainerAnimationListener(PeriodCategoryFragment periodCategoryFragment) {
        fragment = periodCategoryFragment;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Integer halves are taken before the float cast. For example, a 1080 px container and a
        // 300 px chart give x = 540 − 150 = 390; odd sizes lose the half pixel.
        PropertyValuesHolder propertyValuesHolder = PropertyValuesHolder.ofFloat("x", (float) ((fragment.categoryTitleContainer.getMeasuredWidth() / 2) - (fragment.pieChart.getMeasuredWidth() / 2)));
        PropertyValuesHolder propertyValuesHolder2 = PropertyValuesHolder.ofFloat("y", (float) ((fragment.categoryTitleContainer.getMeasuredHeight() / 2) - (fragment.pieChart.getMeasuredHeight() / 2)));
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(fragment.pieChart, propertyValuesHolder, propertyValuesHolder2);
        objectAnimator.addListener(new ScaleAnimatorListener(this));
        objectAnimator.start();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }

    @Override
    public final void onAnimationStart(Animation animation) {

    }
}
