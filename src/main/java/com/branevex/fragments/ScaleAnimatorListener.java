/*
 * Last step of expanding the pie chart, reached from ContainerAnimationListener after the small
 * chart has slid to the container centre. It hides the small chart and shows the big one. It then
 * scales the big chart from 20% to full size on both axes at once. The fragment is reached through
 * the container listener's fragment field.
 */
package com.branevex.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

final class ScaleAnimatorListener implements Animator.AnimatorListener
{

    final ContainerAnimationListener animationListener;

    ScaleAnimatorListener(ContainerAnimationListener containeranimationlistener)
    {
        animationListener = containeranimationlistener;
    }

    public final void onAnimationCancel(Animator animator)
    {

    }

    public final void onAnimationEnd(Animator animator)
    {
        animationListener.fragment.pieChart.setVisibility(View.GONE);
        animationListener.fragment.pieChartBig.setVisibility(View.VISIBLE);
        // Both axes share the 0.2 to 1.0 range, so the big chart grows from a fifth of its size
        // without distortion.
        PropertyValuesHolder propertyvaluesholder = PropertyValuesHolder.ofFloat("scaleX", new float[] {
            0.2F, 1.0F
        });
        PropertyValuesHolder propertyvaluesholder1 = PropertyValuesHolder.ofFloat("scaleY", new float[] {
            0.2F, 1.0F
        });
        ObjectAnimator.ofPropertyValuesHolder(animationListener.fragment.pieChartBig, new PropertyValuesHolder[] {
            propertyvaluesholder, propertyvaluesholder1
        }).start();
        // showingBigPie turns true right after the scale animation starts, not when it finishes.
        animationListener.fragment.showingBigPie = true;
    }

    public final void onAnimationRepeat(Animator animator)
    {

    }

    public final void onAnimationStart(Animator animator)
    {

    }
}
