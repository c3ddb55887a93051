package com.branevex.activities;

class EditNeoTransactionActivity$25
  implements Runnable
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$25(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    // 130 is View.FOCUS_DOWN, which scrolls the form to its bottom.
    this.activity.scroll.fullScroll(130);
  }
}
