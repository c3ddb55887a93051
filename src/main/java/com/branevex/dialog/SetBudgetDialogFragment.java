/*
 * Dialog for entering a monthly budget amount. onCreateDialog reads the optional source argument,
 * builds an AlertDialog around edit_budget_layout and prefills the saved budget. onStart then
 * swaps the SET button's handler for SaveClickListener, and onResume raises the soft keyboard. The
 * listener classes in this package read and write the package-private fields directly.
 */
package com.branevex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.whizlib.R;

public class SetBudgetDialogFragment extends DialogFragment {

    static final String TAG = SetBudgetDialogFragment.class.getSimpleName();

    EditText amountField;

    TextView errorMessageView;

    /**
     * Holds the last amount parsed by SaveClickListener; it is not filled from preferences when
     * the dialog opens.
     */
    int budgetAmount;

    OnBudgetSetListener budgetSetListener;

    OnFocusChangedListener focusListener;

    /**
     * Compared case-insensitively with "settings" to decide whether zero is accepted, whether
     * disable_budget is shown and whether saves are logged.
     */
    String source = "";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This local Bundle shadows the source field, so the field is reached through this.
        Bundle source = getArguments();
        if (source != null) {
            this.source = source.getString("source");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder((BaseActivity) getActivity());
        builder.setTitle("Monthly budget");

        LayoutInflater inflater = ((BaseActivity)getActivity()).getLayoutInflater();

        View layout = inflater.inflate(R.layout.edit_budget_layout, null);

        amountField = (EditText)layout.findViewById(R.id.budget_amount);
        amountField.setOnFocusChangeListener(new BudgetFocusListener(this));

        errorMessageView = (TextView)layout.findViewById(R.id.error_msg_text);
        errorMessageView.setVisibility(View.GONE);

        TextView  offBudgetView = (TextView) layout.findViewById(R.id.disable_budget);
        offBudgetView.setVisibility(View.GONE);
        builder.setView(layout);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int amount = prefs.getInt("pref_key_set_budget", 0);
        // With no saved budget the default is 0, so the field stays empty and disable_budget stays
        // hidden.
        if (amount > 0) {
            amountField.setText(Integer.toString(amount));

            if (this.source.equalsIgnoreCase("settings")) {
                offBudgetView.setVisibility(View.VISIBLE);
            }
        }

        // Builder buttons dismiss the dialog automatically after their listener, so this no-op is
        // replaced in onStart.
        builder.setPositiveButton("SET", new PositiveClickListener(this));

        builder.setNegativeButton("CANCEL", new CancelClickListener(this));

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        final AlertDialog dialog = (AlertDialog)getDialog();
        // super.onStart shows the dialog, so the button exists here; setting its listener directly
        // bypasses the automatic dismiss.
        final Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setOnClickListener(new SaveClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseActivity activity = (BaseActivity) getActivity();
        Utils.showSoftKeyboard(activity);
    }

    public final void setBudgetSetListener(OnBudgetSetListener listener) {
        this.budgetSetListener = listener;
    }

    public final void setFocusListener(OnFocusChangedListener listener) {
        this.focusListener = listener;
    }
}
