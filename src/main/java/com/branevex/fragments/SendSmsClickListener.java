/*
 * Handles the main button of the SMS banking dialog. After a failed load, it only dismisses the
 * dialog. In SMS mode, it validates the inputs, builds the command text, sends it with a pending
 * broadcast for the sent result, and logs an analytics event. It then either announces a finished
 * registration or shows a progress dialog while a 30-second background timer watches for the
 * balance reply. In call mode, it opens the dialer with the bank's enquiry number. Both modes then
 * record that a balance was requested.
 */
package com.branevex.fragments;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.branevex.Utils;
import com.branevex.activities.AllAccountDetailsActivity;
import com.branevex.activities.BaseActivity;
import com.branevex.db.model.SmsCommandPattern;

import java.util.List;

final class SendSmsClickListener implements View.OnClickListener {
    final SMSBankingDialog dialog;

    SendSmsClickListener(SMSBankingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // After a failed load, the button only closes the dialog; no SMS, call or flag follows.
        if (dialog.loadFailed) {
            dialog.dismiss();
        } else {
            if (dialog.smsMode) {
                String smsNumber = dialog.smsTo.getText().toString();
                StringBuilder stringBuilder = new StringBuilder(dialog.smsCommand.getText().toString().trim());
                String firstValue = dialog.smsTextFirst.getText().toString().trim();
                String secondValue = dialog.smsTextSecond.getText().toString().trim();
                // When the template has no SMS patterns, validation is skipped and whatever was
                // typed is accepted.
                String validationError = dialog.noSmsPatterns ? null : dialog.validateInput(firstValue, secondValue);
                // On a validation error, the handler returns early, so the balance-requested flag
                // at the end is not set.
                if (validationError != null) {
                    dialog.showError(validationError);
                    return;
                }
                List<SmsCommandPattern> smsCommandPatterns = dialog.template.getSmsCommandPatterns();
                try {
                    // Inputs are appended only as far as there are patterns. With one pattern, the
                    // text is the command plus the first value; with two or more, the second value
                    // is added too. For example, command BAL with values 12 and 34 and two
                    // patterns gives "BAL 12 34".
                    if (smsCommandPatterns != null) {
                        if (smsCommandPatterns.size() > 0) {
                            stringBuilder.append(" ").append(firstValue);
                        }
                    }
                    if (smsCommandPatterns != null && smsCommandPatterns.size() > 1) {
                        stringBuilder.append(" ").append(secondValue);
                    }
                    // The dialog is dismissed before sending, so a failure below is reported only
                    // by the toast.
                    dialog.dismiss();
                    Intent intent = new Intent("com.branevex.SENT_SMS_BAL_REFRESH");
                    intent.putExtra("action_type", "INTENT_ACTION_TYPE_UPDATE_USER_ACCOUNT");
                    intent.putExtra("action_sub_type", "INTENT_ACTION_SUBTYPE_BALANCE_CHECK_SMS_SENT");
                    if (dialog.account != null) {
                        intent.putExtra("account_id", dialog.account.getId());
                    } else {
                        // An empty id is sent when no account is attached, so the receiver always
                        // finds the extra.
                        intent.putExtra("account_id", "");
                    }
                    intent.putExtra("on_complete_intent_tag", "on_complete_intent_balance_check_sms_sent");
                    // 134217728 is PendingIntent.FLAG_UPDATE_CURRENT, so a repeat send with
                    // request code 0 refreshes the extras of the existing pending broadcast.
                    PendingIntent broadcast = PendingIntent.getBroadcast(dialog.getActivity(), 0, intent, 134217728);
                    long currentTimeMillis = System.currentTimeMillis();
                    if (dialog.account != null) {
                        // The press time is stored per account, under a key built from the
                        // account's display id.
                        Utils.putLong(dialog.getActivity(), "SBC_" + dialog.account.getDisplayAccountId() + "_OK_PRESSED", currentTimeMillis);
                    }
                    if (dialog.getActivity() instanceof AllAccountDetailsActivity) {
                        ((AllAccountDetailsActivity) dialog.getActivity()).dialogCancelled();
                    }
                    // The pending broadcast is fired with the platform's send result; no delivery
                    // report is requested.
                    SmsManager.getDefault().sendTextMessage(smsNumber, null, stringBuilder.toString(), broadcast, null);
                    Log.i("SMSBankingDialog", "Finished sending SMS");
                    Bundle bundle = new Bundle();
                    bundle.putString("Type", "SMS");
                    bundle.putString("Bank", dialog.bank.getName());
                    bundle.putString("Action", "Done");
                    // The no-data flow is logged under its own event name, with the same bundle.
                    if (dialog.noDataFlow) {
                        ((BaseActivity) dialog.getActivity()).logEvent("No Data - SMS Banking", bundle);
                    } else {
                        ((BaseActivity) dialog.getActivity()).logEvent("SMS Banking", bundle);
                    }
                    // A registration SMS announces completion at once. Any other SMS starts the
                    // timer thread and a cancelable progress dialog that waits for the reply.
                    if (dialog.registrationSmsNotPresent) {
                        dialog.context.sendBroadcast(new Intent("ACTION_NODATAFLOW_SMS_REGISTRATION_DONE"));
                    } else {
                        // The timer runs off the main thread, so the progress dialog below stays
                        // responsive during its 30-second wait.
                        new Thread(new BalanceTimeoutRunnable(this)).start();
                        dialog.progressDialog = new ProgressDialog(dialog.context);
                        dialog.progressDialog.setIndeterminate(true);
                        dialog.progressDialog.setMessage("Waiting for response...");
                        dialog.progressDialog.setCancelable(true);
                        dialog.progressDialog.setProgressNumberFormat(null);
                        dialog.progressDialog.show();
                    }
                } catch (Exception e) {
                    // Any exception while building, sending or logging ends up here and shows a
                    // short toast; the flag at the end is still set.
                    Toast.makeText(dialog.getActivity(), "SMS failed, please try later.", Toast.LENGTH_SHORT).show();
                }
            } else if (dialog.callMode) {
                String balanceEnquiryNumber;
                // Credit-card balance templates use the card enquiry number; all others use the
                // account enquiry number.
                if ("CC_BALANCE".equalsIgnoreCase(dialog.templateType)) {
                    balanceEnquiryNumber = dialog.bank.getCcBalEnquiryNumber();
                } else {
                    balanceEnquiryNumber = dialog.bank.getBalanceEnquiryNumber();
                }
                // An empty number shows an error instead of dialing, and the dialog stays open.
                if (balanceEnquiryNumber.isEmpty()) {
                    dialog.showError("Not able to do a missed call");
                } else {
                    Bundle callBundle = new Bundle();
                    callBundle.putString("Type", "Call");
                    callBundle.putString("Bank", dialog.bank.getName());
                    callBundle.putString("Action", "Done");
                    if (dialog.noDataFlow) {
                        ((BaseActivity) dialog.getActivity()).logEvent("No Data - SMS Banking", callBundle);
                    } else {
                        ((BaseActivity) dialog.getActivity()).logEvent("SMS Banking", callBundle);
                    }
                    // The dial action only fills in the number; the user still places the call.
                    Intent dialIntent = new Intent("android.intent.action.DIAL");
                    dialIntent.setData(Uri.parse("tel:" + balanceEnquiryNumber));
                    dialog.startActivity(dialIntent);
                    dialog.dismiss();
                    // This flag is set only after the dialer has been started.
                    Utils.putBoolean(dialog.context, "PROPERTY_NODATA_FLOW_BANK_ENQUIRY_CALL_DONE", true);
                }
            }
            // Reached on every path except a failed load or a validation error, including a failed
            // send and an empty enquiry number.
            Utils.putBoolean(dialog.context, "PROPERTY_NODATAFLOW_BALANCE_REQUESTED", true);
        }
    }
}
