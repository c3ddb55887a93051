/*
 * Lets the user attach one stored transaction to an account: an existing active account at the
 * transaction's bank, or a new account built from a typed account number. onCreate reads the unId
 * and txnId extras. initializeData loads the transaction and the candidate bank and account lists.
 * initializeViewComponents fills the transaction card, wires two spinners that each have a header
 * row, and sets up a radio group that switches between the existing-account and new-account
 * panels. The bank and userAccount fields hold the current choice and are written by the spinner
 * listeners and the radio handler. Saving goes through linkAccount, which checks that choice and
 * starts LinkAccountTask, either directly or after a "Remember this" dialog.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.BankAdapter;
import com.branevex.HeaderSpinnerAdapter;
import com.branevex.UserAccountAdapter;
import com.branevex.Utils;
import com.branevex.cache.DataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.dialog.SaveChangesDialogFragment;
import com.branevex.tasks.LinkAccountTask;
import com.branevex.utils.AppStorage;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LinkAccountActivity extends BaseActivity {
    /**
     * Both ids are set only when both extras are present and positive; otherwise they keep their
     * default of 0 and the no-transaction message is shown.
     */
    private int unId;
    private int txnId;

    /**
     * bankList and uaList hold what initializeData loaded. The adapter lists are the copies the
     * spinners show, and a spinner position minus one (for the header row) indexes into them.
     */
    private List<Bank> bankList = null;
    List<Bank> bankAdapterList = null;
    private List<UserAccount> uaList = null;
    List<UserAccount> uaAdapterList = null;

    private ImageView txnCategoryIconIV;
    private TextView txnMerchantNameTV;
    private TextView txnCategoryTV;
    private TextView txnAmountTV;
    private TextView txnDateTV;
    private TextView txnSMSTV;
    private ImageView iconBank;
    private TextView accountText;

    private ProgressBar progressBar;
    private TextView noTxnMessageTV;
    private LinearLayout mainContainer;
    private UserTransaction userTxn;
    private EditText accountIdET;

    private RadioGroup accountSelectRadioGroup;

    private RadioGroup accountTypeSelectRadioGroup;

    /**
     * Header text for the account spinner's first row, which stands for "nothing chosen".
     */
    public static final String LINK_AN_ACCOUNT = "Select an existing Account";

    /**
     * Header text for the bank spinner's first row, also used as its prompt.
     */
    public static final String SELECT_A_BANK = "Select a Bank";
    LinearLayout accountSpinnerContainer;
    LinearLayout createAccountContainer;
    /**
     * The bank chosen for a new account; null blocks the create-new path in linkAccount.
     */
    Bank bank;
    Spinner spinnerBankNames;
    Spinner spinnerAccountNames;
    private RadioGroup accountTypeRadio;
    /**
     * The existing account chosen for linking; set by the account spinner listener or by the radio
     * handler when there is only one account.
     */
    UserAccount userAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Link Account");

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        noTxnMessageTV = (TextView) findViewById(R.id.no_txns_msg);
        mainContainer = (LinearLayout) findViewById(R.id.main_container);

        Bundle extras = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, so the > 0 tests reject both missing and zero
        // ids.
        if (extras != null && extras.getInt("unId") > 0 && extras.getInt("txnId") > 0) {
            unId = extras.getInt("unId");
            txnId = extras.getInt("txnId");
        } else {
            progressBar.setVisibility(View.GONE);
            noTxnMessageTV.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.user_input_for_txn);
    }

    @Override
    protected void initializeData() {
        // With no connection, or if the transaction is not found, userTxn stays null and
        // initializeViewComponents shows the no-transaction message.
        ConnectionSource connectionSource = getConnection();
        if (connectionSource != null) {
            try {
                this.userTxn = DaoFactory.getUserTransactionDao(connectionSource).queryForId(txnId);
                if (this.userTxn == null) {
                    // Returning here leaves bankList and uaList as they were, null on a first
                    // load; the view copes because it only copies non-null lists.
                    return;
                }

                bankList = new ArrayList();
                uaList = new ArrayList();
                // The cached lookup is keyed by bank name, so bankList ends up with zero or one
                // entry.
                Bank bank = DataCache.getInstance(context).getBanksByName().get(this.userTxn.getBankName());
                if (bank != null) {
                    bankList.add(bank);
                }
                UserAccountDao uaDao = DaoFactory.getUserAccountDao(connectionSource, true);
                String accountTypeFromTxn = Utils.inferAccountType(userTxn.getPaymentType());
                List<UserAccount> userAccountList;
                // With a known bank, accounts are matched by its id; otherwise they are matched on
                // the stored bank name column.
                if (bank != null) {
                    userAccountList = uaDao.queryForEq("bank_id", bank.getId());
                } else {
                    userAccountList = uaDao.queryForEq("bank_name", userTxn.getBankName());
                }
                // Inactive accounts are skipped. A credit-card transaction keeps only credit-card
                // accounts. A bank or debit-card transaction keeps only "bank" accounts. Any other
                // inferred type keeps everything except debit-card accounts. For example, a
                // debit-card transaction with one bank, one debit-card and one credit-card account
                // keeps just the bank account.
                for (UserAccount ua : userAccountList) {
                    if (!ua.isAccountInactive()) {
                        if ("credit-card".equalsIgnoreCase(accountTypeFromTxn)) {
                            if ("credit-card".equalsIgnoreCase(ua.getType())) {
                                uaList.add(ua);
                            }
                        } else if ("bank".equalsIgnoreCase(accountTypeFromTxn) || "debit-card".equalsIgnoreCase(accountTypeFromTxn)) {
                            if ("bank".equalsIgnoreCase(ua.getType())) {
                                uaList.add(ua);
                            }
                        } else {
                            if (!"debit-card".equalsIgnoreCase(ua.getType())) {
                                uaList.add(ua);
                            }
                        }
                    }
                }

                // Sort accounts by bank name, then by type
                Collections.sort(uaList, new Comparator<UserAccount>() {
                    @Override
                    public int compare(UserAccount ua1, UserAccount ua2) {
                        // Null bank names compare as the empty string, so they sort first;
                        // accounts at the same bank fall back to ordering by type, so "bank" comes
                        // before "credit-card".
                        int bankNamesCompare = (ua1.getBankName() == null ? "" : ua1.getBankName()).compareTo(ua2.getBankName() == null ? "" : ua2.getBankName());
                        if (bankNamesCompare == 0) {
                            bankNamesCompare = (ua1.getType()).compareTo(ua2.getType());
                        }
                        return bankNamesCompare;
                    }
                });
            } catch (Exception ex) {
                // Any failure is only logged, so uaList may be partly filled and left unsorted.
                Log.e("WhizLib", "error initializing transactions for txn id: " + txnId, ex);
            }
        }
    }

    @Override
    public void initializeView() {
        initializeViewComponents();
    }

    private void initializeViewComponents() {
        // The whole screen depends on the transaction loaded in initializeData; without it only
        // the no-transaction message is shown.
        if (userTxn != null) {
            txnCategoryIconIV = (ImageView) findViewById(R.id.icon_category);
            txnMerchantNameTV = (TextView) findViewById(R.id.merchant_text);
            txnCategoryTV = (TextView) findViewById(R.id.txn_category);
            txnDateTV = (TextView) findViewById(R.id.txn_date);
            txnAmountTV = (TextView) findViewById(R.id.txn_amount);
            txnSMSTV = (TextView) findViewById(R.id.txn_sms);
            iconBank = (ImageView) findViewById(R.id.icon_bank);
            accountText = (TextView) findViewById(R.id.account_text);
            accountIdET = (EditText) findViewById(R.id.accountIdET);
            accountSelectRadioGroup = (RadioGroup) findViewById(R.id.options_account_select);
            accountTypeSelectRadioGroup = (RadioGroup) findViewById(R.id.options_account_type_select);
            accountSpinnerContainer = (LinearLayout) findViewById(R.id.old_accounts_container);
            // Both panels start hidden, and the radio handler reveals one of them.
            accountSpinnerContainer.setVisibility(View.GONE);
            createAccountContainer = (LinearLayout) findViewById(R.id.new_accounts_container);
            createAccountContainer.setVisibility(View.GONE);

            txnMerchantNameTV.setText(getMerchantName(userTxn));
            // The adapter lists are always fresh non-null copies, so the size checks in the
            // spinner setup and the radio handler work even when loading failed.
            bankAdapterList = new ArrayList<Bank>();
            uaAdapterList = new ArrayList<UserAccount>();
            if (uaList != null) {
                uaAdapterList.addAll(uaList);
            }
            if (bankList != null) {
                bankAdapterList.addAll(bankList);
            }

            Category category = DataCache.getInstance(context).getCategoriesById().get(userTxn.getCategoryId());
            txnCategoryIconIV.setImageDrawable(getCategoryIcon(category));
            // Without a category the icon still falls back to icon_cat_unknown, but no colored
            // background is applied.
            if (category != null) {
                // The view's background must be a LayerDrawable for this cast to succeed.
                Utils.prepareIconBackground((LayerDrawable) txnCategoryIconIV.getBackground(), R.drawable.circle_dynamic_color,
                        category.getColorCode());
            }
            iconBank.setBackgroundResource(getBankIconResource(userTxn.getBankName()));
            accountText.setText(userTxn.getBankName() + " Bank");
            setTxnAmount(txnAmountTV, userTxn);
            txnCategoryTV.setText(DataCache.getInstance(context).getCategoryName(userTxn.getCategoryId()));
            // The parsed transaction date is preferred; if it is null, the record's date is shown
            // instead.
            txnDateTV.setText(DateUtils.displayDateTimeFormat
                    .format(userTxn.getTxnDate() != null ? userTxn.getTxnDate() : userTxn.getDate()));

            txnSMSTV.setText(userTxn.getMsg());
            txnSMSTV.setText(userTxn.getMsg());
            txnDateTV.setText(DateUtils.displayDateTimeFormat
                    .format(userTxn.getTxnDate() != null ? userTxn.getTxnDate() : userTxn.getDate()));

            accountTypeRadio = (RadioGroup) findViewById(R.id.account_label_rg);
            // The spinners must be set up before the listener below runs, because its handler
            // calls setSelection on them.
            setUpBankSpinner();
            setUpAccountSpinner();

            accountSelectRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    // Choosing create-new first moves the account spinner back to its header row,
                    // so its listener clears userAccount. With several banks the bank picker is
                    // opened. With exactly one bank, that bank is taken and position 1, the first
                    // item after the header, is selected. The panels switch only when at least one
                    // bank exists.
                    if (id == R.id.radio_create_new) {
                        if (uaAdapterList.size() > 0) {
                            spinnerAccountNames.setSelection(0);
                        }
                        if (bankAdapterList.size() > 0) {
                            if (bankAdapterList.size() > 1) {
                                spinnerBankNames.performClick();
                            } else {
                                bank = bankAdapterList.get(0);
                                spinnerBankNames.setSelection(1);
                            }
                            accountSpinnerContainer.setVisibility(View.GONE);
                            createAccountContainer.setVisibility(View.VISIBLE);
                        }

                    } else if (id == R.id.radio_select_existing) {
                        // Mirrors the create-new branch. With exactly one account it is chosen and
                        // shown at position 1; with several the picker opens. With none the panels
                        // stay as they are.
                        if (uaAdapterList.size() > 0) {
                            if (uaAdapterList.size() > 1) {
                                spinnerAccountNames.performClick();
                            } else {
                                userAccount = uaAdapterList.get(0);
                                spinnerAccountNames.setSelection(1);
                            }
                            createAccountContainer.setVisibility(View.GONE);
                            accountSpinnerContainer.setVisibility(View.VISIBLE);
                        }
                    }

                }
            });
            // Clearing first makes the following check fire the listener even if this button was
            // already checked, so the existing-account branch always runs on start.
            accountSelectRadioGroup.clearCheck();
            accountSelectRadioGroup.check(R.id.radio_select_existing);

            progressBar.setVisibility(View.GONE);
            noTxnMessageTV.setVisibility(View.GONE);
            mainContainer.setVisibility(View.VISIBLE);
            spinnerAccountNames.setVisibility(View.VISIBLE);

        } else {
            progressBar.setVisibility(View.GONE);
            mainContainer.setVisibility(View.GONE);
            noTxnMessageTV.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isSaveEnabled() {
        return true;
    }

    @Override
    protected boolean onSaveMenuItemClicked() {
        // Need to save txn and account information
        linkAccount();
        return true;
    }

    /**
     * Counts as unsaved when create-new has a non-empty account number, or select-existing has an
     * account chosen; with neither option checked it is false.
     */
    private boolean hasUnSavedChanges() {
        if (accountSelectRadioGroup.getCheckedRadioButtonId() == R.id.radio_create_new) {
            return StringUtils.isNotEmpty(accountIdET.getText().toString());
        } else if (accountSelectRadioGroup.getCheckedRadioButtonId() == R.id.radio_select_existing) {
            return userAccount != null;
        }
        return false;
    }

    /**
     * The positive button logs a cancel event and closes the screen, discarding the input; the
     * negative button only dismisses the dialog and keeps the screen open.
     */
    protected void showSaveChangesDialog() {
        SaveChangesDialogFragment saveChangesDlgFragment = new SaveChangesDialogFragment();
        saveChangesDlgFragment.setPositiveListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int id) {
                if (dlg != null) {
                    dlg.dismiss();
                }

                logEventCancelled("Link Account");

                // Discard changes and go-back
                finish();
            }
        });
        saveChangesDlgFragment.setNegativeListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int id) {
                if (dlg != null) {
                    dlg.dismiss();
                }
            }
        });

        saveChangesDlgFragment.show(getSupportFragmentManager(), "save-changes-dialog");
    }

    @Override
    public void onBackPressed() {
        // Leaving without input logs the cancel event directly; with input, the dialog decides.
        if (hasUnSavedChanges()) {
            showSaveChangesDialog();
        } else {
            logEventCancelled("Link Account");
            super.onBackPressed();
        }
    }


    /**
     * Negative amounts are shown without the sign, in the debit color for a debit-transaction and
     * in credit_color otherwise. For non-negative amounts the colors swap: a debit-transaction
     * gets credit_color, and anything else gets the debit color. The debit color is debit_color
     * when bankPrefixEnabled is set and card_title_text when it is not. A cash-forward debit of
     * 200 is shown as -200 in credit_color.
     */
    private void setTxnAmount(TextView txnAmountTV, UserTransaction userTransaction) {
        double txnAmt = userTransaction.getAmount();

        boolean isDebit = "debit-transaction".equalsIgnoreCase(userTransaction.getMsgType());
        boolean isCashForward = "debit-transaction".equalsIgnoreCase(userTransaction.getMsgType())
                && "cash-forward".equalsIgnoreCase(userTransaction.getTxnType());

        int fontColor;
        if (txnAmt < 0) {
            txnAmt = txnAmt * -1;
            fontColor = isDebit
                    ? AppConfig.bankPrefixEnabled ? R.color.debit_color : R.color.card_title_text
                    : R.color.credit_color;
        } else {
            txnAmt = txnAmt * (isCashForward ? -1 : 1);
            fontColor = (isDebit ? false : !isCashForward)
                    ? AppConfig.bankPrefixEnabled ? R.color.debit_color : R.color.card_title_text
                    : R.color.credit_color;
        }

        txnAmountTV.setTextColor(context.getResources().getColor(fontColor));
        txnAmountTV.setText(Utils.getCurrencyFormat().format(txnAmt));
    }

    /**
     * Falls back from merchant name to receiver name, and then to the payment type's display
     * string plus " Payment", with "Unknown" passed as the default. A value that is null, empty or
     * any case of "unknown" moves on to the next source.
     */
    private String getMerchantName(UserTransaction userTxn) {
        String merchantName = userTxn.getMerchantName();
        if (merchantName == null || merchantName.length() == 0 || merchantName.equalsIgnoreCase("unknown")) {
            merchantName = userTxn.getReceiverName();
        }
        if (merchantName == null || merchantName.length() == 0 || merchantName.equalsIgnoreCase("unknown")) {
            merchantName = Utils.getDisplayStr(userTxn.getPaymentType(), "Unknown") + " Payment";
        }

        return merchantName;
    }

    /**
     * A customized category loads its icon from a file named "icon_cat_" plus its icon file name
     * in app storage. Other categories look up a drawable resource by name, and a null category
     * uses "unknown". If the file gives no drawable or the resource id is 0, icon_cat_unknown is
     * used.
     */
    private Drawable getCategoryIcon(Category category) {
        Drawable catIcon = null;
        if (category != null && category.isCustomized()) { // user customized icon
            catIcon = Drawable.createFromPath(new AppStorage(context)
                    .resolveFile("icon_cat_" + category.getIconFileName(), false).getPath());
        } else {
            String categoryIconFileName = category != null ? category.getIconFileName() : "unknown";
            // The name is lowercased and only letters and digits are kept, so "Food-Dining" looks
            // up icon_cat_fooddining.
            categoryIconFileName = categoryIconFileName.toLowerCase().replaceAll("[^a-z0-9]+", ""); // sanity
            String drawableResName = "icon_cat_" + categoryIconFileName;
            int resId = context.getResources().getIdentifier(drawableResName, "drawable", getPackageName());
            if (resId != 0) {
                catIcon = context.getResources().getDrawable(resId);
            }
        }
        if (catIcon == null) {
            catIcon = context.getResources().getDrawable(R.drawable.icon_cat_unknown);
        }
        return catIcon;
    }

    protected int getBankIconResource(String bankName) {
        // Each run of characters other than lowercase letters and digits becomes one underscore,
        // so "State Bank" looks up bank_state_bank. A null name gives an empty name, whose id is
        // not positive, so bank_unknown is returned.
        String value = bankName != null ? bankName.toLowerCase().replaceAll("[^a-z0-9]+", "_") : null;
        String name = value != null ? "bank_" + value : "";
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id > 0 ? id : R.drawable.bank_unknown;
    }

    /**
     * For create-new, the account type comes from the type radio group; with neither credit nor
     * debit checked it falls back to "bank".
     */
    private void linkAccount() {
        Log.w("WhizLib", "Link account confirm clicked");
        if (accountSelectRadioGroup.getCheckedRadioButtonId() == R.id.radio_create_new) {
            String accountId = accountIdET.getText().toString();
            String accountType;
            int selectedAccType = accountTypeSelectRadioGroup.getCheckedRadioButtonId();

            if (selectedAccType == R.id.radio_select_credit) {
                accountType = "credit-card";
            } else if (selectedAccType == R.id.radio_select_debit) {
                accountType = "debit-card";
            } else {
                accountType = "bank"; // The fallback should really be bank.
            }

            // A new account needs a chosen bank and an account number of at least four characters,
            // so "123" is rejected and "1234" is accepted.
            if (bank != null && !StringUtils.isEmpty(accountId)
                    && accountId.length() >= 4) {
                findViewById(R.id.msgContainer).setVisibility(View.VISIBLE);
                findViewById(R.id.error_msg_container).setVisibility(View.GONE);
                View msgProgressBar = findViewById(R.id.msgProgressBar);
                // Any state other than personal being checked, including nothing checked, is
                // labeled "business".
                final boolean personalAcc = accountTypeRadio.getCheckedRadioButtonId() == R.id.account_label_personal;
                final String accountLabeling = personalAcc ? "personal" : "business";
                if (msgProgressBar != null) {
                    msgProgressBar.setVisibility(View.VISIBLE);
                }
                TextView msgText = (TextView) findViewById(R.id.msgText);
                msgText.setText("Linking account!");

                Bundle bundle = new Bundle();
                bundle.putString("Action","Done");
                bundle.putString("Account", "NEW");
                // Two analytics events are logged before the task starts: a Link Account event for
                // a new account, and an Add Account save event with the type.
                logEvent("Link Account",bundle);

                Bundle adAccBundle = new Bundle();
                adAccBundle.putString("Action","Save");
                adAccBundle.putString("Account Type",accountType);
                adAccBundle.putString("source", "Notification");
                logEvent("Add Account",adAccBundle);


                new LinkAccountTask(this, unId, userTxn, bank, accountType, accountId,
                        accountLabeling, msgText, msgProgressBar).execute();
            } else {
                findViewById(R.id.error_msg_container).setVisibility(View.VISIBLE);
                findViewById(R.id.error_msg_text);
                // Only one error is shown at a time, and a missing bank takes precedence over a
                // bad account number.
                if (bank == null) {
                    displayErrorMessage("Please select a bank");
                } else if (StringUtils.isEmpty(accountId) || accountId.length() < 4) {
                    displayErrorMessage("Please enter correct account number");
                }
            }
        } else {
            // The existing-account path needs a chosen account and then asks through createDialog
            // whether to remember the link; neither radio checked gives the same error as no
            // account.
            if (accountSelectRadioGroup.getCheckedRadioButtonId() == R.id.radio_select_existing) {
                if (this.userAccount == null) {
                    displayErrorMessage("Please select an account to link");
                } else {
                    createDialog().show();
                }
            } else {
                displayErrorMessage("Please select an account to link");
            }
        }
    }

    /**
     * Uses the current userAccount field. bol is true for "Always" and false for "Just once", and
     * only the "Just once" path logs the Link Account EXISTING event. The task receives msgText
     * and the progress bar so it can update the message area shown here.
     */
    final void executeLinkAccountTask(boolean bol) {
        findViewById(R.id.msgContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.error_msg_container).setVisibility(View.GONE);
        View msgProgressBar = findViewById(R.id.msgProgressBar);
        if (msgProgressBar != null) {
            msgProgressBar.setVisibility(View.VISIBLE);
        }
        TextView msgText = (TextView) findViewById(R.id.msgText);
        msgText.setText("Linking account!");
        if (!bol) {
            Bundle bundle = new Bundle();
            bundle.putString("Action", "Done");
            bundle.putString("Account", "EXISTING");
            logEvent("Link Account", bundle);
        }
        new LinkAccountTask(this, unId, userTxn, userAccount, msgText, msgProgressBar, bol).execute();
    }

    /**
     * "Always" stores SET_LINK_BANK_ACCOUNT as true before starting the task with true; "Just
     * once" starts it with false and stores nothing.
     */
    private AlertDialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Remember this");
        builder
                .setMessage(
                        "Do you want to link all future transactions from this bank to this account?")
                .setPositiveButton("Always", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Utils.putBoolean(context, "SET_LINK_BANK_ACCOUNT", true);
                        executeLinkAccountTask(true);
                    }
                })
                .setNegativeButton("Just once", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        executeLinkAccountTask(false);
                    }
                });
        return builder.create();
    }

    /**
     * An empty message leaves the error area unchanged.
     */
    private void displayErrorMessage(String message) {
        if (StringUtils.isNotEmpty(message)) {
            findViewById(R.id.error_msg_container).setVisibility(View.VISIBLE);
            TextView errorTV = (TextView) findViewById(R.id.error_msg_text);
            errorTV.setText(message);
        }
    }

    /**
     * With no candidate accounts, the select-existing option is disabled and the spinner gets no
     * adapter. Otherwise the account adapter is wrapped in HeaderSpinnerAdapter, so position 0 is
     * the LINK_AN_ACCOUNT header.
     */
    private void setUpAccountSpinner() {
        spinnerAccountNames = (Spinner) findViewById(R.id.spinner_account_names);
        if (uaAdapterList.size() == 0) {
            RadioButton accountCreateRB = (RadioButton) findViewById(R.id.radio_select_existing);
            accountCreateRB.setEnabled(false);
        } else {
            spinnerAccountNames.setPrompt("Select an account");
            UserAccountAdapter userAccountAdapter = new UserAccountAdapter(this,
                    R.layout.add_txn_account_item, this.uaAdapterList, false);
            spinnerAccountNames.setAdapter(
                    new HeaderSpinnerAdapter(userAccountAdapter, R.layout.spinner_nothing_selected, LINK_AN_ACCOUNT, this));
            spinnerAccountNames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                                           long id) {
                    // The header takes position 0, so subtracting one maps a spinner position to a
                    // uaAdapterList index; the header maps to -1 and clears userAccount.
                    position--;
                    if (position >= 0) {
                        Log.i("WhizLib", "Setting item selected at: " + position);
                        userAccount = uaAdapterList.get(position);
                    } else {
                        Log.i("WhizLib", "No account selected");
                        userAccount = null;
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                    // don't do anything
                }
            });
            // A single account is preselected by the radio handler, so the spinner is locked on
            // it.
            if (uaAdapterList.size() == 1) {
                spinnerAccountNames.setEnabled(false);
            }
        }
    }

    /**
     * Works like setUpAccountSpinner: no bank disables the create-new option, and the header row
     * sits at position 0.
     */
    private void setUpBankSpinner() {
        spinnerBankNames = (Spinner) findViewById(R.id.spinner_banks);
        if (bankAdapterList.size() == 0) {
            RadioButton accountCreateRB = (RadioButton) findViewById(R.id.radio_create_new);
            accountCreateRB.setEnabled(false);
        } else {
            spinnerBankNames.setPrompt(SELECT_A_BANK);
            BankAdapter bankAdapter = new BankAdapter(this, R.layout.add_bank_item,
                    this.bankAdapterList);
            spinnerBankNames.setAdapter(
                    new HeaderSpinnerAdapter(bankAdapter, R.layout.spinner_nothing_selected, SELECT_A_BANK, this));

            spinnerBankNames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                                           long id) {
                    // Position 0 is the SELECT_A_BANK header and clears bank; position n picks
                    // bankAdapterList index n - 1.
                    position--;
                    if (position >= 0) {
                        Log.i("WhizLib", "Setting item selected at: " + position);
                        bank = bankAdapterList.get(position);
                    } else {
                        Log.i("WhizLib", "No bank selected");
                        bank = null;
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                    // don't do anything
                }
            });
            // With a single bank the radio handler preselects it, so the spinner is disabled.
            if (bankAdapterList.size() == 1) {
                spinnerBankNames.setEnabled(false);
            }
        }
    }

    @Override
    protected boolean showActionViewFilter() {
        return true;
    }

    /**
     * Dropping the loaded lists makes the next initializeData rebuild them from the database.
     */
    @Override
    protected void clearCache() {
        super.clearCache();
        uaList = null;
        bankList = null;
    }

    @Override
    public String getScreenName() {
        return "Link Account";
    }
}
