package com.branevex.activities;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the notes field scroll its own text inside the page scroll.
 */
class AddTransactionNotesTouchListener
  implements View.OnTouchListener
{
  final AddNeoTransactionActivity activity;

  AddTransactionNotesTouchListener(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public boolean onTouch(View v, MotionEvent event)
  {
    v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
    if (event.getAction() == MotionEvent.ACTION_SCROLL)
    {
      v.getParent().requestDisallowInterceptTouchEvent(false);
      return true;
    }
    return false;
  }
}
