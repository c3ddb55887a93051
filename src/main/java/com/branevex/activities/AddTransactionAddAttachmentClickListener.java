package com.branevex.activities;

import android.view.View;

/**
 * Opens the camera, gallery and document pickers for a receipt.
 */
class AddTransactionAddAttachmentClickListener
  implements View.OnClickListener
{
  final AddNeoTransactionActivity activity;

  AddTransactionAddAttachmentClickListener(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View v)
  {
    // The capture file must exist first, because the camera intent writes to its URI.
    this.activity.captureCameraImageFile();
    this.activity.pickImageAndDocuments(this.activity, AddNeoTransactionActivity.REQUEST_CODE_ATTACHMENTS);
  }
}
