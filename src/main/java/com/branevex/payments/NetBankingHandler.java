/*
 * Fragment that shows the net-banking payment form: a grid of top banks, a spinner of all bank
 * names and a pay button. The host must call setup before the view is created, because setup
 * supplies the activity and the bank lookup arrays that onViewCreated binds into the grid and
 * spinner adapters. Grid clicks, spinner selections and pay clicks go to separate listener classes
 * that each receive this handler and work through its package-visible fields, with the chosen bank
 * stored through setSelectedBank. checkForHomeBank asks for confirmation in a dialog, and
 * refreshOnUiThread posts a shake animation to the UI thread.
 */
package com.branevex.payments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.branevex.activities.BaseActivity;
import com.branevex.fragments.BaseFragment;
import com.branevex.whizlib.R;

import java.util.Map;

public class NetBankingHandler extends BaseFragment implements PaymentFormValidator {

    PaymentHandlerCallback requestListener;
    TextView.OnEditorActionListener editorActionListener;

    BaseActivity activity;
    String paymentDescription;
    String billerName;
    String billerId;
    View contentView;
    private GridView topBanksGrid;
    private Button payButton;
    Spinner bankNamesSpinner;
    View formView;
    private String selectedBank;
    boolean paymentModeFirst;
    /**
     * These arrays are filled only by setup from the lookup map; a key missing from the map leaves
     * its array null.
     */
    String[] argsTopArray;
    String[] topBanks;
    String[] topBanksIcons;
    String[] argsArray;
    String[] bankNames;

    // Asks the user to confirm before leaving for the bank's site
    static void showRedirectDialog(NetBankingHandler handler, Intent intent, String bankName) {
        // The bank name is concatenated as given, so a null name appears in the message as the
        // text "null".
        String message = "We will take you to " + bankName + " net banking site to pay your credit card bill.";
        // The dialog is built on handler.activity, which is assigned only in setup, so setup must
        // already have run.
        AlertDialog.Builder builder = new AlertDialog.Builder(handler.activity);
        builder.setMessage(message);
        builder.setNegativeButton("Cancel", new DismissDialogListener(handler));
        // The intent and bank name are handed to the positive-button listener; nothing proceeds
        // until the user taps Ok.
        builder.setPositiveButton("Ok", new CcHomeBankDialogListener(handler, intent, bankName));
        builder.create().show();
    }

    // A SELF-NB bank is paid on the bank's own site, after the user confirms the redirect.
    final void checkForHomeBank(Intent intent, String bankName) {
        showRedirectDialog(this, intent, bankName);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        formView = inflater.inflate(R.layout.bill_payment_form_details_mode_netbanking , container , false);
        return formView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // The flag defaults to false both when the key is absent and when there are no
            // arguments at all.
            paymentModeFirst = args.getBoolean("payment_mode_first",false);
        }
        topBanksGrid =  (GridView) formView.findViewById(R.id.top_banks_grid);
        bankNamesSpinner = (Spinner) formView.findViewById(R.id.pay_details_bank_names);
        payButton = (Button) formView.findViewById(R.id.pay_securely_button);

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                R.layout.simple_spinner_item, bankNames);
        // The adapter is built from activity and bankNames, so both must have been set by setup
        // before the view exists.
        bankNamesSpinner.setAdapter(adapter);

        topBanksGrid.setAdapter(new TopBankAdapter(this));

        topBanksGrid.setOnItemClickListener(new NetBankingBankClickListener(this));
        bankNamesSpinner.setOnItemSelectedListener(new NetBankingSpinnerListener(this));

        if (paymentModeFirst) {
            // When this form is the first payment step, the button reads Proceed instead of its
            // layout text.
            payButton.setText("Proceed");
        }
        payButton.setOnClickListener(new NetBankingPayClickListener(this));
    }

    @Override
    protected final void loadData() {

    }

    @Override
    public final void refreshData() {

    }

    @Override
    public final String getPeriodLabel() {
        return "Net Banking";
    }

    /**
     * Must run before onViewCreated. args must be non-null, and the lookup map is expected to hold
     * the five keys read below.
     */
    public final void setup(BaseActivity activity, Bundle args, TextView.OnEditorActionListener actionListener,PaymentHandlerCallback tabRequestListener, Map<String, String[]> lookupTables) {
        this.requestListener = tabRequestListener;
        this.editorActionListener = actionListener;
        this.billerName = args.getString("biller_name");
        this.activity = activity;
        argsTopArray =  lookupTables.get("topBanksArgsArray");
        topBanks =  lookupTables.get("topBanksNameArray");
        topBanksIcons =  lookupTables.get("topBanksIconArray");
        bankNames =  lookupTables.get("bankNames");
        argsArray =  lookupTables.get("argsArray");
    }

    @Override
    public final boolean isValid() {
        return false;
    }

    public final void setSelectedBank(String selectedBank) {
        this.selectedBank = selectedBank;
    }

    /**
     * runOnUiThread runs the task at once when called on the UI thread, and otherwise queues it
     * there.
     */
    protected final void refreshOnUiThread() {
        ShakeAnimationThread shakeAnimationThread = new ShakeAnimationThread(this);
        activity.runOnUiThread(shakeAnimationThread);
    }
}
