/*
 * When the reimbursement list view is detached from its window and no undo was clicked, commits
 * the pending removals by marking the fragment's positioned transactions as reimbursed.
 */
package com.branevex.fragments;

import android.view.View;

final class WindowDetachListener implements View.OnAttachStateChangeListener {
    final ReimbursementTransactionFragment fragment;

    WindowDetachListener(ReimbursementTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        // The undo handler sets this flag, and after an undo it commits the remaining entries
        // itself.
        if (!fragment.undoClicked) {
            fragment.markReimbursed(fragment.getPositionedTransactions());
        }
    }
}
