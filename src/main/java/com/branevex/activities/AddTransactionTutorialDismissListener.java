package com.branevex.activities;

import com.branevex.tutorial.TutorialDismissListener;

/**
 * On a first load the account list does not open by itself, so that the tutorial can show; it
 * opens once the tutorial is dismissed.
 */
class AddTransactionTutorialDismissListener
  implements TutorialDismissListener
{
  final AddNeoTransactionActivity activity;

  AddTransactionTutorialDismissListener(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onTutorialDismissed()
  {
    if (this.activity.userAccount == null)
      this.activity.spinnerAccountNames.performClick();
  }
}
