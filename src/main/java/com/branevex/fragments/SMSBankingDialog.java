/*
 * Shows a bank's balance-enquiry options: a missed-call number, or an SMS command whose one or two
 * user inputs come from the template's command patterns. onCreateDialog inflates the layout and
 * wires the radio buttons, text watchers and dialog buttons. bindData then supplies the bank,
 * account and template, and picks call mode, SMS mode or a load-failure message. The flags smsMode
 * and callMode are set by showSmsInput, showCallOption and showLoadFailure. They are read by the
 * text watchers and by the OK handler installed in onStart, which validates SMS input through
 * validateInput and then hands off to SendSmsClickListener.
 */
package com.branevex.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.branevex.db.model.Bank;
import com.branevex.db.model.BankSmsTemplate;
import com.branevex.db.model.SmsCommandPattern;
import com.branevex.db.model.UserAccount;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class SMSBankingDialog extends DialogFragment {
    //views
    private LinearLayout userInputLayout;
    private LinearLayout smsLayout;
    private RadioGroup balEnquiryGroup;
    private LinearLayout callLayout;
    private RadioButton missedCallButton;
    private RadioButton smsButton;
    private LinearLayout progressContainer;
    private ProgressBar progressBar;
    private TextView progressMessage;
    private TextView errorText;
    private TextInputLayout tilEditFirst;
    private TextInputLayout tilEditSecond;
    EditText textEditFirst;
    EditText textEditSecond;
    private TextView footNotes;
    private TextView missedCallTo;


    TextView smsTo;
    TextView smsCommand;
    TextView smsTextFirst;
    TextView smsTextSecond;

    /**
     * Set by showSmsInput: true when the template has a syntax and a recipient is known but it
     * lists no command patterns.
     */
    boolean noSmsPatterns = false;
    ProgressDialog progressDialog;
    /**
     * Set only by showLoadFailure.
     */
    boolean loadFailed = false;
    Context context;
    Bank bank;
    UserAccount account;
    BankSmsTemplate template;
    List<UserAccount> accounts;
    /**
     * callMode and smsMode are kept mutually exclusive: showCallOption and showSmsInput each set
     * one and clear the other, and showLoadFailure clears both.
     */
    boolean callMode = false;
    boolean smsMode = false;
    /**
     * Computed in bindData; when true, showCallOption keeps the SMS/missed-call choice hidden
     * because only one of the two options is usable.
     */
    private boolean hideOptions = false;
    /**
     * Selects the credit-card contacts and numbers when it equals CC_BALANCE (any case); every
     * other value uses the regular bank contacts.
     */
    String templateType;

    boolean noDataFlow = false;
    boolean registrationSmsNotPresent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @SuppressLint("WrongViewCast")
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();//template type
        // Defaults to "BALANCE" and also builds the title resource name. For example, "CC_BALANCE"
        // with noDataFlow gives "sms_dialog_title_cc_balance_no_data".
        templateType = (args != null && args.containsKey("templateType")) ? args.getString("templateType") : "BALANCE";
        // Each flag is true only when its key is present and set to true; a missing key or null
        // arguments give false.
        noDataFlow = args != null && args.containsKey("noDataFlow") && args.getBoolean("noDataFlow");
        registrationSmsNotPresent = (args != null && args.containsKey("noDataFlowSmsBankingRegistrationSmsNotPresent") && args.getBoolean(
                "noDataFlowSmsBankingRegistrationSmsNotPresent"));

        // The title is looked up by resource name at runtime, so every templateType passed in
        // needs a matching string resource, plus a _no_data variant when noDataFlow is set.
        String title = getString(getActivity().getResources().getIdentifier("sms_dialog_title_" + templateType.toLowerCase() + (noDataFlow ? "_no_data" : ""), "string", getActivity()
                .getPackageName()));
        final FragmentActivity activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        // No parent is passed because the AlertDialog built below hosts this view.
        View layout = inflater.inflate(R.layout.dialog_sms_banking, null);
        smsLayout = (LinearLayout) layout.findViewById(R.id.ll_base_sms_layout);
        balEnquiryGroup = (RadioGroup) layout.findViewById(R.id.rg_bal_enquiry);
        smsButton = (RadioButton) layout.findViewById(R.id.rb_sms);
        missedCallButton = (RadioButton) layout.findViewById(R.id.rb_missedcall);
        callLayout = (LinearLayout) layout.findViewById(R.id.ll_base_call_layout);
        missedCallTo = (TextView) layout.findViewById(R.id.missed_call_to);
        footNotes = (TextView) layout.findViewById(R.id.addtional_foot_notes);
        //setting subtext in case of registration flow
        TextView subHeaderTextView = (TextView) layout.findViewById(R.id.subHeader);
        // The default sub-header from the layout is replaced only in the registration flow.
        if (registrationSmsNotPresent) {
            subHeaderTextView.setText(getString(R.string.sms_banking_reg_sub_header));
        }
        // The til fields are assigned further down, but this runs only on a click, after they are
        // set. Switching to call mode also clears field errors left over from SMS validation.
        missedCallButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearError();
                //call button is clicked
                showCallOption();
                tilEditFirst.setError(null);
                tilEditSecond.setError(null);
            }
        });
        // Uses the bank and template fields, which only bindData sets.
        smsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearError();
                //sms button is clicked
                showSmsInput(bank, template);
                tilEditFirst.setError(null);
                tilEditSecond.setError(null);
            }
        });
        progressMessage = (TextView) layout.findViewById(R.id.progress_message);
        progressContainer = (LinearLayout) layout.findViewById(R.id.progress_container);
        progressBar = (ProgressBar) layout.findViewById(R.id.progress_bar);
        smsTo = (TextView) layout.findViewById(R.id.sms_to);
        smsCommand = (TextView) layout.findViewById(R.id.sms_command);
        smsTextFirst = (TextView) layout.findViewById(R.id.sms_text_first);
        smsTextSecond = (TextView) layout.findViewById(R.id.sms_text_second);
        errorText = (TextView) layout.findViewById(R.id.error_sms_banking);
        tilEditFirst = (TextInputLayout) layout.findViewById(R.id.til_edit_first);
        tilEditSecond = (TextInputLayout) layout.findViewById(R.id.til_edit_second);
        textEditFirst = (EditText) layout.findViewById(R.id.text_edit_first);
        textEditSecond = (EditText) layout.findViewById(R.id.text_edit_second);
        userInputLayout = (LinearLayout) layout.findViewById(R.id.user_input_layout);
        // In SMS mode an emptied field is marked as required as soon as it changes; in call mode
        // any leftover errors on both fields are cleared.
        TextWatcher textWatcherFirst = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //do nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (smsMode) {
                    //sms mode selected
                    if (charSequence.toString().isEmpty()) {
                        tilEditFirst.setError("required field");
                    } else {
                        tilEditFirst.setError(null);
                    }
                } else if (callMode) {
                    //call mode selected
                    tilEditFirst.setError(null);
                    tilEditSecond.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //do nothing
            }
        };
        TextWatcher textWatcherSecond = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //do nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (smsMode) {
                    //sms mode selected
                    if (charSequence.toString().isEmpty()) {
                        tilEditSecond.setError("required field");
                    } else {
                        tilEditSecond.setError(null);
                    }
                } else if (callMode) {
                    //call mode selected
                    tilEditFirst.setError(null);
                    tilEditSecond.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //do nothing
            }
        };
        // Each field gets two watchers: the inline ones mark errors, and FirstInputWatcher and
        // SecondInputWatcher receive this fragment.
        textEditFirst.addTextChangedListener(textWatcherFirst);
        textEditSecond.addTextChangedListener(textWatcherSecond);
        textEditFirst.addTextChangedListener(new FirstInputWatcher(this));
        textEditSecond.addTextChangedListener(new SecondInputWatcher(this));
        //building main dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The positive button gets a no-op listener here so the button exists. onStart replaces
        // its click handling with a View listener, which keeps the dialog open when validation
        // fails.
        builder.setView(layout)
                .setTitle(title)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //not handled here overridden in onStart()
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        //dialog must be resumed or started
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //check before dismissing the dialog for user input validation check
                    boolean valid = true;
                    // With neither mode set, as while loading or after showLoadFailure, the input
                    // counts as valid and OK just dismisses.
                    if (smsMode) {
                        // A missing template or empty message syntax blocks sending even if the
                        // fields are filled.
                        if (template != null && !StringUtils.isEmpty(template.getMessageSyntax())) {
                            String error = validateInput(textEditFirst.getText().toString(), textEditSecond.getText().toString());
                            if (error != null) {
                                showError(error);
                                valid = false;
                            } else {
                                clearError();
                            }
                        } else {
                            //empty sms syntax
                            showError("Unable to retrieve bank data, try again later");
                            valid = false;
                        }
                    } else if (callMode) {
                        clearError();
                    }
                    // Valid input in either mode is handed to SendSmsClickListener, and this
                    // handler does not dismiss in that case; with no mode set the dialog is simply
                    // closed.
                    if (valid && (smsMode || callMode)) {
                        new SendSmsClickListener(SMSBankingDialog.this).onClick(view);
                    } else if (valid) {
                        dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }

    /**
     * An empty or null message falls back to a default text. Every content section is hidden and
     * only the progress area stays visible; the mode flags are left unchanged.
     */
    public final void showLoading(String msg) {
        if (StringUtils.isEmpty(msg)) {
            msg = "Gathering information...";
        }
        progressMessage.setText(msg);
        progressContainer.setVisibility(View.VISIBLE);
        smsLayout.setVisibility(View.GONE);
        callLayout.setVisibility(View.GONE);
        balEnquiryGroup.setVisibility(View.GONE);
        footNotes.setVisibility(View.GONE);
    }

    //sms mode on
    private void showSmsInput(Bank bank, BankSmsTemplate template) {
        // Switches to SMS mode and shows the recipient, the command and up to two input fields
        // taken from the template's first two command patterns; any further patterns are ignored.
        callLayout.setVisibility(View.GONE);
        smsLayout.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        progressContainer.setVisibility(View.GONE);
        footNotes.setVisibility(View.VISIBLE);
        smsMode = true;
        callMode = false;
        // The no-data flow gets a footnote about SMS rates instead of the usual SMS footnote.
        if (noDataFlow) {
            footNotes.setText(context.getString(R.string.sms_banking_footnotes_sms_rates_apply));
        } else {
            footNotes.setText(context.getString(R.string.sms_banking_footnotes_for_sms));
        }
        // The full contact is preferred and the short one is the fallback; CC_BALANCE uses the
        // credit-card pair. For example, an empty primary contact with a short contact set sends
        // to the short contact.
        String smsTo = null;
        if ("CC_BALANCE".equalsIgnoreCase(templateType)) {
            smsTo = bank.getCcPrimarySmsContact();
            if (StringUtils.isEmpty(smsTo)) {
                smsTo = bank.getCcPrimarySmsContactShort();
            }
        } else {
            smsTo = bank.getPrimarySmsContact();
            if (StringUtils.isEmpty(smsTo)) {
                smsTo = bank.getPrimarySmsContactShort();
            }
        }
        // Without a recipient or a message syntax the SMS layout is still shown, but the
        // recipient, command and inputs are left as they were.
        if (StringUtils.isNotEmpty(smsTo) && template != null && StringUtils.isNotEmpty(template.getMessageSyntax())) {
            this.smsTo.setText(smsTo.trim());
            smsCommand.setText(template.getSmsCommand().trim());
            List<SmsCommandPattern> patterns = template.getSmsCommandPatterns();
            if (patterns != null && patterns.size() > 0) {
                if (patterns.size() > 0) {
                    SmsCommandPattern pattern = patterns.get(0);
                    tilEditFirst.setHint(describePattern(pattern));
                    // A positive digit count caps the field length and pre-fills it from the
                    // account data. For example, a BAN pattern of 4 digits with display id
                    // 1234567890 pre-fills 7890.
                    int maxDigits = pattern.getDigitCount();
                    if (maxDigits > 0) {
                        textEditFirst.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxDigits)});
                        textEditFirst.setText(extractDigits(pattern, maxDigits));
                    }
                    tilEditFirst.setVisibility(View.VISIBLE);
                    textEditFirst.setVisibility(View.VISIBLE);
                    textEditFirst.requestFocus();
                }
                if (patterns.size() > 1) {
                    SmsCommandPattern pattern = patterns.get(1);
                    tilEditSecond.setHint(describePattern(pattern));
                    int maxDigits = pattern.getDigitCount();
                    if (maxDigits > 0) {
                        textEditSecond.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxDigits)});
                        textEditSecond.setText(extractDigits(pattern, maxDigits));
                    }
                    tilEditSecond.setVisibility(View.VISIBLE);
                    textEditSecond.setVisibility(View.VISIBLE);
                }
                userInputLayout.setVisibility(View.VISIBLE);
                noSmsPatterns = false;
            } else {
                // The SMS layout stays visible but the input area is not shown.
                noSmsPatterns = true;
            }
        }
    }

    //call mode on
    final void showCallOption() {
        // Switches to call mode and shows the enquiry number to give a missed call to.
        smsLayout.setVisibility(View.GONE);
        callLayout.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        // The SMS/missed-call choice is shown only when bindData found both options usable.
        if (hideOptions) {
            balEnquiryGroup.setVisibility(View.GONE);
        } else {
            balEnquiryGroup.setVisibility(View.VISIBLE);
        }
        if (noDataFlow) {
            footNotes.setVisibility(View.GONE);
        } else {
            footNotes.setVisibility(View.VISIBLE);
        }
        missedCallButton.setSelected(true);
        smsMode = false;
        callMode = true;
        // The credit-card enquiry number is used for CC_BALANCE, the regular one otherwise.
        if ("CC_BALANCE".equalsIgnoreCase(templateType)) {
            missedCallTo.setText(bank.getCcBalEnquiryNumber());
        } else {
            missedCallTo.setText(bank.getBalanceEnquiryNumber());
        }

        // The call footnote text is set even in the no-data flow, where the footnote stays hidden.
        footNotes.setText(context.getString(R.string.sms_banking_footnotes_for_call));
    }

    /**
     * Must run after onCreateDialog has created the views. For non-card types it fails when the
     * bank is null, or when the account is null and the bank has neither an enquiry number nor a
     * template. For CC_BALANCE the bank and account are both required, plus either a card enquiry
     * number or a template. Fields are stored only after these checks pass.
     */
    public final void bindData(final Context context, final Bank bank, final UserAccount account, BankSmsTemplate template, final List<UserAccount> accounts) {
        if (!"CC_BALANCE".equalsIgnoreCase(templateType)) {
            //not a cc
            if (bank == null || (account == null && !(StringUtils.isNotEmpty(bank.getBalanceEnquiryNumber()) || template != null))) {
                showLoadFailure();
                return;
            }
            this.context = context;
            this.bank = bank;
            this.account = account;
            this.template = template;
            this.accounts = accounts;
            // The radio group is hidden unless a call number exists, the registration flag is off,
            // the template has a syntax and an SMS contact exists. In other words, the choice is
            // offered only when both options work.
            hideOptions = StringUtils.isEmpty(bank.getBalanceEnquiryNumber()) || registrationSmsNotPresent;
            if (bank == null || template == null || StringUtils.isEmpty(template.getMessageSyntax())) {
                //SMS banking is not enabled anyway
                hideOptions = true;
            } else {
                //Check for SMS number
                String sms = bank.getPrimarySmsContact();
                if (StringUtils.isEmpty(sms)) {
                    sms = bank.getPrimarySmsContactShort();
                }
                if (StringUtils.isEmpty(sms)) {
                    hideOptions = true;
                }
            }
            if (hideOptions) {
                balEnquiryGroup.setVisibility(View.GONE);
            } else {
                balEnquiryGroup.setVisibility(View.VISIBLE);
            }

            // A missed call is preferred whenever an enquiry number exists, except in the
            // registration flow, which always opens SMS input.
            if (StringUtils.isNotEmpty(bank.getBalanceEnquiryNumber()) && !registrationSmsNotPresent) { //balance enquiry is preffered over sms
                showCallOption();
            } else {
                showSmsInput(bank, template);
            }
        } else {
            //a credit card
            if (bank == null || account == null || !(StringUtils.isNotEmpty(bank.getCcBalEnquiryNumber()) || template != null)) {
                showLoadFailure();
                return;
            }
            this.context = context;
            this.bank = bank;
            this.account = account;
            this.template = template;
            this.accounts = accounts;
            // The registration flag plays no part in the credit-card branch.
            hideOptions = StringUtils.isEmpty(bank.getCcBalEnquiryNumber());
            if (bank == null || template == null || StringUtils.isEmpty(template.getMessageSyntax())) {
                //SMS banking is not enabled anyway
                hideOptions = true;
            } else {
                //Check for SMS number
                String sms = bank.getCcPrimarySmsContact();
                if (StringUtils.isEmpty(sms)) {
                    sms = bank.getCcPrimarySmsContactShort();
                }
                if (StringUtils.isEmpty(sms)) {
                    hideOptions = true;
                }
            }
            if (hideOptions) {
                balEnquiryGroup.setVisibility(View.GONE);
            } else {
                balEnquiryGroup.setVisibility(View.VISIBLE);
            }

            // With a card enquiry number the call option is shown, even if SMS is also possible;
            // otherwise the dialog falls back to SMS input.
            if (StringUtils.isNotEmpty(bank.getCcBalEnquiryNumber())) {
                //Single call option available
                showCallOption();
            } else {
                //Single sms input available
                showSmsInput(bank, template);
            }
        }
    }

    /**
     * Reuses the progress area to show a red failure message, with the spinner hidden. Both mode
     * flags are cleared, so OK then just dismisses.
     */
    private void showLoadFailure() {
        smsLayout.setVisibility(View.GONE);
        callLayout.setVisibility(View.GONE);
        balEnquiryGroup.setVisibility(View.GONE);
        footNotes.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        loadFailed = true;
        smsMode = false;
        callMode = false;

        progressMessage.setText("Failed to load data");
        progressMessage.setTextColor(getResources().getColor(R.color.red));
    }

    public final void showError(String msg) {
        errorText.setText(msg);
        errorText.setVisibility(View.VISIBLE);
    }

    public final void clearError() {
        errorText.setText("");
        errorText.setVisibility(View.GONE);
    }

    //returns an error message for the first invalid input, null when both inputs are valid
    String validateInput(String first, String second) {
        // Needs a non-null template; the OK handler checks this before calling. Each field is
        // checked in turn: required but empty, then wrong length, then non-digits. For example, a
        // 4-digit BAN pattern with input 12a4 passes the length check and then fails with "Account
        // Number should be numbers only".
        List<SmsCommandPattern> patterns = template.getSmsCommandPatterns();
        if (patterns != null) {
            if (patterns.size() > 0) {
                SmsCommandPattern pattern = patterns.get(0);
                if (!pattern.isOptional() && StringUtils.isEmpty(first)) {
                    textEditFirst.requestFocus();
                    // For the empty message, a code without a label falls back to the pattern's
                    // raw text.
                    return (commandLabels.containsKey(pattern.getText().toUpperCase()) ? commandLabels.get(pattern.getText().toUpperCase()) : pattern.getText()) + " cannot be empty";
                }
                if (pattern.getDigitCount() > 0 && !StringUtils.isEmpty(first)) {
                    Pattern.compile("[0-9]+");
                    if (first.length() != pattern.getDigitCount()) {
                        textEditFirst.requestFocus();
                        return commandLabels.get(pattern.getText().toUpperCase()) + " should be " + pattern.getDigitCount()
                                + " digits";
                    }
                    // matches needs the whole string to be digits, so a value with spaces is
                    // rejected.
                    if (!first.matches("[0-9]+")) {
                        textEditFirst.requestFocus();
                        return commandLabels.get(pattern.getText().toUpperCase()) + " should be numbers only";
                    }
                }
            }
            // The second field is checked only when the template has at least two patterns.
            if (patterns.size() > 1) {
                SmsCommandPattern pattern = patterns.get(1);
                if (!pattern.isOptional() && StringUtils.isEmpty(second)) {
                    textEditSecond.requestFocus();
                    return (commandLabels.containsKey(pattern.getText().toUpperCase()) ? commandLabels.get(pattern.getText().toUpperCase()) : pattern.getText()) + " cannot be empty";
                }
                if (pattern.getDigitCount() > 0 && !StringUtils.isEmpty(second)) {
                    if (second.length() != pattern.getDigitCount()) {
                        textEditSecond.requestFocus();
                        return commandLabels.get(pattern.getText().toUpperCase()) + " should be " + pattern.getDigitCount()
                                + " digits";
                    }
                    if (!second.matches("[0-9]+")) {
                        textEditSecond.requestFocus();
                        return commandLabels.get(pattern.getText().toUpperCase()) + " should be numbers only";
                    }
                }
            }
        }
        return null;
    }

    /**
     * Keyed by upper-case pattern text; used by describePattern for hints and by validateInput for
     * error messages.
     */
    static Map<String, String> commandLabels = new HashMap<>();

    static {
        commandLabels.put("BAN", "Account Number");
        commandLabels.put("DCN", "Debit Card Number");
        commandLabels.put("UID", "User-Id");
        commandLabels.put("MPIN", "mPIN");
        commandLabels.put("CUSTID", "Customer ID");
        commandLabels.put("ANN", "Account Nick Name");
        commandLabels.put("SPIN", "SMS Pin");
        commandLabels.put("ATYPE", "Account Type");
        commandLabels.put("PWD", "Password");
        commandLabels.put("SBPWD", "SMS banking password");
    }

    /**
     * Builds a field hint from the label, digit info and an optional marker. For example, BAN with
     * last digits, count 4 and optional gives "Account Number (last 4 digits) (Optional)"; MPIN
     * with count 6 gives "mPIN (6 digits)". A code with no label gives a hint with no leading
     * label.
     */
    private static String describePattern(SmsCommandPattern pattern) {
        StringBuilder sb = new StringBuilder();
        if (pattern != null) {
            String type = pattern.getText().toUpperCase();
            if (commandLabels.containsKey(type)) {
                sb.append(commandLabels.get(type));
            }
            if (pattern.isLastDigits() || pattern.getDigitCount() > 0) {
                sb.append(pattern.isLastDigits() ? " (last" : " (");
                if (pattern.getDigitCount() > 0) {
                    sb.append(pattern.isLastDigits() ? " " : "").append(pattern.getDigitCount());
                }
                sb.append(" digits)");
            }

            if (pattern.isOptional()) {
                sb.append(" (Optional)");
            }
        }
        return sb.toString();
    }

    //last digits of a matching account id, empty when not available or masked
    private String extractDigits(SmsCommandPattern pattern, int digits) {
        // BAN takes the last digits of the bound account; DCN uses the first account in the list
        // whose last digits are long enough and unmasked. Any other code, a too-short id or masked
        // digits give an empty string.
        if (pattern != null) {
            String text = pattern.getText().toUpperCase();
            if (text.equalsIgnoreCase("BAN") && account != null) {
                String displayAccountNumber = account.getDisplayAccountId();
                if (displayAccountNumber.length() < digits) {
                    return "";
                }
                String trimmedString = displayAccountNumber.substring(displayAccountNumber.length() - digits);
                // Any x or X in the extracted tail counts as masked, so a partly masked tail such
                // as x234 is not pre-filled either.
                if (trimmedString.toLowerCase().contains("x")) {
                    //don't return masked values, say xxxxx or X extra padded
                    return "";
                }
                return trimmedString;
            }
            if (text.equalsIgnoreCase("DCN")) {
                if (accounts == null || accounts.isEmpty()) {
                    return "";
                }
                // Accounts that are too short or masked are skipped rather than ending the search.
                for (UserAccount acc : accounts) {
                    String displayAccountNumber = acc.getDisplayAccountId();
                    if (displayAccountNumber.length() < digits) {
                        continue;
                    }
                    String trimmedString = displayAccountNumber.substring(displayAccountNumber.length() - digits);
                    if (trimmedString.toLowerCase().contains("x")) {
                        //don't return masked values, say xxxxx or X extra padded
                        continue;
                    }
                    return trimmedString;
                }
            }
        }
        return "";
    }

    /**
     * Does nothing when no progressDialog is set.
     */
    public final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
