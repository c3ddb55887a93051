/*
 * Shows a grid of biller types for the user to pick one. When the biller named in the arguments
 * lists comma-separated bill type ids that resolve through DataCache, the grid offers just those
 * types; otherwise it offers every biller type. Clicking an item stores the choice in billerType
 * and enables OK, which onStart disables. BillerTypeConfirmClickListener receives this fragment to
 * act on the choice. Touches outside and the back key cannot close the dialog.
 */
package com.branevex.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.branevex.activities.BaseActivity;
import com.branevex.cache.DataCache;
import com.branevex.db.model.Biller;
import com.branevex.db.model.BillerType;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.List;

public class SelectBillerTypeDialog extends DialogFragment {
    private Biller biller;
    BillerType billerType;
    String source;
    View contentView;
    int txnId;
    String billerId;
    int billId;
    int userBillerId;

    /**
     * When arguments exist, this default is replaced by the argument value, which is null if the
     * key is absent.
     */
    String action = "add_new_biller";

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BaseActivity context = (BaseActivity) getActivity();
        Bundle args = getArguments();
        if (args != null) {
            action = args.getString("action");
            billerId = args.getString("biller_id");
            // Missing integer arguments read as 0.
            billId = args.getInt("bill_id");
            userBillerId = args.getInt("user_biller_id");
            txnId = args.getInt("txnId");
            source = args.getString("source");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = ((BaseActivity) getActivity()).getLayoutInflater();
        final View layout = inflater.inflate(R.layout.dialog_select_biller_category, null);

        if (StringUtils.isNotEmpty(billerId)) {
            biller = DataCache.getInstance(context).getBillersById().get(billerId);
        }
        List<BillerType> list = null;
        boolean isPartially_applicable = false;
        // For example, ids "3,,5,3" give the types for 3 and 5 in that order. The empty id is
        // skipped, the repeated 3 is skipped by the contains check, and ids without a cached type
        // are dropped.
        if (biller != null && StringUtils.isNotEmpty(biller.getBillTypeIds())) {

            list = new ArrayList<>();
            String categories = biller.getBillTypeIds();
            if (StringUtils.isNotEmpty(categories)) {
                String[] ids = categories.split(",");
                for (String id : ids) {
                    if (StringUtils.isNotEmpty(id)) {

                        BillerType billerType = DataCache.getInstance(context).getBillerType(id);

                        if (billerType != null && !list.contains(billerType)) {
                            isPartially_applicable = true;
                            list.add(billerType);
                        }

                    }

                }
            }
        }

        // Falls back to all cached types when the biller is unknown, lists no ids, or none of its
        // ids resolve.
        if (!isPartially_applicable) {
            list = DataCache.getInstance(context).getBillerTypes();
        }
        GridView grid = (GridView) layout.findViewById(R.id.bill_type_grid);
        grid.setAdapter(new BillerTypeAdapter(this, context, list));
        final List<BillerType> finalList = list;

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index the same list handed to the adapter, so the clicked cell maps
                // straight to its type.
                billerType = finalList.get(position);
                ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        });

        // Set the layout for the dialog
        builder.setView(layout)

                // Add action buttons
                .setPositiveButton(R.string.ok, new BillerTypeConfirmClickListener(this, context))
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SelectBillerTypeDialog.this.getDialog().cancel();
                    }
                });
        Dialog dialog = builder.create();
        // Together with setCancelable(false), the dialog closes only through its buttons.
        dialog.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        return dialog;

    }

    @Override
    public void onStart() {
        super.onStart();
        //dialog must be resumed or started
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            // OK starts disabled each time the dialog starts and is enabled only by a grid click.
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setEnabled(false);
        }
    }
}
