/*
 * Opens the set-budget dialog from the summary banner. It logs a "Touch Budget" event, passes
 * "Summary" as the dialog's source, attaches a SetBudgetDialogListener for when a budget is saved,
 * and shows the soft keyboard before the dialog.
 */
package com.branevex.messages;

import android.os.Bundle;
import android.view.View;

import com.branevex.Utils;
import com.branevex.dialog.SetBudgetDialogFragment;

final class SetBudgetClickListener implements View.OnClickListener {

    final DisplayMessagesManager manager;

    SetBudgetClickListener(DisplayMessagesManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("source", "summary");
        manager.activity.logEvent("Touch Budget", bundle);

        final Bundle args = new Bundle();
        args.putString("source", "Summary");

        SetBudgetDialogFragment dialog = new SetBudgetDialogFragment();
        dialog.setArguments(args);
        dialog.setBudgetSetListener(new SetBudgetDialogListener(this));
        Utils.showSoftKeyboard(manager.activity);
        dialog.show(manager.activity.getSupportFragmentManager(), "set-budget-dialog");
    }
}
