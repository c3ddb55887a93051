/*
 * Callback that runs once the split icon's size is known. It queues a circle overlay centred on
 * the icon into the activity's tutorial list and removes the layout listener that reported the
 * size. It then moves on to the category tutorial step.
 */
package com.branevex.activities;

import android.graphics.Color;

import com.branevex.tutorial.CircleOverlayProperties;
import com.branevex.tutorial.DimensionCalculatedListener;
import com.branevex.tutorial.GlobalLayoutListener;
import com.branevex.tutorial.OverlayPosition;

class AddTransactionSplitTutorialListener
  implements DimensionCalculatedListener
{
  final AddNeoTransactionActivity activity;

  AddTransactionSplitTutorialListener(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onDimensionCalculated(int width, int height, GlobalLayoutListener layoutListener)
  {
    int[] location = new int[2];
    this.activity.iconSplit.getLocationOnScreen(location);
    // The overlay is centred the same way as the category one: the icon's horizontal middle on
    // screen, and 6dp below its top edge, converted with the display density.
    float centerX = width / 2 + location[0];
    float centerY = 6.0F * this.activity.getResources().getDisplayMetrics().density + location[1];
    CircleOverlayProperties overlayProperties = new CircleOverlayProperties(centerX, centerY, width, height, Color.parseColor("#D9000000"), "Split transaction\nwith friends & family", 50, OverlayPosition.BOTTOM);
    this.activity.mCircleOverlayProperties.add(overlayProperties);
    // Removing the reporting layout listener keeps later layout passes from queuing the same
    // overlay again.
    this.activity.iconSplit.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    this.activity.setTutorialForCategory();
  }
}
