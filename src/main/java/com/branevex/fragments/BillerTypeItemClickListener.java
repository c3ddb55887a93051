/*
 * Tracks the single selected row of the biller-type list. It clears the highlight on the
 * previously selected row, stores the tapped type and row view on the dialog, highlights the new
 * row in grey, and enables the dialog's positive button.
 */
package com.branevex.fragments;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

import com.branevex.db.model.BillerType;

import java.util.List;

final class BillerTypeItemClickListener implements AdapterView.OnItemClickListener {
    final SelectBillerTypeDialog dialog;
    final List billerTypes;

    BillerTypeItemClickListener(SelectBillerTypeDialog selectBillerTypeDialog, List list) {
        dialog = selectBillerTypeDialog;
        billerTypes = list;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        view.getTag();
        // On the first tap there is no previous row to clear.
        if (dialog.contentView != null) {
            dialog.contentView.setBackgroundColor(0);
        }
        // This list must be the same one the adapter shows, so that position i maps to the same
        // type.
        dialog.billerType = (BillerType) billerTypes.get(i);
        dialog.contentView = view;
        dialog.contentView.setBackgroundColor(Color.parseColor("#D8D8D8"));
        ((AlertDialog) dialog.getDialog()).getButton(-1).setEnabled(true);
    }
}
