/*
 * Multi-choice mode listener for the transactions list that lets the action mode start and stay
 * open but reacts to nothing. Each callback is either empty or returns true.
 */
package com.branevex.fragments;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

final class TransactionMultiChoiceListener implements AbsListView.MultiChoiceModeListener {
    final BaseTransactionsFragment transactionsFragment;

    TransactionMultiChoiceListener(BaseTransactionsFragment baseTransactionsFragment) {
        transactionsFragment = baseTransactionsFragment;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode actionMode, int i, long l, boolean b) {}

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // Returning true lets the action mode be created; returning false would abort it.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // Reports every menu item as handled, although no action is taken.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {}
}
