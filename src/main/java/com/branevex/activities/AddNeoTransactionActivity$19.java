package com.branevex.activities;

class AddNeoTransactionActivity$19
  implements Runnable
{
  final AddNeoTransactionActivity activity;

  AddNeoTransactionActivity$19(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Must run on the UI thread, since it scrolls a view.
   */
  public void run()
  {
    this.activity.scroll.fullScroll(130);
  }
}
