/*
 * Scrolls the activity's scroll view to its end; 130 is View.FOCUS_DOWN, which fullScroll takes to
 * mean the bottom.
 */
package com.branevex.activities;

class EditTransactionScrollToBottomRunnable
  implements Runnable
{
  final EditNeoTransactionActivity activity;

  EditTransactionScrollToBottomRunnable(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    this.activity.scroll.fullScroll(130);
  }
}
