/*
 * Watches the reimbursed list's view and, when that view leaves the window, writes any staged
 * selections back as not reimbursed.
 */
package com.branevex.fragments;

import android.view.View;

// On View Detach Listener
final class ReimbursedAttachListener implements android.view.View.OnAttachStateChangeListener
{
    final ReimbursedTransactionFragment fragment;

    ReimbursedAttachListener(ReimbursedTransactionFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onViewAttachedToWindow(View view)
    {
    }

    // On View Detach Listener
    @Override
    public final void onViewDetachedFromWindow(View view)
    {
        // isLoaded is set false when a row is picked and true on undo, so only picks that were not
        // undone are written on detach.
        if(!fragment.isLoaded)        
            ReimbursedTransactionFragment.markNotReimbursed(fragment, ReimbursedTransactionFragment.getTransactionList(fragment));
    }
}
