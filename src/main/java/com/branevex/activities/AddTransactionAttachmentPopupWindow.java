package com.branevex.activities;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The view/delete choices of an attachment, shown just below its thumbnail. A touch outside
 * closes it.
 */
class AddTransactionAttachmentPopupWindow
  extends PopupWindow
{
  final AddNeoTransactionActivity activity;

  AddTransactionAttachmentPopupWindow(AddNeoTransactionActivity activity, Context context)
  {
    super(context);
    this.activity = activity;
  }

  public void showUnderView(View anchorView, View contentView)
  {
    setContentView(contentView);
    setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    setBackgroundDrawable(new ColorDrawable(0));
    setOutsideTouchable(true);
    setFocusable(true);
    showAsDropDown(anchorView);
  }
}
