package com.branevex.activities;

import android.graphics.Color;

import com.branevex.tutorial.CircleOverlayProperties;
import com.branevex.tutorial.DimensionCalculatedListener;
import com.branevex.tutorial.GlobalLayoutListener;
import com.branevex.tutorial.OverlayPosition;

/**
 * Tutorial step on the reimbursable switch, added once its row has been measured.
 */
class AddTransactionReimbursableTutorialListener
  implements DimensionCalculatedListener
{
  final AddNeoTransactionActivity activity;

  AddTransactionReimbursableTutorialListener(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onDimensionCalculated(int width, int height, GlobalLayoutListener layoutListener)
  {
    int[] location = new int[2];
    this.activity.reimbursableLayout.getLocationOnScreen(location);
    float centerX = width / 2 + location[0];
    float centerY = 6.0F * this.activity.getResources().getDisplayMetrics().density + location[1];
    CircleOverlayProperties overlayProperties = new CircleOverlayProperties(centerX, centerY, width, height, Color.parseColor("#D9000000"), "Mark spends that will\nbe paid back to you", 50, OverlayPosition.BOTTOM);
    this.activity.mCircleOverlayProperties.add(overlayProperties);
    this.activity.reimbursableLayout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    this.activity.showMeSomeTutorial();
  }
}
