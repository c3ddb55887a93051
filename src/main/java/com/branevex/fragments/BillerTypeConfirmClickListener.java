/*
 * Handles the confirm button of the biller-type selection dialog. With no type selected, it only
 * shows a toast. Otherwise it dismisses the dialog and branches on the dialog's action string: it
 * broadcasts the chosen type id, adding the user biller, biller and bill ids for an update, or it
 * opens the add-biller screen, either for a result or as a plain start.
 */
package com.branevex.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.branevex.activities.AddUserBillerActivity;
import com.branevex.activities.BaseActivity;

final class BillerTypeConfirmClickListener implements DialogInterface.OnClickListener {
    final SelectBillerTypeDialog dialog;
    final BaseActivity activity;

    BillerTypeConfirmClickListener(SelectBillerTypeDialog selectBillerTypeDialog, BaseActivity baseActivity) {
        dialog = selectBillerTypeDialog;
        activity = baseActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Intent intent;
        // With no selection, nothing is sent or started; the user is only told to pick a type.
        if (dialog.billerType == null) {
            Toast.makeText(activity, "Select a Bill Type", Toast.LENGTH_LONG).show();
            return;
        }
        dialogInterface.dismiss();
        // Actions are compared ignoring case. A null or unrecognised action falls through to the
        // plain start of the add-biller screen in the last branch.
        if ("select_biller_type".equalsIgnoreCase(dialog.action)) {
            intent = new Intent("biller_type_select");
            intent.putExtra("biller_type_id", dialog.billerType.getId());
            intent.putExtra("user_biller_id", dialog.billerType.getId());
            dialog.getActivity().sendBroadcast(intent);
        } else if ("set_new_biller".equalsIgnoreCase(dialog.action)) {
            intent = new Intent("biller_type_update");
            intent.putExtra("biller_type_id", dialog.billerType.getId());
            intent.putExtra("user_biller_id", dialog.userBillerId);
            intent.putExtra("biller_id", dialog.billerId);
            intent.putExtra("bill_id", dialog.billId);
            dialog.getActivity().sendBroadcast(intent);
        } else if ("add_new_biller_for_result".equalsIgnoreCase(dialog.action)) {
            // The result comes back to the activity's onActivityResult under request code 5050.
            // The screen receives the source, the biller id and the transaction id copied from the
            // dialog.
            intent = new Intent(activity, AddUserBillerActivity.class);
            intent.putExtra("source", dialog.source);
            intent.putExtra("biller_type_id", dialog.billerType.getId());
            intent.putExtra("biller_id", dialog.billerId);
            intent.putExtra("txnId", dialog.txnId);
            activity.startActivityForResult(intent, 5050);
        } else {
            // The default path passes only the type id and source, and expects no result.
            intent = new Intent(activity, AddUserBillerActivity.class);
            intent.putExtra("biller_type_id", dialog.billerType.getId());
            intent.putExtra("source", dialog.source);
            activity.startActivity(intent);
        }
    }
}
