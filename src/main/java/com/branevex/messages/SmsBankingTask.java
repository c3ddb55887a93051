/*
 * Loads a bank's SMS template of the type the subclass names, plus an optional account and its
 * linked accounts, and hands them to an SMSBankingDialog. The constructor shows the dialog at once
 * and onPreExecute puts it into loading state. doInBackground fills the fields from the database,
 * and onPostExecute splits the template syntax into a plain command and placeholder patterns
 * before binding. execute takes the bank id and, optionally, the account id.
 */
package com.branevex.messages;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.activities.SummaryActivity;
import com.branevex.db.DataHelper;
import com.branevex.db.UserAccountDao;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.model.Bank;
import com.branevex.db.model.BankSmsTemplate;
import com.branevex.db.model.SmsCommandPattern;
import com.branevex.db.model.UserAccount;
import com.branevex.fragments.SMSBankingDialog;
import com.branevex.utils.StringUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SmsBankingTask extends AsyncTask<String, Object, String> {

    private final BaseActivity activity;
    private Bank bank;
    private UserAccount userAccount;
    private List<UserAccount> linkedAccounts;
    private BankSmsTemplate smsTemplate;
    private SMSBankingDialog dialog;
    /**
     * Matches a placeholder: $ or ?, then a name of letters, digits, - or _, optionally followed
     * by parentheses holding a signed integer. "$acno(-4)" gives the name acno and the value -4.
     */
    public static final Pattern commandPattern = Pattern.compile("[\\$\\?]([-_a-z0-9]+)\\s*(?:\\((-?[0-9]+)?\\))?",
            Pattern.CASE_INSENSITIVE);
    private DataHelper dataHelper;

    @Override
    protected String doInBackground(String... params) {
        return loadFromDatabase(params);
    }

    @Override
    protected void onPostExecute(String value) {
        super.onPostExecute(value);
        if (bank != null && smsTemplate != null) {
            String template = smsTemplate.getMessageSyntax();
            // The whole syntax is the command by default; the first match cuts it to the trimmed
            // text before it, so "BAL $acno(-4)" becomes "BAL".
            smsTemplate.setSmsCommand(template);
            Matcher matcher = commandPattern.matcher(template);
            boolean first = true;
            int start, end;
            while (matcher.find()) {
                start = matcher.start();
                end = matcher.end();

                if (first) {
                    smsTemplate.setSmsCommand(template.substring(0, start).trim());
                    first = false;
                }

                // test if one time command
                boolean isOneTime = matcher.group(0).startsWith("?");

                // A ? prefix sets isOneTime. Each match becomes one SmsCommandPattern holding the
                // matched text, name, absolute value and sign, added in template order.
                String commandPart = template.substring(start, end);
                String commandName = matcher.group(1);

                String commandValue = matcher.group(2);
                int commandValueNegative = 0;
                boolean negative = false;
                // Missing or empty parentheses leave the value at 0 and negative false; a number
                // too large for an int fails parsing and keeps the same defaults.
                if (!StringUtils.isEmpty(commandValue)) {
                    try {
                        commandValueNegative = Integer.parseInt(commandValue);
                        if (commandValueNegative < 0) {
                            commandValueNegative *= -1;
                            negative = true;
                        }
                    } catch (Exception ex) {
                        // malformed value: keep the defaults
                    }
                }

                SmsCommandPattern smsCommandPattern = new SmsCommandPattern(commandPart, isOneTime, commandName,
                        commandValueNegative, negative);
                smsTemplate.addToSmsCommandPattern(smsCommandPattern);
            }
        }

        // Only a missing REGISTRATION template leaves the dialog unbound. For the other types the
        // dialog is bound even when the template or bank is null.
        if (smsTemplate == null && "REGISTRATION".equals(
                getTemplateType())) {
            /*
             * no registration template: go back to the summary screen with the failure flag
             */
            final Intent intent = new Intent(activity, SummaryActivity.class);
            intent.putExtra("PROPERTY_NODATA_FLOW_SMS_BANKING_REGISTRATION_SMS_NOT_PRESENT", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        } else {
            dialog.bindData(activity, bank, userAccount, smsTemplate, linkedAccounts);
        }

    }

    /**
     * Runs on the caller's thread, and executePendingTransactions commits the dialog at once so it
     * is attached before onPreExecute calls showLoading. getTemplateType is called from this base
     * constructor, so it must not rely on subclass fields.
     */
    public SmsBankingTask(BaseActivity activity) {
        this.activity = activity;
        dialog = new SMSBankingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("templateType", getTemplateType());
        // noDataFlow mirrors the stored in-progress flag without clearing it.
        bundle.putBoolean("noDataFlow", Utils.getBoolean(activity, "PROPERTY_NODATA_FLOW_IN_PROGRESS", false));

        boolean value = Utils.getBoolean(activity, "PROPERTY_NODATA_FLOW_SMS_BANKING_REGISTRATION_SMS_NOT_PRESENT", false);

        // Consume the flag so that it is passed to the dialog only once
        if (value)
            Utils.putBoolean(activity, "PROPERTY_NODATA_FLOW_SMS_BANKING_REGISTRATION_SMS_NOT_PRESENT",
                    false);
        bundle.putBoolean("noDataFlowSmsBankingRegistrationSmsNotPresent", value);
        dialog.setArguments(bundle);
        dialog.show(this.activity.getSupportFragmentManager(), "sms-banking-dialog");
        this.activity.getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.showLoading(null);

    }

    /**
     * params[0] is the bank id. The account id is read only when exactly two params are given, so
     * three or more drop it. With no connection, every field stays null.
     */
    private String loadFromDatabase(String... params) {
        String bankId = null, accountId = null;
        if (params.length > 0) {
            bankId = params[0];
        }
        if (params.length == 2) {
            accountId = params[1];
        }
        try {
            BaseActivity activity = this.activity;

            // lazy init dataHelper
            if (dataHelper == null) {
                // The helper is obtained on each load and released in finally, so each run opens
                // and releases it once.
                dataHelper = (DataHelper) BraneVexHelperManager.getHelper(activity, BraneVexHelperManager.defaultOpenHelperLoader);
            }
            DataHelper helper = dataHelper;

            ConnectionSource connection = (helper != null) ? helper.getConnectionSource() : null;

            if (connection != null) {
                bank = DaoFactory.getBankDao(connection).queryForId(bankId);
                if (accountId != null) {
                    UserAccountDao dao = DaoFactory.getUserAccountDao(connection);
                    userAccount = dao.queryForId(accountId);
                    linkedAccounts = dao.getLinkedAccounts(accountId);
                }
                smsTemplate = DaoFactory.getBankSmsTemplateDao(connection).getTemplate(bankId, getTemplateType());
            }

        } catch (Exception ex) {
            // A failure keeps whatever fields were already set; onPostExecute works from those.
            return null;
        } finally {
            releaseDatabase();
        }

        return null;
    }

    private void releaseDatabase() {
        if (dataHelper != null) {
            BraneVexHelperManager.releaseHelper();
            // Clearing the field makes the next load obtain a fresh helper.
            dataHelper = null;
        }
    }

    protected abstract String getTemplateType();

    /**
     * Only hides the dialog's progress indicator; it does not reload anything.
     */
    public void refresh() {
        dialog.dismissProgress();
    }

}
