/*
 * Shows the transactions of one account, whose id is held in `filter`, as a vertical stack of
 * fragments with one fragment per period. For credit-card accounts it also shows a balance header
 * and a choice between monthly and billing-cycle statements. initializeData loads the account from
 * the database, and for credit cards it also loads the linked biller and the current cycle dates.
 * createTransactionFragments reads those results to place the first fragment, and each time the
 * scroll view reaches its bottom a fragment for the previous period is appended. Switching the
 * statement type saves the choice per account, removes every fragment and rebuilds from the first
 * one.
 */
package com.branevex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.cache.DataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserBiller.BILLER_CYCLE;
import com.branevex.filter.UserViewFilter;
import com.branevex.fragments.AccountTransactionsFragment;
import com.branevex.utils.DateUtils;
import com.branevex.utils.PeriodUtils;
import com.branevex.utils.StringUtils;
import com.branevex.views.BottomReachedListener;
import com.branevex.views.CustomScrollView;
import com.branevex.whizlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AccountTransactionsActivity extends BaseTransactionActivity {

	/**
	 * Used for both the biller-edit and account-edit screens; onActivityResult finishes on result
	 * 1 and takes a new account id on result 2.
	 */
	private static final int REQUEST_CODE_EDIT_ACCOUNT = 100;
	private View accountBalanceContainer;
	private ImageView bankIcon;
	private TextView accountNameText;
	private TextView balanceAmountText;
	private TextView accountIdText;
	private TextView balanceDateLabelText;
	private TextView balanceDateText;
	private TextView lastReportedBalanceText;

	LinearLayout pullToUpdateLayout;

	CustomScrollView transactionsScroll;

	/**
	 * Holds only the fragment built by createTransactionFragments; fragments appended on scroll
	 * are not added here, so refreshView reloads just the tracked ones and an empty list means the
	 * next build starts afresh.
	 */
	List<AccountTransactionsFragment> accountTransactionsFragments = new ArrayList();

	private LinearLayout statementTypeContainer;
	private RadioGroup statementTypeRadioGroup;
	RadioButton statementTypeMonthlyRadio;
	RadioButton statementTypeBillingCycleRadio;
	
	/**
	 * Radio id of the statement type on screen; the change listener compares against it so that
	 * checks which do not change the type, including the programmatic check() calls, are ignored.
	 */
	int selectedStatementType;
	
	/**
	 * Period start dates from DataCache; the code treats them as ascending, since stepping back
	 * moves to lower indexes and index 0 is the limit.
	 */
	ArrayList<Date> timePeriodList;
	/**
	 * Bounds of the period most recently given a fragment; each append on scroll moves them one
	 * period back.
	 */
	Date currentPeriodBeg = null;
	Date currentPeriodEnd = null;
	private UserBiller userBiller;
	UserAccount userAccount;
	/**
	 * Current billing cycle, computed in initializeData from the biller's start day, or copied
	 * from the base period when none applies.
	 */
	Date cycleBegDate = null;
	Date cycleEndDate = null;

	boolean billingCycleView = false;

	private double balance;
	private Date currentBalanceDate;
	/**
	 * Formats the day and short month name in the default locale, e.g. "05 Mar".
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");
	private TextView accountTypeLabel;
	/**
	 * Current balance plus adjusted credit minus adjusted debit; setupAccountHeader turns it into
	 * a magnitude for display.
	 */
	private double adjustedBalance;
	
	/**
	 * Billers keyed by account id with case-insensitive lookup, filled in initializeData and used
	 * to pick which settings screen to open.
	 */
	private CaseInsensitiveMap<UserBiller> ccAccountBiller = new CaseInsensitiveMap<UserBiller>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.account_transactions);
		initViewComponents();
	}

	private void initViewComponents() {
		accountBalanceContainer = findViewById(R.id.account_balance_container);
		bankIcon = (ImageView) findViewById(R.id.bank_icon);
		accountNameText = (TextView) findViewById(R.id.account_name);
		balanceAmountText = (TextView) findViewById(R.id.balance_amount);
		accountIdText = (TextView) findViewById(R.id.account_id);
		balanceDateLabelText = (TextView) findViewById(R.id.balance_date_label);
		balanceDateText = (TextView) findViewById(R.id.balance_date);
		lastReportedBalanceText = (TextView) findViewById(R.id.last_reported_balance_text);
		accountTypeLabel = (TextView) findViewById(R.id.account_type_tv);
		statementTypeContainer = (LinearLayout) findViewById(R.id.statement_type_rg_container);
		statementTypeRadioGroup = (RadioGroup) findViewById(R.id.statement_type_rg);
		statementTypeMonthlyRadio = (RadioButton) findViewById(R.id.statement_type_monthly);
		statementTypeBillingCycleRadio = (RadioButton) findViewById(R.id.statement_type_billing_cycle);

		pullToUpdateLayout = (LinearLayout) findViewById(R.id.pull_to_update_layout);

		transactionsScroll = (CustomScrollView) findViewById(R.id.transactions_scroll);

		// Uses filter as the account id in the preference key; initializeView reads the same key
		// again through userAccount.getId() once the account is loaded.
		billingCycleView = Utils.getBoolean(this, "statement.viewtype."
				+ filter, false);

		if (billingCycleView) {
			selectedStatementType = R.id.statement_type_billing_cycle;
			statementTypeRadioGroup.check(R.id.statement_type_billing_cycle);
		} else {
			selectedStatementType = R.id.statement_type_monthly;
			statementTypeRadioGroup.check(R.id.statement_type_monthly);
		}

		statementTypeRadioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup arg0, int arg1) {

						// Does nothing before the account has loaded, and nothing when the checked
						// id equals the current type, which is how the programmatic check() calls
						// get through without a rebuild.
						if (userAccount == null || arg1 == selectedStatementType){
							return;
						}

						if (arg1 == R.id.statement_type_monthly) {
							if (statementTypeMonthlyRadio.isChecked()) {
								// Removes every fragment in the manager so the new statement type
								// starts from an empty container rather than stacking under the
								// old periods.
								List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

								if (fragmentList != null){
									FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
									for (Fragment fragment: fragmentList){
										if (fragment != null) {
											ft.remove(fragment);
										}
									}
									// commitAllowingStateLoss lets the removal go through even
									// after the activity state was saved, at the cost of it not
									// being restored.
									ft.commitAllowingStateLoss();
								}

								billingCycleView = false;
							}
						} else if (statementTypeBillingCycleRadio.isChecked()) {
							List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

							if (fragmentList != null){
								FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
								for (Fragment fragment: fragmentList){
									if (fragment != null) {
										ft.remove(fragment);
									}
								}
								ft.commitAllowingStateLoss();
							}

							billingCycleView = true;
						}

						// Saves the choice per account; clearing the list makes
						// createTransactionFragments build a new first fragment instead of only
						// refreshing.
						selectedStatementType = arg1;
						Utils.putBoolean(AccountTransactionsActivity.this,
								"statement.viewtype." + userAccount.getId(),
								billingCycleView);
						accountTransactionsFragments.clear();
						createTransactionFragments();

					}

				});

		// One-second slide-up of the pull-to-update hint; it is hidden the first time the bottom
		// is actually reached.
		Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
		slideUp.setDuration(1000);
		pullToUpdateLayout.startAnimation(slideUp);
		pullToUpdateLayout.setVisibility(View.VISIBLE);

		if (transactionsScroll != null) {
			transactionsScroll.setBottomOffset(0);
			transactionsScroll.setOnBottomReachedListener(new BottomReachedListener() {
				
				@Override
				public void onBottomReached(boolean arg0) {
					
					// A false flag and a not-yet-loaded account are both ignored, so nothing is
					// appended.
					if (userAccount == null || !arg0) {
						return;
					}
					
					pullToUpdateLayout.setVisibility(View.GONE);
					boolean incrementFragments = false;
					int currentPeriodBegIndex = 0;
					
					// Billing-cycle mode steps back one month while the current start is still
					// after the first listed date by day. Example: start 15 Mar becomes 15 Feb at
					// 00:00, and the end becomes 15 Mar minus one day, i.e. end of 14 Mar.
					if (billingCycleView){
						Date lastBillingPeriodBeg = null;
						// With no period list the lower bound stays null and nothing is appended.
						if ( timePeriodList != null ){
							lastBillingPeriodBeg	= timePeriodList.get(0);
						}
						
						if ( lastBillingPeriodBeg != null && DateUtils.isAfterDay(currentPeriodBeg, lastBillingPeriodBeg) ){
							currentPeriodBeg = DateUtils.addMonths(currentPeriodBeg, -1);
							currentPeriodBeg = DateUtils.startOfDay(currentPeriodBeg);
							
							currentPeriodEnd	= DateUtils.addDays(DateUtils.addMonths(currentPeriodBeg, 1),-1);
							currentPeriodEnd	= DateUtils.endOfDay(currentPeriodEnd);
							
							incrementFragments	= true;
						}
					} else {
						// Monthly mode finds the current start in the list and moves to the entry
						// before it. Example: found at index 5 gives get(4); not found in a
						// 12-entry list gives index 12 and so get(11), the last entry; index 0
						// appends nothing.
						if (timePeriodList != null) {
							currentPeriodBegIndex = timePeriodList.indexOf(currentPeriodBeg);
						}
						if (timePeriodList != null && currentPeriodBegIndex == -1
								&& timePeriodList.size() > 0) {
							currentPeriodBegIndex = timePeriodList.size();
						}
	
						if (currentPeriodBegIndex > 0) {
							currentPeriodBeg = timePeriodList.get(currentPeriodBegIndex - 1);
							currentPeriodEnd = PeriodUtils.getPeriodEndDate(periodType, currentPeriodBeg);
							
							incrementFragments = true;
						}
					}
					
					// Later fragments carry no header and are added rather than replaced, so they
					// stack below the earlier periods in the same container.
					if ( incrementFragments ){
						
						Bundle args = new Bundle();
						args.putString("filter", filter);
						args.putString("period_type", periodType);
						args.putLong("beg_date", currentPeriodBeg.getTime());
						args.putLong("end_date", currentPeriodEnd.getTime());
						args.putBoolean("show_header", false);

						// Only credit-card fragments get a statement type, matching what the first
						// fragment receives.
						if ("credit-card".equalsIgnoreCase(userAccount.getType())) {
							args.putString("statement_type", billingCycleView ? "billing_cycle" : "monthly");
						}

						AccountTransactionsFragment accountTransactionsFragment = new AccountTransactionsFragment();
						accountTransactionsFragment.setArguments(args);
						FragmentManager fragmentManager = getSupportFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.add(R.id.transactions_fragments_container, accountTransactionsFragment).commitAllowingStateLoss();
					}
				}
			});
		}
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.transactions_accounts);
	}

	@Override
	public String getScreenName() {
		return "Account Txns View";
	}

	@Override
	protected int getTabIndex(String tabId) {
		return 0;
	}

	@Override
	protected void createTransactionFragments() {
		// Reads userAccount and the dates set by initializeData, so it must run after those are
		// loaded; the chosen view decides whether cycle dates or base dates bound the first
		// period.
		if (accountTransactionsFragments.size() == 0) {// first fragment is only built once, later calls refresh

			getTabs();

			currentPeriodBeg = billingCycleView ? cycleBegDate : begDate;
			currentPeriodEnd = billingCycleView ? cycleEndDate : endDate;

			Bundle args = new Bundle();
			args.putString("filter", filter);
			args.putString("period_type", periodType);
			args.putLong("beg_date", currentPeriodBeg.getTime());
			args.putLong("end_date", currentPeriodEnd.getTime());
			// Credit cards show their header in the activity's balance container, so the
			// fragment's own header is turned off for them and kept on for other account types.
			if ("credit-card".equalsIgnoreCase(userAccount.getType())){
				args.putBoolean("show_header", false);
				args.putString("statement_type", billingCycleView ? "billing_cycle" : "monthly");
			} else {
				args.putBoolean("show_header", true);
			}

			AccountTransactionsFragment accountTransactionsFragment = new AccountTransactionsFragment();
			accountTransactionsFragment.setArguments(args);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// replace rather than add, so the first fragment clears whatever the container held
			// before.
			fragmentTransaction.replace(R.id.transactions_fragments_container, accountTransactionsFragment).commitAllowingStateLoss();
			accountTransactionsFragments.add(accountTransactionsFragment);

		} else {
			refreshView();
		}
	}

	@Override
	protected List<TabInfo> getTabs() {
		return null;
	}

	@Override
	public boolean isTabsEnabled() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_account_settings) {

			if (userAccount == null) {
				return true;
			}
			
			// A credit card with a linked biller opens the biller editor; every other case,
			// including a card without a biller, opens the account editor.
			UserBiller userBiller = ccAccountBiller.get(userAccount.getId());
			if ( "credit-card".equalsIgnoreCase(userAccount.getType()) && userBiller != null ){
				Intent newIntent = new Intent(this, EditUserBillerActivity.class);
		        newIntent.putExtra("biller_id", userBiller.getId());
		        newIntent.putExtra("source", "cc_account");
		        startActivityForResult(newIntent, REQUEST_CODE_EDIT_ACCOUNT);				
			} else {
				Intent newIntent = new Intent(this, EditAccountActivity.class);
				newIntent.putExtra("aId", userAccount.getId());
				startActivityForResult(newIntent, REQUEST_CODE_EDIT_ACCOUNT);	
			}

			return true;
		} 

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_EDIT_ACCOUNT:
			switch (resultCode) {
			case 1:
				finish();
				break;
			case 2:
				// the account id may have changed
				if (data != null
						&& StringUtils.isNotEmpty(data.getStringExtra("aId"))) {
					// The new id replaces filter, which is the key later used to load the account
					// and to open add-transaction.
					filter = data.getStringExtra("aId");
				}
				break;
			default:
				break;
			}
			break;
		}
	}

	@Override
	public void addTxn(View view){
		// Opens the add-transaction screen pre-filled with this account's id and this screen's
		// name as the source.
		Intent newIntent = new Intent(context, AddNeoTransactionActivity.class);
		newIntent.putExtra("aId", filter);
		newIntent.putExtra("source", getScreenName());
		startActivity(newIntent);
	}

	@Override
	protected boolean showActionViewFilter() {
		return false;
	}
	
	@Override
	protected void initializeData() {
		super.initializeData();

		timePeriodList = DataCache.getInstance(this).getDates();

		ConnectionSource connectionSource = getConnection();
		if (connectionSource != null) {
			try {
				// Loads the account by the id in filter; only credit-card accounts go on to load a
				// biller and cycle dates.
				userAccount = DaoFactory
						.getUserAccountDao(connectionSource).queryForId(filter);
				
				if ( userAccount != null && "credit-card".equalsIgnoreCase(userAccount.getType()) ){
					userBiller = DaoFactory.getUserBillerDao(connectionSource)
							.getUserBillerByAccountId(userAccount.getId());
					// continue to billing cycle view
					
					if (userBiller != null) {
						int cycleStartDay = userBiller.getCycleStartDay();
						userBiller.getCycleEndDay();
						userBiller.getCycleStartMonth();
						userBiller.getCycleEndMonth();

						Calendar cal = Calendar.getInstance();
						Date currentDay = cal.getTime();

						switch (BILLER_CYCLE.getBillerCycleByName(userBiller
								.getBillCycle())) {

						// Builds the cycle containing today. Example with start day 20: today 25
						// Mar gives 20 Mar to 19 Apr with no shift, while today 10 Mar first gives
						// 20 Mar to 19 Apr, which is before the start, so both dates move back to
						// 20 Feb to 19 Mar.
						case MONTHLY:
							cal.set(Calendar.DATE, cycleStartDay);
							cycleBegDate = cal.getTime();
							cal.add(Calendar.MONTH, 1);
							cal.add(Calendar.DATE, -1);
							cycleEndDate = cal.getTime();

							if (DateUtils.isAfterDay(currentDay, cycleEndDate)) {
								cycleBegDate = DateUtils.addMonths(cycleBegDate, 1);
								cycleEndDate = DateUtils.addMonths(cycleEndDate, 1);
							} else if (DateUtils.isBeforeDay(currentDay, cycleBegDate)) {
								cycleBegDate = DateUtils.addMonths(cycleBegDate, -1);
								cycleEndDate = DateUtils.addMonths(cycleEndDate, -1);
							}

							break;
						default:
							break;
						}

					}
					
					// Without a biller or a monthly cycle, the billing view falls back to the base
					// period; otherwise the cycle is widened to whole days.
					if (cycleBegDate == null) {
						cycleBegDate = begDate;
						cycleEndDate = endDate;
					} else {

						cycleBegDate = DateUtils.startOfDay(cycleBegDate);
						cycleEndDate = DateUtils.endOfDay(cycleEndDate);
					}
					
					// Maps every biller that has an account id, so the settings menu can find the
					// biller for this card.
					List<UserBiller> userBillers = DaoFactory.getUserBillerDao(connectionSource).queryForAll();
					for ( UserBiller userBiller : userBillers ){
						if ( StringUtils.isNotEmpty(userBiller.getAccountId()) ){
							ccAccountBiller.putIgnoreCase(userBiller.getAccountId(), userBiller);
						}
					}					
				}
			} catch (Exception e) {
				// Errors are only logged; if the account was not loaded it stays null and
				// initializeView then closes the screen.
				Log.e("WhizLib", "Error getting user account data: " + filter, e);
			}
		}
	}

	@Override
	public void initializeView() {

		// A missing account finishes the activity; non-credit accounts hide the balance and
		// statement-type controls.
		if (userAccount != null) {
			if ("credit-card".equalsIgnoreCase(userAccount.getType())) {
				accountBalanceContainer.setVisibility(View.VISIBLE);
				statementTypeContainer.setVisibility(View.VISIBLE);
				
				// selectedStatementType is set before check(), so the listener sees no change and
				// does not rebuild the fragments.
				billingCycleView = Utils.getBoolean(this,
						"statement.viewtype." + userAccount.getId(), false);

				if (billingCycleView) {
					selectedStatementType = R.id.statement_type_billing_cycle;
					statementTypeRadioGroup
							.check(R.id.statement_type_billing_cycle);
				} else {
					selectedStatementType = R.id.statement_type_monthly;
					statementTypeRadioGroup.check(R.id.statement_type_monthly);
				}
				
				setupAccountHeader();
			} else {
				accountBalanceContainer.setVisibility(View.GONE);
				statementTypeContainer.setVisibility(View.GONE);
			}
		} else {
			finish();
		}
		super.initializeView();
	}

	private void setupAccountHeader() {
		String bankName = "unknown";
		String accountId = null;
		String accountType = null;
		if (userAccount != null) {
			bankName = userAccount.getBankName();
			accountType = userAccount.getType();
			accountId = userAccount.getDisplayAccountId();
			balance = userAccount.getCurrentBalance();
			currentBalanceDate = userAccount.getDateCurrentUpdated();
			adjustedBalance = balance + userAccount.getAdjustedCredit() - userAccount.getAdjustedDebit();
		}
		
		// Builds a drawable name from the lowercased bank name with every run of characters other
		// than a-z and 0-9 removed, e.g. "State Bank" becomes "bank_statebank"; getIdentifier
		// returns 0 when no such drawable exists, and the icon is left as it was.
		String drawableName = "bank_"
				+ bankName.toLowerCase().replaceAll("[^a-z0-9]+", "");
		int drawableId = getResources().getIdentifier(drawableName, "drawable",	getPackageName());
		if (drawableId > 0) {
			bankIcon.setVisibility(View.VISIBLE);
			bankIcon.setImageResource(drawableId);
		}

		// Name choice: the nickname first; otherwise the bank name alone when it contains "bank"
		// and the type is bank; otherwise the bank name plus the type's display string.
		if (userAccount != null && StringUtils.isNotEmpty(userAccount.getNickname())) {
			accountNameText.setText(userAccount.getNickname());
		} else {
			if ( bankName.toLowerCase().contains("bank") && "bank".equalsIgnoreCase(accountType)){
				accountNameText.setText(bankName);
			} else {
				String accountTypeName = Utils.getDisplayStr(accountType, "");
				String accountTypeDisplayStr = accountTypeName;
				
				// Adds "Bank " when the prefix is enabled and neither name already contains
				// "bank", e.g. "Acme" and "Savings" give "Acme Bank Savings".
				if (AppConfig.bankPrefixEnabled && !bankName.toLowerCase().contains("bank") && !accountTypeName.toLowerCase().contains("bank")){
					accountTypeDisplayStr = "Bank " + accountTypeName;
				}
				
				accountNameText.setText(bankName + " " + accountTypeDisplayStr);
			}
		}
		
		
		// Only the display id is shown, after a masked prefix.
		accountIdText.setText("A/c - xxxx" + accountId);

		setAccountLabel();
		// The date label shows only when no adjustment applies, because otherwise the balance is
		// an estimate.
		if ( adjustedBalance != balance ){
			balanceDateLabelText.setVisibility(View.GONE);
		} else {
			balanceDateLabelText.setVisibility(View.VISIBLE);
		}
		
		// A negative adjusted balance is shown as a positive amount in the debit color, e.g. -1500
		// is shown as 1500; exactly zero shows the not-available text instead.
		if (adjustedBalance < 0.0) {
			adjustedBalance = adjustedBalance * -1;
			balanceAmountText.setTextColor(getResources().getColor(R.color.debit_color));
		} else {
			balanceAmountText.setTextColor(getResources().getColor(R.color.credit_color));
		}
		
		if (adjustedBalance > 0.0) {
			balanceAmountText.setText(Utils.getCurrencyFormat().format(adjustedBalance));
		} else {
			balanceAmountText.setText(getString(R.string.balance_not_available));
		}

		
		// After this both values are magnitudes, so the check below compares absolute amounts.
		if ( balance < 0.0 ){
			// normalize for display
			balance = balance * -1;
		}
		
		// With a reported date, an adjusted balance is labelled as an estimate and the last
		// reported amount and date go on a second line; without a date both the date and its label
		// are hidden.
		if ( currentBalanceDate != null ){
			if ( adjustedBalance != balance ){
				if ("credit-card".equalsIgnoreCase(accountType)) {
					balanceDateText.setText("Estimated O/S");
					lastReportedBalanceText.setText("Last Reported (" + dateFormat.format(currentBalanceDate) +"): " + Utils.getCurrencyFormat().format(balance));
					lastReportedBalanceText.setVisibility(View.VISIBLE);
				} else {
					balanceDateText.setText("Estimated Bal");
					lastReportedBalanceText.setText("Last Reported (" + dateFormat.format(currentBalanceDate) +"): " + Utils.getCurrencyFormat().format(balance));
					lastReportedBalanceText.setVisibility(View.VISIBLE);
				}
				
			} else {
				balanceDateText.setText(dateFormat.format(currentBalanceDate));
			}	
		} else {
			balanceDateLabelText.setVisibility(View.GONE);
			balanceDateText.setVisibility(View.GONE);
		}
	}

	/**
	 * The business/personal tag is shown only when the saved view filter has at least one business
	 * account or biller; otherwise it is hidden.
	 */
	protected void setAccountLabel() {
		if (accountTypeLabel != null) {
			UserViewFilter userViewFilter = UserViewFilter.load(context);
			if (userViewFilter != null) {
				if (userViewFilter.getBusinessAccountIds().size() == 0
						&& userViewFilter.getBusinessBillerIds().size() == 0) {
					this.accountTypeLabel.setVisibility(View.GONE);
				} else {
					this.accountTypeLabel.setVisibility(View.VISIBLE);

					// With no account loaded the tag falls back to personal.
					String systemLabel = userAccount != null ? userAccount
							.getSystemLabel() : "personal";
					if ("business"
							.equalsIgnoreCase(systemLabel)) {
						accountTypeLabel
								.setText("business"
										.toUpperCase());
						accountTypeLabel.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.tag_business));
					} else {
						accountTypeLabel
								.setText("personal"
										.toUpperCase());
						accountTypeLabel.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.tag_personal));
					}
				}
			}
		}
	}

	@Override
	protected boolean showActionAccountSettings() {
		return true;
	}

	@Override
	public void refreshView() {
		// Reloads only the fragments held in the list.
		for (AccountTransactionsFragment accountTransactionsFragment : accountTransactionsFragments) {
			accountTransactionsFragment.startLoad();
		}
	}
	
	@Override
	protected void clearCache() {
		
		// Drops the loaded account, biller, periods and biller map so the next initializeData
		// reloads them; the map is cleared in place rather than replaced.
		super.clearCache();
		
		userBiller = null;
		userAccount = null;
		timePeriodList = null;
		
		if ( ccAccountBiller != null ){
			ccAccountBiller.clear();
		}

	}
}
