/*
 * Builds a screen that lists the user's bank accounts, credit cards and per-person split balances.
 * Each one is an inflated row showing balances, dates, linked debit cards and SMS balance-refresh
 * controls. initializeData reads every UserAccount through the DAO, sorts the active top-level
 * ones by type into three lists, groups debit cards by bank id, and then sorts the lists.
 * initializeView rebuilds all rows from copies of that state, and createAccountView adds each
 * row's balance into netAmount and the section totals that setCurrentBalance and the header fields
 * display. Balance edits, card link changes and SMS send results save to the database or re-run
 * initializeView, and a tutorial overlay is triggered once the options menu is laid out.
 */
package com.branevex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v7.widget.CardView;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.cache.DataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.BankSmsTemplate;
import com.branevex.db.model.Contact;
import com.branevex.db.model.UserAccount;
import com.branevex.filter.UserViewFilter;
import com.branevex.messages.BalanceSmsBankingTask;
import com.branevex.messages.CcBalanceSmsBankingTask;
import com.branevex.sync.SyncUtils;
import com.branevex.tasks.EditAccountTask;
import com.branevex.tasks.SyncCallback;
import com.branevex.tutorial.CircleOverlayProperties;
import com.branevex.tutorial.MultiViewFocusedDialogFragment;
import com.branevex.tutorial.OverlayPosition;
import com.branevex.tutorial.SingleViewFocusedDialogFragment;
import com.branevex.utils.ContactUtils;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.utils.TransactionCsvExporter;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AllAccountDetailsActivity extends BaseActivity {

    /**
     * Request code for the email chooser; onActivityResult matches it to reset the export guard
     * and delete the temporary CSV.
     */
    private static final int REQUEST_CODE_EMAIL_STATEMENT = 1010;
    ScrollView accountsScrollView;
    private View sharedTxnFocusView;
    private LinearLayout periodDetailsContainer;
    private LinearLayout debitAccountListLayout;
    private LinearLayout debitAccountListContainer;
    private LinearLayout creditAccountListContainer;
    private LinearLayout creditAccountListLayout;
    private LinearLayout userAccountListLayout;
    private LinearLayout userAccountListContainer;

    private TextView selectedPeriodSpendText;
    TextView userTxnsTotal;

    private TextView selectedPeriodText;
    private TextView topMsgText;
    private CheckBox showLinkedDebitCardsCheckBox;
    private CardView debitAccountListCardView;
    private CardView creditAccountListCardView;
    private CardView userAccountListCardView;
    private TextView filterTypeLabel;
    private TextView totalAmtBankAccountsTV;
    private TextView totalAmtCreditAccountsTV;
    private TextView bankAccountLabelTV;
    private TextView creditAccountLabelTV;

    /**
     * The short "dd MMM" form is for the "On:" and "Last Reported" dates inside rows. The full
     * form shows today's date in the header.
     */
    SimpleDateFormat datetimeFormat = new SimpleDateFormat("dd MMM");
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");

    /**
     * Running sum of the displayed, adjustment-applied balance of every row built since
     * initializeView last reset it. Credit-card balances are stored negative, so they reduce it: a
     * bank row of 10,000 and a card row of -3,000 leave 7,000.
     */
    double netAmount = 0;
    /**
     * Sum of the balances of rows typed "bank" only; standalone debit-card rows add to netAmount
     * but not here.
     */
    private double totalAmtBankAccounts;
    /**
     * Sum of the adjusted credit-card balances, which are normally negative, so the header shows
     * the absolute value.
     */
    private double totalAmtCreditAccounts;

    // dummy amounts for testing
    private boolean USE_DUMMY_AMOUNTS = false;
    /**
     * Set by the calculated-balance menu option to 0 and 5000. While USE_DUMMY_AMOUNTS is on,
     * createAccountView writes them into every account's adjustments.
     */
    private double DUMMY_DEBIT;
    private double DUMMY_CREDIT;

    /**
     * 300,000 ms. After an SBC OK press, a row shows a spinner instead of the refresh button for
     * this long, unless a newer balance has already arrived.
     */
    public static final int FIVE_MINUTES = 5 * 60 * 1000;

    /**
     * Whether rows show their linked debit-card sub-list. Saved under "show_linked_debit_cards"
     * whenever the checkbox changes.
     */
    boolean showLinkedDebitCards = false;
    /**
     * True only on the first load. initializeView then shows the link prompt if any debit card has
     * no parent account.
     */
    private boolean showLinkDebitCardsMsg = false;
    /**
     * The three lists are cleared and refilled by initializeData; initializeView only reads copies
     * of them.
     */
    private List<UserAccount> debitAccountList = new ArrayList<>();
    private List<UserAccount> creditAccountList = new ArrayList<>();
    private List<UserAccount> userAccountList = new ArrayList<>();

    /**
     * Maps a bank id, case-insensitively, to every active debit card of that bank, whether linked
     * or not.
     */
    private HashMap<String, List<UserAccount>> bankDebitCardsMap = new CaseInsensitiveMap<>();
    /**
     * Comes from the launching intent; when true, initializeView moves focus to the
     * shared-transaction view after building rows.
     */
    private boolean showSplitAccounts = false;

    public static final String TAG = "AADActivity";

    /**
     * True only when at least one undeleted "user" account exists and AppConfig.cacheEnabled is
     * off; showRefresh() returns it.
     */
    boolean showRefresh = false;
    private FloatingActionButton fabAdd;
    View navSettingsIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showSplitAccounts = getIntent().getBooleanExtra("PROPERTY_SHOW_SPLIT", false);
        // On first load, linked cards are forced visible and the link prompt is armed, without
        // writing the preference. Later loads read the saved choice, which defaults to hidden.
        if(isFirstTimeLoad()) {
            showLinkedDebitCards = true;
            showLinkDebitCardsMsg = true;
        } else {
            showLinkedDebitCards = Utils.getBoolean(this, "show_linked_debit_cards", false);
            showLinkDebitCardsMsg = false;
        }

        accountsScrollView = (ScrollView) findViewById(R.id.accountsScrollView);
        sharedTxnFocusView = findViewById(R.id.sharedTxnFocusView);

        periodDetailsContainer = (LinearLayout) findViewById(R.id.period_details_container);
        // Returning false for users other than testers leaves the long press unconsumed.
        periodDetailsContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                boolean handled = false;

                // only testers can email the consolidated statement
                if(whizTester) {
                    generateConsolidatedStatement();
                    handled = true;
                }

                return handled;
            }
        });

        debitAccountListLayout = (LinearLayout) findViewById(R.id.debit_account_list_layout);
        debitAccountListCardView = (CardView) findViewById(R.id.debit_account_list_cardview);
        debitAccountListContainer = (LinearLayout) findViewById(R.id.debit_account_list_container);

        creditAccountListLayout = (LinearLayout) findViewById(R.id.credit_account_list_layout);
        creditAccountListCardView = (CardView) findViewById(R.id.credit_account_list_cardview);
        creditAccountListContainer = (LinearLayout) findViewById(R.id.credit_account_list_container);

        userAccountListLayout = (LinearLayout) findViewById(R.id.user_account_list_layout);
        userAccountListCardView = (CardView) findViewById(R.id.user_account_list_cardview);
        userAccountListContainer = (LinearLayout) findViewById(R.id.user_account_list_container);

        selectedPeriodSpendText = (TextView) findViewById(R.id.selected_period_spend);
        userTxnsTotal = (TextView) findViewById(R.id.userTxnsTotal);
        selectedPeriodText = (TextView) findViewById(R.id.selected_period);
        topMsgText = (TextView) findViewById(R.id.top_msg);
        showLinkedDebitCardsCheckBox = (CheckBox) findViewById(R.id.show_linked_debit_cards_cb);
        filterTypeLabel = (TextView) findViewById(R.id.account_type_tv);
        totalAmtBankAccountsTV = (TextView) findViewById(R.id.total_amt_bank_accounts);
        totalAmtCreditAccountsTV = (TextView) findViewById(R.id.total_amt_credit_accounts);
        bankAccountLabelTV = (TextView) findViewById(R.id.debit_account_list_label);
        creditAccountLabelTV = (TextView) findViewById(R.id.credit_account_list_label);

        showLinkedDebitCardsCheckBox.setChecked(showLinkedDebitCards);
        // Saves the choice and rebuilds every row, because the visibility of each row's
        // linked-card area is decided inside createAccountView.
        showLinkedDebitCardsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                showLinkedDebitCards = checked;
                Utils.putBoolean(AllAccountDetailsActivity.this, "show_linked_debit_cards", showLinkedDebitCards);
                initializeView();
            }
        });

        setTitle("Accounts");
    }

    @Override
    protected void initContentView() {
        // The layout must supply every id that onCreate and initializeView look up; findViewById
        // returns null for any missing one.
        setContentView(R.layout.account_details_view);
    }

    @Override
    public void initializeView() {
        // The containers and totals must be reset first, because createAccountView appends views
        // and adds into netAmount and the section totals. Without the reset, every rebuild would
        // duplicate rows and double the sums.
        debitAccountListContainer.removeAllViews();
        creditAccountListContainer.removeAllViews();
        userAccountListContainer.removeAllViews();
        netAmount = 0;
        totalAmtBankAccounts = 0;
        totalAmtCreditAccounts = 0;

        // The lists and map are copied shallowly, so a change to the fields during this pass does
        // not alter these loops. The per-bank card lists inside the map are still the same
        // objects.
        List<UserAccount> debitList = new ArrayList<>();
        List<UserAccount> creditList = new ArrayList<>();
        List<UserAccount> userList = new ArrayList<>();
        HashMap<String, List<UserAccount>> cardsByBank = new CaseInsensitiveMap<>();
        if(debitAccountList != null) debitList.addAll(debitAccountList);
        if(creditAccountList != null) creditList.addAll(creditAccountList);
        if(userAccountList != null) userList.addAll(userAccountList);
        if(bankDebitCardsMap != null) {
            for(String bankId : bankDebitCardsMap.keySet()) {
                cardsByBank.put(bankId, bankDebitCardsMap.get(bankId));
            }
        }

        // The colour stripe on each row is hidden unless a saved filter exists with at least one
        // business account id or business biller id.
        UserViewFilter userViewFilter = UserViewFilter.load(this.context);
        boolean disableAccountLabels = (userViewFilter == null
                || (userViewFilter != null
                    && userViewFilter.getBusinessAccountIds().size() == 0
                    && userViewFilter.getBusinessBillerIds().size() == 0));

        if(creditList.size() == 0) {
            creditAccountListLayout.setVisibility(View.GONE);
            creditAccountListCardView.setVisibility(View.GONE);
        } else {
            creditAccountListLayout.setVisibility(View.VISIBLE);
            creditAccountListCardView.setVisibility(View.VISIBLE);
        }

        View v;
        int bankAccountCount = 0;
        // The running count is passed as the row index so the first row of each section hides its
        // top border.
        for(UserAccount ua : debitList) {
            v = createAccountView(bankAccountCount, ua, disableAccountLabels, cardsByBank);
            debitAccountListContainer.addView(v);
            bankAccountCount++;
        }

        // A debit card with no parent gets its own row in the bank section only when no bank
        // account shares its bank name (case-insensitive, with a null bank-account name treated as
        // empty). Otherwise it is offered only inside bank rows, whose sub-lists pick cards by
        // bank id.
        for(List<UserAccount> debitCards : cardsByBank.values()) {
            for(UserAccount card : debitCards) {
                if(card.getParentAccountId() == null) {
                    boolean addedInBank = false;
                    for(UserAccount bankAccount : debitList) {
                        String bankName1 = bankAccount.getBankName();
                        if(bankName1 == null) bankName1 = "";
                        String bankName2 = card.getBankName();
                        if(bankName1.equalsIgnoreCase(bankName2)) {
                            addedInBank = true;
                        }
                    }
                    if(!addedInBank) {
                        v = createAccountView(bankAccountCount, card, disableAccountLabels, cardsByBank);
                        debitAccountListContainer.addView(v);
                        bankAccountCount++;
                    }
                }
            }
        }

        // The bank section's visibility counts the standalone debit-card rows too, so a user with
        // only unlinked cards still sees the section.
        if(bankAccountCount == 0) {
            debitAccountListLayout.setVisibility(View.GONE);
            debitAccountListCardView.setVisibility(View.GONE);
        } else {
            debitAccountListLayout.setVisibility(View.VISIBLE);
            debitAccountListCardView.setVisibility(View.VISIBLE);
        }

        int creditAccountCount = 0;
        for(UserAccount ua : creditList) {
            v = createAccountView(creditAccountCount, ua, disableAccountLabels, cardsByBank);
            creditAccountListContainer.addView(v);
            creditAccountCount++;
        }

        // With zero cards the label is left as it was; the section is already hidden by the
        // earlier check.
        if(creditAccountCount > 0) {
            if(creditAccountCount == 1) {
                creditAccountLabelTV.setText("Credit Card");
            } else {
                creditAccountLabelTV.setText("Credit Cards");
            }
        }

        DecimalFormat currencyFormat = Utils.getCurrencyFormatNoDecimals();
        // Card balances are negative, so the absolute value is shown, e.g. a total of -13,500
        // displays as 13,500.
        totalAmtCreditAccountsTV.setText(currencyFormat.format(Math.abs(totalAmtCreditAccounts)));


        // Only person accounts reported within the last three months get a row; a null date or an
        // older date skips the account entirely. userAmt sums the raw stored balances, not the
        // adjusted ones used for the row text.
        double userAmt = 0;
        int userTxnCount = 0;
        for (UserAccount user : userList) {
            Date lastTransDate = user.getDateLastReported();
            if(lastTransDate != null) {
                Date threeMonthsAgo = DateUtils.addMonths(new Date(), -3);
                if (lastTransDate.getTime() >= threeMonthsAgo.getTime()) {
                    v = createAccountView(userTxnCount, user, disableAccountLabels, cardsByBank);
                    userAmt = userAmt + user.getCurrentBalance();
                    userTxnCount++;
                    userAccountListContainer.addView(v);
                }
            }
        }
        // A positive total, e.g. 1,200 owed to the user, is shown in credit colour. A negative
        // total is shown as its absolute value, and zero hides the field.
        if(userAmt != 0) {
            userTxnsTotal.setVisibility(View.VISIBLE);
            if (userAmt > 0) {
                userTxnsTotal.setText(Utils.getCurrencyFormatNoDecimals().format(userAmt));
                userTxnsTotal.setTextColor(getResources().getColor(R.color.credit_color));
            } else {
                userTxnsTotal.setText(Utils.getCurrencyFormatNoDecimals().format(userAmt * -1));
            }
        } else {
            userTxnsTotal.setVisibility(View.GONE);
        }

        if(bankAccountCount > 0) {
            if(bankAccountCount == 1) {
                bankAccountLabelTV.setText("Bank Account");
            } else {
                bankAccountLabelTV.setText("Bank Accounts");
            }
        }

        totalAmtBankAccountsTV.setText(currencyFormat.format(totalAmtBankAccounts));

        // The split card is hidden when no recent person row exists. It is made visible only when
        // caching is off; otherwise its visibility is left unchanged.
        if (userTxnCount == 0) {
            userAccountListCardView.setVisibility(View.GONE);
        } else if (!AppConfig.cacheEnabled) {
            userAccountListCardView.setVisibility(View.VISIBLE);
        }

        // Counts unlinked cards across every bank, including those already shown as standalone
        // rows, and logs each one found.
        if(showLinkDebitCardsMsg) {
            int unlinked = 0;
            for(List<UserAccount> debitCards : cardsByBank.values()) {
                for(UserAccount card : debitCards) {
                    if(card.getParentAccountId() == null) {
                        Log.i(TAG, "found unlinked debit card: " + card);
                        unlinked++;
                    }
                }
            }
            if(unlinked > 0) {
                topMsgText.setText(R.string.link_debit_cards_msg);
                topMsgText.setVisibility(View.VISIBLE);
            } else {
                topMsgText.setVisibility(View.GONE);
            }
        } else {
            topMsgText.setVisibility(View.GONE);
        }

        // With no bank or card rows, the empty-screen text replaces any link prompt; person rows
        // do not count toward this check.
        if((bankAccountCount + creditAccountCount) == 0) {
            topMsgText.setText(R.string.empty_screen_msg_no_accounts);
            topMsgText.setVisibility(View.VISIBLE);
        }

        // This must run after every row is built, because netAmount is only complete once
        // createAccountView has been called for all of them.
        setCurrentBalance();

        selectedPeriodText.setText(dateFormat.format(new Date()));

        refreshFilterLabel();

        if(showSplitAccounts) {
            sharedTxnFocusView.requestFocus();
        }

        // The add button is captured here for the tutorial; fillUpTutorialScreens also looks it up
        // itself when this has not run yet.
        fabAdd = (FloatingActionButton) findViewById(R.id.add_button);
    }

    /**
     * A negative net amount is shown as its absolute value in debit colour; zero or positive is
     * shown in credit colour. For example, -2,500 displays as 2,500 in debit colour.
     */
    final void setCurrentBalance() {
        if(netAmount < 0) {
            selectedPeriodSpendText.setText(Utils.getCurrencyFormatNoDecimals().format(netAmount * -1));
            selectedPeriodSpendText.setTextColor(getResources().getColor(R.color.debit_color));
        } else {
            selectedPeriodSpendText.setText(Utils.getCurrencyFormatNoDecimals().format(netAmount));
            selectedPeriodSpendText.setTextColor(getResources().getColor(R.color.credit_color));
        }
    }

    /**
     * When the filter has no business ids, the tag is hidden. Otherwise it reads BUSINESS or
     * PERSONAL when exactly one flag is set, and PERSONAL/BUSINESS when both or neither are set. A
     * null filter leaves the tag's visibility unchanged.
     */
    protected void refreshFilterLabel() {
        if(filterTypeLabel != null) {
            UserViewFilter filter = UserViewFilter.load(this.context);
            if(filter != null) {
                if(filter.getBusinessAccountIds().size() == 0 && filter.getBusinessBillerIds().size() == 0) {
                    filterTypeLabel.setVisibility(View.GONE);
                } else {
                    filterTypeLabel.setVisibility(View.VISIBLE);
                    if(filter.getShowBusinessAccounts() && !filter.getShowPersonalAccounts()) {
                        filterTypeLabel.setText("business".toUpperCase());
                        filterTypeLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_business));
                    } else if(!filter.getShowBusinessAccounts() && filter.getShowPersonalAccounts()) {
                        filterTypeLabel.setText("personal".toUpperCase());
                        filterTypeLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_personal));
                    } else {
                        filterTypeLabel.setText("PERSONAL/BUSINESS");
                        filterTypeLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_all_accounts));
                    }
                }
            }
        }
    }

    /**
     * Inflates one row, fills its text and colours from the account, wires its tap, edit, refresh
     * and link controls, and returns it unattached. It also adds the row's displayed balance into
     * netAmount and the matching section total, so it must only be called from within an
     * initializeView pass that reset them.
     */
    private View createAccountView(final int i, final UserAccount account, boolean disableLabels, HashMap<String, List<UserAccount>> debitCardsMap) {
        // Dummy mode writes directly into the account object. With the menu's values (debit 0,
        // credit 5000), a card keeps its outstanding, gets a balance of minus that outstanding,
        // and is then shown as an estimate because its adjusted credit is nonzero.
        if(USE_DUMMY_AMOUNTS) {
            account.setAdjustedCredit(DUMMY_CREDIT);
            account.setAdjustedDebit(DUMMY_DEBIT);
            if("credit-card".equalsIgnoreCase(account.getType())) {
                double outstanding = account.getCurrentOutstanding() + DUMMY_DEBIT;
                account.setCurrentOutstanding(outstanding);
                account.setCurrentBalance(-1 * outstanding);
                account.setDateCurrentUpdated(new Date());
            }
        }

        // Inflated with no parent; the caller adds the row to the section container.
        View accountView = getLayoutInflater().inflate(R.layout.account_item, null, false);
        if(i == 0) {
            accountView.findViewById(R.id.border_top).setVisibility(View.GONE);
        }

        View accountLabelIndicator = accountView.findViewById(R.id.account_label_indicator);
        ImageView typeIcon = (ImageView) accountView.findViewById(R.id.account_icon);
        ImageView balanceEditIcon = (ImageView) accountView.findViewById(R.id.balanceEditIcon);
        final TextView bankName = (TextView) accountView.findViewById(R.id.bank_name);
        final TextView accountNameTV = (TextView) accountView.findViewById(R.id.account_name);
        final TextView currentBalanceTV = (TextView) accountView.findViewById(R.id.current_balance);
        final EditText currentBalanceEdit = (EditText) accountView.findViewById(R.id.current_balance_edit);
        final ImageView refreshCurrentBalance = (ImageView) accountView.findViewById(R.id.refresh_balance_btn);
        final View editCurrentBalance = accountView.findViewById(R.id.edit_balance_btn);
        final ProgressBar syncingProgressBar = (ProgressBar) accountView.findViewById(R.id.syncing_progress_bar);

        final TextView availableCreditLabel = (TextView) accountView.findViewById(R.id.available_credit_label);
        final TextView availableCreditTV = (TextView) accountView.findViewById(R.id.available_credit);
        final TextView balanceDate = (TextView) accountView.findViewById(R.id.balance_date);
        final TextView balanceDateLabel = (TextView) accountView.findViewById(R.id.balance_date_label);
        final TextView lastReportedBalance = (TextView) accountView.findViewById(R.id.last_account_status);
        final TextView owedToMELabel = (TextView) accountView.findViewById(R.id.owedToMELabel);


        View accountItemContainer = accountView.findViewById(R.id.account_item_container);
        View linkedCardsLayout = accountView.findViewById(R.id.linked_cards_layout);
        LinearLayout linkedCardsContainer = (LinearLayout) accountView.findViewById(R.id.linked_cards_container);

        final DataCache cache = DataCache.getInstance(this);

        // The bank is looked up by name in DataCache and may be null. A null bank suppresses the
        // SMS refresh controls below.
        final Bank bank = cache.getBanksByName().get(account.getBankName());
        String accountType = account.getType();

        final String accountId = account.getId();

        // Person accounts get no edit icon, and the edit listener further down is also skipped for
        // them.
        if("user".equals(account.getType())) {
            balanceEditIcon.setVisibility(View.GONE);
        }

        // A tap opens the split transactions for a person account, or the transaction list
        // filtered to this account id for any other type.
        accountItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                if("user".equalsIgnoreCase(account.getType())) {
                    intent = new Intent(AllAccountDetailsActivity.this, SplitAccountTransactionsActivity.class);
                    intent.putExtra("PROPERTY_SPLIT_USER_ACCOUNT_ID", accountId);
                } else {
                    intent = new Intent(AllAccountDetailsActivity.this, AccountTransactionsActivity.class);
                    intent.putExtra("viewType", "account");
                    intent.putExtra("filter", accountId);
                }
                AllAccountDetailsActivity.this.startActivity(intent);
            }
        });

        setBankIcon(typeIcon, account);

        // A non-empty nickname takes precedence over the name built from the bank.
        if(StringUtils.isNotEmpty(account.getNickname())) {
            bankName.setText(account.getNickname());
        } else {
            bankName.setText(account.getDisplayName(bank));
        }

        if(!disableLabels) {
            accountLabelIndicator.setVisibility(View.VISIBLE);

            String systemLabel = account.getSystemLabel();
            // Only a system label of "business" (any case) gets the business colour; anything
            // else, including no label, gets the personal colour.
            if(StringUtils.isNotEmpty(systemLabel) && systemLabel.equalsIgnoreCase("business")) {
                accountLabelIndicator.setBackgroundColor(getResources().getColor(R.color.label_business_color));
            } else {
                accountLabelIndicator.setBackgroundColor(getResources().getColor(R.color.label_personal_color));
            }

        } else {
            accountLabelIndicator.setVisibility(View.GONE);
        }

        // for user account display account id and balance accordingly.
        if("user".equals(account.getType())) {
            // Person rows show the display id as is; other rows show it after a masked "A/c -
            // xxxx" prefix.
            accountNameTV.setText(account.getDisplayAccountId());
            owedToMELabel.setVisibility(View.VISIBLE);
        } else {
            accountNameTV.setText("A/c - xxxx" + account.getDisplayAccountId());
            owedToMELabel.setVisibility(View.GONE);
        }

        double currentBalance = account.getCurrentBalance();
        double outStanding = account.getCurrentOutstanding();
        // Card balances are stored negative and are adjusted by subtracting debits and adding
        // credits. For example, -12,000 with a debit of 2,000 and a credit of 500 gives -13,500,
        // shown as 13,500 in debit colour and labelled as an estimate.
        if("credit-card".equalsIgnoreCase(account.getType())) {
            // apply the net adjustment to the reported balance
            double adjustedBalance = currentBalance - account.getAdjustedDebit() + account.getAdjustedCredit();
            currentBalance = adjustedBalance;
            // Any nonzero adjustment makes the row an estimate. The "Last Reported" line then
            // shows the stored outstanding, not the adjusted figure.
            boolean estimating = (account.getAdjustedCredit() != 0 || account.getAdjustedDebit() != 0);
            if(estimating) {
                balanceDateLabel.setText("Estimated O/S");
                String lastReported = "Last Reported";
                if(account.getDateCurrentUpdated() != null) {
                    lastReported += " (" + datetimeFormat.format(account.getDateCurrentUpdated())+")";
                }
                lastReportedBalance.setText(lastReported +": "+ Utils.getCurrencyFormatNoDecimals().format(outStanding));

                balanceDateLabel.setVisibility(View.VISIBLE);
                balanceDate.setVisibility(View.GONE);
                lastReportedBalance.setVisibility(View.VISIBLE);
            } else {
                if(account.getDateCurrentUpdated() != null) {
                    balanceDateLabel.setText("On: ");
                    balanceDateLabel.setVisibility(View.VISIBLE);
                    balanceDate.setVisibility(View.VISIBLE);
                    balanceDate.setText(datetimeFormat.format(account.getDateCurrentUpdated()));
                } else {
                    balanceDateLabel.setVisibility(View.GONE);
                    balanceDate.setVisibility(View.GONE);
                }

                lastReportedBalance.setVisibility(View.GONE);
            }

            // A zero adjusted balance is treated as unavailable, and the date, last-reported and
            // available-credit fields are all hidden. For example, -500 offset by a 500 credit
            // adjustment lands here.
            if(currentBalance == 0) {
                currentBalanceTV.setText(getString(R.string.balance_not_available));
                currentBalanceTV.setTextColor(getResources().getColor(R.color.debit_color));
                balanceDateLabel.setVisibility(View.GONE);
                balanceDate.setVisibility(View.GONE);
                lastReportedBalance.setVisibility(View.GONE);
                availableCreditLabel.setVisibility(View.GONE);
                availableCreditTV.setVisibility(View.GONE);
            } else {
                if (currentBalance > 0) {
                    currentBalanceTV.setText(Utils.getCurrencyFormatNoDecimals().format(currentBalance));
                    currentBalanceTV.setTextColor(getResources().getColor(R.color.credit_color));
                } else {
                    currentBalanceTV.setText(Utils.getCurrencyFormatNoDecimals().format(currentBalance * -1));
                    currentBalanceTV.setTextColor(getResources().getColor(R.color.debit_color));
                }

                // compute the available credit
                double availableLimit = account.getCurrentTotalLimit();
                // Available credit uses the same adjustment as the balance and is shown only when
                // the card has a positive limit and the result is nonzero. For example, available
                // 38,000 with a 2,000 debit adjustment shows 36,000; a negative result shows its
                // absolute value in debit colour.
                double availableCredit = account.getCurrentAvailable() - account.getAdjustedDebit() + account.getAdjustedCredit();
                if (availableLimit > 0 && availableCredit != 0) {
                    availableCreditTV.setVisibility(View.VISIBLE);
                    availableCreditLabel.setVisibility(View.VISIBLE);
                    if (availableCredit > 0) {
                        availableCreditTV.setText(Utils.getCurrencyFormatNoDecimals().format(availableCredit));
                        availableCreditTV.setTextColor(getResources().getColor(R.color.credit_color));
                    } else {
                        availableCreditTV.setText(Utils.getCurrencyFormatNoDecimals().format(availableCredit * -1));
                        availableCreditTV.setTextColor(getResources().getColor(R.color.debit_color));
                    }
                } else {
                    availableCreditTV.setVisibility(View.GONE);
                    availableCreditLabel.setVisibility(View.GONE);
                }
            }

            // Adds the adjusted, negative balance even when the row shows it as unavailable at
            // zero.
            totalAmtCreditAccounts += currentBalance;
        } else {
            // This branch covers bank, debit-card and person accounts; for them, positive means
            // money held or owed to the user.
            boolean estimating = (account.getAdjustedCredit() != 0 || account.getAdjustedDebit() != 0);
            if(!estimating) {
                if(account.getDateCurrentUpdated() != null) {
                    balanceDateLabel.setText("On: ");
                    balanceDateLabel.setVisibility(View.VISIBLE);
                    balanceDate.setVisibility(View.VISIBLE);
                    balanceDate.setText(datetimeFormat.format(account.getDateCurrentUpdated()));
                } else {
                    balanceDateLabel.setVisibility(View.GONE);
                    balanceDate.setVisibility(View.GONE);
                }

                lastReportedBalance.setVisibility(View.GONE);
            } else {
                // The adjusted balance is the stored balance plus credit minus debit, e.g. 20,000
                // + 1,000 - 3,000 = 18,000 shown as an estimate. The last-reported line keeps the
                // unadjusted absolute value and is blank when that value is zero.
                double adjustedBalance = currentBalance + account.getAdjustedCredit() - account.getAdjustedDebit();
                balanceDateLabel.setText("Estimated Balance");
                String lastReportedLabel = "Last Reported";

                if(account.getDateCurrentUpdated() != null) {
                    lastReportedLabel += " (" + datetimeFormat.format(account.getDateCurrentUpdated()) + ")";
                }

                String lastReportedBalEx = "";
                if(currentBalance > 0) {
                    lastReportedBalEx = lastReportedLabel + ": " + Utils.getCurrencyFormatNoDecimals().format(currentBalance);
                } else if(currentBalance < 0) {
                    lastReportedBalEx = lastReportedLabel +": "+ Utils.getCurrencyFormatNoDecimals().format(currentBalance * -1);
                } else {
                    lastReportedBalEx = "";
                }
                lastReportedBalance.setText(lastReportedBalEx);
                lastReportedBalance.setVisibility(View.VISIBLE);

                balanceDateLabel.setVisibility(View.VISIBLE);
                balanceDate.setVisibility(View.GONE);
                currentBalance = adjustedBalance;
            }

            // The sign is tested after an int cast, so magnitudes below one, such as 0.4 or -0.7,
            // fall into the zero case. That case shows "Settled" for person rows and the
            // unavailable text for others.
            if((int)currentBalance < 0) {
                currentBalanceTV.setTextColor(getResources().getColor(R.color.debit_color));
                currentBalanceTV.setText(Utils.getCurrencyFormatNoDecimals().format(currentBalance * -1));
                // for user accounts show diff messages
                if("user".equals(account.getType())){
                    owedToMELabel.setText("You owe");
                    owedToMELabel.setTextColor(getResources().getColor(R.color.debit_color));
                }
            } else if((int)currentBalance > 0) {
                currentBalanceTV.setTextColor(getResources().getColor(R.color.credit_color));
                currentBalanceTV.setText(Utils.getCurrencyFormatNoDecimals().format(currentBalance));
                if("user".equals(account.getType())){
                    owedToMELabel.setText("Owed to you");
                    owedToMELabel.setTextColor(getResources().getColor(R.color.credit_color));
                }
            } else {
                if("user".equals(account.getType())) {
                    currentBalanceTV.setText("Settled");
                    currentBalanceTV.setTextColor(getResources().getColor(R.color.branevex_accent_color));
                    owedToMELabel.setVisibility(View.GONE);
                } else {
                    currentBalanceTV.setText(getString(R.string.balance_not_available));
                    currentBalanceTV.setTextColor(getResources().getColor(R.color.debit_color));
                }
                lastReportedBalance.setVisibility(View.GONE);
                balanceDate.setVisibility(View.GONE);
                balanceDateLabel.setVisibility(View.GONE);
            }

            availableCreditTV.setVisibility(View.GONE);
            availableCreditLabel.setVisibility(View.GONE);

            // Only "bank" rows feed the bank total, while every row, including person rows, feeds
            // netAmount below.
            if("bank".equalsIgnoreCase(account.getType())) {
                totalAmtBankAccounts += currentBalance;
            }
        }

        netAmount += currentBalance;
        // The edit field always starts hidden; the edit button reveals it.
        currentBalanceEdit.setVisibility(View.GONE);
        // EditText Listeners
        if(!"user".equals(account.getType())) {
            editCurrentBalance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pre-fills the adjusted balance, or 0 when the stored balance is 0, and
                    // negates it for cards so the user edits a positive outstanding. For example,
                    // a stored card balance of -13,000 with no adjustments pre-fills "13000.0".
                    double balance = (account.getCurrentBalance()==0) ? 0 : (account.getCurrentBalance() - account.getAdjustedDebit() + account.getAdjustedCredit());
                    currentBalanceTV.setVisibility(View.GONE);

                    // credit card will have -ve outstanding in the DB but we should display +ve for edit
                    if("credit-card".equals(account.getType())) {
                        balance = -1 * balance;
                    }

                    currentBalanceEdit.setText("" + balance);
                    currentBalanceEdit.setVisibility(View.VISIBLE);
                    currentBalanceEdit.requestFocus();

                    // Sums getTop of each ancestor up to accountsScrollView to get the field's
                    // offset inside it, then scrolls to the field's vertical midpoint after 500
                    // ms. For example, ancestor tops of 40 and 1200 with a field spanning 10 to 60
                    // scroll to (1250+1300)/2 = 1275. The loop needs accountsScrollView to be an
                    // ancestor of the field.
                    final Runnable r = new Runnable() {

                        @Override
                        public void run() {

                            // offset of the edit field's parent within the scroll view
                            int top = 0;
                            View ll = (View) currentBalanceEdit.getParent();
                            while (!ll.equals(accountsScrollView)) {
                                top += ll.getTop();
                                ll = (View) ll.getParent();
                            }
                            final int finalTop = currentBalanceEdit.getTop() + top;
                            final int finalBottom = top + currentBalanceEdit.getBottom();
                            accountsScrollView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    accountsScrollView.smoothScrollTo(0, (finalTop + finalBottom) / 2);
                                }
                            }, 500);

                        }
                    };
                    new Thread(r).start();
                }
            });
        }

        currentBalanceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView payField, int actionId,
                KeyEvent event) {

                // Text that is unparsable parses as 0 and gets the same rejection as a typed zero.
                // Returning false keeps the field open, so zero cannot be saved as a balance.
                String str = currentBalanceEdit.getText().toString();
                double bal = 0;
                try {
                    bal = Double.parseDouble(str);
                } catch (Exception e) {
                }
                if (bal == 0) {
                    Toast.makeText(AllAccountDetailsActivity.this, "Please enter a valid balance amount", Toast.LENGTH_LONG).show();
                    return false;
                } else {
                    currentBalanceTV.setVisibility(View.VISIBLE);
                    // This text is replaced a few lines later by the signed, coloured value.
                    currentBalanceTV.setText(Utils.getCurrencyFormatNoDecimals().format(bal));
                    currentBalanceEdit.setVisibility(View.GONE);

                    // The old adjusted balance is taken off netAmount before the account is
                    // overwritten, and the new stored balance is added back afterwards. The order
                    // matters: swapping it would cancel out the update.
                    netAmount -= account.getCurrentBalance() + account.getAdjustedCredit() - account.getAdjustedDebit();

                    // For a card, the typed figure is the outstanding: it is stored as the
                    // outstanding, and its negative is stored as the balance. For example, typing
                    // 13,500 against a 50,000 limit stores -13,500 and an available credit of
                    // 36,500.
                    account.setCurrentBalance(bal);
                    if ("credit-card".equals(account.getType())) {
                        account.setCurrentOutstanding(bal);
                        bal = -1*bal;
                        account.setCurrentBalance(bal);

                        // compute the available credit
                        double availableLimit = account.getCurrentTotalLimit();
                        double availableCredit = availableLimit + bal;
                        // The account's stored available credit changes only when the figure is
                        // shown, i.e. the limit is positive and the result is nonzero.
                        if (availableLimit > 0 && availableCredit != 0) {
                            availableCreditTV.setVisibility(View.VISIBLE);
                            availableCreditLabel.setVisibility(View.VISIBLE);
                            account.setCurrentAvailable(availableCredit);
                            if (availableCredit > 0) {
                                availableCreditTV.setText(Utils.getCurrencyFormatNoDecimals().format(availableCredit));
                                availableCreditTV.setTextColor(getResources().getColor(R.color.credit_color));
                            } else {
                                availableCreditTV.setText(Utils.getCurrencyFormatNoDecimals().format(availableCredit * -1));
                                availableCreditTV.setTextColor(getResources().getColor(R.color.debit_color));
                            }
                        } else {
                            availableCreditTV.setVisibility(View.GONE);
                            availableCreditLabel.setVisibility(View.GONE);
                        }
                    }

                    // bal is already negated for cards, so a typed outstanding of 13,500 appears
                    // as 13,500 in debit colour. A bank balance typed as -200 appears as 200 in
                    // debit colour.
                    if (bal > 0) {
                        currentBalanceTV.setText(Utils.getCurrencyFormatNoDecimals().format(bal));
                        currentBalanceTV.setTextColor(getResources().getColor(R.color.credit_color));
                    } else {
                        currentBalanceTV.setText(Utils.getCurrencyFormatNoDecimals().format(bal * -1));
                        currentBalanceTV.setTextColor(getResources().getColor(R.color.debit_color));
                    }

                    // Clearing both adjustments makes the typed value the plain reported balance,
                    // so the next rebuild shows no estimate.
                    account.setDateCurrentUpdated(new Date());
                    account.setAdjustedCredit(0);
                    account.setAdjustedDebit(0);

                    // Only netAmount and the header are updated here; the bank and card section
                    // totals are recomputed on the next initializeView.
                    netAmount += account.getCurrentBalance();
                    setCurrentBalance();
                    // The account object, already modified in memory, is written by a background
                    // AsyncTask.
                    new SaveBalanceTask().execute(account);

                    Bundle bundle = new Bundle();
                    bundle.putString("Action", "Done");
                    if("credit-card".equalsIgnoreCase(account.getType())){
                        logEvent("Credit card Outstanding Edit", bundle);
                    } else{
                        logEvent("Bank Account Balance Edit", bundle);
                    }

                    return true;
                }
            }
        });

        currentBalanceEdit.setOnFocusChangeListener(
            new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    if (hasFocus) {
                        if("credit-card".equalsIgnoreCase(account.getType())){
                            logEvent("Touch Credit card Outstanding Edit");
                        } else{
                            logEvent("Touch Bank Account Balance Edit");
                        }
                        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .showSoftInput(v, InputMethodManager.SHOW_FORCED);
                    } else {
                        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(v.getWindowToken(), 0);
                        currentBalanceTV.setVisibility(View.VISIBLE);
                        currentBalanceEdit.setVisibility(View.GONE);

                    }
                }
            });

        // Both controls start hidden; only bank or card rows whose bank has SMS contacts can
        // reveal one of them below.
        refreshCurrentBalance.setVisibility(View.GONE);
        syncingProgressBar.setVisibility(View.GONE);


        // A bank row lists every unlinked card of its bank id (unchecked) and every card linked to
        // this account (checked). Cards linked to another account of the same bank are skipped.
        // For example, three cards of which one is linked elsewhere give a count of two.
        int debitCardCount = 0;
        if("bank".equalsIgnoreCase(account.getType())) {
            List<UserAccount> debitCards = debitCardsMap.get(account.getBankId());
            if(debitCards != null) {
                int dcIndex = 0;
                for(UserAccount linkedDebitCard : debitCards) {
                    if(StringUtils.isEmpty(linkedDebitCard.getParentAccountId())) {
                        linkedCardsContainer.addView(addLinkedCard(account, linkedDebitCard, false, dcIndex));
                        dcIndex++;
                        debitCardCount++;
                    } else if(StringUtils.isNotEmpty(linkedDebitCard.getParentAccountId()) &&
                        linkedDebitCard.getParentAccountId().equalsIgnoreCase(account.getId())) {
                        linkedCardsContainer.addView(addLinkedCard(account, linkedDebitCard, true, dcIndex));
                        debitCardCount++;
                        dcIndex++;
                    }
                }
            }

            // An SMS refresh needs a bank with at least one SMS contact or enquiry number. It is
            // allowed when an enquiry number exists, or when a BALANCE template exists that is
            // either unrestricted or the user is a tester.
            if(bank != null && (StringUtils.isNotEmpty(bank.getPrimarySmsContact()) ||
                StringUtils.isNotEmpty(bank.getPrimarySmsContactShort()) ||
                StringUtils.isNotEmpty(bank.getBalanceEnquiryNumber()))) {
                BankSmsTemplate balanceSmsTemplate = bank.getSmsTemplate("BALANCE");
                boolean allowSBC = (StringUtils.isNotEmpty(bank.getBalanceEnquiryNumber())) || (balanceSmsTemplate != null
                    && (!balanceSmsTemplate.isRestricted() || Utils.isWhizTester(getUser().getEmail())));
                if(!allowSBC) {
                } else {
                    // The spinner shows when the stored OK-press time is later than the last
                    // balance update and less than five minutes old. For example, a press 2
                    // minutes ago after an update an hour earlier shows the spinner; 6 minutes
                    // later the refresh button returns.
                    long okBtnPressedTime = Utils.getLong(this, "SBC_" + account.getDisplayAccountId() + "_OK_PRESSED", 0);
                    long updateDateTime = account.getDateCurrentUpdated() != null ? account.getDateCurrentUpdated().getTime() : 0;
                    boolean showProgress = ((updateDateTime - okBtnPressedTime) < 0 && (System.currentTimeMillis() - okBtnPressedTime) < FIVE_MINUTES);
                    if (showProgress) {
                        syncingProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        refreshCurrentBalance.setVisibility(View.VISIBLE);
                        refreshCurrentBalance.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestRefreshBalance(bank, account);
                            }
                        });
                    }
                }
            }
        }

        // Credit cards follow the same rules, but with the card contacts, the card enquiry number
        // and the CC_BALANCE template.
        if("credit-card".equalsIgnoreCase(account.getType())
            && bank != null && (StringUtils.isNotEmpty(bank.getCcPrimarySmsContact()) ||
            StringUtils.isNotEmpty(bank.getCcPrimarySmsContactShort()) ||
            StringUtils.isNotEmpty(bank.getCcBalEnquiryNumber()))) {

            BankSmsTemplate balanceSmsTemplate = bank.getSmsTemplate("CC_BALANCE");
            boolean allowSBC = (StringUtils.isNotEmpty(bank.getCcBalEnquiryNumber())) || (balanceSmsTemplate != null
                && (!balanceSmsTemplate.isRestricted() || Utils.isWhizTester(getUser().getEmail())));

            if(!allowSBC) {
            } else {
                long okBtnPressedTime = Utils.getLong(this, "SBC_" + account.getDisplayAccountId() + "_OK_PRESSED", 0);
                long updateDateTime = account.getDateCurrentUpdated() != null ? account.getDateCurrentUpdated().getTime() : 0;
                boolean showProgress = ((updateDateTime - okBtnPressedTime) < 0 && (System.currentTimeMillis() - okBtnPressedTime) < FIVE_MINUTES);
                if (showProgress) {
                    syncingProgressBar.setVisibility(View.VISIBLE);
                } else {
                    refreshCurrentBalance.setVisibility(View.VISIBLE);
                    refreshCurrentBalance.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestRefreshCCBalance(bank, account);
                            logEvent("Credit Card Refresh");
                        }
                    });
                }
            }
        }

        // The linked-card area appears only when the checkbox preference is on and this row
        // collected at least one card.
        boolean showDCs = (showLinkedDebitCards && debitCardCount > 0);
        linkedCardsLayout.setVisibility(showDCs ? View.VISIBLE : View.GONE);

        return accountView;
    }

    final void requestRefreshCCBalance(Bank bank, UserAccount account) {
        // The task receives the bank id and then the account id as a two-element string array; the
        // bank argument must not be null.
        new CcBalanceSmsBankingTask(this).execute(new String[]{bank.getId(), account.getId()});
    }

    final void requestRefreshBalance(Bank bank, UserAccount account) {
        new BalanceSmsBankingTask(this).execute(new String[]{bank.getId(), account.getId()});
    }

    /**
     * Builds one sub-row for a debit card under a bank row. The first sub-row hides its separator,
     * and the label combines the type (or "Unknown") with the card's display id.
     */
    private View addLinkedCard(final UserAccount bankAccount, final UserAccount debitCard, boolean linked, int index) {
        View linkedCard = getLayoutInflater().inflate(R.layout.account_item_card, null, false);
        View topSeparator = linkedCard.findViewById(R.id.top_separator);
        if(index == 0) {
            topSeparator.setVisibility(View.GONE);
        } else {
            topSeparator.setVisibility(View.VISIBLE);
        }

        TextView cardId = (TextView) linkedCard.findViewById(R.id.account_id);
        String type = debitCard.getType();
        String cardType = Utils.getDisplayStr(type, "Unknown");
        cardId.setText(cardType + " - " + debitCard.getDisplayAccountId());
        final CheckBox linkCheckbox = (CheckBox) linkedCard.findViewById(R.id.link_checkbox);
        linkCheckbox.setChecked(linked);
        linkCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click listener runs after the checkbox has already toggled, so its new state
                // selects link or unlink. Each confirmation dialog restores the previous state on
                // cancel.
                if(linkCheckbox.isChecked()) {
                    linkDebitCard(linkCheckbox, debitCard, bankAccount);
                } else {
                    unlinkDebitCard(linkCheckbox, debitCard, bankAccount);
                }
            }
        });

        return linkedCard;
    }

    /**
     * Asks for confirmation, then makes the bank account the card's parent, clears the card's
     * delinked flag and saves it. The checkbox stays disabled behind a progress dialog that cannot
     * be cancelled until EditAccountTask reports back; one second later the view is rebuilt.
     */
    final void linkDebitCard(final CheckBox linkCheckbox, final UserAccount debitCard, final UserAccount bankAccount) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.link_debitcard_msg).setTitle(R.string.link_debitcard_title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(dialog != null) dialog.dismiss();

                // A null connection does nothing beyond closing the dialog, and the checkbox stays
                // checked.
                final ConnectionSource connectionSource = getConnection();
                if(connectionSource != null) {
                    try {
                        UserAccountDao dao = DaoFactory.getUserAccountDao(connectionSource);
                        debitCard.setParentAccountId(bankAccount.getId());
                        debitCard.setUserDelinkedDC(false);
                        dao.update(debitCard);

                        // copy over the latest balance from debitCard to bankAccount
                        boolean b = DateUtils.isAfterDay(debitCard.getDateCurrentUpdated(), bankAccount.getDateCurrentUpdated());
                        if(b) {
                            bankAccount.setCurrentBalance(debitCard.getCurrentBalance());
                            bankAccount.setLastReportedBalance(debitCard.getLastReportedBalance());
                            bankAccount.setDateCurrentUpdated(debitCard.getDateCurrentUpdated());
                            bankAccount.setDateLastReported(debitCard.getDateLastReported());
                            dao.update(bankAccount);
                        }

                        linkCheckbox.setEnabled(false);
                        final ProgressDialog progressDialog = new ProgressDialog(AllAccountDetailsActivity.this);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                        progressDialog.setTitle("Syncing account changes ...");
                        progressDialog.show();
                        EditAccountTask editAccountTask = new EditAccountTask(AllAccountDetailsActivity.this, debitCard, false, null, false, null, true, null, null, false);
                        editAccountTask.setListener(new SyncCallback(){
                            @Override
                            public void execute() {
                                new Handler().postDelayed(new Runnable(){
                                    public void run(){
                                        linkCheckbox.setEnabled(true);
                                        linkCheckbox.setChecked(true);
                                        progressDialog.dismiss();
                                        initializeView();
                                    }
                                }, 1000L);
                            }
                        });
                        editAccountTask.execute();
                    } catch (Exception e) {
                        Log.e(TAG, "error linking accounts: " + debitCard.getId() + " --> " + bankAccount.getId(), e);
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(dialog != null) dialog.dismiss();
                linkCheckbox.setChecked(false);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Asks for confirmation, then clears the card's parent, marks it as delinked by the user,
     * saves it and rebuilds the view at once. Unlike linking, no sync task runs.
     */
    final void unlinkDebitCard(final CheckBox linkCheckbox, final UserAccount debitCard, final UserAccount bankAccount) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.unlink_debitcard_msg).setTitle(R.string.unlink_debitcard_title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(dialog != null) dialog.dismiss();

                final ConnectionSource connectionSource = getConnection();
                if(connectionSource != null) {
                    try {
                        UserAccountDao dao = DaoFactory.getUserAccountDao(connectionSource);
                        debitCard.setParentAccountId(null);
                        debitCard.setUserDelinkedDC(true);
                        dao.update(debitCard);
                        linkCheckbox.setChecked(false);

                        initializeView();
                    } catch (Exception e) {
                        Log.e(TAG, "error unlinking accounts: " + debitCard.getId() + " --> " + bankAccount.getId(), e);
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(dialog != null) dialog.dismiss();
                linkCheckbox.setChecked(true);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so SMS send results are handled only while
        // the screen is in the foreground; the two calls must stay paired.
        registerReceiver(smsSentReceiver, new IntentFilter("on_complete_intent_balance_check_sms_sent"));

        // A tutorial overlay still showing when the screen resumes is dismissed. The field keeps
        // its reference, so showMeSomeTutorial will not create another one.
        if(multiViewFocusedDialogFragment != null && multiViewFocusedDialogFragment.isVisible()) {
            multiViewFocusedDialogFragment.dismiss();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(smsSentReceiver);
        // Resetting the count means the six taps for clickCounter must all happen within one
        // visit.
        clicks = 0;
    }

    @Override
    public BroadcastReceiver getUpdatesHandler() {
        return updatesHandler;
    }

    @Override
    public IntentFilter getIntentFilter() {
        // Each call also registers updatesHandler with this filter, in addition to returning it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.branevex.NEW_SMS");
        filter.addAction("sync_complete");
        registerReceiver(updatesHandler, filter);
        return filter;
    }

    /**
     * Any new-SMS or sync-complete broadcast reloads the data through the inherited
     * initializeDataAsync.
     */
    private final BroadcastReceiver updatesHandler = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            initializeDataAsync();
        }
    };

    BroadcastReceiver smsSentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String s = "";
            // A missing extra falls to the default value, which matches no case. Any unlisted code
            // leaves s empty, so the toast has no text.
            final int resultCode = arg1.hasExtra("result_code") ? arg1.getIntExtra("result_code", -19870607) : -19870607;
            switch (resultCode) {
                case Activity.RESULT_OK:
                    s = "SMS sent! Wait to receive updated a/c balance";
                    break;

                case -1001:
                    s = "Something went wrong. Please try again later.";
                    break;

                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    s = "Failed to send SMS. Please try again later.";
                    break;

                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    s = "Failed to send SMS. No service";
                    break;

                case SmsManager.RESULT_ERROR_NULL_PDU:
                    s = "Failed to send SMS. Please try again later.";
                    break;

                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    s = "Failed to send SMS. No connectivity.";
                    break;
            }
            // The view is rebuilt so each row re-reads its OK-press time and switches between the
            // spinner and the refresh button.
            initializeView();
            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public String getScreenName() {
        return "All Accounts View";
    }

    /**
     * Rebuilds the three account lists and the debit-card map from every stored account. It skips
     * inactive ones and attaches each child account to its parent. Sorting and the tester flag run
     * whenever a connection exists, even if the query failed.
     */
    @Override
    protected void initializeData() {
        final ConnectionSource connectionSource = getConnection();
        if(connectionSource != null) {
            try {
                UserAccountDao dao = DaoFactory.getUserAccountDao(connectionSource, true);
                List<UserAccount> allAccounts = dao.queryForAll();

                CaseInsensitiveMap<List<UserAccount>> debitCardsMap = new CaseInsensitiveMap<>();
                HashMap<String, UserAccount> userAccountsMap = new CaseInsensitiveMap<>();
                for(UserAccount userAccount : allAccounts) {
                    // Inactive accounts enter neither map, but the linking loop below walks all
                    // accounts, so an inactive child can still attach to an active parent.
                    if(!userAccount.isAccountInactive()) {
                        // Only top-level bank, card and person accounts become parents; a linked
                        // bank account, for example, appears in no list.
                        if (userAccount.getParentAccountId() == null
                            && ("bank".equalsIgnoreCase(userAccount.getType())
                            || "credit-card".equalsIgnoreCase(userAccount.getType())
                            || "user".equalsIgnoreCase(userAccount.getType()))) {
                            userAccountsMap.put(userAccount.getId(), userAccount);
                        }

                        // Debit cards are grouped by bank id whether or not they have a parent, so
                        // every bank row can offer them for linking.
                        if ("debit-card".equalsIgnoreCase(userAccount.getType())) {
                            List<UserAccount> dc = debitCardsMap.get(userAccount.getBankId());
                            if (dc == null) {
                                dc = new ArrayList<>();
                                debitCardsMap.putIgnoreCase(userAccount.getBankId(), dc);
                            }
                            dc.add(userAccount);
                        }
                    }
                }

                // The field is replaced with a new map rather than cleared, leaving any earlier
                // copy untouched.
                this.bankDebitCardsMap = debitCardsMap;

                for(UserAccount ua : allAccounts) {
                    if(ua.getParentAccountId() != null) {
                        // The parent must be in userAccountsMap, i.e. active, top-level and of one
                        // of the three types; otherwise the bad reference is only logged.
                        UserAccount parentAccount = userAccountsMap.get(ua.getParentAccountId());
                        if(parentAccount != null) {
                            parentAccount.addLinkedAccount(ua);
                        } else {
                            Log.e(TAG, "Invalid parent reference: " + ua.getParentAccountId());
                        }
                    }
                }
                debitAccountList.clear();
                creditAccountList.clear();
                userAccountList.clear();
                showRefresh = false;
                // Person accounts marked deleted are dropped, and at least one remaining person
                // account turns on the refresh action.
                for(UserAccount ua : userAccountsMap.values()) {
                    if("credit-card".equalsIgnoreCase(ua.getType())) {
                        creditAccountList.add(ua);
                    } else if("bank".equalsIgnoreCase(ua.getType())) {
                        debitAccountList.add(ua);
                    }
                    else if ("user".equalsIgnoreCase(ua.getType())){
                        if(!ua.isDeleted()) {
                            userAccountList.add(ua);
                            showRefresh = true;
                        }
                    }
                }
                showRefresh = showRefresh && !AppConfig.cacheEnabled;

            } catch (SQLException e) {
                Log.e(TAG, "error getting user accounts", e);
            }
            // Sorting runs even after an SQLException, on whatever the lists hold at that point.
            // Bank accounts and cards go by bank name ascending, then by name descending. Both
            // comparators treat a null bank name as empty and need non-null names.
            Collections.sort(debitAccountList, new Comparator<UserAccount>() {
                @Override
                public int compare(UserAccount lhs, UserAccount rhs) {
                    int result = (lhs.getBankName() == null ? "" : lhs.getBankName()).compareTo(rhs.getBankName() == null ? "" : rhs.getBankName());
                    if(result == 0) {
                        result = rhs.getName().compareTo(lhs.getName());
                    }
                    return result;
                }
            });
            Collections.sort(creditAccountList, new Comparator<UserAccount>() {
                @Override
                public int compare(UserAccount lhs, UserAccount rhs) {
                    int result = (lhs.getBankName() == null ? "" : lhs.getBankName()).compareTo(rhs.getBankName() == null ? "" : rhs.getBankName());
                    if(result == 0) {
                        result = rhs.getName().compareTo(lhs.getName());
                    }
                    return result;
                }
            });

            // Person accounts sort by name ascending, which needs non-null names.
            Collections.sort(userAccountList, new Comparator<UserAccount>() {
                @Override
                public int compare(UserAccount lhs, UserAccount rhs) {
                    int result = lhs.getName().compareTo(rhs.getName());
                    return result;
                }
            });

            // Re-evaluated on every load; it gates the long-press statement export.
            whizTester = Utils.isWhizTester(getUser().getEmail());
        }
    }

    /**
     * A person account gets a placeholder, then its contact picture when a Contact with the same
     * id exists. Any other account tries, in order: a drawable named from the bank's name with
     * non-alphanumeric runs turned into underscores, an http logo URL, a drawable from the
     * account's bank name with those runs removed, and finally the unknown-bank icon. For example,
     * "State Bank" tries bank_state_bank, then bank_statebank.
     */
    protected void setBankIcon(ImageView imageView, UserAccount ua) {
        if("user".equalsIgnoreCase(ua.getType())) {
            imageView.setImageResource(R.drawable.silhouette);
            ConnectionSource connectionSource = null;
            try {
                connectionSource = getConnection();
                Contact contact = DaoFactory.getContactDao(connectionSource).queryForId(ua.getId());
                if (contact != null) {
                    ContactUtils.setContactImage(this, imageView, contact.getProfilePicture(), R.drawable.ic_split_silhoutte, 32);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            Bank b = ua.getBankName() != null ? DataCache.getInstance(this).getBanksByName().get(ua.getBankName()) : null;
            boolean icnSet = false;
            int resId = 0;
            if (b != null) {
                String bankId = b.getName();
                if (bankId != null) {
                    bankId = bankId.toLowerCase().replaceAll("[^a-z0-9]+", "_");
                }
                String resourceName = bankId != null ? "bank_" + bankId : "";

                // getIdentifier returns 0 when no such drawable exists, which sends the lookup on
                // to the logo fallback.
                resId = getResources().getIdentifier(resourceName, "drawable", getPackageName());
                if (resId > 0) {
                    imageView.setImageResource(resId);
                    icnSet = true;
                } else {
                    String bankLogo = b.getLogo();
                    if (bankLogo != null && bankLogo.startsWith("http")) {
                        ImageLoader.getInstance().displayImage(bankLogo, imageView, Utils.BANK_IMAGE_OPTIONS);
                        icnSet = true;
                    }
                }
            }

            if (!icnSet) {
                String bankId = ua.getBankName();
                if (bankId != null) {
                    bankId = bankId.toLowerCase().replaceAll("[^a-z0-9]+", "");
                }
                String resourceName = bankId != null ? "bank_" + bankId : "";
                resId = getResources().getIdentifier(resourceName, "drawable", getPackageName());
                if (resId > 0) {
                    imageView.setImageResource(resId);
                    icnSet = true;
                }
            }

            if (!icnSet) {
                imageView.setImageResource(R.drawable.bank_unknown);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The posted runnable runs after the current message, once the menu has been laid out, so
        // the settings icon can be found before the tutorial is triggered.
        boolean handled = super.onCreateOptionsMenu(menu);
        // wait for menu layout to complete, then trigger tutorial.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                navSettingsIcon = findViewById(R.id.action_account_settings);
                mTutorialWaiter.sendEmptyMessage(0);
            }
        });

        // show the calculated-balance test option to testers only
        final String email = getUser().getEmail();
        // The calculated-balance test item is made visible only for testers, and only when the
        // base menu was created.
        if(handled && Utils.isWhizTester(email)) {
            final MenuItem item = menu.findItem(R.id.options_test_calculated_balance);
            if (item != null) {
                item.setVisible(true);
            }
        }
        return handled;
    }

    @Override
    protected boolean showActionAccountSettings() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        final int itemId = item.getItemId();
        if (itemId == R.id.action_account_settings) {
            Bundle params = new Bundle();
            params.putString("source", "Toolbar");
            logEvent("Account Settings", params);
            startActivity(new Intent(AllAccountDetailsActivity.this, AccountSettingsActivity.class));
        } else if (itemId == R.id.options_test_calculated_balance) {
            // Each selection flips dummy mode and rebuilds the rows. Turning it off does not undo
            // values already written into account objects.
            USE_DUMMY_AMOUNTS = ! USE_DUMMY_AMOUNTS;
            DUMMY_DEBIT = 0.0d;
            DUMMY_CREDIT = 5000.0d;
            initializeView();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Rebuilds the rows from the current lists without reloading data.
     */
    public void dialogCancelled() {
        initializeView();
    }

    @Override
    protected boolean showActionViewFilter() {
        return true;
    }

    @Override
    protected void clearCache() {
        // The person list is left as it is; only the bank and card lists and the debit-card map
        // are emptied.
        super.clearCache();
        debitAccountList.clear();
        creditAccountList.clear();
        bankDebitCardsMap.clear();
    }

    public void addNewAccount(View view) {
        Utils.launchAddAccountDialog(this);
    }

    class IntializeViewTask2 extends AsyncTaskLoader<Void> {

        public IntializeViewTask2(Context context) {
            super(context);
        }

        @Override
        public Void loadInBackground() {
            return null;
        }

        @Override
        public void deliverResult(Void result) {
            super.deliverResult(result);
        }

    }

    /**
     * Saves the first account passed in; a failure is logged without its exception and nothing is
     * reported to the screen.
     */
    class SaveBalanceTask extends AsyncTask<UserAccount, Void, Void> {

        @Override
        protected Void doInBackground(UserAccount... arg0) {

            ConnectionSource connectionSource = getConnection();
            if (connectionSource != null) {
                try {
                    DaoFactory.getUserAccountDao(connectionSource).update(arg0[0]);
                } catch (Exception e) {
                    Log.e(TAG, "error saving account");
                }
            }

            return null;
        }

    }

    private int clicks;

    /**
     * Each call counts a tap. In debug mode, the sixth tap flips the "income_alert" preference,
     * announces it and resets the count. Outside debug mode the count only grows until onPause
     * resets it.
     */
    @Override
    public void clickCounter() {
        clicks++;
        if (AppConfig.debugMode) {
            if (clicks >= 6) {
                boolean enable = !Utils.getBoolean(this, "income_alert", false);
                clicks = 0;
                if (enable) {
                    Toast.makeText(this, "Yipeee, you have unlocked Income Alert", Toast.LENGTH_LONG).show();
                    Bundle bundle = new Bundle();
                    bundle.putString("Action", "Enabled");
                    logEvent("Income Alert", bundle);
                } else {
                    Toast.makeText(this, "Disabling Income Alert", Toast.LENGTH_LONG).show();
                    Bundle bundle = new Bundle();
                    bundle.putString("Action", "Disabled");
                    logEvent("Income Alert", bundle);
                }
                Utils.putBoolean(this, "income_alert", enable);
            }
        }
    }

    @Override
    protected boolean showRefresh() {
        return showRefresh;
    }

    @Override
    protected void onRefreshClicked() {
        Bundle params = new Bundle();
        params.putString("source", "Toolbar");
        logEvent("Split Refresh", params);
        SyncUtils.TriggerSyncSplitDataOnly(this);
        Toast.makeText(this, "Syncing split transactions", Toast.LENGTH_LONG).show();
    }

    /**
     * Set in initializeData; controls the long-press export.
     */
    boolean whizTester;
    /**
     * Blocks a second export until onActivityResult sees the email request code.
     */
    private boolean preparingStatement = false;

    public void generateConsolidatedStatement() {
        if (!preparingStatement) {
            preparingStatement = true;
            Bundle bundle = new Bundle();
            bundle.putString("Action", "Clicked");
            logEvent("Email Statement", bundle);
            new ExportAsyncTask().execute(new Void[]{null});
        }
    }

    /**
     * Set on the background thread and read in onPostExecute and onActivityResult to locate and
     * delete the exported file.
     */
    String fileName;

    /**
     * Writes the consolidated CSV off the UI thread, then opens an email chooser addressed to the
     * user with the file attached. The second setType replaces the first, so the intent is sent as
     * message/rfc822.
     */
    class ExportAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            Toast.makeText(AllAccountDetailsActivity.this, "Preparing statement...", Toast.LENGTH_LONG).show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            fileName = "finapp-consolidated-statement.csv";
            TransactionCsvExporter.exportTransactionsCsv(AllAccountDetailsActivity.this, fileName);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Uri uri = Uri.fromFile(getStorage().getFile(fileName, false));
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/email");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getUser().getEmail()});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Consolidated statement of your account: " + getUser().getEmail());
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Consolidated statement is attached");
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.setType("message/rfc822");
            AllAccountDetailsActivity.this.startActivityForResult(Intent.createChooser(sendIntent, "Email consolidated statement"), REQUEST_CODE_EMAIL_STATEMENT);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch(requestCode) {
            case REQUEST_CODE_EMAIL_STATEMENT:
                preparingStatement = false;
                try {
                    getStorage().deleteFile(fileName);
                } catch (Exception e) {
                    // ignore...anyways the file will be created every time
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    // ------------ Tutorial code

    private SingleViewFocusedDialogFragment mSingleViewFocusedDialogFragment;
    private MultiViewFocusedDialogFragment multiViewFocusedDialogFragment;
    private List<CircleOverlayProperties> mCircleOverlayProperties = new ArrayList<>();

    /**
     * Bound to the main looper, so fillUpTutorialScreens runs on the UI thread no matter which
     * thread sends the message.
     */
    Handler mTutorialWaiter = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            fillUpTutorialScreens(isFirstTimeLoad());
        }
    };

    /**
     * The add button's circle is centred using its position within its parent; the settings icon's
     * circle uses its screen position, horizontally centred, at its top edge. Steps are appended
     * on every call, settings first when that icon exists, but only the list as it stands when the
     * fragment is first shown is used.
     */
    final void fillUpTutorialScreens(final boolean shouldShow) {
        if(fabAdd == null) {
            fabAdd = (FloatingActionButton) findViewById(R.id.add_button);
        }

        final float w = fabAdd.getWidth();
        final float h = fabAdd.getHeight();
        float x = (w / 2) + fabAdd.getX();
        float y = (h / 2) + fabAdd.getY();
        final CircleOverlayProperties addBtnProperties = new CircleOverlayProperties(x, y, w, h, Color.parseColor("#D9000000"), "Add Bank accounts,\nCredit/Debit cards", 50, OverlayPosition.FLOATING_BUTTON);

        if(navSettingsIcon != null) {
            int[] coord = new int[2];
            navSettingsIcon.getLocationOnScreen(coord);
            float navWidth = navSettingsIcon.getWidth();
            float navHeight = navSettingsIcon.getHeight();
            float navX = coord[0] + (navWidth / 2);
            float navY = coord[1];
            final CircleOverlayProperties navMenuCircleProperties = new CircleOverlayProperties(navX, navY, navWidth, navHeight, Color.parseColor("#D9000000"), "Manage your Accounts\nAdd, Edit & Hide", 50, OverlayPosition.TOOLBAR_ICON);
            mCircleOverlayProperties.add(navMenuCircleProperties);
            mCircleOverlayProperties.add(addBtnProperties);
            showMeSomeTutorial(shouldShow);

        } else {
            // settings icon not available, show only the add button step
            mCircleOverlayProperties.add(addBtnProperties);
            showMeSomeTutorial(shouldShow);
        }
    }

    /**
     * The fragment is created at most once, and only when shouldShow is true. Once the field is
     * set, later calls do nothing, even after the fragment is dismissed.
     */
    private void showMeSomeTutorial(boolean shouldShow) {
        if(multiViewFocusedDialogFragment == null) {
            if(shouldShow) {

                multiViewFocusedDialogFragment = MultiViewFocusedDialogFragment.newInstance()
                                                                    .setActivity(this)
                                                                    .setSteps(mCircleOverlayProperties);
                multiViewFocusedDialogFragment.show(getSupportFragmentManager(), "SomeTag");
            }
        }
    }
}
