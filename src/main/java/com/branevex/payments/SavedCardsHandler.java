/*
 * Fragment that lets the user pay with a card picked from a spinner of saved cards, typing only
 * the CVV. setup stores the callback, activity and biller data, records from payment_modes whether
 * credit or debit cards are disallowed, and starts LoadSavedCardsTask with this handler. When the
 * view is created, savedCards decides whether the card form or the no-cards panel is shown. The
 * pay button goes to SavedCardSubmitListener, and isValid reaches that same path by clicking it.
 * submitSavedCard turns selectedCard and the typed CVV into placeholder keys for the callback,
 * starts the request and logs tracking.
 */
package com.branevex.payments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.branevex.activities.BaseActivity;
import com.branevex.adapters.CardSpinnerAdapter;
import com.branevex.db.model.UserCard;
import com.branevex.fragments.BaseFragment;
import com.branevex.views.EditTextFocusListener;
import com.branevex.whizlib.R;

import java.util.List;

public class SavedCardsHandler extends BaseFragment implements PaymentFormValidator {

    private View savedCardsHolder;
    private View noSavedCardsHolder;
    Spinner savedCardsSpinner;
    private Button payButton;
    EditText cvvInput;
    private PaymentHandlerCallback requestListener;
    private TextView.OnEditorActionListener editorActionListener;
    BaseActivity activity;
    private String title;
    private String billerName;
    private String billerId;
    private String amount;
    private Dialog chargesDialog;
    private CardSpinnerAdapter savedCardsAdapter;
    UserCard selectedCard;
    /**
     * Both flags start false and are only ever set to true, in setup.
     */
    boolean debitNotAllowed;
    boolean creditNotAllowed;
    View rootView;
    /**
     * A null or empty list means the no-cards panel is shown.
     */
    List<UserCard> savedCards;

    // Lets the helper listeners show the convenience fee dialog
    static boolean confirmConvenienceFee(SavedCardsHandler handler, boolean view) {
        // Package-visible entry point that lets the helper listener classes reach the private
        // dialog method.
        return handler.showConvenienceFeeDialog(view);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated without a parent, so no layout params from the container are
        // applied to its root.
        rootView = inflater.inflate(R.layout.bill_payment_form_details_mode_saved_cards , null);
        activity = (BaseActivity) getActivity();
        return rootView;
    }

    @Override
    protected final void loadData() {

    }

    @Override
    public final void refreshData() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        savedCardsSpinner = (Spinner) rootView.findViewById(R.id.pay_details_saved_cards);
        savedCardsHolder = rootView.findViewById(R.id.pay_details_saved_cards_holder);
        noSavedCardsHolder = rootView.findViewById(R.id.pay_details_no_saved_cards_holder);
        payButton = (Button) rootView.findViewById(R.id.pay_securely_button);
        cvvInput = (EditText) rootView.findViewById(R.id.pay_details_cvv);
        cvvInput.setOnFocusChangeListener(new EditTextFocusListener(cvvInput,null,activity));

        // editorActionListener comes from setup; if setup has not run, it is null and no editor
        // action listener is attached.
        cvvInput.setOnEditorActionListener(editorActionListener);
        // These visible defaults are overridden just below once savedCards has been checked.
        noSavedCardsHolder.setVisibility(View.GONE);
        savedCardsHolder.setVisibility(View.VISIBLE);
        payButton.setVisibility(View.VISIBLE);
        payButton.setOnClickListener(new SavedCardSubmitListener(this));

        // savedCards is read as it stands at this moment; if it is still null or empty, the pay
        // button is hidden and the no-cards panel shows.
        if (savedCards != null && savedCards.size() > 0) {
            savedCardsAdapter = new CardSpinnerAdapter(rootView.getContext(), R.id.pay_details_saved_cards, savedCards);
            savedCardsSpinner.setAdapter(savedCardsAdapter);
            noSavedCardsHolder.setVisibility(View.GONE);
            savedCardsHolder.setVisibility(View.VISIBLE);
            payButton.setVisibility(View.VISIBLE);
        } else {
            noSavedCardsHolder.setVisibility(View.VISIBLE);
            savedCardsHolder.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final String getPeriodLabel() {
        return "Saved Cards";
    }

    /**
     * args must be non-null and contain payment_modes, or contains throws on a null list.
     */
    public final void setup(BaseActivity activityRef, PaymentHandlerCallback listener, Bundle args, TextView.OnEditorActionListener editorActionListener1) {
        this.requestListener = listener;
        this.activity = activityRef;
        this.billerName = args.getString("biller_name");
        this.billerId = args.getString("biller_id");
        this.editorActionListener = editorActionListener1;

        List<String> modes = args.getStringArrayList("payment_modes");
        if (!modes.contains("CC")) {
            creditNotAllowed = true;
        }

        if (!modes.contains("DC")) {
            debitNotAllowed = true;
        }
        // The task is started last, after the biller fields and flags are already set on this
        // handler.
        LoadSavedCardsTask loadSavedCardsTask = new LoadSavedCardsTask(this);
        loadSavedCardsTask.execute();
    }

    @Override
    public final boolean isValid() {
        // Validation is delegated to the pay button's listener through a simulated click, and true
        // is returned whatever that listener does.
        payButton.performClick();
        return true;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (chargesDialog != null && chargesDialog.isShowing()) {
            chargesDialog.dismiss();
        }
    }

    public final boolean hasSavedCards() {
        // This is the same test onViewCreated uses to choose between the two panels.
        return savedCards != null && savedCards.size() > 0;
    }

    protected final void refreshOnUiThread() {
        SavedCardShakeThread savedCardShakeThread = new SavedCardShakeThread(this);
        activity.runOnUiThread(savedCardShakeThread);
    }

    public final void submitSavedCard() {
        Bundle data = new Bundle();
        // selectedCard must be set, and its id must have at least 16 characters for the four group
        // substrings below.
        data.putString("#cc_number#", selectedCard.getId());
        String paddedMonth = selectedCard.getExpiryMonth();
        if (paddedMonth.length() != 2) {
            paddedMonth = "0" + paddedMonth;
        }
        data.putString("#cc_exp_month#", paddedMonth);
        // Unlike the other fields, the CVV comes from the input and is trimmed, so " 123 " is sent
        // as "123".
        data.putString("#cc_cvv#", cvvInput.getText().toString().trim());
        data.putString("#cc_exp_year#", selectedCard.getExpiryYear());
        data.putString("#cc_exp_year_yy#", selectedCard.getExpiryYear().substring(2));
        data.putString("#cc_owner#", selectedCard.getOwnerName());
        data.putString("#card_type#", selectedCard.getCardType());
        data.putString("#cc_number_1#", selectedCard.getId().substring(0,4));
        data.putString("#cc_number_2#", selectedCard.getId().substring(4,8));
        data.putString("#cc_number_3#", selectedCard.getId().substring(8,12));
        data.putString("#cc_number_4#", selectedCard.getId().substring(12,16));

        // Card mode 1 maps to DC; every other mode value maps to CC.
        if (selectedCard.getCardMode() == 1) {
            data.putString("#payment_mode#", "DC");
        } else {
            data.putString("#payment_mode#", "CC");
        }

        // Globals are pushed before initiateRequest so the request sees these values.
        requestListener.updateGlobals(data);
        requestListener.initiateRequest();

        Bundle trackingData = new Bundle();
        trackingData.putString("Biller", billerName);
        trackingData.putString("Step","Pay Saved Card");
        trackingData.putString("Card Type",selectedCard.getCardType());
        // The mode is read back from the bundle, so the tracking event always matches what was
        // sent.
        trackingData.putString("Mode", data.getString("#payment_mode#"));
        trackingData.putString("Direction", "Forward");
        activity.logEvent("Bill Pay Mode",trackingData);

    }

    // Shows the convenience fee dialog for the one biller that charges it; returns true if shown
    private boolean showConvenienceFeeDialog(boolean view) {
        // Worked example with view true and amount "500": 500 × 0.01 = 5, plus 14% gives 5.7.
        // Proceed and Cancel go to the saved-card listener classes.
        boolean shown = false;
        // A null billerId throws here, before the try.
        boolean isIdbi = billerId.equalsIgnoreCase("2c9f8f2c4858fbf001486e7572df3598");
        try {
            if (isIdbi) {
                double amt = Double.parseDouble(amount);
                if (!(amt <= 0)) {
                    double fee;
                    if (view) {
                        fee = amt * 0.01;
                    } else if (amt > 2000) {
                        fee = amt * 0.01;
                    } else {
                        fee = amt * 0.0075;
                    }
                    // fee plus 14%, rounded to two decimals
                    fee = Math.round((fee + 0.14 * fee) * 100.0) / 100.0;
                    if (!(fee <= 0)) {
                        String message = "An addtional amount of <b>\u20b9 " + fee + " </b>will be charged as convenience fees by " +
                                "IDBI (BESCOM payment gateway).";
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Additional Charges");
                        builder.setMessage(Html.fromHtml(message));
                        builder.setPositiveButton("Proceed", new SavedCardRetryDialogListener(this));
                        builder.setNegativeButton("Cancel", new SavedCardDismissDialogListener(this));
                        chargesDialog = builder.create();
                        chargesDialog.show();
                        shown = true;
                    }
                }
            }
        } catch (Exception e) {
        }
        // Any exception in the try, such as an amount that does not parse, is swallowed and leaves
        // the result false.
        return shown;
    }

    public final void setAmount(String amount) {
        // The amount is kept as text and parsed only when the fee dialog is considered.
        this.amount = amount;
    }
}
