/*
 * Fragment that collects a new card for a bill payment and passes its fields on to the payment
 * request. setup must run before the view is created, since onViewCreated reads paymentModes to
 * decide whether the credit/debit choice is shown, and the fee check reads billerId. onViewCreated
 * attaches the card number watcher, the expiry focus listener, the info toggle and the submit
 * listener, and each of these helper classes holds this handler. onDateSet formats a chosen expiry
 * into the expiry field. submitNewCard copies selectedCard into placeholder keys, sends them
 * through updateGlobals, starts the request, optionally starts SaveCardTask and logs a tracking
 * event.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.db.model.UserCard;
import com.branevex.fragments.BaseFragment;
import com.branevex.views.EditTextFocusListener;
import com.branevex.views.datepicker.OnDateSetListener;
import com.branevex.whizlib.R;

import java.util.ArrayList;

public class NewCardHandler extends BaseFragment implements PaymentFormValidator, OnDateSetListener {

    private String billerId;
    private PaymentHandlerCallback requestListener;
    BaseActivity activity;
    String billerLogId;
    String paymentMode;
    RadioGroup cardTypeGroup;
    EditText cardNumberInput;
    EditText cardNameInput;
    EditText expiryInput;
    EditText cvvInput;
    private CheckBox saveCardCheckBox;
    private View aboutIcon;
    private View payButton;
    View rootView;
    private String amount;
    /**
     * Holds the most recent fee dialog so onPause can dismiss it; it stays null until a dialog is
     * first shown.
     */
    private Dialog chargesDialog;
    ArrayList<String> paymentModes;
    private String cardTitle = "Credit/Debit Card";
    private String paymentDescription;

    View   extraInfoText;

    /**
     * activity is assigned in onCreateView, so this can only be used once the view has been
     * created.
     */
    protected final void refreshOnUiThread() {
        NewCardShakeThread newCardShakeThread = new NewCardShakeThread(this);
        activity.runOnUiThread(newCardShakeThread);
    }

    UserCard selectedCard;
    /**
     * expiryMonth is 1-based, as converted in onDateSet.
     */
    int expiryMonth;
    int expiryYear;

    // Lets the helper listeners show the convenience fee dialog
    static boolean confirmConvenienceFee(NewCardHandler handler, boolean view) {
        // Package-visible entry point that lets the helper listener classes reach the private
        // dialog method, passing the flag through unchanged.
        return handler.showConvenienceFeeDialog(view);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.bill_payment_form_details_mode_new_card , container , false);
        // Here activity comes from the host rather than from setup.
        activity = (BaseActivity) getActivity();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cardTypeGroup = (RadioGroup) rootView.findViewById(R.id.pay_details_new_card_type);
        cardNumberInput = (EditText) rootView.findViewById(R.id.pay_details_card_number);
        cardNumberInput.setOnFocusChangeListener(new EditTextFocusListener(cardNumberInput,null,activity));
        cardNameInput = (EditText) rootView.findViewById(R.id.pay_details_card_name);
        cardNameInput.setOnFocusChangeListener(new EditTextFocusListener(cardNameInput,null,activity));
        expiryInput = (EditText) rootView.findViewById(R.id.pay_details_card_expiry);
        // This clears any earlier listener; a listener wrapping ExpiryDateClickListener replaces
        // it further down.
        expiryInput.setOnFocusChangeListener(null);
        cvvInput = (EditText) rootView.findViewById(R.id.pay_details_cvv);
        cvvInput.setOnFocusChangeListener(new EditTextFocusListener(cvvInput,null,activity));
        saveCardCheckBox = (CheckBox) rootView.findViewById(R.id.pay_details_save_new_card_checkbox);
        aboutIcon = rootView.findViewById(R.id.pay_details_about_icon);
        extraInfoText = rootView.findViewById(R.id.extra_info_text);
        payButton = rootView.findViewById(R.id.pay_securely_button);

        cardNumberInput.addTextChangedListener(new CardNumberTextWatcher(this));
        expiryInput.setOnFocusChangeListener(new EditTextFocusListener(expiryInput,new ExpiryDateClickListener(this),activity));
        aboutIcon.setOnClickListener(new NewCardToggleListener(this));
        payButton.setOnClickListener(new NewCardSubmitListener(this));

        // For example, with modes ["DC"] debit is checked and the type choice is hidden, because
        // the user has nothing to pick.
        if (! paymentModes.contains("CC")) {
            cardTypeGroup.check(R.id.pay_details_new_card_debit);
            cardTypeGroup.setVisibility(RadioGroup.GONE);
        }
        // If both CC and DC are missing, this second block runs last, so credit ends up checked
        // and the group stays hidden.
        if (! paymentModes.contains("DC")) {
            cardTypeGroup.check(R.id.pay_details_new_card_credit);
            cardTypeGroup.setVisibility(RadioGroup.GONE);
        }

    }

    @Override
    public final String getPeriodLabel() {
        return cardTitle;
    }

    public final void setCardTitle(String cardTitle) {
        this.cardTitle = cardTitle;
    }

    @Override
    protected final void loadData() {

    }

    @Override
    public final void refreshData() {

    }

    /**
     * args must be non-null. If payment_modes is missing, paymentModes stays null and
     * onViewCreated fails on contains.
     */
    public final void setup(PaymentHandlerCallback tabRequestListener, Bundle args) {
        this.requestListener = tabRequestListener;
        this.billerLogId = args.getString("biller_log_id");
        this.paymentModes = args.getStringArrayList("payment_modes");
        billerId = args.getString("biller_id");
    }

    @Override
    public final void onDateSet(int year, int month) {
        // The incoming month is treated as zero-based: month 2 becomes expiryMonth 3, shown as
        // "03/" followed by the year.
        this.expiryMonth = month + 1;
        this.expiryYear = year;
        String monthString = String.valueOf(expiryMonth);
        if (monthString.length() == 1) {
            monthString = "0" + monthString;
        }
        expiryInput.setText(monthString +"/"+String.valueOf(expiryYear));
        // After the expiry is set, focus moves to the CVV field and the keyboard opens so entry
        // can continue there.
        cvvInput.requestFocus();
        Utils.showSoftKeyboard(getActivity());
    }

    @Override
    public final boolean isValid() {
        return false;
    }

    public final void setPaymentDescription(String paymentDescription) {
        this.paymentDescription = paymentDescription;
    }

    /**
     * selectedCard must be set, and its id must have at least 16 characters, or the substring
     * calls below throw StringIndexOutOfBoundsException.
     */
    public final void submitNewCard() {
        Bundle data = new Bundle();
        data.putString("#cc_number#", selectedCard.getId());
        String paddedMonth = selectedCard.getExpiryMonth();
        // A one-digit month gains one zero ("3" becomes "03"); a two-character month is used as
        // is.
        if (paddedMonth.length() != 2) {
            paddedMonth = "0" + paddedMonth;
        }
        data.putString("#cc_exp_month#", paddedMonth);
        data.putString("#cc_cvv#", selectedCard.getCvv());
        data.putString("#cc_exp_year#", selectedCard.getExpiryYear());
        // The last part of the year from index 2 on: a four-digit year gives its final two digits.
        data.putString("#cc_exp_year_yy#", selectedCard.getExpiryYear().substring(2));
        data.putString("#cc_owner#", selectedCard.getOwnerName());
        data.putString("#card_type#", selectedCard.getCardType());
        // The first 16 characters are split into four groups of four. #cc_number# still keeps the
        // full id.
        data.putString("#cc_number_1#", selectedCard.getId().substring(0,4));
        data.putString("#cc_number_2#", selectedCard.getId().substring(4,8));
        data.putString("#cc_number_3#", selectedCard.getId().substring(8,12));
        data.putString("#cc_number_4#", selectedCard.getId().substring(12,16));
        data.putString("#payment_mode#", paymentMode);

        // Globals are updated before initiateRequest so the request sees these values.
        requestListener.updateGlobals(data);
        requestListener.initiateRequest();

        Bundle trackingData = new Bundle();
        trackingData.putString("Mode",paymentMode);
        trackingData.putString("Biller", billerLogId);
        trackingData.putString("Card Type", selectedCard.getCardType());
        trackingData.putString("Direction", "Forward");

        // Saving starts only after the payment request has been started, and the tracking step
        // records whether the card was saved.
        if (saveCardCheckBox.isChecked()) {
            SaveCardTask saveCardTask = new SaveCardTask(this);
            saveCardTask.execute();
            trackingData.putString("Step", "Pay New Card -- Save");
        } else {
            trackingData.putString("Step", "Pay New Card -- No Save");
        }
        activity.logEvent("Bill Pay Mode",trackingData);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A fee dialog still showing is closed when the fragment pauses, so it does not stay on
        // screen while the user is away.
        if (chargesDialog != null && chargesDialog.isShowing()) {
            chargesDialog.dismiss();
        }
    }

    // Shows the convenience fee dialog for the one biller that charges it; returns true if shown
    private boolean showConvenienceFeeDialog(boolean view) {
        // Worked example with view false and amount "1000": 1000 × 0.0075 = 7.5, plus 14% gives
        // 8.55, so the dialog shows 8.55. Above 2000, or when view is true, the rate is 1%.
        boolean shown = false;
        // This line runs outside the try, so a null billerId throws here rather than returning
        // false.
        boolean isIdbi = billerId.equalsIgnoreCase("2c9f8f2c4858fbf001486e7572df3598");
        try {
            if (isIdbi) {
                double amt = Double.parseDouble(amount);
                // Amounts of zero or below show nothing. A parsed NaN passes this test but rounds
                // to a fee of 0 below, so nothing is shown.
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
                    // Very small amounts can round to zero: 0.5 gives 0.00375, plus 14% is about
                    // 0.0043, which rounds to 0.0 and shows no dialog.
                    if (!(fee <= 0)) {
                        String message = "An addtional amount of <b>\u20b9 " + fee + " </b>will be charged as convenience fees by " +
                                "IDBI (BESCOM payment gateway).";
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Additional Charges");
                        builder.setMessage(Html.fromHtml(message));
                        builder.setPositiveButton("Proceed", new NewCardRetryDialogListener(this));
                        builder.setNegativeButton("Cancel", new NewCardDismissDialogListener(this));
                        chargesDialog = builder.create();
                        chargesDialog.show();
                        shown = true;
                    }
                }
            }
        } catch (Exception e) {
        }
        // Any exception in the try, such as a null or unparsable amount, is swallowed and leaves
        // the result false.
        return shown;
    }

    /**
     * The amount is kept as text and parsed only when the fee dialog is considered.
     */
    public final void setAmount(String amount) {
        this.amount = amount;
    }
}
