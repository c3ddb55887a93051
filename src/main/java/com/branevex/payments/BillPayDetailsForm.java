/*
 * Builds a bill-pay details form from a JSON list of field entries and turns the user's input into
 * a Bundle keyed by script variables such as "#mobile_number#". The constructor hides every input
 * group, then shows each group an entry names, setting its hint and prefilling it from a value
 * remembered for this user biller or from the biller account id. buildBundle checks the visible
 * groups in a fixed order, marks failing fields with an error icon and shows only the first
 * message. On success it remembers the values through saveBundle, which restoreField reads back on
 * a later form. Meanwhile markExpressionChanged records whether an entered value used by the
 * account id expression differs from the stored account id.
 */
package com.branevex.payments;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.db.model.UserCard;
import com.branevex.utils.StringUtils;
import com.branevex.views.EditTextFocusListener;
import com.branevex.whizlib.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Form shown for collecting details during bill pay.
 */
public final class BillPayDetailsForm implements PaymentFormValidator {

  /**
   * Root of the inflated form; its context serves the preference reads and writes in saveBundle
   * and restoreField.
   */
  View rootView;
  BaseActivity activity;
  /**
   * Each holder and field pair follows one pattern: the holder starts hidden, the constructor
   * shows it when the field list names its script variable, and buildBundle checks only groups
   * whose holder is visible.
   */
  private View ccHolder;
  private EditText ccNumberField;
  private View accountIdHolder;
  private EditText accountIdField;

  private View mobileHolder;
  private EditText mobileField;
  private TextInputLayout mobileInputLayout;

  private View amountHolder;
  private EditText amountField;

  private View emailHolder;
  private EditText emailField;

  private View landlineHolder;
  private EditText stdCodeField;
  private EditText landlinePhoneField;

  private View proceedContainer;
  private View proceedButton;
  /**
   * Amount taken from the globals; it prefills the amount field, which is never restored from
   * remembered values.
   */
  private String amountValue;

  /**
   * Account id already stored for this biller; it prefills the identifier field named in
   * accountIdExpr and is the baseline that markExpressionChanged compares against.
   */
  private String billerAccountId;
  /**
   * Script-variable expression for the account id, such as "#cc_number#"; buildBundle may rewrite
   * it and hands it back as final_account_id_expr.
   */
  private String accountIdExpr;
  /**
   * Only ever set to true, so once a change is seen the flag holds for the life of this form.
   */
  private boolean expressionChanged = false;
  /**
   * Prefix for remembered values; when it is empty, nothing is saved or restored.
   */
  private String userBillerId;
  private String pendingValue;

  public BillPayDetailsForm(BaseActivity baseActivity,
                            View view,
                            JSONObject fields,
                            Bundle globals,
                            TextView.OnEditorActionListener editorActionListener) {
    rootView = view;
    this.activity = baseActivity;
    ccHolder = view.findViewById(R.id.pay_details_cc_holder);
    ccNumberField = (EditText) view.findViewById(R.id.pay_details_cc_number);
    ccNumberField.setOnEditorActionListener(editorActionListener);
    ccNumberField.setOnFocusChangeListener(new EditTextFocusListener(ccNumberField, null, this.activity));
    ccHolder.setVisibility(View.GONE);

    accountIdHolder = view.findViewById(R.id.pay_details_account_id_holder);
    accountIdField = (EditText) view.findViewById(R.id.pay_details_account_id);
    accountIdField.setOnEditorActionListener(editorActionListener);
    accountIdField.setOnFocusChangeListener(new EditTextFocusListener(accountIdField, null, this.activity));
    accountIdHolder.setVisibility(View.GONE);

    mobileHolder = view.findViewById(R.id.pay_details_mobile_holder);
    mobileField = (EditText) view.findViewById(R.id.pay_details_mobile_number);
    mobileField.setOnFocusChangeListener(new EditTextFocusListener(mobileField, null, this.activity));
    mobileInputLayout = (TextInputLayout) view.findViewById(R.id.til_pay_details_mobile_number);
    mobileField.setOnEditorActionListener(editorActionListener);
    mobileHolder.setVisibility(View.GONE);

    amountHolder = view.findViewById(R.id.pay_details_amount_holder);
    amountField = (EditText) view.findViewById(R.id.pay_details_amount);
    amountField.setOnEditorActionListener(editorActionListener);
    amountField.setOnFocusChangeListener(new EditTextFocusListener(amountField, null, this.activity));
    amountHolder.setVisibility(View.GONE);

    emailHolder = view.findViewById(R.id.pay_details_email_holder);
    emailField = (EditText) view.findViewById(R.id.pay_details_email_id);
    emailField.setOnFocusChangeListener(new EditTextFocusListener(emailField, null, this.activity));
    emailField.setOnEditorActionListener(editorActionListener);
    emailHolder.setVisibility(View.GONE);

    landlineHolder = view.findViewById(R.id.pay_details_landline_holder);
    stdCodeField = (EditText) view.findViewById(R.id.pay_details_landline_std);
    stdCodeField.setOnFocusChangeListener(new EditTextFocusListener(stdCodeField, null, this.activity));
    stdCodeField.setOnEditorActionListener(editorActionListener);
    landlinePhoneField = (EditText) view.findViewById(R.id.pay_details_landline_phone);
    landlinePhoneField.setOnFocusChangeListener(new EditTextFocusListener(landlinePhoneField, null, this.activity));
    landlinePhoneField.setOnEditorActionListener(editorActionListener);
    landlineHolder.setVisibility(View.GONE);

    proceedContainer = view.findViewById(R.id.proceedContainer);
    proceedContainer.setVisibility(View.GONE);
    proceedButton = view.findViewById(R.id.proceedBtn);

    // The globals are read before the loop because the prefill checks inside it depend on them.
    amountValue = globals.getString("amount");
    billerAccountId = globals.getString("biller_account_id");
    userBillerId = globals.getString("user_biller_id");
    accountIdExpr = globals.getString("account_id_expr");
    try {
      EditText lastTextView = null;
      // Entries are keyed by the strings "0", "1" and so on. A missing index makes getJSONObject
      // throw, which lands in the catch below and skips wiring and showing the proceed button.
      for (int i = 0; i < fields.length(); i++) {
        JSONObject field = fields.getJSONObject(String.valueOf(i));
        // An entry without a scriptVar produces no field.
        if (!field.has("scriptVar")) {
          continue;
        }
        String hint = "";
        if (field.has("extraHint")) {
          hint = field.getString("extraHint").trim();
        }

        // The std code field has no holder of its own; it shows only inside landlineHolder, which
        // only the #landline_number# entry makes visible.
        if (field.getString("scriptVar").equalsIgnoreCase("#std_code#")) {
          if (StringUtils.isNotEmpty(hint)) {
            stdCodeField.setHint(hint);
          }
          restoreField(stdCodeField, "#std_code#");
          lastTextView = stdCodeField;

        }
        if (field.getString("scriptVar").equalsIgnoreCase("#landline_number#")) {

          if (StringUtils.isNotEmpty(hint)) {
            landlinePhoneField.setHint(hint);
          }
          restoreField(landlinePhoneField, "#landline_number#");
          // A remembered value wins: the biller account id is used only when restore left the
          // field empty and the expression mentions this variable.
          if (StringUtils.isEmpty(landlinePhoneField.getText().toString()) &&
              StringUtils.isNotEmpty(billerAccountId) &&
              StringUtils.isNotEmpty(accountIdExpr) && accountIdExpr.contains("#landline_number#")) {

            landlinePhoneField.setText(billerAccountId);
          }
          landlineHolder.setVisibility(View.VISIBLE);
          lastTextView = landlinePhoneField;

        }
        if (field.getString("scriptVar").equalsIgnoreCase("#cc_number#")) {

          if (StringUtils.isNotEmpty(hint)) {
            ccNumberField.setHint(hint);
          }
          restoreField(ccNumberField, "#cc_number#");
          // Card prefill also needs the account id to be at least 12 characters long, so an
          // 11-character id leaves the field empty.
          if (StringUtils.isEmpty(ccNumberField.getText().toString()) &&
              StringUtils.isNotEmpty(billerAccountId) &&
              StringUtils.isNotEmpty(accountIdExpr) && accountIdExpr.contains("#cc_number#") &&
              billerAccountId.length() > 11) {

            ccNumberField.setText(billerAccountId);
          }
          ccHolder.setVisibility(View.VISIBLE);
          lastTextView = ccNumberField;

        }
        if (field.getString("scriptVar").equalsIgnoreCase("#account_id#")) {

          if (StringUtils.isNotEmpty(hint)) {
            accountIdField.setHint(hint);
          }
          restoreField(accountIdField, "#account_id#");
          if (StringUtils.isEmpty(accountIdField.getText().toString()) &&
              StringUtils.isNotEmpty(billerAccountId) &&
              StringUtils.isNotEmpty(accountIdExpr) && accountIdExpr.contains("#account_id#")) {

            accountIdField.setText(billerAccountId);
          }
          accountIdHolder.setVisibility(View.VISIBLE);
          lastTextView = accountIdField;

        }

        if (field.getString("scriptVar").equalsIgnoreCase("#mobile_number#")) {

          if (StringUtils.isNotEmpty(hint)) {
            // The mobile hint goes on the TextInputLayout rather than on the EditText.
            mobileInputLayout.setHint(hint);
          }
          restoreField(mobileField, "#mobile_number#");
          if (StringUtils.isEmpty(mobileField.getText().toString()) &&
              StringUtils.isNotEmpty(billerAccountId) &&
              StringUtils.isNotEmpty(accountIdExpr) && accountIdExpr.contains("#mobile_number#")) {

            mobileField.setText(billerAccountId);
          }
          mobileHolder.setVisibility(View.VISIBLE);
          lastTextView = mobileField;

        }

        if (field.getString("scriptVar").equalsIgnoreCase("#payable_amount#")) {

          if (StringUtils.isNotEmpty(hint)) {
            amountField.setHint(hint);
          }
          if (StringUtils.isNotEmpty(amountValue)) {
            amountField.setText(amountValue);
          }
          amountHolder.setVisibility(View.VISIBLE);
          lastTextView = amountField;

        }
        if (field.getString("scriptVar").equalsIgnoreCase("#email#")) {
          if (StringUtils.isNotEmpty(hint)) {
            emailField.setHint(hint);
          }
          restoreField(emailField, "#email#");
          emailHolder.setVisibility(View.VISIBLE);
          lastTextView = emailField;
        }
      }
      // The field set last in loop order gets IME_ACTION_GO, so the keyboard action on it reaches
      // editorActionListener as Go.
      if (lastTextView != null) {
        lastTextView.setImeOptions(EditorInfo.IME_ACTION_GO);
      }
      // Reached only if the whole loop completed without an exception.
      proceedButton.setOnClickListener(new EditorActionTriggerListener(this, editorActionListener));
      proceedContainer.setVisibility(View.VISIBLE);
    } catch (Exception e) {

    }
  }

  /**
   * Validates the visible fields and collects their values; returns null when
   * any field is invalid.
   */
  public Bundle buildBundle() {
    Bundle bundle = new Bundle();
    boolean hasError = false;
    String errorMsg = "";


    // The std code must be non-empty and start with "0", so "080" passes and "80" fails. The phone
    // number is checked only after the std code passes, so this group adds at most one error.
    if (landlineHolder.getVisibility() == View.VISIBLE) {
      String value = stdCodeField.getText().toString().trim();
      if (StringUtils.isNotEmpty(value) && value.startsWith("0")) {
        // Clearing the right drawable removes an error icon left by an earlier failed attempt;
        // every group does this on success.
        stdCodeField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        bundle.putString("#std_code#", value);

        String phoneNumber = landlinePhoneField.getText().toString().trim();
        if (StringUtils.isNotEmpty(phoneNumber)) {
          bundle.putString("#landline_number#", phoneNumber);
          landlinePhoneField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
          markExpressionChanged("#landline_number#", phoneNumber);
        } else {

          hasError = true;
          errorMsg = "Please enter a vaild phone number";
          landlinePhoneField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info_error, 0);
        }

      } else {

        hasError = true;
        errorMsg = "Please enter a vaild std code eg. 080 for Bengaluru";
        stdCodeField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info_error, 0);
      }
    }

    // Card checks run in order: non-empty, complete, known type, valid number. The first failure
    // sets ccError and skips the rest.
    if (ccHolder.getVisibility() == View.VISIBLE) {
      String ccNumber = ccNumberField.getText().toString().trim();

      String ccError = null;
      if (StringUtils.isNotEmpty(ccNumber)) {
        if (UserCard.isCardNumberComplete(ccNumber)) {
          String cardType = UserCard.getCardType(ccNumber);
          if (StringUtils.isNotEmpty(cardType)) {
            if (UserCard.isValidCardNumber(ccNumber, cardType)) {
              bundle.putString("#cc_number#", ccNumber);
              bundle.putString("#card_type#", cardType);
              // AMEX numbers have 15 digits and get two splits, 4-6-5 and 4-4-4-3. For
              // 123456789012345 that gives 1234, 567890, 12345 and then 1234, 5678, 9012, 345.
              if ("AMEX".equalsIgnoreCase(cardType)) {

                bundle.putString("#cc_number_3_1#", ccNumber.substring(0, 4));
                bundle.putString("#cc_number_3_2#", ccNumber.substring(4, 10));
                bundle.putString("#cc_number_3_3#", ccNumber.substring(10, 15));

                bundle.putString("#cc_number_1#", ccNumber.substring(0, 4));
                bundle.putString("#cc_number_2#", ccNumber.substring(4, 8));
                bundle.putString("#cc_number_3#", ccNumber.substring(8, 12));
                bundle.putString("#cc_number_4#", ccNumber.substring(12, 15));

                // Only a bare "#cc_number#" expression is rewritten into the dashed group form.
                // Because accountIdExpr is a field, the rewrite persists, and later calls no
                // longer match it.
                if (StringUtils.isNotEmpty(accountIdExpr) &&
                    accountIdExpr.equalsIgnoreCase("#cc_number#")) {

                  accountIdExpr = "#cc_number_3_1#-#cc_number_3_2#-#cc_number_3_3#";
                }
              } else {
                // Other types take four groups of four, so 1234567890123456 gives 1234, 5678,
                // 9012, 3456.
                bundle.putString("#cc_number_1#", ccNumber.substring(0, 4));
                bundle.putString("#cc_number_2#", ccNumber.substring(4, 8));
                bundle.putString("#cc_number_3#", ccNumber.substring(8, 12));
                bundle.putString("#cc_number_4#", ccNumber.substring(12, 16));

                if (StringUtils.isNotEmpty(accountIdExpr) &&
                    accountIdExpr.equalsIgnoreCase("#cc_number#")) {

                  accountIdExpr = "#cc_number_1#-#cc_number_2#-#cc_number_3#-#cc_number_4#";
                }
              }

              ccNumberField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
              markExpressionChanged("#cc_number#", ccNumber);

            } else {
              ccError = "Please enter a valid card number";
            }
          } else {
            ccError = "Only VISA, MASTERCARD and AMEX are supported.";
          }
        } else {
          ccError = "Please enter the full card number.";
        }
      } else {
        ccError = "Card Number cannot be empty";
      }
      if (StringUtils.isNotEmpty(ccError)) {
        // An earlier group's message is kept; each group below likewise sets errorMsg only when no
        // error is recorded yet.
        errorMsg = hasError ? errorMsg : ccError;
        hasError = true;

        ccNumberField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info_error, 0);
      }
    }
    if (accountIdHolder.getVisibility() == View.VISIBLE) {
      String accountId = accountIdField.getText().toString().trim();
      if (StringUtils.isNotEmpty(accountId)) {
        bundle.putString("#account_id#", accountId);
        accountIdField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        markExpressionChanged("#account_id#", accountId);

      } else {
        if (!hasError) {
          errorMsg = "Please enter a vaild account number";
        }
        hasError = true;
        accountIdField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info_error, 0);
      }
    }
    if (mobileHolder.getVisibility() == View.VISIBLE) {
      String mobile = mobileField.getText().toString().trim();
      // Only the trimmed length is checked here: exactly 10 characters, whatever they are.
      if (StringUtils.isNotEmpty(mobile) && mobile.length() == 10) {
        bundle.putString("#mobile_number#", mobile);
        mobileField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        markExpressionChanged("#mobile_number#", mobile);

      } else {
        if (!hasError) {
          errorMsg = "Please enter a vaild mobile number";
        }
        hasError = true;
        mobileField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info_error, 0);
      }
    }

    if (amountHolder.getVisibility() == View.VISIBLE) {
      String amount = amountField.getText().toString().trim();
      // isNumber guards parseDouble. The value must then be above 0 and at most 1E06, so 1000000
      // passes and 1000000.5 fails.
      if (StringUtils.isNotEmpty(amount) && isNumber(amount)) {
        double value = Double.parseDouble(amount);
        if (value > 0) {

          if (value > 1E06) {
            amountField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info_error, 0);
            if (!hasError) {
              errorMsg = "Please enter an amount less than Rs. 1000000";
            }
            hasError = true;
          } else {

            // Locale.US fixes "." as the decimal separator on any device. With two fixed decimals
            // and no grouping, 1500 becomes "1500.00" and 99.5 becomes "99.50".
            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
            formatter.setMinimumFractionDigits(2);
            formatter.setMaximumFractionDigits(2);
            formatter.setGroupingUsed(false);
            amount = formatter.format(value);
            bundle.putString("#payable_amount#", amount);
            bundle.putString("final_amount", amount);
            amountField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
          }
        } else {
          amountField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info_error, 0);
          if (!hasError) {
            errorMsg = "Amount cannot be zero";
          }
          hasError = true;
        }
      } else {
        amountField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info_error, 0);
        if (!hasError) {
          errorMsg = "Please enter a vaild amount";
        }
        hasError = true;
      }
    }

    if (emailHolder.getVisibility() == View.VISIBLE) {
      String email = emailField.getText().toString().trim();
      final Pattern EMAIL_PATTERN = Pattern.compile(
          "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
              "\\@" +
              "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
              "(" +
              "\\." +
              "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
              ")+"
      );
      Matcher matcher = EMAIL_PATTERN.matcher(email);

      if (StringUtils.isNotEmpty(email) && matcher.matches()) {
        bundle.putString("#email#", email);
        emailField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      } else {
        emailField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info_error, 0);
        if (!hasError) {
          errorMsg = "Please enter a vaild email id";
        }
        hasError = true;
      }
    }

    // On error this returns null. The toast shows the first message, and PaymentFormShakeThread is
    // posted to the UI thread.
    if (hasError) {
      Utils.showErrorToast(activity, errorMsg, Toast.LENGTH_LONG);
      Runnable rootViewRunnable = new PaymentFormShakeThread(this);
      activity.runOnUiThread(rootViewRunnable);
      bundle = null;
    } else {
      // Saving happens before final_account_id_expr is added, so that key is never remembered.
      // Every other collected key, including final_amount and #card_type#, is remembered.
      saveBundle(bundle);
      bundle.putString("final_account_id_expr", accountIdExpr);
    }
    return bundle;
  }

  // Remembers the entered values per user biller for later prefill. The card number and its parts
  // are stored encrypted, as the saved cards are.
  private void saveBundle(Bundle bundle) {
    if (!StringUtils.isEmpty(userBillerId)) {
      for (String key : bundle.keySet()) {
        // Keys join the biller id and the script variable, e.g. "42_#mobile_number#". The prefix
        // test "#cc_number" covers the full number and every group key.
        Utils.putString(rootView.getContext(), userBillerId + "_" + key, key.startsWith("#cc_number") ?
            Utils.encryptPassword(bundle.getString(key)) : bundle.getString(key));
      }
    }
  }

  // Prefills a field with the value remembered for this user biller, if any. A card number saved
  // unencrypted comes back unchanged from decryptPassword.
  private void restoreField(EditText field, String key) {
    if (!StringUtils.isEmpty(userBillerId)) {
      // An absent key reads as "", which leaves the field as it is.
      String value = Utils.getString(rootView.getContext(), userBillerId + "_" + key, "");
      value = key.startsWith("#cc_number") ? Utils.decryptPassword(value) : value;
      if (StringUtils.isNotEmpty(value)) {
        field.setText(value);
      }
    }
  }

  /**
   * Accepts anything Double.parseDouble does, such as "1e3" or "NaN"; NaN then fails the value > 0
   * test in buildBundle.
   */
  private static boolean isNumber(String text) {
    try {
      Double.parseDouble(text);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  @Override
  public boolean isValid() {
    return false;
  }

  public void setPendingValue(String pendingValue) {
    this.pendingValue = pendingValue;
  }

  public boolean isExpressionChanged() {
    return expressionChanged;
  }

  // Flags a change when a value used in the account id expression differs from the stored biller account id.
  private void markExpressionChanged(String scriptVar, String value) {
    // The expression must mention the variable, and the comparison ignores case. With expression
    // "#account_id#" and stored id "ab12", entering "AB12" sets nothing, while "ab13" sets the
    // flag. A null stored id always counts as different.
    if (StringUtils.isNotEmpty(accountIdExpr)) {
      if (accountIdExpr.contains(scriptVar)) {
        if (!value.equalsIgnoreCase(billerAccountId)) {
          expressionChanged = true;
        }
      }
    }
  }
}
