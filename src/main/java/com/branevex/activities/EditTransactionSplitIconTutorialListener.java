/*
 * Runs once the split icon's size is known. It builds a circular tutorial overlay centred on the
 * icon and adds it to the activity's overlay list. It then detaches the layout listener so this
 * does not fire again, and moves on to the category tutorial.
 */
package com.branevex.activities;

import android.graphics.Color;

import com.branevex.tutorial.CircleOverlayProperties;
import com.branevex.tutorial.OverlayPosition;
import com.branevex.tutorial.GlobalLayoutListener;
import com.branevex.tutorial.DimensionCalculatedListener;

class EditTransactionSplitIconTutorialListener
  implements DimensionCalculatedListener
{
  final EditNeoTransactionActivity activity;

  EditTransactionSplitIconTutorialListener(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onDimensionCalculated(int width, int height, GlobalLayoutListener layoutListener)
  {
    int[] location = new int[2];
    this.activity.iconSplit.getLocationOnScreen(location);
    // The x centre is half the width plus the icon's screen x. The y value is the icon's screen
    // top plus 6dp in pixels, for example 18px at density 3.0.
    CircleOverlayProperties overlayProperties = new CircleOverlayProperties(width / 2 + location[0], 6.0F * this.activity.getResources().getDisplayMetrics().density + location[1], width, height, Color.parseColor("#D9000000"), "Split transaction\nwith friends & family", 50, OverlayPosition.SPLIT_ICON);
    this.activity.mCircleOverlayProperties.add(overlayProperties);
    this.activity.iconSplit.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    this.activity.setTutorialForCategory();
  }
}
