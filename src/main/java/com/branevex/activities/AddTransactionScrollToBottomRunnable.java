/*
 * Runnable wrapping a single fullScroll call on the activity's scroll view, so the scroll can be
 * queued and run later.
 */
package com.branevex.activities;

class AddTransactionScrollToBottomRunnable
  implements Runnable
{
  final AddNeoTransactionActivity activity;

  AddTransactionScrollToBottomRunnable(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    this.activity.scroll.fullScroll(130);
  }
}
