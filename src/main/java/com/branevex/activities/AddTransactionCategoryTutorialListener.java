/*
 * One-shot pre-draw listener for the category selector. On the first pass after layout, it
 * measures the selector and queues a circle overlay pointing at it onto the activity's tutorial
 * list. It then starts the tutorial and unregisters itself.
 */
package com.branevex.activities;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.ViewTreeObserver;

import com.branevex.tutorial.CircleOverlayProperties;
import com.branevex.tutorial.OverlayPosition;

class AddTransactionCategoryTutorialListener
  implements ViewTreeObserver.OnPreDrawListener
{
  final AddNeoTransactionActivity activity;

  AddTransactionCategoryTutorialListener(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public boolean onPreDraw()
  {
    int width = this.activity.selectCategoryLayout.getWidth();
    int height = this.activity.selectCategoryLayout.getHeight();
    int[] location = new int[2];
    this.activity.selectCategoryLayout.getLocationOnScreen(location);
    // The center x is the layout's horizontal middle on screen, using integer halving. The center
    // y sits 6dp below its top edge, converted with the display density, so 18 px at density 3.
    float centerX = width / 2 + location[0];
    float centerY = 6.0F * this.activity.getResources().getDisplayMetrics().density + location[1];
    CircleOverlayProperties overlayProperties = new CircleOverlayProperties(centerX, centerY, width, height, Color.parseColor("#D9000000"), "Mark your transaction\nwith relevant category", 50, OverlayPosition.BOTTOM);
    Rect rect = new Rect();
    this.activity.selectCategoryLayout.getGlobalVisibleRect(rect);
    // The top step runs first, so the bottom step divides the already enlarged height. A rect
    // spanning 100..190 becomes 55..145: the top moves up 45, then the height is 135, so the
    // bottom moves up 45.
    rect.top = (rect.top - rect.height() / 2);
    rect.bottom = (rect.bottom - rect.height() / 3);
    overlayProperties.highlightRect = rect;
    this.activity.mCircleOverlayProperties.add(overlayProperties);
    this.activity.showMeSomeTutorial();
    // Removing the listener after the first pass keeps the overlay from being queued on every
    // frame; returning true lets this frame draw.
    this.activity.selectCategoryLayout.getViewTreeObserver().removeOnPreDrawListener(this);
    return true;
  }
}
