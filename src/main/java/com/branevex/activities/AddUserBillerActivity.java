/*
 * Collects the details of a new user biller on one screen and hands the finished record to
 * AddUserBillerTask. onCreate reads the intent extras and binds the views. initializeData then
 * loads credit-card accounts, the account ids of existing billers and an optional source
 * transaction. initializeView uses those results, so it must run after initializeData: it builds
 * the biller, card and cycle spinners and prefills fields from the transaction. Two nested
 * date-picker fragments write the due date and the bill start and end dates back into
 * package-private fields that createUserBiller later reads. Saving validates the input, rejects
 * duplicate account ids, converts the dates into month and day fields, and starts the task.
 */
package com.branevex.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.BillerAdapter;
import com.branevex.HeaderSpinnerAdapter;
import com.branevex.UserAccountAdapter;
import com.branevex.Utils;
import com.branevex.cache.DataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.model.Biller;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserBiller.BILLER_CYCLE;
import com.branevex.db.model.UserTransaction;
import com.branevex.dialog.SaveChangesDialogFragment;
import com.branevex.tasks.AddUserBillerTask;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Form activity that works inside BaseActivity's lifecycle hooks. Picks made in one spinner can
 * change other fields, so the order in which listeners fire affects what ends up in the text
 * fields at save time.
 */
public class AddUserBillerActivity extends BaseActivity {

    /**
     * Header text for position 0 of the biller spinner. Because of this header, every real biller
     * sits one position past its list index.
     */
    public static final String SELECT_BILLER = "Select a Biller";
    /**
     * Header text for position 0 of the credit-card spinner, which shifts card positions by one in
     * the same way.
     */
    public static final String SELECT_CC_ACCOUNT = "Select Credit Card Account";

    /**
     * Shared by the activity and both picker fragments to show the day, month and year of a chosen
     * date in three separate text views.
     */
    static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("dd");
    static final SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat("MMM");
    static final SimpleDateFormat YEAR_FORMAT = new SimpleDateFormat("yyyy");

    /**
     * Biller id from the "biller_id" extra. When it is non-empty, onCreate uses it to preselect
     * selectedBiller from the cache.
     */
    private String billerId;
    /**
     * Transaction id from the "txnId" extra. It stays 0 when the extra is absent, and only a
     * positive value makes initializeData load a transaction.
     */
    private int txnId;
    /**
     * Transaction used only to prefill the account id, dates and amount in initializeView.
     * clearCache sets it back to null.
     */
    private UserTransaction transaction;
    BillerType billerType;

    /**
     * Bill cycle bounds written by the picker fragments or by the transaction prefill.
     * createUserBiller turns them into cycle start and end month and day fields, and leaves those
     * fields unset while they are null.
     */
    Date billStartDate, billEndDate;
    Date dueDate;
    /**
     * Card chosen in the card spinner. When set, its id, user-created flag and label carry into
     * the saved biller.
     */
    UserAccount selectedCreditCard;
    /**
     * Biller chosen in the spinner, or preset from the "biller_id" extra. A null value blocks
     * saving and a non-null value counts as an unsaved change.
     */
    Biller selectedBiller;

    private ProgressBar progressBar;
    private LinearLayout mainContainer, billerLayout;

    private ImageView billerTypeIV;
    private TextView billerTypeTV;
    EditText billerNameET;
    private EditText billerNickNameET;

    EditText accountIdET;
    private EditText billAmountET;
    private TextInputLayout accountIdTV;
    private View altAccountIdSeparator;
    private LinearLayout altAccountIDLayout;
    private TextInputLayout altAccountIdTV;
    private EditText altAccountIdET;

    /**
     * Display name of the chosen bill cycle. It starts as monthly and is updated by the cycle
     * spinner. Both picker fragments and the prefill read it to decide how far the start and end
     * dates sit apart.
     */
    String selectedCycle = BILLER_CYCLE.MONTHLY.getDisplayName();
    private LinearLayout startDateContainer;
    TextView startDateDayText, startDateYearText, startDateMonthText;
    TextView dueDateDayText, dueDateYearText, dueDateMonthText;
    RadioGroup billerLabelRG;
    private CheckBox autoPaidCheckbox;
    private CheckBox autoGenBillCheckbox;
    private Spinner spinnerCycle;
    private LinearLayout ccAccountLayout;
    Spinner spinnerCCAccount;
    private Spinner spinnerBiller;
    View billerNameSeparator;
    LinearLayout billerNameLayout;
    /**
     * Account ids and alternate account ids of every existing user biller. createUserBiller checks
     * the trimmed ids against this set to refuse duplicates.
     */
    private Set<String> userBillerAccountSet = new HashSet<>();

    /**
     * Set only in onRestart, so initializeView builds the form until the activity has been
     * restarted and then leaves the existing form untouched.
     */
    private boolean dataInitialized = false;
    /**
     * True only for biller type id 1. This selects the card spinner, the 16-digit card filter, the
     * visible start date and a 4-character instead of 6-character account suffix.
     */
    boolean isCreditCardBillerType = false;

    /**
     * Credit-card accounts loaded in initializeData for the card biller type. It is null for other
     * types, after a load failure and after clearCache.
     */
    private List<UserAccount> ccAccountList;
    /**
     * Value of the "source" extra, passed on in every "Add Biller" analytics event.
     */
    String source;

    /**
     * Reads the extras, resolves the biller type and optional preselected biller from DataCache,
     * then binds the views. The form itself is filled later by initializeData and initializeView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Add Biller");
        Bundle extras = getIntent().getExtras();
        // A missing or non-positive "biller_type_id" leaves this at 0, and the type lookup then
        // uses the key "0".
        int billerTypeId = 0;
        if (extras != null) {
            source = extras.getString("source");
            if (extras.containsKey("biller_type_id") && extras.getInt("biller_type_id") > 0) {
                billerTypeId = extras.getInt("biller_type_id");
            }

            if (extras.containsKey("biller_id")) {
                billerId = extras.getString("biller_id");
            }

            if (extras.containsKey("txnId")) {
                txnId = extras.getInt("txnId");
            }
        }

        // DataCache keys biller types by string, so the int id is converted before the lookup.
        billerType = DataCache.getInstance(context).getBillerType(String.valueOf(billerTypeId));
        if (StringUtils.isNotEmpty(billerId)) {
            selectedBiller = DataCache.getInstance(context).getBillersById().get(billerId);
        }

        // Views have to be bound here because the later hooks use these fields without checking
        // for null.
        setupViewComponents();
    }

    /**
     * Supplies the layout that BaseActivity inflates; every findViewById in setupViewComponents
     * depends on the ids in this layout.
     */
    @Override
    protected void initContentView() {
        setContentView(R.layout.add_user_biller);
    }

    /**
     * Binds every view field. The main container stays hidden until initializeView shows it, so
     * the progress bar is what the user sees while data loads.
     */
    private void setupViewComponents() {

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mainContainer = (LinearLayout) findViewById(R.id.main_container);
        mainContainer.setVisibility(View.GONE);

        billerTypeTV = (TextView) findViewById(R.id.typeName);
        billerTypeIV = (ImageView) findViewById(R.id.typeIcon);
        billerNameET = (EditText) findViewById(R.id.billerNameET);

        spinnerBiller = (Spinner) findViewById(R.id.spinner_biller);
        billerLayout = (LinearLayout) findViewById(R.id.billerLayout);

        spinnerCCAccount = (Spinner) findViewById(R.id.spinner_account);
        ccAccountLayout = (LinearLayout) findViewById(R.id.ccAccountLayout);

        billerNameSeparator = findViewById(R.id.biller_name_separator);
        billerNickNameET = (EditText) findViewById(R.id.billerNickNameET);
        billerNameLayout = (LinearLayout) findViewById(R.id.billerNameLayout);

        accountIdTV = (TextInputLayout) findViewById(R.id.accountIdTV);
        accountIdET = (EditText) findViewById(R.id.accountIdET);
        altAccountIdSeparator = findViewById(R.id.alt_account_id_separator);
        altAccountIdTV = (TextInputLayout) findViewById(R.id.altAccountIdTV);
        altAccountIdET = (EditText) findViewById(R.id.altAccountIdET);
        altAccountIDLayout = (LinearLayout) findViewById(R.id.alt_account_id_layout);

        spinnerCycle = (Spinner) findViewById(R.id.spinner_cycle);

        startDateDayText = (TextView) findViewById(R.id.startDateValueDay);
        startDateYearText = (TextView) findViewById(R.id.startDateValueYear);
        startDateMonthText = (TextView) findViewById(R.id.startDateValueMonth);
        startDateContainer = (LinearLayout) findViewById(R.id.startDateContainer);

        dueDateDayText = (TextView) findViewById(R.id.dueDateValueDay);
        dueDateYearText = (TextView) findViewById(R.id.dueDateValueYear);
        dueDateMonthText = (TextView) findViewById(R.id.dueDateValueMonth);

        // Month placeholders until a date is picked or prefilled.
        dueDateMonthText.setText("?");
        startDateMonthText.setText("?");

        billAmountET = (EditText) findViewById(R.id.billAmountET);

        billerLabelRG = (RadioGroup) findViewById(R.id.biller_label_rg);
        autoPaidCheckbox = (CheckBox) findViewById(R.id.auto_paid_checkbox);
        autoGenBillCheckbox = (CheckBox) findViewById(R.id.auto_gen_bill_checkbox);
    }

    /**
     * Loads the data that initializeView needs: card accounts for the card type, existing biller
     * ids and the source transaction. Any exception is logged and stops the remaining loads, so
     * whatever was filled before the failure is kept.
     */
    @Override
    protected void initializeData() {
        isCreditCardBillerType = billerType.getId() == 1;
        ConnectionSource connection = getConnection();
        if (connection != null) {
            try {
                if (isCreditCardBillerType) {
                    // Only accounts whose "type" column equals "credit-card" are offered as cards.
                    ccAccountList = DaoFactory.getUserAccountDao(connection, true).queryForEq("type", "credit-card");
                    // Accounts are ordered by bank name ascending, then by account name
                    // descending; note that the second comparison takes account2 first. A null bank
                    // name sorts as empty; account names must be non-null or the sort throws.
                    Collections.sort(ccAccountList, new Comparator<UserAccount>() {
                        @Override
                        public int compare(UserAccount account1, UserAccount account2) {
                            int compareTo = (account1.getBankName() == null ? "" : account1.getBankName()).compareTo(account2.getBankName() == null ? "" : account2.getBankName());
                            return compareTo == 0 ?
                                    account2.getName().compareTo(account1.getName()) : compareTo;
                        }
                    });
                }
                // Every stored user biller contributes both its account id and its alternate id,
                // and empty ids are skipped. For example, a biller saved with account id "5678"
                // and no alternate id adds only "5678".
                List<UserBiller> userBillers = DaoFactory.getUserBillerDao(connection).queryForAll();
                for (UserBiller userBiller : userBillers) {
                    if (StringUtils.isNotEmpty(userBiller.getBillerAccountId())) {
                        userBillerAccountSet.add(userBiller.getBillerAccountId());
                    }
                    if (StringUtils.isNotEmpty(userBiller.getBillerAltAccountId())) {
                        userBillerAccountSet.add(userBiller.getBillerAltAccountId());
                    }
                }

                // The transaction is fetched only for a positive id taken from the extras.
                if (txnId > 0) {
                    transaction = DaoFactory.getUserTransactionDao(connection).queryForId(txnId);
                }
            } catch (Exception e) {
                Log.e("WhizLib", "error fetching the credit card accounts", e);
            }
        }
    }

    /**
     * Builds the form once, using the data from initializeData and the cached billers of this
     * type. The order of the steps matters: each spinner's adapter is set before any selection is
     * made on it.
     */
    @Override
    public void initializeView() {

        if (!dataInitialized) {
            progressBar.setVisibility(View.GONE);
            mainContainer.setVisibility(View.VISIBLE);

            // If this type has no cached billers, the biller row is hidden and selectedBiller can
            // only come from the extras.
            final List<Biller> availableBillers = DataCache.getInstance(context).getBillersByBillerType(billerType.getId());
            // Copy of the card list that the spinner listeners capture. It stays empty when no
            // cards were loaded, which keeps the card row hidden.
            final List<UserAccount> ccAccountItems = new ArrayList<>();
            if (ccAccountList != null) {
                ccAccountItems.addAll(ccAccountList);
            }

            if (availableBillers != null && availableBillers.size() > 0) {
                billerLayout.setVisibility(View.VISIBLE);
                BillerAdapter billerAdapter = new BillerAdapter(this, R.layout.add_bank_item, availableBillers);
                final HeaderSpinnerAdapter headerSpinnerAdapter = new HeaderSpinnerAdapter(billerAdapter, R.layout.spinner_nothing_selected, SELECT_BILLER, this);
                spinnerBiller.setAdapter(headerSpinnerAdapter);
                spinnerBiller.setPrompt(SELECT_BILLER);

                // Finds the adapter position of the preselected biller by id, ignoring case. For
                // example, if it is the third biller, the loop stops at index 3, which is list
                // index 2 after the header. If no id matches, index ends at size + 1.
                if (selectedBiller != null) {
                    // spinner position 0 is the "nothing selected" header
                    int index = 1;
                    for (Biller biller : availableBillers) {
                        if (biller.getId().equalsIgnoreCase(selectedBiller.getId())) {
                            break;
                        }
                        index++;
                    }
                    // Only a matched position is selected. Otherwise, or when nothing was preset,
                    // the spinner is opened so the user has to pick a biller.
                    if (index <= availableBillers.size()) {
                        spinnerBiller.setSelection(index);
                    } else {
                        spinnerBiller.performClick();
                    }
                }
                else {
                    spinnerBiller.performClick();
                }

                // The listener is attached after the initial selection, and the spinner reports
                // selections asynchronously, so the preset biller still fills the name field.
                spinnerBiller.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Subtracting the header offset gives the list index. The header at
                        // position 0 gives -1, and nothing changes.
                        int billerIndex = position - 1;
                        if (billerIndex >= 0) {
                            Log.i("WhizLib", "Setting item selected at: " + billerIndex);
                            selectedBiller = availableBillers.get(billerIndex);

                            billerNameET.setText(selectedBiller.getName());
                            // Only a biller named "Others", in any case, shows the free-text name
                            // row. For any other biller the name field still holds the biller's
                            // name, but the row is hidden.
                            if (selectedBiller.getName().equalsIgnoreCase("Others")) {
                                billerNameLayout.setVisibility(View.VISIBLE);
                                billerNameSeparator.setVisibility(View.VISIBLE);
                            }
                            else {
                                billerNameLayout.setVisibility(View.GONE);
                                billerNameSeparator.setVisibility(View.GONE);
                            }

                            // Tries to preselect a card whose name starts with the biller name
                            // after one trailing word has been removed. For example, "XYZ Credit
                            // Card" becomes "xyz" and matches a card named "XYZ Platinum".
                            if (isCreditCardBillerType && ccAccountItems.size() > 0) {
                                String billerName = selectedBiller.getName().toLowerCase();
                                // The first suffix that matches wins, so "credit card" is tested
                                // before the shorter "card".
                                if (billerName.endsWith("credit card")) {
                                    billerName = billerName.replace("credit card", "").trim();
                                }
                                else if (billerName.endsWith("bank")) {
                                    billerName = billerName.replace("bank", "").trim();
                                }
                                else if (billerName.endsWith("card")) {
                                    billerName = billerName.replace("card", "").trim();
                                }
                                // Counts the cards that come before the first match. If the loop
                                // ends without a match, found stays false and the header is
                                // selected instead.
                                int index = 0;
                                boolean found = false;
                                for (UserAccount theAccount : ccAccountItems) {
                                    String accName = theAccount.getName().toLowerCase();
                                    if (accName.startsWith(billerName)) {
                                        found = true;
                                        break;
                                    } else {
                                        index++;
                                    }
                                }

                                // Adds 1 for the header. A match on the first card therefore
                                // selects position 1, and a change of selection goes through the
                                // card listener, which rewrites the name and account id.
                                if (found) {
                                    spinnerCCAccount.setSelection(index + 1);
                                }
                                else {
                                    spinnerCCAccount.setSelection(0);
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
            else {
                billerLayout.setVisibility(View.GONE);
            }

            // The card row is shown only for the card type and only when cards exist. In that case
            // the alternate id is hidden and the account id is limited to 16 characters.
            if (isCreditCardBillerType && ccAccountItems.size() > 0) {
                ccAccountLayout.setVisibility(View.VISIBLE);
                altAccountIDLayout.setVisibility(View.GONE);
                altAccountIdSeparator.setVisibility(View.GONE);
                accountIdTV.setHint("Credit Card Number");
                accountIdET.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(16)
                });

                final UserAccountAdapter userAccountAdapter = new UserAccountAdapter(this, R.layout.add_txn_account_item, ccAccountItems, true);
                final HeaderSpinnerAdapter headerSpinnerAdapter = new HeaderSpinnerAdapter(userAccountAdapter, R.layout.spinner_nothing_selected, SELECT_CC_ACCOUNT, this);
                spinnerCCAccount.setAdapter(headerSpinnerAdapter);
                spinnerCCAccount.setPrompt(SELECT_CC_ACCOUNT);
                spinnerCCAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0, the header, clears the lock on the label radios; any real
                        // card fills fields from that card.
                        int ccIndex = position - 1;
                        if (ccIndex >= 0) {
                            Log.i("WhizLib", "Setting item selected at: " + ccIndex);
                            selectedCreditCard = ccAccountItems.get(ccIndex);

                            // Builds the biller name from the card's bank name, with " Bank"
                            // inserted when AppConfig.bankPrefixEnabled is set. For example, bank
                            // "XYZ" gives "XYZ Bank Credit Card" or "XYZ Credit Card".
                            billerNameET.setText(selectedCreditCard.getBankName() +
                                    (AppConfig.bankPrefixEnabled ? " Bank" : "") + " Credit Card");

                            String accountId = selectedCreditCard.getId();
                            // Only the last four characters of the card's id go into the field.
                            // For example, "1234567812345678" gives "5678". Shorter ids are copied
                            // as they are.
                            if (accountId.length() > 4) {
                                accountIdET.setText(accountId.substring(accountId.length() - 4));
                            }
                            else {
                                accountIdET.setText(accountId);
                            }

                            // The personal or business label is taken from the card and the radios
                            // are locked, so the user cannot change it while a card is chosen.
                            for (int i = 0; i < billerLabelRG.getChildCount(); ++i) {
                                billerLabelRG.getChildAt(i).setEnabled(false);
                            }
                            if ("business".equalsIgnoreCase(selectedCreditCard.getSystemLabel())) {
                                billerLabelRG.check(R.id.biller_label_business);
                            }
                            else {
                                billerLabelRG.check(R.id.biller_label_personal);
                            }
                        }
                        else {
                            // Choosing the header again unlocks the radios but leaves the checked
                            // label, name and account id as they were.
                            for (int i = 0; i < billerLabelRG.getChildCount(); ++i) {
                                billerLabelRG.getChildAt(i).setEnabled(true);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
            else {
                ccAccountLayout.setVisibility(View.GONE);
            }

            // Only the card type shows the start-date picker. The other types still get start and
            // end dates from the due-date picker or the prefill.
            if (isCreditCardBillerType) {
                startDateContainer.setVisibility(View.VISIBLE);
            }
            else {
                startDateContainer.setVisibility(View.GONE);
            }

            // Types 4 and 2 take a mobile number and types 5 and 3 a landline number, each with a
            // matching length cap on both id fields. All other types keep the layout's defaults.
            if (billerType.getId() == 4 || billerType.getId() == 2) {
                altAccountIdTV.setHint("Account Id");
                accountIdTV.setHint("Mobile Number");
                accountIdET.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(10)
                });
                altAccountIdET.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(10)
                });
            }
            else if (billerType.getId() == 5 || billerType.getId() == 3) {
                altAccountIdTV.setHint("Account Id");
                accountIdTV.setHint("Landline Number");
                accountIdET.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(11)
                });
                altAccountIdET.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(11)
                });
            }

            // Shows the type's icon, name and color in the header before the cycle spinner is
            // built.
            setBillerTypeLayout();

            // The first BILLER_CYCLE constant is left out of the options. The listener below maps
            // positions 0 to 4 to the named cycles, so the remaining constants must appear in that
            // order for the label shown to match the value stored.
            List<String> options = new ArrayList<String>();
            int index = 0;
            for (BILLER_CYCLE cycle : BILLER_CYCLE.values()) {
                if (index > 0) {
                    options.add(cycle.getDisplayName());
                }
                index++;
            }

            // Creating adapter for spinner
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, options);
            spinnerCycle.setAdapter(dataAdapter);
            spinnerCycle.setSelection(0);
            spinnerCycle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Any position outside 0 to 4 leaves selectedCycle unchanged.
                    if(position == 0) {
                        selectedCycle = BILLER_CYCLE.MONTHLY.getDisplayName();
                    }
                    else if (position == 1){
                        selectedCycle = BILLER_CYCLE.BI_MONTHLY.getDisplayName();
                    }
                    else if (position == 2) {
                        selectedCycle = BILLER_CYCLE.QUARTERLY.getDisplayName();
                    }
                    else if (position == 3) {
                        selectedCycle = BILLER_CYCLE.HALF_YEARLY.getDisplayName();
                    }
                    else if (position == 4) {
                        selectedCycle = BILLER_CYCLE.ANNUALLY.getDisplayName();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Prefills the form from the source transaction. The account id is set only when the
            // transaction has a merchant account id.
            if (transaction != null) {
                if (StringUtils.isNotEmpty(transaction.getMerchantAccountId())) {
                    accountIdET.setText(transaction.getMerchantAccountId());
                }
                // This local variable hides the dueDate field until it is copied with
                // this.dueDate. The transaction's due date is preferred and its transaction date
                // is the fallback.
                Date dueDate = null;
                if (transaction.getDueDate() != null) {
                    dueDate = transaction.getDueDate();
                }
                else {
                    dueDate = transaction.getTxnDate();
                }
                if (dueDate != null) {
                    this.dueDate = dueDate;
                    dueDateDayText.setText(DAY_FORMAT.format(this.dueDate));
                    dueDateYearText.setText(YEAR_FORMAT.format(this.dueDate));
                    dueDateMonthText.setText(MONTH_FORMAT.format(this.dueDate));

                    // Works out the cycle the same way as DueDatePickerFragment. The end date is
                    // 21 days before the due date and the start date is one day later, moved back
                    // one cycle.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(this.dueDate);
                    calendar.add(Calendar.DAY_OF_YEAR, -21);
                    this.billEndDate = calendar.getTime();
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    // Uses whatever selectedCycle holds at this point. For example, a due date of
                    // 25 Mar with a monthly cycle gives an end of 4 Mar and a start of 5 Feb.
                    if (selectedCycle.equalsIgnoreCase(BILLER_CYCLE.MONTHLY.getDisplayName())) {
                        calendar.add(Calendar.MONTH, -1);
                    }
                    else if (selectedCycle.equalsIgnoreCase(BILLER_CYCLE.BI_MONTHLY.getDisplayName())) {
                        calendar.add(Calendar.MONTH, -2);
                    }
                    else if (selectedCycle.equalsIgnoreCase(BILLER_CYCLE.QUARTERLY.getDisplayName())) {
                        calendar.add(Calendar.MONTH, -3);
                    }
                    else if (selectedCycle.equalsIgnoreCase(BILLER_CYCLE.HALF_YEARLY.getDisplayName())) {
                        calendar.add(Calendar.MONTH, -6);
                    }
                    else if (selectedCycle.equalsIgnoreCase(BILLER_CYCLE.ANNUALLY.getDisplayName())) {
                        calendar.add(Calendar.YEAR, -1);
                    }

                    this.billStartDate = calendar.getTime();
                    startDateDayText.setText(DAY_FORMAT.format(this.billStartDate));
                    startDateYearText.setText(YEAR_FORMAT.format(this.billStartDate));
                    startDateMonthText.setText(MONTH_FORMAT.format(this.billStartDate));
                }
                // A positive total amount due wins. Otherwise Utils.getAmount supplies the value,
                // and the field is filled only if the result is positive.
                double amountDue = 0.0;
                if (transaction.getTotAmountDue() > 0.0) {
                    amountDue = transaction.getTotAmountDue();
                }
                else {
                    amountDue = Utils.getAmount(this, transaction);
                }
                if (amountDue > 0.0) {
                    billAmountET.setText(String.valueOf(amountDue));
                }
            }
        }
    }

    /**
     * Resolves the type's drawable by name in this package and tints the icon background with the
     * type's color. The icon's background must be a LayerDrawable or the cast fails.
     */
    private void setBillerTypeLayout() {
        String drawable = billerType.getDrawable();
        int drawableResourceId = getResources().getIdentifier(drawable,
                "drawable", getPackageName());

        billerTypeIV.setImageResource(drawableResourceId);
        billerTypeTV.setText(billerType.getName().toUpperCase());

        Utils.prepareIconBackground((LayerDrawable)billerTypeIV.getBackground(), R.drawable.circle_dynamic_color, billerType.getColorCode());
    }

    /**
     * Validates the form, trims the ids, checks them against existing billers, maps the dates into
     * month and day fields, and starts AddUserBillerTask. On any failure one error message is
     * shown and nothing is saved.
     */
    private void createUserBiller() {
        Log.w("WhizLib", "Add Biller confirm clicked");
        // Card billers need at least 4 characters and other types at least 6. The same numbers set
        // how many trailing characters are kept later.
        final int minLength = isCreditCardBillerType ? 4 : 6;
        String billerName = billerNameET.getText().toString();
        String accountId = accountIdET.getText().toString();
        String altAccountId = altAccountIdET.getText().toString();

        // The alternate id is checked only for types other than cards, and only when it is not
        // empty. A blank alternate id always passes.
        if (selectedBiller == null
                || StringUtils.isEmpty(billerName)
                || dueDate == null
                || StringUtils.isEmpty(accountId)
                || accountId.length() < minLength
                || !isCreditCardBillerType && (StringUtils.isNotEmpty(altAccountId) && altAccountId.length() < minLength)) {
            // Only the first failing check is reported, in this order: biller, name, account id,
            // due date, alternate id.
            if (selectedBiller == null) {
                displayErrorMessage("Please select a biller");
            }
            else if (StringUtils.isEmpty(billerName)) {
                displayErrorMessage("Please select/enter biller name");
            }
            else if (StringUtils.isEmpty(accountId) || accountId.length() < minLength) {
                // For example, type 2 with "12345" produces "Please enter last 6 digits of Mobile
                // Number".
                StringBuilder buffer = new StringBuilder();
                buffer.append("Please enter last ").append(minLength).append(" digits of ");
                if (billerType.getId() == 4 || billerType.getId() == 2) {
                    buffer.append("Mobile Number");
                }
                else if (billerType.getId() == 5 || billerType.getId() == 3) {
                    buffer.append("Landline Number");
                }
                else if (isCreditCardBillerType) {
                    buffer.append("Credit Card");
                } else {
                    buffer.append("Account Id");
                }
                displayErrorMessage(buffer.toString());
            }
            else if (dueDate == null) {
                displayErrorMessage("Please select bill due date");
            }
            else if (!isCreditCardBillerType && (StringUtils.isNotEmpty(altAccountId) && altAccountId.length() < minLength)) {
                // Types 2 to 5 call the alternate field "Account Id", matching the hint set in
                // initializeView. Other types call it the alternate Account Id.
                StringBuilder buffer = new StringBuilder();
                buffer.append("Please enter last ").append(minLength).append(" digits of ");
                if (billerType.getId() == 4 || billerType.getId() == 2 || billerType.getId() == 5 || billerType.getId() == 3) {
                    buffer.append("Account Id");
                }
                else {
                    buffer.append("alternate Account Id");
                }
                displayErrorMessage(buffer.toString());
            }
        }
        else {
            // Keeps only the trailing characters. For example, card "1234567812345678" becomes
            // "5678", and a non-card "9876543210" becomes "543210".
            if (isCreditCardBillerType) {
                if (accountId.length() > 4) {
                    accountId = accountId.substring(accountId.length() - 4);
                }
            }
            else if (accountId.length() > 6) {
                accountId = accountId.substring(accountId.length() - 6);
            }

            // The trimmed id is compared with existing ids exactly, so an existing biller whose
            // stored id is the same suffix blocks the save.
            if (userBillerAccountSet.contains(accountId)) {
                displayErrorMessage("Biller [" + accountId + "] already exists");
                return;
            }

            // The alternate id is trimmed by the same rule and checked against the same set.
            if (StringUtils.isNotEmpty(altAccountId)) {
                String altAccountIdSuffix = altAccountId;
                if (isCreditCardBillerType) {
                    if (altAccountId.length() > 4) {
                        altAccountIdSuffix = altAccountId.substring(altAccountId.length() - 4);
                    }
                }
                else if (altAccountId.length() > 6) {
                    altAccountIdSuffix = altAccountId.substring(altAccountId.length() - 6);
                }

                if (userBillerAccountSet.contains(altAccountIdSuffix)) {
                    displayErrorMessage("Biller [" + altAccountIdSuffix + "] already exists");
                    return;
                }
            }

            // selectedBiller is always non-null here because validation passed. The card is
            // optional.
            UserBiller userBiller = new UserBiller();
            if (selectedBiller != null) {
                userBiller.setBillerId(selectedBiller.getId());
            }
            if (selectedCreditCard != null) {
                userBiller.setAccountId(selectedCreditCard.getId());
            }
            userBiller.setBillerName(billerName);
            userBiller.setBillerTypeId(billerType.getId());
            // The trimmed suffix goes into the billerAccountId field, which is used for duplicate
            // checks. The full field text is kept in BillerAccountId1, and the raw alternate id in
            // both alternate fields.
            userBiller.setBillerAccountId(accountId);
            userBiller.setBillerAccountId1(accountIdET.getText().toString());
            userBiller.setBillerAccountId2(altAccountId);
            userBiller.setBillerAltAccountId(altAccountId);
            userBiller.setNickname(billerNickNameET.getText().toString());

            // Stored as the display name, the same string the cycle comparisons below match
            // against.
            userBiller.setBillCycle(selectedCycle);

            // For 2-, 3- and 6-month cycles, only the position of the month within its cycle is
            // stored. Monthly and annual cycles take the else branch, which stores the zero-based
            // month itself.
            if (selectedCycle.equalsIgnoreCase(BILLER_CYCLE.QUARTERLY.getDisplayName())
                    || selectedCycle.equalsIgnoreCase(BILLER_CYCLE.BI_MONTHLY.getDisplayName())
                    || selectedCycle.equalsIgnoreCase(BILLER_CYCLE.HALF_YEARLY.getDisplayName())) {
                Calendar calendar = Calendar.getInstance();
                // Defaults to 3, the quarterly case. The two other cycles in this branch override
                // it.
                int frequency = 3;
                if (selectedCycle.equalsIgnoreCase(BILLER_CYCLE.BI_MONTHLY.getDisplayName())) {
                    frequency = 2;
                }
                else if (selectedCycle.equalsIgnoreCase(BILLER_CYCLE.HALF_YEARLY.getDisplayName())) {
                    frequency = 6;
                }

                if (dueDate != null) {
                    calendar.setTime(dueDate);
                    int month = calendar.get(Calendar.MONTH);
                    int dueDay = calendar.get(Calendar.DAY_OF_MONTH);
                    // Calendar months run from 0 to 11. For example, a quarterly due date of 15
                    // Aug has month 7, and 7 % 3 gives due month 1 and due day 15.
                    userBiller.setDueMonth(month % frequency);
                    userBiller.setDueDay(dueDay);
                }

                if (billStartDate != null) {
                    calendar.setTime(billStartDate);
                    int month = calendar.get(Calendar.MONTH);
                    int startDay = calendar.get(Calendar.DAY_OF_MONTH);
                    userBiller.setCycleStartMonth(month % frequency);
                    userBiller.setCycleStartDay(startDay);
                }
                if (billEndDate != null) {
                    calendar.setTime(billEndDate);
                    int month = calendar.get(Calendar.MONTH);
                    int startDay = calendar.get(Calendar.DAY_OF_MONTH);
                    userBiller.setCycleEndMonth(month % frequency);
                    userBiller.setCycleEndDay(startDay);
                }
            }
            else {
                // Monthly and annual billers store the zero-based month and the day of the month
                // unchanged.
                Calendar calendar = Calendar.getInstance();
                if (dueDate != null) {
                    calendar.setTime(dueDate);
                    int month = calendar.get(Calendar.MONTH);
                    int dueDay = calendar.get(Calendar.DAY_OF_MONTH);
                    userBiller.setDueMonth(month);
                    userBiller.setDueDay(dueDay);
                }

                if (billStartDate != null) {
                    calendar.setTime(billStartDate);
                    int month = calendar.get(Calendar.MONTH);
                    int startDay = calendar.get(Calendar.DAY_OF_MONTH);
                    userBiller.setCycleStartMonth(month);
                    userBiller.setCycleStartDay(startDay);
                }
                if (billEndDate != null) {
                    calendar.setTime(billEndDate);
                    int month = calendar.get(Calendar.MONTH);
                    int startDay = calendar.get(Calendar.DAY_OF_MONTH);
                    userBiller.setCycleEndMonth(month);
                    userBiller.setCycleEndDay(startDay);
                }
            }
            // An empty or non-numeric amount throws here. The error is only logged and amountDue
            // stays unset, as it does for zero or negative values.
            try {
                double amountDue = Double.parseDouble(billAmountET.getText().toString());
                if (amountDue > 0.0) {
                    userBiller.setAmountDue(amountDue);
                }
            }
            catch (Exception e) {
                Log.w("WhizLib", "invalid value for biller due amount");
            }

            // Any choice other than business, including no checked radio, is saved as "personal".
            if (billerLabelRG.getCheckedRadioButtonId() == R.id.biller_label_business) {
                userBiller.setSystemLabel("business");
            }
            else {
                userBiller.setSystemLabel("personal");
            }

            userBiller.setAutoPaid(autoPaidCheckbox.isChecked());
            userBiller.setAutoGenerateBill(autoGenBillCheckbox.isChecked());
            userBiller.setActive(true);
            // A biller tied to a card copies that card's user-created flag. Without a card it is
            // marked as user-created.
            if (selectedCreditCard != null) {
                userBiller.setUserCreated(selectedCreditCard.isUserCreated());
            }
            else {
                userBiller.setUserCreated(true);
            }

            // getUser() has to return a user here, since its id is read directly.
            userBiller.setUserId(getUser().getId());

            // Shows the in-progress message and hides any earlier error before the task starts.
            // The task receives the progress bar and message view so it can report its result in
            // them.
            View msgContainer = findViewById(R.id.msgContainer);
            msgContainer.setVisibility(View.VISIBLE);
            findViewById(R.id.error_msg_container).setVisibility(View.GONE);

            View progressBar = findViewById(R.id.msgProgressBar);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            TextView msgText = (TextView) findViewById(R.id.msgText);
            msgText.setText("Creating a new biller...");

            // The due date is passed separately from the biller record. The task runs
            // asynchronously, so this method returns before the biller is stored.
            AddUserBillerTask task = new AddUserBillerTask(this, userBiller, dueDate, progressBar, msgText);
            task.execute();

            // A "Save" event is logged as soon as the task starts, before its result is known.
            Bundle bundle = new Bundle();
            bundle.putString("Action", "Save");
            bundle.putString("source", source);
            bundle.putString("Biller Type", billerType.getName().toUpperCase());
            logEvent("Add Biller", bundle);
        }

    }

    /**
     * Shows errorMsg in the error container, and ignores empty messages so the container is not
     * opened with no text.
     */
    private void displayErrorMessage(String errorMsg) {
        if (StringUtils.isNotEmpty(errorMsg)) {
            findViewById(R.id.error_msg_container).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.error_msg_text)).setText(errorMsg);
        }
    }

    /**
     * Called from the layout's start-date control. The fragment reads and writes billStartDate and
     * billEndDate on this activity.
     */
    public void showStartDatePickerDialog(View v) {
        DialogFragment newFragment = new StartDatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "startDatePicker");
    }

    /**
     * Called from the layout's due-date control. The fragment sets dueDate and recalculates both
     * cycle dates.
     */
    public void showDueDatePickerDialog(View v) {
        DialogFragment newFragment = new DueDatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "dueDatePicker");
    }

    /**
     * Counts the form as changed if a biller is chosen, a due date is set, or the account id has
     * text. A biller preset from the extras therefore also counts.
     */
    private boolean hasUnSavedChanges() {
        String accountId = accountIdET.getText().toString();

        return selectedBiller != null
                || dueDate != null
                || StringUtils.isNotEmpty(accountId);
    }

    /**
     * Asks before discarding the form. Confirming logs a "Cancelled" event and closes with
     * RESULT_CANCELED, while the negative button only dismisses the dialog.
     */
    protected void showSaveChangesDialog() {
        SaveChangesDialogFragment dlgFragment = new SaveChangesDialogFragment();
        dlgFragment.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
                setResult(Activity.RESULT_CANCELED);
                Bundle bundle = new Bundle();
                bundle.putString("Action", "Cancelled");
                bundle.putString("source", source);
                bundle.putString("Biller Type", billerType.getName().toUpperCase());
                logEvent("Add Biller", bundle);
                finish();
            }
        });
        dlgFragment.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }

            }
        });
        dlgFragment.show(getSupportFragmentManager(), "save-changes-dialog");
    }

    /**
     * With unsaved changes, going back goes through the confirmation dialog. Otherwise the cancel
     * is logged and the screen closes right away.
     */
    @Override
    public void onBackPressed() {
        if (hasUnSavedChanges()) {
            showSaveChangesDialog();
        }
        else {
            setResult(Activity.RESULT_CANCELED);
            Bundle bundle = new Bundle();
            bundle.putString("Action", "Cancelled");
            bundle.putString("source", source);
            bundle.putString("Biller Type", billerType.getName().toUpperCase());
            logEvent("Add Biller", bundle);
            super.onBackPressed();
        }
    }

    /**
     * Keeps the save menu item available at all times. Validation happens only when it is tapped.
     */
    @Override
    public boolean isSaveEnabled() {
        return true;
    }

    /**
     * Reports the click as handled even when validation fails, because the error is shown on
     * screen.
     */
    @Override
    protected boolean onSaveMenuItemClicked() {
        createUserBiller();
        return true;
    }

    /**
     * Turns off the PIN lock for this screen.
     */
    @Override
    protected boolean showPinLock() {
        return false;
    }

    /**
     * Date picker for the bill cycle start. It opens on the current billStartDate, or on today,
     * and derives billEndDate from the chosen date and the current cycle.
     */
    public static class StartDatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // getActivity() must be an AddUserBillerActivity, because the cast and the field reads
            // depend on it.
            Calendar c = Calendar.getInstance();
            AddUserBillerActivity parentActivity = (AddUserBillerActivity) getActivity();
            if (parentActivity.billStartDate != null) {
                c.setTime(parentActivity.billStartDate);
            }
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The current time of day is kept and only the year, month and day are replaced, so
            // the stored date carries the time of day at which it was picked.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.MONTH, month);
            c.set(Calendar.YEAR, year);
            c.set(Calendar.DATE, day);
            AddUserBillerActivity parentActivity = (AddUserBillerActivity) getActivity();
            parentActivity.billStartDate = c.getTime();
            parentActivity.startDateDayText.setText(DAY_FORMAT.format(parentActivity.billStartDate));
            parentActivity.startDateYearText.setText(YEAR_FORMAT.format(parentActivity.billStartDate));
            parentActivity.startDateMonthText.setText(MONTH_FORMAT.format(parentActivity.billStartDate));

            // The end date is the day before the start date, moved forward one cycle. For example,
            // a monthly start of 5 Feb gives 4 Feb, then 4 Mar. The due date is not changed.
            c.add(Calendar.DAY_OF_YEAR, -1);
            if (parentActivity.selectedCycle.equalsIgnoreCase(BILLER_CYCLE.MONTHLY.getDisplayName())) {
                c.add(Calendar.MONTH, 1);
            }
            else if (parentActivity.selectedCycle.equalsIgnoreCase(BILLER_CYCLE.BI_MONTHLY.getDisplayName())) {
                c.add(Calendar.MONTH, 2);
            }
            else if (parentActivity.selectedCycle.equalsIgnoreCase(BILLER_CYCLE.QUARTERLY.getDisplayName())) {
                c.add(Calendar.MONTH, 3);
            }
            else if (parentActivity.selectedCycle.equalsIgnoreCase(BILLER_CYCLE.HALF_YEARLY.getDisplayName())) {
                c.add(Calendar.MONTH, 6);
            }
            else if (parentActivity.selectedCycle.equalsIgnoreCase(BILLER_CYCLE.ANNUALLY.getDisplayName())) {
                c.add(Calendar.YEAR, 1);
            }
            parentActivity.billEndDate = c.getTime();
        }
    }

    /**
     * Date picker for the due date. It opens on the current dueDate, or on today, and derives both
     * cycle dates from the chosen date.
     */
    public static class DueDatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar c = Calendar.getInstance();
            AddUserBillerActivity parentActivity = (AddUserBillerActivity) getActivity();
            if (parentActivity.dueDate != null) {
                c.setTime(parentActivity.dueDate);
            }
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // As with the start picker, the time of day of the moment of picking stays in the
            // stored date.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.MONTH, month);
            c.set(Calendar.YEAR, year);
            c.set(Calendar.DATE, day);
            AddUserBillerActivity parentActivity = (AddUserBillerActivity) getActivity();
            parentActivity.dueDate = c.getTime();
            parentActivity.dueDateDayText.setText(DAY_FORMAT.format(parentActivity.dueDate));
            parentActivity.dueDateYearText.setText(YEAR_FORMAT.format(parentActivity.dueDate));
            parentActivity.dueDateMonthText.setText(MONTH_FORMAT.format(parentActivity.dueDate));

            // Uses the same rule as the transaction prefill: the end date is 21 days before the
            // due date and the start date is the next day, moved back one cycle. For example, a
            // quarterly due date of 25 Mar gives an end of 4 Mar and a start of 5 Dec.
            c.add(Calendar.DAY_OF_YEAR, -21);
            parentActivity.billEndDate = c.getTime();
            c.add(Calendar.DAY_OF_YEAR, 1);
            if (parentActivity.selectedCycle.equalsIgnoreCase(BILLER_CYCLE.MONTHLY.getDisplayName())) {
                    c.add(Calendar.MONTH, -1);
            }
            else if (parentActivity.selectedCycle.equalsIgnoreCase(BILLER_CYCLE.BI_MONTHLY.getDisplayName())) {
                c.add(Calendar.MONTH, -2);
            }
            else if (parentActivity.selectedCycle.equalsIgnoreCase(BILLER_CYCLE.QUARTERLY.getDisplayName())) {
                c.add(Calendar.MONTH, -3);
            }
            else if (parentActivity.selectedCycle.equalsIgnoreCase(BILLER_CYCLE.HALF_YEARLY.getDisplayName())) {
                c.add(Calendar.MONTH, -6);
            }
            else if (parentActivity.selectedCycle.equalsIgnoreCase(BILLER_CYCLE.ANNUALLY.getDisplayName())) {
                c.add(Calendar.YEAR, -1);
            }
            parentActivity.billStartDate = c.getTime();
            parentActivity.startDateDayText.setText(DAY_FORMAT.format(parentActivity.billStartDate));
            parentActivity.startDateYearText.setText(YEAR_FORMAT.format(parentActivity.billStartDate));
            parentActivity.startDateMonthText.setText(MONTH_FORMAT.format(parentActivity.billStartDate));
        }
    }

    /**
     * After a restart, initializeView no longer rebuilds the form, so the user's entries and
     * spinner listeners are kept.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        dataInitialized = true;
    }

    /**
     * Drops the data loaded by initializeData. The form built in initializeView is not changed.
     */
    @Override
    protected void clearCache() {
        super.clearCache();

        transaction = null;
        ccAccountList = null;
        if (userBillerAccountSet != null) {
            userBillerAccountSet.clear();
        }
    }

    @Override
    public String getScreenName() {
        return "Add Biller";
    }
}
