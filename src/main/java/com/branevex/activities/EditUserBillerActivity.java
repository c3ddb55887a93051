/*
 * Edits a saved biller record and, when the biller is tied to a credit-card account, that account
 * too. initializeData reads the biller, its type, its catalogue entry, the credit-card accounts
 * and the ids of every other biller. initializeView then fills the form from those fields, until
 * onRestart sets dataInitialized. The due date, cycle start and cycle end live in activity fields
 * that the two picker fragments and the cycle spinner rewrite together, driven by selectedCycle.
 * Save goes to editCreditCardBiller when ccLinkedBiller is set and to editUserBiller otherwise,
 * and back navigation checks isModified before leaving.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.CompoundButton;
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
import com.branevex.HeaderSpinnerAdapter;
import com.branevex.UserAccountAdapter;
import com.branevex.Utils;
import com.branevex.cache.DataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.UserBillerDao;
import com.branevex.db.model.Biller;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserBiller.BILLER_CYCLE;
import com.branevex.fragments.SelectBillerTypeDialog;
import com.branevex.tasks.DeleteBillerTask;
import com.branevex.tasks.DeleteUserBillerTask;
import com.branevex.tasks.EditAccountTask;
import com.branevex.tasks.EditBillerTask;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Views, loaded records and working dates are package-visible fields so the static picker
 * fragments can read and rewrite them through getActivity(); those fragments only work when hosted
 * by this activity.
 */
public class EditUserBillerActivity extends BaseActivity {
	/**
	 * Text of the non-selectable first row of the credit-card spinner and of its prompt; because
	 * of that extra row, spinner position n maps to account n-1 in the card list.
	 */
	public static final String SELECT_CC_ACCOUNT = "Select Credit Card Account";
	/**
	 * Picker for the bill-cycle start date; a pick writes billStartDate and derives billEndDate
	 * from selectedCycle, but leaves dueDate untouched.
	 */
	public static class StartDatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			// The dialog opens on the current start date when one is set, otherwise on today.
			EditUserBillerActivity act = (EditUserBillerActivity) getActivity();
			if (act.billStartDate != null) { 
				c.setTime(act.billStartDate);
			}
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// A fresh Calendar keeps the current time of day; only year, month and day come from
			// the picker.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.MONTH, month);
			c.set(Calendar.YEAR, year);
			c.set(Calendar.DATE, day);
			EditUserBillerActivity act = (EditUserBillerActivity) getActivity();
			act.billStartDate = c.getTime();
			act.startDateDayText.setText(DAY_FORMAT.format(act.billStartDate));
			act.startDateYearText.setText(YEAR_FORMAT.format(act.billStartDate));
			act.startDateMonthText.setText(MONTH_FORMAT.format(act.billStartDate));
			
			// The bill period ends one day before the next cycle starts
			c.add(Calendar.DAY_OF_YEAR, -1);
			// The day is taken off before the cycle length is added, so a start of 10 Mar with a
			// monthly cycle gives 9 Mar, then 9 Apr as the end date. If selectedCycle matches none
			// of the five names, the end date stays one day before the start.
			if (act.selectedCycle.equalsIgnoreCase(BILLER_CYCLE.MONTHLY.getDisplayName())) {
				c.add(Calendar.MONTH, 1);
			} else if (act.selectedCycle.equalsIgnoreCase(BILLER_CYCLE.BI_MONTHLY.getDisplayName())) {
				c.add(Calendar.MONTH, 2);
			} else if (act.selectedCycle.equalsIgnoreCase(BILLER_CYCLE.QUARTERLY.getDisplayName())) {
				c.add(Calendar.MONTH, 3);
			} else if (act.selectedCycle.equalsIgnoreCase(BILLER_CYCLE.HALF_YEARLY.getDisplayName())) {
				c.add(Calendar.MONTH, 6);
			} else if (act.selectedCycle.equalsIgnoreCase(BILLER_CYCLE.ANNUALLY.getDisplayName())) {
				c.add(Calendar.YEAR, 1);
			}
			// Only the field changes; no end-date view exists to refresh, and dueDate is not
			// recomputed from the new window.
			act.billEndDate = c.getTime();
		}
	}
	
	/**
	 * Picker for the next due date; a pick also moves the whole billing window back from that
	 * date, so it overwrites any start date chosen earlier with the start picker.
	 */
	public static class DueDatePickerFragment extends DialogFragment implements
	DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			EditUserBillerActivity act = (EditUserBillerActivity) getActivity();
			if (act.dueDate != null) { 
				c.setTime(act.dueDate);
			}
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}
		/**
		 * The due date is written to its three views first; the same Calendar is then walked
		 * backwards to derive the window.
		 */
		public void onDateSet(DatePicker view, int year, int month, int day) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.MONTH, month);
			c.set(Calendar.YEAR, year);
			c.set(Calendar.DATE, day);
			EditUserBillerActivity act = (EditUserBillerActivity) getActivity();
			act.dueDate = c.getTime();
			act.dueDateDayText.setText(DAY_FORMAT.format(act.dueDate));
			act.dueDateYearText.setText(YEAR_FORMAT.format(act.dueDate));
			act.dueDateMonthText.setText(MONTH_FORMAT.format(act.dueDate));

			// The cycle is taken to close 21 days before the due date and to start the day after
			// the previous close: a due date of 25 Apr with a monthly cycle gives an end of 4 Apr,
			// then 5 Apr, then 5 Mar as the start.
			c.add(Calendar.DAY_OF_YEAR, -21);
			act.billEndDate = c.getTime();
			c.add(Calendar.DAY_OF_YEAR, 1);
			if (act.selectedCycle.equalsIgnoreCase(BILLER_CYCLE.MONTHLY.getDisplayName())) {
				c.add(Calendar.MONTH, -1);
			} else if (act.selectedCycle.equalsIgnoreCase(BILLER_CYCLE.BI_MONTHLY.getDisplayName())) {
				c.add(Calendar.MONTH, -2);
			} else if (act.selectedCycle.equalsIgnoreCase(BILLER_CYCLE.QUARTERLY.getDisplayName())) {
				c.add(Calendar.MONTH, -3);
			} else if (act.selectedCycle.equalsIgnoreCase(BILLER_CYCLE.HALF_YEARLY.getDisplayName())) {
				c.add(Calendar.MONTH, -6);
			} else if (act.selectedCycle.equalsIgnoreCase(BILLER_CYCLE.ANNUALLY.getDisplayName())) {
				c.add(Calendar.YEAR, -1);
			}
			// The start-date views are refreshed here because the start date changed as a side
			// effect of picking a due date.
			act.billStartDate = c.getTime();
			act.startDateDayText.setText(DAY_FORMAT.format(act.billStartDate));
			act.startDateYearText.setText(YEAR_FORMAT.format(act.billStartDate));
			act.startDateMonthText.setText(MONTH_FORMAT.format(act.billStartDate));
		}
	}
	/**
	 * Shared formatters that split a date into separate day, short month name and four-digit year
	 * views; the month name follows the device's default locale.
	 */
	static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("dd");
	static final SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat("MMM");
	static final SimpleDateFormat YEAR_FORMAT = new SimpleDateFormat("yyyy");
	
	EditText billerNameET;
	EditText accountIdET; 
	/**
	 * Primary key of the biller to edit, taken from the launching intent; it stays 0 when the
	 * extra is missing or not positive.
	 */
	private int billerId;
	UserBiller userBiller;
	private ProgressBar progressBar;
	private LinearLayout mainContainer;
	private LinearLayout startDateContainer;
	private Spinner spinnerCycle;
	private Spinner spinnerCCAccount;
	private LinearLayout ccAccountLayout;
	private LinearLayout ccAccountInfoLayout;
	private LinearLayout ccAccountInactiveLayout;
	private LinearLayout altAccountIDLayout;
    private View altAccountIdSeparator;
	private EditText altAccountIdET; 
	private CheckBox autoPaidCheckbox;
	private CheckBox autoGenBillCheckbox;
	private CheckBox hideBillerCheckbox;
	private EditText billerNickNameET;
	private EditText billAmountET;
	private EditText totalCLET;
	private EditText amountOSET;
	TextView dueDateDayText;
	TextView dueDateMonthText;
	TextView dueDateYearText;
	TextView startDateDayText;
	TextView startDateMonthText;
	TextView startDateYearText;
	Date dueDate;
	/**
	 * billStartDate and billEndDate are the working cycle bounds rewritten by the pickers and the
	 * cycle spinner; selectedBillStartDate keeps the start as first shown so isModified can tell
	 * whether it moved.
	 */
	Date billStartDate;
	private Date selectedBillStartDate;
	Date billEndDate;
	BillerType billerType;
	RadioGroup billerLabelRG;
	UserAccount selectedCreditCard;
	/**
	 * Id of the label radio button checked at load time or when a card is picked; isModified uses
	 * it as the baseline, and 0 means no baseline was recorded.
	 */
	int selectedAccountRGId;
	/**
	 * While true, the cycle spinner's next selection callback is swallowed instead of recomputing
	 * dates, so selecting the stored cycle on load does not overwrite the saved window; onResume
	 * sets it again.
	 */
	boolean firstInit = true;
	/**
	 * 1-based position of the linked card in the card list, which equals its row in the spinner
	 * once the placeholder row is counted.
	 */
	private int ccAccountSpinnerIndex = 0;
	boolean isCreditCardBillerType = false;
	private List<UserAccount> ccAccountList;
	/**
	 * Account ids and alternate account ids of every biller except the one being edited;
	 * editUserBiller refuses keys found here.
	 */
	private Set<String> userBillerAccountSet = new HashSet<String>();
	private Biller selectedBiller;
	private String source;
	private TextInputLayout accountIdTV;
	private TextInputLayout altAccountIdTV;
	private ImageView billerTypeIV;
	private TextView billerTypeTV;
    /**
     * Display name of the cycle that drives the date arithmetic in the pickers and both save
     * paths; it starts as monthly and is replaced by the biller's stored cycle in initializeView.
     */
    String selectedCycle = BILLER_CYCLE.MONTHLY.getDisplayName();
    /**
     * Once true, initializeView does nothing, so the form keeps the user's edits.
     */
    private boolean dataInitialized = false;
    
    /**
     * True only when one credit-card account has the same id as the biller's linked account; it
     * routes save and delete to the credit-card paths and shows the card's balance, limit and
     * inactive fields.
     */
    boolean ccLinkedBiller = false;
    //used for preventing duplicate state change event
    boolean userToggledSwitchState = true;
    /**
     * selectedBillerTypeId is the type shown when the type dialog was opened and
     * modifiedBillerTypeId the last id the type receiver got; isModified compares them only once a
     * non-zero id has arrived.
     */
    private int selectedBillerTypeId;
    int modifiedBillerTypeId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Edit Biller");
		// Extras are optional; without a positive biller_id neither the id nor the source is
		// taken.
		Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int id = bundle.getInt("biller_id");
            if (id > 0) {
                this.billerId = bundle.getInt("biller_id");
                this.source = bundle.getString("source");
            } 
        }
        // Only view lookups happen here; the form is filled by initializeView from the loaded
        // data.
        setupViewComponents();
	}

	@Override protected void initContentView() {
		setContentView(R.layout.edit_user_biller);		
	}

	private void setupViewComponents() {
		this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		this.mainContainer = (LinearLayout) findViewById(R.id.main_container);
		// The form stays hidden behind the progress bar until initializeView has a biller to show.
		this.mainContainer.setVisibility(View.GONE);
		
		this.spinnerCCAccount = (Spinner) findViewById(R.id.spinner_account);
        this.ccAccountLayout = (LinearLayout) findViewById(R.id.ccAccountLayout);
        this.totalCLET = (EditText) findViewById(R.id.totalCLET);
        this.amountOSET = (EditText) findViewById(R.id.amountOSET);
        // inactiveCCCheckbox is declared further down, next to setBillerTypeLayout.
        this.inactiveCCCheckbox = (CheckBox) findViewById(R.id.inactive_cc_checkbox);
		this.ccAccountInfoLayout = (LinearLayout) findViewById(R.id.ccAccountInfoLayout);
		this.ccAccountInactiveLayout = (LinearLayout) findViewById(R.id.ccAccountInactiveLayout);

		this.billerNameET = (EditText) findViewById(R.id.billerNameET);
		this.billerTypeTV = (TextView) findViewById(R.id.typeName);
		this.billerTypeIV = (ImageView) findViewById(R.id.typeIcon);
		this.accountIdTV = (TextInputLayout) findViewById(R.id.accountIdTV);
		this.accountIdET = (EditText) findViewById(R.id.accountIdET); 
        this.altAccountIdSeparator = findViewById(R.id.alt_account_id_separator);
		this.altAccountIdTV = (TextInputLayout) findViewById(R.id.altAccountIdTV);
		this.altAccountIdET = (EditText) findViewById(R.id.altAccountIdET); 
		this.altAccountIDLayout = (LinearLayout) findViewById(R.id.alt_account_id_layout);
		this.billerNickNameET = (EditText) findViewById(R.id.billerNickNameET);
		this.spinnerCycle = (Spinner) findViewById(R.id.spinner_cycle);
		this.startDateDayText = (TextView) findViewById(R.id.startDateValueDay);
		this.startDateYearText = (TextView) findViewById(R.id.startDateValueYear);
		this.startDateMonthText = (TextView) findViewById(R.id.startDateValueMonth);
		this.startDateContainer = (LinearLayout) findViewById(R.id.startDateContainer);
		this.dueDateDayText = (TextView) findViewById(R.id.dueDateValueDay);
		this.dueDateYearText = (TextView) findViewById(R.id.dueDateValueYear);
		this.dueDateMonthText = (TextView) findViewById(R.id.dueDateValueMonth);
		this.billAmountET = (EditText) findViewById(R.id.billAmountET); 
		this.billerLabelRG = (RadioGroup) findViewById(R.id.biller_label_rg);

		this.autoPaidCheckbox = (CheckBox) findViewById(R.id.auto_paid_checkbox);
		this.autoGenBillCheckbox = (CheckBox) findViewById(R.id.auto_gen_bill_checkbox);
		this.hideBillerCheckbox = (CheckBox) findViewById(R.id.hide_biller_checkbox);
	}

	@Override protected void initializeData() {
		ConnectionSource conn = getConnection();
		if (conn != null) {
			try {
				// The biller row is read by id, then its type and catalogue entry come from
				// DataCache; type id 1 is the one handled as a credit card throughout this class.
				// A failure anywhere in this block is only logged, leaving whatever fields were
				// already set.
				UserBillerDao userBillerDao = DaoFactory.getUserBillerDao(conn);
				this.userBiller = userBillerDao.queryForId(billerId);
				int billerTypeId = userBiller.getBillerTypeId();
				this.billerType = DataCache.getInstance(context).getBillerType(String.valueOf(billerTypeId));
				this.isCreditCardBillerType = (this.billerType.getId() == 1);
				this.selectedBiller = DataCache.getInstance(context).getBillersById().get(userBiller.getBillerId());
				if (this.isCreditCardBillerType) {
				    //cache the cc accounts
		            this.ccAccountSpinnerIndex = 0;
		            // Only accounts whose type column equals credit-card are considered for the
		            // card spinner and for linking.
		            this.ccAccountList = DaoFactory.getUserAccountDao(conn, false)
		                                                          .queryForEq("type", "credit-card");
		            // The counter is bumped before the match test, so a match on the third account
		            // gives 3, and spinner row 3 maps back to list index 2. With no match the
		            // counter ends equal to the list size and selectedCreditCard stays null.
		            for (UserAccount account : this.ccAccountList) {
		               this.ccAccountSpinnerIndex++;
		               if(account.getId().equalsIgnoreCase(userBiller.getAccountId())){
		            	  this.ccLinkedBiller = true;
		            	  this.selectedCreditCard = account;
		            	  break;
		               }
	                }
				}
				// Every other biller adds its stored account id and alternate id to the duplicate
				// set; empty ids are skipped so a blank field never counts as taken, and the
				// current biller is skipped so keeping its own id is allowed.
				List<UserBiller> userBillerList = userBillerDao.queryForAll();
				for (UserBiller biller : userBillerList) {
					if (biller.getId() == userBiller.getId()) {
						//skip the current biller, as it is allowed to change the account # to the same as existing.
						continue;
					}
					if (StringUtils.isNotEmpty(biller.getBillerAccountId())) {
						this.userBillerAccountSet.add(biller.getBillerAccountId());
					}
					if (StringUtils.isNotEmpty(biller.getBillerAltAccountId())) {
                        this.userBillerAccountSet.add(biller.getBillerAltAccountId());
                    }
				}
			} catch (Exception e) {
				Log.e("WhizLib", "error initializing biller data.", e);
			}			
		}
	}
	
	@Override public void initializeView() {
	    // Guarded by dataInitialized, which onRestart sets, so returning to the screen does not
	    // refill the fields.
	    if (!this.dataInitialized) {
	        progressBar.setVisibility(View.GONE);
	        if (this.userBiller != null) {
	            mainContainer.setVisibility(View.VISIBLE);
	            ccAccountInfoLayout.setVisibility(View.GONE);
	            ccAccountInactiveLayout.setVisibility(View.GONE);
	            // Copy of the card list captured by the spinner listener, so spinner rows keep
	            // mapping to the same accounts.
	            final List<UserAccount> list = new ArrayList<UserAccount>();
	            if (this.ccAccountList != null) {
	                list.addAll(this.ccAccountList);
	            }
	            // The card picker appears only for the credit-card type when at least one card
	            // account exists; the alternate id row is then hidden and the number field is
	            // capped at 16 characters.
	            if (this.isCreditCardBillerType && list.size() > 0) {
	                ccAccountLayout.setVisibility(View.VISIBLE);
	                altAccountIDLayout.setVisibility(View.GONE);
	                altAccountIdSeparator.setVisibility(View.GONE);
	                accountIdTV.setHint("Credit Card Number");
	                accountIdET.setFilters(new InputFilter[] {
	                        new InputFilter.LengthFilter(16)
	                });
	                UserAccountAdapter ccAdapter = new UserAccountAdapter(this, R.layout.add_txn_account_item, list, true);
	     			// The header adapter places SELECT_CC_ACCOUNT in row 0 ahead of the card rows.
	     			spinnerCCAccount.setAdapter(new HeaderSpinnerAdapter(ccAdapter, R.layout.spinner_nothing_selected, SELECT_CC_ACCOUNT, this));
	     			spinnerCCAccount.setPrompt(SELECT_CC_ACCOUNT);
	        		// The linked card is preselected; for a linked biller its outstanding amount
	        		// and limit are shown and the spinner is disabled, so the link cannot be
	        		// switched on this screen.
	        		if (this.selectedCreditCard != null) {
	        			this.spinnerCCAccount.setSelection(ccAccountSpinnerIndex);
	        			if(this.ccLinkedBiller){
	        				this.setTitle("Credit Card Account");
	        				this.ccAccountInfoLayout.setVisibility(View.VISIBLE);
	        				this.ccAccountInactiveLayout.setVisibility(View.VISIBLE);
	        				this.amountOSET.setText(String.valueOf(getOutstandingAmount(this.selectedCreditCard)));
	                        this.totalCLET.setText(String.valueOf(this.selectedCreditCard.getCurrentTotalLimit()));
	                        if(this.selectedCreditCard.isAccountInactive()){
                                inactiveCCCheckbox.setChecked(true);
                            } else {
                                inactiveCCCheckbox.setChecked(false);
                            }
	                        // The listener is attached only after the stored inactive flag has
	                        // been applied with setChecked, so loading does not open a
	                        // confirmation dialog.
	                        inactiveCCCheckbox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // userToggledSwitchState is false only while a dialog's Cancel
                                    // is flipping the box back; that programmatic change is
                                    // consumed here by resetting the flag instead of opening a
                                    // second dialog.
                                    if(userToggledSwitchState) {
                                        if (isChecked) {
                                            showAlertForInactiveAccount();
                                        } else {
                                            showAlertForActiveAccount();
                                        }
                                    } else {
                                        userToggledSwitchState = true;
                                    }
                                }
                            });
	        				this.spinnerCCAccount.setEnabled(false);
	        			}
	        		} 
	     			spinnerCCAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	                    @Override
	                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	                        // Row 0 is the placeholder, so index -1 is ignored. A real pick
	                        // rewrites the biller name, the last four characters of the card id
	                        // and the label; with bankPrefixEnabled and a bank name Foo the name
	                        // becomes "Foo Bank Credit Card".
	                        int index = position - 1;
	                        if (index >= 0) {
	                            Log.i("WhizLib", "Setting item selected at: " + index);
	                            selectedCreditCard = list.get(index);
	                            billerNameET.setText(selectedCreditCard.getBankName() + ((AppConfig.bankPrefixEnabled) ? " Bank" : "") + " Credit Card");
	                            String accountId = selectedCreditCard.getId();
	                            if (accountId.length() > 4) accountId = accountId.substring(accountId.length() - 4);
	                            accountIdET.setText(accountId);
	                            if ("business".equalsIgnoreCase(selectedCreditCard.getSystemLabel())) {
	                                billerLabelRG.check(R.id.biller_label_business);
	                                selectedAccountRGId = R.id.biller_label_business;
	                            } else {
	                                billerLabelRG.check(R.id.biller_label_personal);
	                                selectedAccountRGId = R.id.biller_label_personal;
	                            }
	                        }
	                    }

	                    @Override
	                    public void onNothingSelected(AdapterView<?> parent) {}
	                });
	            } else {
	                ccAccountLayout.setVisibility(View.GONE);
	            }
	            // Deletion is offered only for user-created records: for a linked biller the
	            // card's flag decides, otherwise the biller's own flag. ccLinkedBiller is set only
	            // together with selectedCreditCard, so the first test has a card to read.
	            if ((ccLinkedBiller && selectedCreditCard.isUserCreated()) || (!ccLinkedBiller && userBiller.isUserCreated())) {
	                setDeleteEnabled(true);
	            } else {
	                setDeleteEnabled(false);
	            }
	            // The start-date row is shown only for the credit-card type.
	            if (this.isCreditCardBillerType) {
	                this.startDateContainer.setVisibility(View.VISIBLE);
	            } else {
	                this.startDateContainer.setVisibility(View.GONE);
	            }
	            // Types 2 and 4 get mobile-number hints and 10-character limits, types 3 and 5
	            // landline hints and 11-character limits on both id fields; other types keep the
	            // layout's hints, apart from the card settings applied above.
	            if (billerType.getId() == 4 || billerType.getId() == 2) {
	                altAccountIdTV.setHint("Account Id");
	                accountIdTV.setHint("Mobile Number");
	                accountIdET.setFilters(new InputFilter[] {
	                        new InputFilter.LengthFilter(10)
	                });
	                altAccountIdET.setFilters(new InputFilter[] {
	                        new InputFilter.LengthFilter(10)
	                });
	            } else if (billerType.getId() == 5 || billerType.getId() == 3) {
	                altAccountIdTV.setHint("Account Id");
	                accountIdTV.setHint("Landline Number");
	                accountIdET.setFilters(new InputFilter[] {
	                        new InputFilter.LengthFilter(11)
	                });
	                altAccountIdET.setFilters(new InputFilter[] {
	                        new InputFilter.LengthFilter(11)
	                });
	            }
	            this.billerNameET.setText(userBiller.getBillerName());
	            // The name is editable only when the catalogue biller is named Others; for any
	            // other or missing catalogue entry it is fixed.
	            if (this.selectedBiller != null && this.selectedBiller.getName().equalsIgnoreCase("Others")) {
	                this.billerNameET.setEnabled(true);
	            } else {
	                this.billerNameET.setEnabled(false);
	            }
	            setBillerTypeLayout();
	            // The full ids in BillerAccountId1 and BillerAccountId2 are shown first; the
	            // shorter key fields are the fallback when the full ones are empty.
	            if (StringUtils.isNotEmpty(userBiller.getBillerAccountId1())) {
	                this.accountIdET.setText(userBiller.getBillerAccountId1());
	            } else if (StringUtils.isNotEmpty(userBiller.getBillerAccountId())) {
	                this.accountIdET.setText(userBiller.getBillerAccountId());
	            }
	            if (StringUtils.isNotEmpty(userBiller.getBillerAccountId2())) {
	                this.altAccountIdET.setText(userBiller.getBillerAccountId2());
	            } else if (StringUtils.isNotEmpty(userBiller.getBillerAltAccountId())) {
	                this.altAccountIdET.setText(userBiller.getBillerAltAccountId());
	            }
	            
	            if (StringUtils.isNotEmpty(userBiller.getNickname())) {
	                billerNickNameET.setText(userBiller.getNickname());
	            }
	            // The stored cycle becomes the working cycle for the pickers and the save paths.
	            this.selectedCycle = userBiller.getBillCycle();
	            // populate the spinner
	            List<String> spinnerArray =  new ArrayList<String>();
	            // The first BILLER_CYCLE constant is left out of the list. The listener maps
	            // positions 0 to 4 by hand to MONTHLY, BI_MONTHLY, QUARTERLY, HALF_YEARLY and
	            // ANNUALLY, so the list order must match that.
	            int index = 0;
	            for (BILLER_CYCLE bCycle : BILLER_CYCLE.values()) {
	                if (index > 0) {
	                    spinnerArray.add(bCycle.getDisplayName());
	                }
	                index++;
	            }
	            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, spinnerArray);
	            spinnerCycle.setAdapter(spinnerArrayAdapter);
	            // A stored cycle not found among the names selects row 0.
	            if (spinnerArray.contains(this.selectedCycle)) {
	                spinnerCycle.setSelection(spinnerArray.indexOf(this.selectedCycle));
	            } else {
	                spinnerCycle.setSelection(0);
	            }
	            // dueDate becomes the base for every later recomputation of the billing window.
	            this.dueDate = userBiller.getNextDueDate();
	            dueDateYearText.setText(YEAR_FORMAT.format(this.dueDate));
	            dueDateMonthText.setText(MONTH_FORMAT.format(this.dueDate));
	            dueDateDayText.setText(DAY_FORMAT.format(this.dueDate));
	            // A cycle start day of 0 means no window was saved, so one is derived with the
	            // due-date picker's rule: due 25 Apr gives end 4 Apr and start 5 Mar. Otherwise
	            // the stored next billing start is used and billEndDate stays unset until a picker
	            // or the spinner sets it.
	            if (userBiller.getCycleStartDay() == 0) {
	                Calendar cal = Calendar.getInstance();
	                cal.setTime(this.dueDate);
	                cal.add(Calendar.DAY_OF_YEAR, -21);
	                this.billEndDate = cal.getTime();
	                cal.add(Calendar.DAY_OF_YEAR, 1);
	                cal.add(Calendar.MONTH, -1);
	                this.billStartDate = cal.getTime();
	            } else {
	                this.billStartDate = userBiller.getNextBillingStartDate();
	            }
	            // Snapshot of the start date as shown, compared by isModified with the working
	            // billStartDate.
	            this.selectedBillStartDate = this.billStartDate;
	            startDateYearText.setText(YEAR_FORMAT.format(this.billStartDate));
	            startDateMonthText.setText(MONTH_FORMAT.format(this.billStartDate));
	            startDateDayText.setText(DAY_FORMAT.format(this.billStartDate));
	            // Each cycle choice recomputes the window from dueDate: the end is 21 days
	            // earlier, and the start is that end moved back by the cycle length plus one day.
	            // For a quarterly cycle and due 25 Apr: end 4 Apr, then 4 Jan, start 5 Jan.
	            // Positions above 4 change nothing.
	            spinnerCycle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
	                @Override
	                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	                    // The first callback after firstInit was set only clears the flag, so the
	                    // selection made while loading keeps the saved dates.
	                    if (!firstInit) {
	                        if (pos == 0) {
	                            selectedCycle = BILLER_CYCLE.MONTHLY.getDisplayName();
	                            Calendar cal = Calendar.getInstance();
	                            cal.setTime(dueDate);
	                            cal.add(Calendar.DAY_OF_YEAR, -21);
	                            billEndDate = cal.getTime();
	                            cal.add(Calendar.MONTH, -1);
	                            cal.add(Calendar.DAY_OF_YEAR, 1);
	                            billStartDate = cal.getTime();
	                            
	                            startDateDayText.setText(DAY_FORMAT.format(billStartDate));
	                            startDateYearText.setText(YEAR_FORMAT.format(billStartDate));
	                            startDateMonthText.setText(MONTH_FORMAT.format(billStartDate));
	                        } else if (pos == 1) {
	                            selectedCycle = BILLER_CYCLE.BI_MONTHLY.getDisplayName();
	                            Calendar cal = Calendar.getInstance();
	                            cal.setTime(dueDate);
	                            cal.add(Calendar.DAY_OF_YEAR, -21);
	                            billEndDate = cal.getTime();
	                            cal.add(Calendar.MONTH, -2);
	                            cal.add(Calendar.DAY_OF_YEAR, 1);
	                            billStartDate = cal.getTime();
	                            
	                            startDateDayText.setText(DAY_FORMAT.format(billStartDate));
	                            startDateYearText.setText(YEAR_FORMAT.format(billStartDate));
	                            startDateMonthText.setText(MONTH_FORMAT.format(billStartDate));
	                        } else if (pos == 2) {
	                            selectedCycle = BILLER_CYCLE.QUARTERLY.getDisplayName();
	                            Calendar cal = Calendar.getInstance();
	                            cal.setTime(dueDate);
	                            cal.add(Calendar.DAY_OF_YEAR, -21);
	                            billEndDate = cal.getTime();
	                            cal.add(Calendar.MONTH, -3);
	                            cal.add(Calendar.DAY_OF_YEAR, 1);
	                            billStartDate = cal.getTime();
	                            
	                            startDateDayText.setText(DAY_FORMAT.format(billStartDate));
	                            startDateYearText.setText(YEAR_FORMAT.format(billStartDate));
	                            startDateMonthText.setText(MONTH_FORMAT.format(billStartDate));
	                            
	                        } else if (pos == 3) {
	                            selectedCycle = BILLER_CYCLE.HALF_YEARLY.getDisplayName();
	                            Calendar cal = Calendar.getInstance();
	                            cal.setTime(dueDate);
	                            cal.add(Calendar.DAY_OF_YEAR, -21);
	                            billEndDate = cal.getTime();
	                            cal.add(Calendar.MONTH, -6);
	                            cal.add(Calendar.DAY_OF_YEAR, 1);
	                            billStartDate = cal.getTime();
	                            
	                            startDateDayText.setText(DAY_FORMAT.format(billStartDate));
	                            startDateYearText.setText(YEAR_FORMAT.format(billStartDate));
	                            startDateMonthText.setText(MONTH_FORMAT.format(billStartDate));
	                            
	                        } else if (pos == 4) {
	                            selectedCycle = BILLER_CYCLE.ANNUALLY.getDisplayName();
	                            Calendar cal = Calendar.getInstance();
	                            cal.setTime(dueDate);
	                            cal.add(Calendar.DAY_OF_YEAR, -21);
	                            billEndDate = cal.getTime();
	                            cal.add(Calendar.MONTH, -12);
	                            cal.add(Calendar.DAY_OF_YEAR, 1);
	                            billStartDate = cal.getTime();
	                            
	                            startDateDayText.setText(DAY_FORMAT.format(billStartDate));
	                            startDateYearText.setText(YEAR_FORMAT.format(billStartDate));
	                            startDateMonthText.setText(MONTH_FORMAT.format(billStartDate));
	                        }
	                    } else {
	                        firstInit = false;
	                    }
	                }

	                @Override
	                public void onNothingSelected(AdapterView<?> parent) {
	                }
	            }); 
	            
	            // For the credit-card type the selected card's label wins when it is business;
	            // otherwise the biller's own label decides, and anything other than business
	            // counts as personal. The checked button is remembered as the baseline for
	            // isModified.
	            if (this.isCreditCardBillerType) {
	                if (this.selectedCreditCard != null && "business".equalsIgnoreCase(this.selectedCreditCard.getSystemLabel())) {
	                    this.billerLabelRG.check(R.id.biller_label_business);
	                    selectedAccountRGId = R.id.biller_label_business;
	                } else {
	                    if ("business".equalsIgnoreCase(userBiller.getSystemLabel())) {
	                        this.billerLabelRG.check(R.id.biller_label_business);
	                        selectedAccountRGId = R.id.biller_label_business;
	                    } else {
	                        this.billerLabelRG.check(R.id.biller_label_personal);
	                        selectedAccountRGId = R.id.biller_label_personal;
	                    }
	                }
	            } else {
	                if ("business".equalsIgnoreCase(userBiller.getSystemLabel())) {
	                    this.billerLabelRG.check(R.id.biller_label_business);
	                    selectedAccountRGId = R.id.biller_label_business;
	                } else {
	                    this.billerLabelRG.check(R.id.biller_label_personal);
	                    selectedAccountRGId = R.id.biller_label_personal;
	                }
	            }
	            // String.valueOf gives the same text as the Double.toString used by isModified, so
	            // an untouched amount does not count as a change.
	            this.billAmountET.setText(String.valueOf(userBiller.getAmountDue()));
	            if (userBiller.isAutoPaid()) {
	                this.autoPaidCheckbox.setChecked(true);
	            } else {
	                this.autoPaidCheckbox.setChecked(false);
	            }
	            if (userBiller.isAutoGenerateBill()) {
	                this.autoGenBillCheckbox.setChecked(true);
	            } else {
	                this.autoGenBillCheckbox.setChecked(false);
	            }
	            // The hide box is the inverse of the biller's active flag.
	            if (userBiller.isActive()) {
	                this.hideBillerCheckbox.setChecked(false);
	            } else {
	                this.hideBillerCheckbox.setChecked(true);
	            }
	        } else {
	            // With no biller loaded the screen shows a red message and closes itself half a
	            // second later.
	            findViewById(R.id.msgContainer).setVisibility(View.VISIBLE);
	            findViewById(R.id.error_msg_container).setVisibility(View.GONE);
	            View spinner = findViewById(R.id.msgProgressBar);
	            if (spinner != null) {
	                spinner.setVisibility(View.GONE);
	            }
	            TextView msg = (TextView) findViewById(R.id.msgText);
	            msg.setText("Failed to load the biller data");
	            msg.setTextColor(getResources().getColor(R.color.red));
	            msg.postDelayed(new Runnable() {
	                @Override
	                public void run() {
	                    EditUserBillerActivity.this.finish();
	                }
	            }, 500);
	        }
	    }
	}
	/**
	 * The type's drawable name is resolved to a resource id at run time, and the icon background
	 * must be a LayerDrawable for the cast to hold; this runs on load and again when the type
	 * receiver gets a new type.
	 */
	final void setBillerTypeLayout() {
        String src = this.billerType.getDrawable();
        int resId = getResources().getIdentifier(src, "drawable", getPackageName());
        this.billerTypeIV.setImageResource(resId);
        this.billerTypeTV.setText(this.billerType.getName().toUpperCase());
        Utils.prepareIconBackground((LayerDrawable) this.billerTypeIV.getBackground(), R.drawable.circle_dynamic_color, this.billerType.getColorCode());
    }
	CheckBox inactiveCCCheckbox;

	/**
	 * Saves a biller linked to a card: validates the digits and amounts, writes changes into both
	 * the biller and the card, then starts EditBillerTask and, only when a card field changed,
	 * EditAccountTask.
	 */
	final void editCreditCardBiller() {
		Log.w("WhizLib", "Edit credit card biller confirm clicked");
        findViewById(R.id.error_msg_container).setVisibility(View.GONE);

        boolean updateAccount = false;
		boolean accountIdChanged = false;
        boolean isLabelChange = false;
        String accountNumber = this.accountIdET.getText().toString();
        // Only the last four characters are kept as the key: 1234567812345678 gives 5678 and a
        // display id of x5678, which is compared with the card's display id.
        String accountId = accountNumber;
		if (accountId.length() > 4) accountId = accountId.substring(accountId.length() - 4);
		String displayId = "x" + accountId;
        if (!displayId.equalsIgnoreCase(selectedCreditCard.getDisplayAccountId())) {
        	// Only a user-created card may have its digits changed; for any other card the save
        	// stops with an error.
        	if (selectedCreditCard.isUserCreated()) {
        		accountIdChanged=true;
        	} else {
        		displayErrorMessage("Last 4 digits of Credit Card Number cant be changed");
        		return;
        	}
        }
        
        // Fewer than four characters is refused, but this runs after the display-id test, so a
        // short entry on a card that is not user-created reports the cannot-be-changed error
        // first.
        if (StringUtils.isEmpty(accountNumber) || (accountNumber.length() < 4)) {
            String msg = "Please enter last " + 4 + " digits of Credit Card";
            displayErrorMessage(msg);
            return;
        } 
        // Unparseable outstanding or limit text is logged and treated as 0; with outstanding 500
        // and an empty limit the next check fails because 0 < 500.
        double outstanding = 0.0D, creditLimit = 0.0D;
        try {
            outstanding = Double.parseDouble(this.amountOSET.getText().toString());
        } catch (Exception e) {
            Log.w("WhizLib", "Invalid balance amount", e);
        }
        try {
            creditLimit = Double.parseDouble(this.totalCLET.getText().toString());
        } catch (Exception e) {
            Log.w("WhizLib", "Invalid balance amount", e);
        }
        if(creditLimit < outstanding){
            displayErrorMessage("Invalid credit limit, less than outstanding");
            return;
        }
        // The biller keeps the four-character key, while the full typed number goes into
        // BillerAccountId1 when it differs.
        userBiller.setBillerAccountId(accountId);
        if (!accountNumber.equalsIgnoreCase(userBiller.getBillerAccountId1()))
            userBiller.setBillerAccountId1(accountNumber);
        String nickName = this.billerNickNameET.getText().toString();
        // A nickname change marks the card for update; otherwise the update flag starts from
        // whether the digits changed.
        if (!nickName.equalsIgnoreCase(selectedCreditCard.getNickname())) {
            selectedCreditCard.setNickname(nickName);
            updateAccount = true;
        } else {
            updateAccount = accountIdChanged;
        }
        if (!nickName.equalsIgnoreCase(userBiller.getNickname())) {
            userBiller.setNickname(nickName);
        }
        // A new outstanding amount is stored as a negative balance with the adjustments zeroed, so
        // getOutstandingAmount afterwards returns exactly the entered value: 1200 gives a balance
        // of -1200.
        if (outstanding != getOutstandingAmount(this.selectedCreditCard)) {
            this.selectedCreditCard.setCurrentBalance(-1D * outstanding);
            this.selectedCreditCard.setCurrentOutstanding(outstanding);
            this.selectedCreditCard.setDateCurrentUpdated(new Date());
            this.selectedCreditCard.setAdjustedCredit(0.0d);
            this.selectedCreditCard.setAdjustedDebit(0.0d);
            updateAccount = true;
        }
        // A limit is applied only when positive and different; available credit is limit minus
        // outstanding, so 5000 and 1200 give 3800.
        if (creditLimit > 0D && creditLimit != this.selectedCreditCard.getCurrentTotalLimit()) {
            this.selectedCreditCard.setCurrentTotalLimit(creditLimit);
            this.selectedCreditCard.setCurrentAvailable(creditLimit - outstanding);
            this.selectedCreditCard.setDateCurrentUpdated(new Date());
            updateAccount = true;
        }
        
        // The hide box is mirrored into the card's hide-transactions flag, and a difference marks
        // the card for update.
        boolean isChanged = hideBillerCheckbox.isChecked();
        if (isChanged != selectedCreditCard.isHideAccountTxns()) {
            selectedCreditCard.setHideAccountTxns(isChanged);
            updateAccount = true;
        }
        
        // These nested checks have no effect; the active flag is set from the hide box just after
        // them.
        if (!userBiller.isActive() || !hideBillerCheckbox.isChecked()) {
            if (!userBiller.isActive()) {
                if (!hideBillerCheckbox.isChecked()) {
                    // ignore -- no change in the status
                } else {
                    //ignore -- no change
                }
            }
        }
        userBiller.setActive(!hideBillerCheckbox.isChecked());
        String origSystemLabel = userBiller.getSystemLabel();
        String accountSystemLabel = selectedCreditCard.getSystemLabel();
        // The chosen label is written to both biller and card, but only a change in the card's
        // label marks the account for update and is passed on as a label change.
        if (billerLabelRG.getCheckedRadioButtonId() == R.id.biller_label_business) {
            if (origSystemLabel.equalsIgnoreCase("personal")) {
                // a label change on the biller alone does not update the account
            }
            if (accountSystemLabel.equalsIgnoreCase("personal")) {
                updateAccount = true;
                isLabelChange = true;
            }
            userBiller.setSystemLabel("business");
            selectedCreditCard.setSystemLabel("business");
        } else {
            if (origSystemLabel.equalsIgnoreCase("business")) {
                // a label change on the biller alone does not update the account
            }
            if (accountSystemLabel.equalsIgnoreCase("business")) {
                updateAccount = true;
                isLabelChange = true;
            }
            userBiller.setSystemLabel("personal");
            selectedCreditCard.setSystemLabel("personal");
        }
        // The inactive box is compared with the card's stored flag, and only a difference is
        // written and marks the account for update.
        boolean chk = this.inactiveCCCheckbox.isChecked();
        if(chk != this.selectedCreditCard.isAccountInactive()){
            this.selectedCreditCard.setAccountInactive(chk);
            updateAccount = true;
        }
        
        // The stored cycle comes from the spinner, while the branch below is chosen by
        // selectedCycle, which load and the spinner listener set.
        String cycle = (String) spinnerCycle.getSelectedItem();
        userBiller.setBillCycle(cycle);
        // For 2-, 3- and 6-month cycles each month is stored as its 0-based Calendar month modulo
        // the cycle length: a quarterly due date in November (month 10) stores 1. Other cycles
        // store the plain 0 to 11 month, and a null date keeps the biller's previous values.
        if (BILLER_CYCLE.QUARTERLY.getDisplayName().equalsIgnoreCase(this.selectedCycle) 
                || BILLER_CYCLE.BI_MONTHLY.getDisplayName().equalsIgnoreCase(this.selectedCycle)
                || BILLER_CYCLE.HALF_YEARLY.getDisplayName().equalsIgnoreCase(this.selectedCycle)) {
            Calendar cal = Calendar.getInstance();
            int inc = 3;
            if (this.selectedCycle.equalsIgnoreCase(BILLER_CYCLE.BI_MONTHLY.getDisplayName())) {
                inc = 2;
            } else if (this.selectedCycle.equalsIgnoreCase(BILLER_CYCLE.HALF_YEARLY.getDisplayName())) {
                inc = 6;
            }
            if (this.dueDate != null) {
                cal.setTime(this.dueDate);
                int month = cal.get(Calendar.MONTH) % inc; 
                int day = cal.get(Calendar.DATE);
                userBiller.setDueMonth(month);
                userBiller.setDueDay(day);
            }
            if (this.billStartDate != null) {
                cal.setTime(this.billStartDate);
                int month = cal.get(Calendar.MONTH) % inc; 
                int day = cal.get(Calendar.DATE);
                userBiller.setCycleStartMonth(month);
                userBiller.setCycleStartDay(day);
            }
            if (this.billEndDate != null) {
                cal.setTime(this.billEndDate);
                int month = cal.get(Calendar.MONTH) % inc; 
                int day = cal.get(Calendar.DATE);
                userBiller.setCycleEndMonth(month);
                userBiller.setCycleEndDay(day);
            }
        } else {
            Calendar cal = Calendar.getInstance();
            if (this.dueDate != null) {
                cal.setTime(this.dueDate);
                int month = cal.get(Calendar.MONTH); 
                int day = cal.get(Calendar.DATE);
                userBiller.setDueMonth(month);
                userBiller.setDueDay(day);
            }
            if (this.billStartDate != null) {
                cal.setTime(this.billStartDate);
                int month = cal.get(Calendar.MONTH); 
                int day = cal.get(Calendar.DATE);
                userBiller.setCycleStartMonth(month);
                userBiller.setCycleStartDay(day);
            }
            if (this.billEndDate != null) {
                cal.setTime(this.billEndDate);
                int month = cal.get(Calendar.MONTH); 
                int day = cal.get(Calendar.DATE);
                userBiller.setCycleEndMonth(month);
                userBiller.setCycleEndDay(day);
            }
        }
		// Only a parseable amount above 0 replaces the stored one; 0, blank or bad text keeps the
		// old value.
		try {
			double billAmount = Double.parseDouble(this.billAmountET.getText().toString());
			if (billAmount > 0) {
				userBiller.setAmountDue(billAmount);
			}
		} catch (Exception e) {
			Log.w("WhizLib", "invalid value for biller due amount");
		}
		// The biller's user-created flag follows the card's, which is what the delete menu later
		// checks.
		userBiller.setUserCreated(selectedCreditCard.isUserCreated());
		userBiller.setAutoPaid(autoPaidCheckbox.isChecked());
		// isGenBillChanged is true only when automatic bill generation is switched on; switching
		// it off leaves it false.
		boolean isGenBillChanged = false;
		boolean autoGenBill = autoGenBillCheckbox.isChecked();
		if (autoGenBill != userBiller.isAutoGenerateBill()) {
			isGenBillChanged = autoGenBill;
		}
		userBiller.setAutoGenerateBill(autoGenBill);
		// The message area and its progress indicator stay up while the background tasks run.
		findViewById(R.id.msgContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.error_msg_container).setVisibility(View.GONE);
        View spinner = findViewById(R.id.msgProgressBar);
        if (spinner != null) {
            spinner.setVisibility(View.VISIBLE);
        }
        TextView msg = (TextView) findViewById(R.id.msgText);
        msg.setText("Editing the biller...");
        
        // The analytics event is logged before the biller task starts; the account task follows
        // only when a card field changed and receives the new display id and whether the label
        // flipped.
        Bundle params = new Bundle();
        params.putString("Action", "Save");
        params.putString("Biller Type", this.billerType.getName());
        logEvent("Edit Biller", params);
        new EditBillerTask(this, userBiller, accountId, accountIdChanged, isGenBillChanged, spinner, msg).execute();
        if (updateAccount) {
            params = new Bundle();
            params.putString("Action", "Save");
            params.putString("Account Type", selectedCreditCard.getType());
            logEvent("Edit Account", params);
            new EditAccountTask(this, selectedCreditCard, accountIdChanged, displayId, false, null, isLabelChange, null, null, false).execute();
        }
	}

	/**
	 * Saves a biller not linked to a card: validates name and ids, derives the lookup key, rejects
	 * keys held by other billers, copies the form into userBiller and starts EditBillerTask.
	 */
	final void editUserBiller() {
		Log.w("WhizLib", "Edit Biller confirm clicked");
		// The credit-card type needs at least 4 characters of account id, every other type 3; the
		// error names the field using the same type ids as the hints.
		int length = (isCreditCardBillerType) ? 4 : 3;
		String name = this.billerNameET.getText().toString();
        String accountId = this.accountIdET.getText().toString();
        String altAccountId = this.altAccountIdET.getText().toString();
		if (StringUtils.isEmpty(name)) {
			displayErrorMessage("Please select/enter biller name");
			return;
		} else if (StringUtils.isEmpty(accountId) || (accountId.length() < length)) {
		    StringBuilder msg = new StringBuilder();
		    msg.append("Please enter last ").append(length).append(" digits of ");
			if (billerType.getId() == 4 || billerType.getId() == 2) {
			    msg.append("Mobile Number");
			} else if (billerType.getId() == 5 || billerType.getId() == 3) {
                msg.append("Landline Number");
            } else if (billerType.getId() == 1) {
			    msg.append("Credit Card");
			} else {
			    msg.append("Account Id");
			}
			displayErrorMessage(msg.toString());
            return;
		} else if (!isCreditCardBillerType && StringUtils.isNotEmpty(altAccountId) && (altAccountId.length() < length)) {
            StringBuilder msg = new StringBuilder();
            msg.append("Please enter last ").append(length).append(" digits of ");
            if (billerType.getId() == 4 || billerType.getId() == 2 || billerType.getId() == 5 || billerType.getId() == 3) {
                msg.append("Account Id");
            } else {
                msg.append("alternate Account Id");
            }
            displayErrorMessage(msg.toString());
            return;
        }
		boolean accountIdChanged = false;
		// The key is the last 4 characters for type 1 and the last 6 for other types: 9876543210
		// becomes 543210. Shorter ids are used whole.
		String billerKey = accountId;
		if (billerType.getId() == 1) {
			if (accountId.length() > 4) billerKey = accountId.substring(accountId.length() - 4);
		} else if (accountId.length() > 6) {
			billerKey = accountId.substring(accountId.length() - 6);
		}
		// A key equal to the stored one, ignoring case, is not a change and skips the duplicate
		// check, while the alternate key is checked whenever present. The current biller was left
		// out of the set, so its own ids never clash.
		if (!billerKey.equalsIgnoreCase(userBiller.getBillerAccountId())) accountIdChanged = true;
		// check if the account id is already in use --- not allowed
		if (accountIdChanged && this.userBillerAccountSet.contains(billerKey)) {
			String msg = "Biller [" + billerKey + "] already exists";
			displayErrorMessage(msg);
            return;
		} else {
		    if (StringUtils.isNotEmpty(altAccountId)) {
		        String altBillerKey = altAccountId;
        		if (billerType.getId() == 1) {
        			if (altAccountId.length() > 4) altBillerKey = altAccountId.substring(altAccountId.length() - 4);
        		} else if (altAccountId.length() > 6) {
        			altBillerKey = altAccountId.substring(altAccountId.length() - 6);
        		}
        		if (this.userBillerAccountSet.contains(altBillerKey)) {
        		    displayErrorMessage("Biller [" + altBillerKey + "] already exists");
                    return;
        		}
		    }
        	userBiller.setBillerName(name);
        	userBiller.setNickname(this.billerNickNameET.getText().toString());
        	// A card picked in the spinner links the biller to it and copies its user-created
        	// flag.
        	if (selectedCreditCard != null) {
        		userBiller.setAccountId(selectedCreditCard.getId());
        		userBiller.setUserCreated(selectedCreditCard.isUserCreated());
        	}
        	if (!accountId.equalsIgnoreCase(userBiller.getBillerAccountId1())) {
        		userBiller.setBillerAccountId1(accountId);
        	}
        	// billerType may have been replaced by the type receiver, so a type chosen in the
        	// dialog is saved here.
        	if (userBiller.getBillerTypeId() != billerType.getId()) {
        		userBiller.setBillerTypeId(billerType.getId());
        	}
        	if (accountIdChanged) {
        		userBiller.setBillerAccountId(billerKey);
        	}
        	// An alternate id that differs from the stored one, including a stored null, is
        	// written to both the full and the short field, so clearing the box stores an empty
        	// string.
        	if (!altAccountId.equalsIgnoreCase(userBiller.getBillerAccountId2())) {
        		userBiller.setBillerAccountId2(altAccountId);
        		userBiller.setBillerAltAccountId(altAccountId);
        	}
        	String cycle = (String) spinnerCycle.getSelectedItem();
        	userBiller.setBillCycle(cycle);
        	if (BILLER_CYCLE.QUARTERLY.getDisplayName().equalsIgnoreCase(this.selectedCycle) 
        			|| BILLER_CYCLE.BI_MONTHLY.getDisplayName().equalsIgnoreCase(this.selectedCycle)
        			|| BILLER_CYCLE.HALF_YEARLY.getDisplayName().equalsIgnoreCase(this.selectedCycle)) {
        		Calendar cal = Calendar.getInstance();
        		int inc = 3;
        		if (this.selectedCycle.equalsIgnoreCase(BILLER_CYCLE.BI_MONTHLY.getDisplayName())) {
        			inc = 2;
        		} else if (this.selectedCycle.equalsIgnoreCase(BILLER_CYCLE.HALF_YEARLY.getDisplayName())) {
        		    inc = 6;
        		}
        		if (this.dueDate != null) {
        			cal.setTime(this.dueDate);
        			int month = cal.get(Calendar.MONTH) % inc; 
        			int day = cal.get(Calendar.DATE);
        			userBiller.setDueMonth(month);
        			userBiller.setDueDay(day);
        		}
        		if (this.billStartDate != null) {
        			cal.setTime(this.billStartDate);
        			int month = cal.get(Calendar.MONTH) % inc; 
        			int day = cal.get(Calendar.DATE);
        			userBiller.setCycleStartMonth(month);
        			userBiller.setCycleStartDay(day);
        		}
        		if (this.billEndDate != null) {
        			cal.setTime(this.billEndDate);
        			int month = cal.get(Calendar.MONTH) % inc; 
        			int day = cal.get(Calendar.DATE);
        			userBiller.setCycleEndMonth(month);
        			userBiller.setCycleEndDay(day);
        		}
        	} else {
        		Calendar cal = Calendar.getInstance();
        		if (this.dueDate != null) {
        			cal.setTime(this.dueDate);
        			int month = cal.get(Calendar.MONTH); 
        			int day = cal.get(Calendar.DATE);
        			userBiller.setDueMonth(month);
        			userBiller.setDueDay(day);
        		}
        		if (this.billStartDate != null) {
        			cal.setTime(this.billStartDate);
        			int month = cal.get(Calendar.MONTH); 
        			int day = cal.get(Calendar.DATE);
        			userBiller.setCycleStartMonth(month);
        			userBiller.setCycleStartDay(day);
        		}
        		if (this.billEndDate != null) {
        			cal.setTime(this.billEndDate);
        			int month = cal.get(Calendar.MONTH); 
        			int day = cal.get(Calendar.DATE);
        			userBiller.setCycleEndMonth(month);
        			userBiller.setCycleEndDay(day);
        		}
        	}
        	try {
        		double billAmount = Double.parseDouble(this.billAmountET.getText().toString());
        		if (billAmount > 0) {
        			userBiller.setAmountDue(billAmount);
        		}
        	} catch (Exception e) {
        		Log.w("WhizLib", "invalid value for biller due amount");
        	}
    		// The label is overwritten from the radio group whatever its previous value.
    		String origSystemLabel = userBiller.getSystemLabel();
    		if (billerLabelRG.getCheckedRadioButtonId() == R.id.biller_label_business) {
    			if (origSystemLabel.equalsIgnoreCase("personal")) {
    				// the label is simply overwritten below
    			}
    			userBiller.setSystemLabel("business");
    		} else {
    			if (origSystemLabel.equalsIgnoreCase("business")) {
    				// the label is simply overwritten below
    			}
    			userBiller.setSystemLabel("personal");
    		}
        	userBiller.setAutoPaid(autoPaidCheckbox.isChecked());
        	boolean isGenBillChanged = false;
    		boolean autoGenBill = autoGenBillCheckbox.isChecked();
    		if (autoGenBill != userBiller.isAutoGenerateBill()) {
    			isGenBillChanged = autoGenBill;
    		}
    		userBiller.setAutoGenerateBill(autoGenBill);
        	// These nested checks have no effect; the active flag is set from the hide box just
        	// after them.
        	if (!userBiller.isActive() || !hideBillerCheckbox.isChecked()) {
        		if (!userBiller.isActive()) {
        			if (!hideBillerCheckbox.isChecked()) {
        				// ignore -- no change in the status
        			} else {
        				//ignore -- no change
        			}
        		}
        	}
        	userBiller.setActive(!hideBillerCheckbox.isChecked());
        	findViewById(R.id.msgContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.error_msg_container).setVisibility(View.GONE);
            View spinner = findViewById(R.id.msgProgressBar);
            if (spinner != null) {
                spinner.setVisibility(View.VISIBLE);
            }
            TextView msg = (TextView) findViewById(R.id.msgText);
            msg.setText("Editing the biller...");
            Bundle params = new Bundle();
            params.putString("Action", "Save");
            params.putString("Biller Type", this.billerType.getName());
            logEvent("Edit Biller", params);
        	// The task gets the derived key rather than the full typed id.
        	new EditBillerTask(this, userBiller, billerKey, accountIdChanged, isGenBillChanged, spinner, msg).execute();
		}
	}

	/**
	 * Shows the progress message and hands both the biller and its card to DeleteBillerTask; it is
	 * reached only from the delete confirmation when the linked card is user-created.
	 */
	final void deleteCreditCardAndBiller() {
		Log.w("WhizLib", "Delete Credit Card Biller confirm clicked");
		findViewById(R.id.msgContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.error_msg_container).setVisibility(View.GONE);
        View spinner = findViewById(R.id.msgProgressBar);
        if (spinner != null) {
            spinner.setVisibility(View.VISIBLE);
        }
        TextView msg = (TextView) findViewById(R.id.msgText);
        msg.setText("Deleting the credit card...");
		new DeleteBillerTask(this, userBiller, this.selectedCreditCard, spinner, msg).execute();
	}

	/**
	 * Shows the progress message and hands only the biller to DeleteUserBillerTask; it is reached
	 * only when the biller is not card-linked and is user-created.
	 */
	final void deleteUserBiller() {
		Log.w("WhizLib", "Delete Biller confirm clicked");
		findViewById(R.id.msgContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.error_msg_container).setVisibility(View.GONE);
        View spinner = findViewById(R.id.msgProgressBar);
        if (spinner != null) {
            spinner.setVisibility(View.VISIBLE);
        }
        TextView msg = (TextView) findViewById(R.id.msgText);
        msg.setText("Deleting the biller...");
		new DeleteUserBillerTask(this, userBiller, spinner, msg).execute();
	}

    /**
     * An empty message is ignored, leaving any earlier error visible.
     */
    private void displayErrorMessage(String msg) {
        if (StringUtils.isNotEmpty(msg)) {
        	findViewById(R.id.error_msg_container).setVisibility(View.VISIBLE);
        	TextView errorMsgTV = (TextView) findViewById(R.id.error_msg_text);
        	errorMsgTV.setText(msg);
        }
    }

    /**
     * Opens the type chooser with this screen's name as source and the catalogue biller id when
     * known; the current type is saved as the baseline so isModified can notice a change. The
     * receiver below is what applies a new type.
     */
    public void setBillerType(View view) {
        SelectBillerTypeDialog newFragment = new SelectBillerTypeDialog();
        Bundle args = new Bundle();
        args.putString("source", getScreenName());
        args.putString("action", "select_biller_type");
        if (billerType != null) {
            this.selectedBillerTypeId = billerType.getId();
        }
        if (selectedBiller != null) {
            args.putString("biller_id", selectedBiller.getId());
        }
        newFragment.setArguments(args);
        newFragment.show(getSupportFragmentManager(), "biller-type-select-dialog"); 
     }

    public void showStartDatePickerDialog(View view) {
        DialogFragment newFragment = new StartDatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "startDatePicker");
    }

    public void showDueDatePickerDialog(View view) {
        DialogFragment newFragment = new DueDatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "dueDatePicker");
    }
    /**
     * Resets firstInit so the next cycle callback is swallowed again, and registers the type
     * receiver; onPause unregisters it, so type broadcasts are handled only while the screen is in
     * the foreground.
     */
    @Override 
    public void onResume() {
        super.onResume();
        firstInit = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("biller_type_select");
        registerReceiver(billerTypeUpdateHandler, filter);
    }
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(billerTypeUpdateHandler);
    }
    /**
     * A missing biller_type_id reads as 0, which is recorded but otherwise ignored. A positive id
     * swaps billerType, the credit-card flag and the header icon, but not the id-field hints or
     * length limits.
     */
    private final BroadcastReceiver billerTypeUpdateHandler = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                int id = extras.getInt("biller_type_id");
                modifiedBillerTypeId = id;
                if (id > 0) {
                    billerType = DataCache.getInstance(context).getBillerType(String.valueOf(id));
                    isCreditCardBillerType = (billerType.getId() == 1);
                    setBillerTypeLayout();
                }
            }
        }
    };
    /**
     * Marks the data as shown so a repeated initializeView call does not overwrite edits made
     * before the screen was stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        this.dataInitialized = true;
    }

	@Override
	public boolean isSaveEnabled() {
		return true;
	}
	
	@Override
	public boolean isDeleteEnabled() {
		return false;
	}

    /**
     * Returns true after choosing the save path; validation failures appear in the error box and
     * leave the screen open.
     */
    @Override
    protected boolean onSaveMenuItemClicked() {
        if(ccLinkedBiller) {
            editCreditCardBiller();
        } else {
            editUserBiller();
        }
        return true;
    }

    /**
     * Only user-created records can be deleted; otherwise the click is consumed without a dialog.
     * The positive button repeats the test to choose between deleting card and biller together or
     * the biller alone, and cancel logs both cancelled events.
     */
    @Override
    protected boolean onDeleteMenuItemClicked() {
        if ((this.ccLinkedBiller && this.selectedCreditCard.isUserCreated())
                || (!this.ccLinkedBiller && this.userBiller.isUserCreated())) {
            new AlertDialog.Builder(this.context)
                    .setTitle(getString(R.string.dialog_delete_confirm_title))
                    .setMessage(getString(R.string.dialog_delete_confirm_message))
                    .setIcon(R.drawable.ic_warning)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (EditUserBillerActivity.this.ccLinkedBiller && EditUserBillerActivity.this.selectedCreditCard.isUserCreated()) {
                                deleteCreditCardAndBiller();
                            } else if (!EditUserBillerActivity.this.ccLinkedBiller && EditUserBillerActivity.this.userBiller.isUserCreated()) {
                                deleteUserBiller();
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            logEventCancelled("Delete Biller");
                            logEventCancelled("Delete User Account");
                        }
                    }).show();
        }
        return true;
    }

    @Override
    protected boolean showPinLock() {
        return false;
    }
    /**
     * Compares each field with the loaded record and returns at the first difference; any
     * exception counts as modified, so back still asks before discarding.
     */
    protected boolean isModified() {
        // check if the text fields have been modified
        try {
            if (!userBiller.getBillerName().equalsIgnoreCase(
                    billerNameET.getText().toString())) {
                return true;
            }
            // For types other than credit card the full ids are compared case-sensitively, and
            // only when a full id was stored.
            if (!this.isCreditCardBillerType) {
                if (userBiller.getBillerAccountId1() != null) {
                    if (!userBiller.getBillerAccountId1().equals(accountIdET.getText().toString())) {
                        return true;
                    }
                }
                if (userBiller.getBillerAccountId2() != null) {
                    if (!userBiller.getBillerAccountId2().equals(altAccountIdET.getText().toString())) {
                        return true;
                    }
                }
            }
            // is cc account selected?
            if (this.isCreditCardBillerType) {
                // A spinner row other than the one recorded at load means a different card was
                // chosen.
                if (this.selectedCreditCard != null) {
                    if (this.spinnerCCAccount.getSelectedItemPosition() != this.ccAccountSpinnerIndex) {
                        // we had selected a different account
                        return true;
                    }
                } else {
                    String accountName = (String) spinnerCCAccount.getSelectedItem();
                    if (this.spinnerCCAccount.getSelectedItemPosition() != this.ccAccountSpinnerIndex
                            && StringUtils.isNotEmpty(accountName)) {
                        // we have a selected cc account, check if the new selection
                        // is same as the initial; if not we need to update the option
                        return true;
                    }
                }
                if (this.selectedCreditCard != null) {
                    String accountId = this.selectedCreditCard.getId();
                    // The typed digits must equal the last four characters of the selected card's
                    // id, ignoring case.
                    if (accountId.length() > 4) accountId = accountId.substring(accountId.length() - 4);
                    if (!accountId
                            .equalsIgnoreCase(this.accountIdET.getText().toString())) {
                        return true;
                    }
                    if(this.ccLinkedBiller){
                        try {
                            String balance = this.amountOSET.getText().toString();
                            if (StringUtils.isNotEmpty(balance)) {
                                if (Double.parseDouble(balance) != getOutstandingAmount(this.selectedCreditCard)) {
                                    return true;
                                }
                            }
                        } catch (Exception e) {
                            Log.w("WhizLib", "Invalid cc outstanding amount", e);
                        }

                        try {
                            String amount = this.totalCLET.getText().toString();
                            if (StringUtils.isNotEmpty(amount)) {
                                if (Double.parseDouble(amount) != this.selectedCreditCard.getCurrentTotalLimit()) {
                                    return true;
                                }
                            }
                        } catch (Exception e) {
                            Log.w("WhizLib", "Invalid credit limit", e);
                        }
                        boolean chk = this.inactiveCCCheckbox.isChecked();
                        if(chk != this.selectedCreditCard.isAccountInactive()) {
                            return true;
                        }
                    }
                }
                
                // Start dates are compared through the display format, so only a change visible in
                // that format counts.
                if (!DateUtils.displayDateFormat.format(this.selectedBillStartDate).equalsIgnoreCase(DateUtils.displayDateFormat.format(this.billStartDate))) {
                    return true;
                }
            }
            if (userBiller.getNickname() != null) {
                if (!userBiller.getNickname().equalsIgnoreCase(this.billerNickNameET.getText().toString())) {
                    return true;
                }
            }
            
            String cycle = (String) spinnerCycle.getSelectedItem();
            if (userBiller.getBillCycle() != null) {
                if (!userBiller.getBillCycle().equals(cycle)) {
                    return true;
                }
            }
            if (userBiller.getNextDueDate() != null) {
            	if (!DateUtils.displayDateFormat.format(userBiller.getNextDueDate()).equalsIgnoreCase(DateUtils.displayDateFormat.format(this.dueDate))) {
            		return true;
            	}
            }
            // The amount text must equal Double.toString of the stored value, so 150.0 matches
            // only the text 150.0.
            if (!Double.toString(userBiller.getAmountDue()).equals(this.billAmountET.getText().toString())) {
            	return true;
            }
            if (userBiller.isAutoPaid() != this.autoPaidCheckbox.isChecked()) {
            	return true;
            }
            if (userBiller.isAutoGenerateBill() != this.autoGenBillCheckbox.isChecked()) {
                return true;
            }
            // The hide box is the inverse of active, so equal values mean the user changed it.
            if (userBiller.isActive() == this.hideBillerCheckbox.isChecked()) {
            	return true;
            }
            // Label and type are compared only against baselines that were actually recorded.
            if (this.selectedAccountRGId != 0) {
            	if (billerLabelRG.getCheckedRadioButtonId() != this.selectedAccountRGId) {
            		return true;
            	}
            }
            if (this.modifiedBillerTypeId != 0) {
                if (this.selectedBillerTypeId != this.modifiedBillerTypeId) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("WhizLib", "exception in isModified", e);
            return true;
        }
        return false;
    }
    /**
     * Save routes to the same two edit paths as the menu, and Discard closes the screen; touching
     * outside does not dismiss, so the user has to choose.
     */
    protected void showSaveChangesDialog() {
        // Create the alertdialog message
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You have not saved your changes!!");
        // Add the Save button and its listener
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) dialog.dismiss();
                if(ccLinkedBiller){
            		editCreditCardBiller();
            	} else {
            		editUserBiller();
            	}
            }
        });
        // Add the Discard button and its listener
        builder.setNegativeButton("Discard", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) dialog.dismiss();
                finish();
            }
        });
        Dialog d = builder.create();
        d.setCanceledOnTouchOutside(false);
        d.show();
    }
    /**
     * The save-or-discard dialog appears only when isModified finds a difference; otherwise back
     * behaves normally.
     */
    @Override
    public void onBackPressed() {
        if (isModified()) {
            Log.w("WhizLib", "Pressed back");
            showSaveChangesDialog();
        } else {
            super.onBackPressed();
        }
    }
	/**
	 * Drops the loaded biller, card list, catalogue entry and duplicate ids so they are read again
	 * on the next load.
	 */
	@Override
	protected void clearCache() {
		super.clearCache();
		this.userBiller = null;
		this.ccAccountList = null;
		this.selectedBiller = null;
		if (this.userBillerAccountSet != null) this.userBillerAccountSet.clear();
	}
    /**
     * The outstanding amount is the stored outstanding minus adjusted credit plus adjusted debit:
     * 1000 - 200 + 50 gives 850.
     */
    private double getOutstandingAmount(UserAccount ccAccount) {
        return (ccAccount.getCurrentOutstanding() - ccAccount.getAdjustedCredit() + ccAccount.getAdjustedDebit());
    }
    /**
     * OK keeps the new checked state. Cancel clears userToggledSwitchState before toggling the box
     * back, so the listener consumes that change instead of asking again; the dialog cannot be
     * cancelled any other way, so the user must pick a button.
     */
    final void showAlertForInactiveAccount() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure to mark this credit card inactive?");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) dialog.dismiss();
                userToggledSwitchState = false;
                inactiveCCCheckbox.toggle();
            }
        });

        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }
    /**
     * Mirror of the inactive confirmation for unchecking: Cancel restores the inactive state
     * through the same flag-and-toggle steps.
     */
    final void showAlertForActiveAccount() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure to mark this credit card active?");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) dialog.dismiss();
                userToggledSwitchState = false;
                inactiveCCCheckbox.toggle();
            }
        });

        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }
    /**
     * This name is also sent as the source when the biller type dialog is opened.
     */
    @Override
    public String getScreenName() {
        return "Edit Biller";
    }
}
