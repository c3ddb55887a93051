/*
 * Click handler that cancels the given OffersDialog of ShowOffersActivity; it also keeps the
 * GetOffersTask it was created with.
 */
package com.jalvovik.hdfc;

import android.view.View;

class OffersDialogCancelListener implements View.OnClickListener {
    final ShowOffersActivity.GetOffersTask task;

    private final ShowOffersActivity.OffersDialog dialog;

    OffersDialogCancelListener(ShowOffersActivity.GetOffersTask task, ShowOffersActivity.OffersDialog dialog) {
	this.task = task;
	this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
			// cancel() also runs any cancel listener registered on the dialog.
			dialog.cancel();
		}
}
