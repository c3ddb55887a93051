/*
 * Dialog button listener that does nothing on click; it keeps the link-transaction dialog it was
 * given but never reads it.
 */
package com.branevex.fragments;

import android.content.DialogInterface;

final class LinkTransactionNoOpListener implements DialogInterface.OnClickListener
{
    final LinkTransactionDialog dialog;

    LinkTransactionNoOpListener(final LinkTransactionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
    }
}
