package com.branevex.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.config.AppConfig;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.User;
import com.branevex.filter.UserViewFilter;
import com.branevex.fragments.ChangeMVAccountEmailDialog;
import com.branevex.messages.DisplayMessagesManager;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.passcodelock.PasscodeManagePasswordActivity;
import com.branevex.services.RefreshSmsService;
import com.branevex.utils.AppStorage;
import com.branevex.utils.PeriodUtils;
import com.branevex.utils.StringUtils;
import com.branevex.utils.TransactionCsvExporter;
import com.branevex.whizlib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base of the app's screens. It sets up the toolbar, the left navigation drawer and the optional
 * right filter drawer, holds the database helper, the user and the period shown (periodType,
 * begDate, endDate), and loads data through initializeData/initializeView, on a background task
 * unless isInitAsync says otherwise. Subclasses pick the toolbar actions through the show*
 * hooks and react to them through the on*Clicked hooks.
 */
public class BaseActivity extends AppCompatActivity {
	private static final String TAG = "BaseActivity";

	/**
	 * Counts the app loads once per process, on the first screen created.
	 */
	private static boolean loadCounted = false;

	protected Context context;
	protected AppStorage storage;
	User user;

	/**
	 * The period on show. It comes from the "period_type", "beg_date" and "end_date" extras, or
	 * from the default period.
	 */
	protected String periodType;
	protected Date begDate;
	protected Date endDate;
	protected TimePeriod timePeriod;

	volatile DataHelper helper;
	volatile boolean created = false;
	volatile boolean destroyed = false;

	private Toolbar toolbar;
	protected DrawerLayout drawerLayout;
	protected View drawerView;
	protected View drawerRight;
	private ListView drawerList;
	private DrawerMenuAdapter drawerMenuAdapter;
	private ActionBarDrawerToggle drawerToggle;
	boolean drawerOpen = false;
	boolean rightDrawerOpen = false;
	boolean userViewFilterModified = false;
	CompoundButton rbAllAccounts;
	CompoundButton rbPersonalAccounts;
	CompoundButton rbBusinessAccounts;

	ProgressBar progressBar;
	ActivityAsyncTask asyncTask;
	DisplayMessagesManager displayMessageMgr;
	String fileName;
	int selectedOptionForRefreshSms = 0;

	protected View plusOneContainer;
	protected View ratePlayStoreButton;
	protected View shareButton;

	protected SearchView searchView;
	protected SearchView categorySearchView;
	protected MenuItem categoryViewTypeItem;

	protected boolean isReferralEnabled = false;
	protected boolean isReferralCreditsActive = false;
	protected boolean isBonanzaReferralActive = false;

	private boolean activityResumed = false;
	private boolean saveEnabled = false;
	private boolean deleteEnabled = false;
	private boolean editEnabled = false;
	private boolean showPinLock = true;
	private boolean showReimbursed = false;

	private SensorManager sensorManager;
	private long lastShakeTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		storage = new AppStorage(this);
		if (helper == null) {
			helper = getHelperInternal(this);
			created = true;
		}
		if (!loadCounted) {
			loadCounted = true;
			Utils.putLong(this, "load_count", getLoadCount() + 1);
			// The install is reported to the server on the first load of the app.
			if (getLoadCount() == 1) {
				new Thread(new ReportInstallRunnable(this)).start();
			}
		}
		initializePeriod();
		initContentView();

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			// Under a theme with its own action bar the toolbar stays hidden and that bar is used.
			if (getSupportActionBar() == null) {
				setSupportActionBar(toolbar);
			} else {
				toolbar.setVisibility(View.GONE);
			}
			toolbar.setOnClickListener(new ClickCounterListener(this));
			View summarySpinner = toolbar.findViewById(R.id.spinner);
			if (summarySpinner != null) {
				summarySpinner.setVisibility(showSummaryView() ? View.VISIBLE : View.GONE);
			}
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(isHomeEnabled());
			getSupportActionBar().setHomeButtonEnabled(isHomeEnabled());
		}
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		plusOneContainer = findViewById(R.id.plus_one_container);
		ratePlayStoreButton = findViewById(R.id.rate_play_store_button);
		shareButton = findViewById(R.id.share_button);

		setupDrawers();
		displayMessageMgr = new DisplayMessagesManager(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (drawerToggle != null) {
			drawerToggle.syncState();
		}
		// Subclasses find their views in onCreate after super.onCreate, so the first load waits
		// until onCreate has returned.
		if (isInitAsync()) {
			initializeDataAsync();
		} else {
			refreshFilterDrawerActions();
			refreshFilterState();
			initializeData();
			initializeView();
			setupDrawerItems();
			displayMessageMgr.showMessages();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityResumed = true;
		Utils.setAppInForegoundStatus(true);
		Utils.setCurrentActivity(this);
		Utils.activateApp(this);
		BroadcastReceiver updatesHandler = getUpdatesHandler();
		if (updatesHandler != null) {
			registerReceiver(updatesHandler, getIntentFilter());
		}
		if (needsShakeEvent()) {
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (accelerometer != null) {
				sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityResumed = false;
		Utils.setAppInForegoundStatus(false);
		if (Utils.getCurrentActivity() == this) {
			Utils.setCurrentActivity(null);
		}
		Utils.deactivateApp(this);
		BroadcastReceiver updatesHandler = getUpdatesHandler();
		if (updatesHandler != null) {
			try {
				unregisterReceiver(updatesHandler);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "updates handler was not registered", e);
			}
		}
		if (sensorManager != null) {
			sensorManager.unregisterListener(shakeListener);
			sensorManager = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (asyncTask != null) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
		releaseHelper();
		destroyed = true;
	}

	private void initializePeriod() {
		PeriodUtils periodUtils = PeriodUtils.getInstance();
		Intent intent = getIntent();
		String type = intent != null ? intent.getStringExtra("period_type") : null;
		periodType = StringUtils.isNotEmpty(type) ? type : periodUtils.getDefaultPeriodType();
		begDate = (intent != null && intent.hasExtra("beg_date")) ? new Date(intent.getLongExtra("beg_date", 0))
				: periodUtils.getDefaultBegDate();
		endDate = (intent != null && intent.hasExtra("end_date")) ? new Date(intent.getLongExtra("end_date", 0))
				: PeriodUtils.getEndDate(periodType, begDate);
		timePeriod = new TimePeriod(this);
	}

	/**
	 * Sets the content view. Each screen sets its own layout.
	 */
	protected void initContentView() {
	}

	/**
	 * Puts the screen's layout into the content frame of the base layout, which holds the
	 * toolbar and the navigation and filter drawers.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.base_activity);
		ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
		getLayoutInflater().inflate(layoutResID, contentFrame, true);
	}

	/**
	 * Loads the screen's data. With isInitAsync it runs off the UI thread.
	 */
	protected void initializeData() {
	}

	/**
	 * Shows the loaded data. Runs on the UI thread.
	 */
	public void initializeView() {
	}

	protected boolean isInitAsync() {
		return true;
	}

	/**
	 * Loads the data again on a background task, then shows it. A load already running is not
	 * repeated.
	 */
	public void initializeDataAsync() {
		if (asyncTask == null) {
			clearCache();
			asyncTask = new ActivityAsyncTask(this);
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Drops data the screen keeps between loads.
	 */
	protected void clearCache() {
	}

	public void refreshView() {
		initializeView();
	}

	public String getScreenName() {
		return getClass().getSimpleName();
	}

	public Toolbar getToolbar() {
		return toolbar;
	}

	public View getPlusOneContainer() {
		return plusOneContainer;
	}

	public AppStorage getStorage() {
		return storage;
	}

	public String getNotificationType() {
		return getIntent().getStringExtra("notification_type");
	}

	public boolean isActivityResumed() {
		return activityResumed;
	}

	public boolean isOnline() {
		return Utils.isOnline(this);
	}

	/**
	 * How many times the app has been loaded, counted once per process.
	 */
	public long getLoadCount() {
		return Utils.getLong(this, "load_count", 0);
	}

	public boolean isFirstTimeLoad() {
		return getLoadCount() <= 1;
	}

	// ---------------------------------------------------------------- database and user

	public DataHelper getHelper() {
		if (helper == null) {
			if (!created) {
				Log.e(TAG, "A call has not been made to onCreate() yet so the helper is null");
			} else if (destroyed) {
				Log.e(TAG, "A call to onDestroy has already been made and the helper cannot be used after that point");
			} else {
				Log.e(TAG, "Helper is null for some unknown reason");
			}
		}
		return helper;
	}

	public ConnectionSource getConnection() {
		DataHelper helper = getHelper();
		return (helper == null ? null : helper.getConnectionSource());
	}

	protected DataHelper getHelperInternal(Context context) {
		@SuppressWarnings({ "unchecked", "deprecation" })
		DataHelper newHelper = (DataHelper)
				BraneVexHelperManager.getHelper(context, BraneVexHelperManager.defaultOpenHelperLoader);
		return newHelper;
	}

	protected void releaseHelper() {
		if (helper != null) {
			BraneVexHelperManager.releaseHelper();
			helper = null;
		}
	}

	/**
	 * The signed-in user. Before one is stored this is an empty user, and it is looked up again
	 * on the next call until a stored one is found.
	 */
	public User getUser() {
		if (user == null || StringUtils.isEmpty(user.getId())) {
			initializeUser();
		}
		return user;
	}

	void initializeUser() {
		User stored = null;
		try {
			String userId = Utils.getString(this, "user_id", "");
			Dao<User, String> userDao = DaoFactory.getUserDao(getConnection());
			stored = userDao.queryForId(userId);
			if (stored != null) {
				stored.setPassword(Utils.decryptPassword(stored.getPassword()));
			}
		} catch (Exception e) {
			Log.e(TAG, "Error initializing user", e);
		}
		if (stored != null) {
			user = stored;
		} else if (user == null) {
			user = new User();
		}
	}

	public User getUser_2() {
		return getUser();
	}

	public User getLoggedInUser() {
		return getUser();
	}

	public User getCurrentUser() {
		return getUser();
	}

	public void setUser(User user) {
		this.user = user;
	}

	// ---------------------------------------------------------------- analytics

	public void logEvent(String eventName) {
		logEvent(eventName, null);
	}

	public void logEvent(String eventName, Bundle params) {
		Utils.logEvent(this, eventName, params);
	}

	public void logEventCancelled(String eventName) {
		Bundle params = new Bundle();
		params.putString("Action", "Cancelled");
		logEvent(eventName, params);
	}

	// ---------------------------------------------------------------- navigation

	/**
	 * Opens a screen of the app for the same period. Returns false when this screen is already
	 * the one asked for.
	 */
	public boolean startBaseActivity(Class<?> activityClass) {
		if (getClass().equals(activityClass)) {
			return false;
		}
		Intent intent = new Intent(this, activityClass);
		intent.putExtra("period_type", periodType);
		if (begDate != null) {
			intent.putExtra("beg_date", begDate.getTime());
		}
		if (endDate != null) {
			intent.putExtra("end_date", endDate.getTime());
		}
		intent.putExtra("source", getScreenName());
		startActivity(intent);
		return true;
	}

	public void addTxn(View view) {
		Intent intent = new Intent(this, AddNeoTransactionActivity.class);
		intent.putExtra("source", getScreenName());
		startActivity(intent);
	}

	public void openSettings() {
		startBaseActivity(SettingsActivity.class);
	}

	public void sendFeedback() {
		startActivity(new Intent(this, SendFeedbackActivity.class));
	}

	/**
	 * Without a passcode, and where the bank build asks for one, the user is sent to set it.
	 */
	public void setPin(String source) {
		if (AppConfig.bankPrefixEnabled && !PasscodeLockManager.getInstance().getPasscodeLock().isPasscodeSet()) {
			Intent intent = new Intent(this, PasscodeManagePasswordActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("forced", true);
			intent.putExtra("source", source);
			startActivityForResult(intent, Utils.REQUEST_CODE_SET_PIN);
		}
	}

	public boolean isHomeEnabled() {
		return true;
	}

	// ---------------------------------------------------------------- drawers

	private void setupDrawers() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawerLayout == null) {
			return;
		}
		drawerView = findViewById(R.id.left_drawer);
		drawerRight = findViewById(R.id.right_drawer);
		// Only screens with the filter action keep the right filter drawer.
		if (drawerRight != null && !showActionViewFilter()) {
			drawerLayout.removeView(drawerRight);
			drawerRight = null;
		}
		drawerList = (ListView) findViewById(R.id.left_drawer_list);
		if (drawerList != null) {
			drawerMenuAdapter = new DrawerMenuAdapter(this, this, new ArrayList<DrawerItem>());
			drawerList.setAdapter(drawerMenuAdapter);
			drawerList.setOnItemClickListener(new DrawerItemClickListener(this));
		}
		drawerToggle = new FilterDrawerToggle(this, this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
		drawerLayout.addDrawerListener(drawerToggle);
		// The first screen of the task shows the drawer button; the others go back.
		drawerToggle.setDrawerIndicatorEnabled(drawerView != null && isHomeEnabled() && isTaskRoot());

		if (drawerRight != null) {
			UserViewFilter userViewFilter = UserViewFilter.load(this);
			rbAllAccounts = (CompoundButton) drawerRight.findViewById(R.id.rb_all_accounts);
			rbPersonalAccounts = (CompoundButton) drawerRight.findViewById(R.id.rb_personal_accounts);
			rbBusinessAccounts = (CompoundButton) drawerRight.findViewById(R.id.rb_business_accounts);
			rbAllAccounts.setOnCheckedChangeListener(new AllAccountsCheckedListener(this, userViewFilter));
			rbPersonalAccounts.setOnCheckedChangeListener(new PersonalOnlyCheckedListener(this, userViewFilter));
			rbBusinessAccounts.setOnCheckedChangeListener(new BusinessOnlyCheckedListener(this, userViewFilter));
			drawerRight.findViewById(R.id.all_accounts_row).setOnClickListener(new AllAccountsToggleListener(this));
			drawerRight.findViewById(R.id.personal_accounts_row).setOnClickListener(new PersonalAccountsToggleListener(this));
			drawerRight.findViewById(R.id.business_accounts_row).setOnClickListener(new BusinessAccountsToggleListener(this));
			drawerRight.findViewById(R.id.account_settings_row).setOnClickListener(new AccountSettingsDrawerListener(this));
			drawerRight.findViewById(R.id.bill_settings_row).setOnClickListener(new BillSettingsClickListener(this));
		}
		setupUserInDrawer();
	}

	/**
	 * Shows the user's e-mail at the top of the left drawer; a tap offers to change it.
	 */
	public void setupUserInDrawer() {
		if (drawerView == null) {
			return;
		}
		TextView emailView = (TextView) drawerView.findViewById(R.id.drawer_user_email);
		if (emailView != null) {
			emailView.setText(getUser().getEmail());
			emailView.setOnClickListener(new EmailChangeClickListener(this));
		}
	}

	/**
	 * Fills the left drawer list.
	 */
	public void setupDrawerItems() {
		if (drawerMenuAdapter == null) {
			return;
		}
		List<DrawerItem> items = new ArrayList<DrawerItem>();
		items.add(new DrawerMenuItem(this, drawerLayout, R.drawable.ic_drawer_accounts, "Accounts", null, new AccountsMenuItemClickListener(this)));
		items.add(new DrawerMenuItem(this, drawerLayout, R.drawable.ic_drawer_bills, "Bills & EMIs", null, new BillsMenuItemClickListener(this)));
		items.add(new DrawerMenuItem(this, drawerLayout, R.drawable.ic_drawer_cash, "Cash", null, new CashMenuItemClickListener(this)));
		items.add(new DrawerMenuItem(this, drawerLayout, R.drawable.ic_drawer_spend_summary, "Spend Summary", null, new SpendSummaryDrawerListener(this)));
		items.add(new DrawerMenuItem(this, drawerLayout, R.drawable.ic_drawer_reimbursements, "Reimbursements", null, new ReimbursementsDrawerListener(this)));
		items.add(new DrawerMenuItem(this, drawerLayout, R.drawable.ic_drawer_split, "Split with Friends", null, new SplitGroupsDrawerListener(this)));
		items.add(new DrawerMenuItem(this, drawerLayout, R.drawable.ic_drawer_recharge, "Recharge & Pay", null, new PaymentCarouselDrawerListener(this)));
		if (isReferralEnabled) {
			items.add(new DrawerMenuItem(this, drawerLayout, R.drawable.ic_drawer_referral, "Refer and Earn", null, new ReferralInfoDrawerListener(this), true));
		}
		if (isReferralCreditsActive) {
			items.add(new DrawerMenuItem(this, drawerLayout, R.drawable.ic_drawer_credits, "Credits", null, new ReferralCreditsDrawerListener(this)));
		}
		items.add(new DrawerSeparatorItem(this, drawerLayout));
		items.add(new DrawerMenuItem(this, drawerLayout, R.drawable.ic_drawer_refresh_sms, "Refresh SMS", null, new RefreshSmsDrawerListener(this)));
		items.add(new DrawerMenuItem(this, drawerLayout, R.drawable.ic_drawer_export, "Export Statement", null, new ExportDrawerListener(this)));
		items.add(new DrawerMenuItem(this, drawerLayout, R.drawable.ic_drawer_settings, "Settings", null, new SettingsDrawerListener(this)));
		items.add(new DrawerMenuItem(this, drawerLayout, R.drawable.ic_action_discard, getString(R.string.clear_data), null, new ClearDataDrawerListener(this)));
		items.add(new DrawerSeparatorItem(this, drawerLayout));
		items.add(new DrawerHeaderItem(this, drawerLayout, 0, "Connect", null));
		items.add(new DrawerMenuItem(this, drawerLayout, R.drawable.ic_drawer_facebook, "Facebook", null, new FacebookConnectDrawerListener(this)));
		items.add(new DrawerMenuItem(this, drawerLayout, R.drawable.ic_drawer_twitter, "Twitter", null, new TwitterConnectDrawerListener(this)));
		items.add(new DrawerMenuItem(this, drawerLayout, R.drawable.ic_drawer_blog, "Blog", null, new BlogDrawerListener(this)));
		items.add(new DrawerSeparatorItem(this, drawerLayout));
		items.add(new DrawerMenuItem(this, drawerLayout, R.drawable.ic_drawer_feedback, "Feedback", null, new FeedbackDrawerListener(this)));
		items.add(new DrawerMenuItem(this, drawerLayout, R.drawable.ic_drawer_share, "Share", null, new ShareDrawerListener(this)));
		items.add(new DrawerMenuItem(this, drawerLayout, R.drawable.ic_drawer_faq, "FAQ", null, new FaqDrawerListener(this)));
		items.add(new DrawerMenuItem(this, drawerLayout, R.drawable.ic_drawer_about, "About", null, new AboutDrawerListener(this)));
		drawerMenuAdapter.setData(items);
	}

	/**
	 * The right filter drawer can be opened only on screens that show the filter action.
	 */
	void refreshFilterDrawerActions() {
		if (drawerLayout != null && drawerRight != null) {
			drawerLayout.setDrawerLockMode(showActionViewFilter() ? DrawerLayout.LOCK_MODE_UNLOCKED
					: DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerRight);
		}
	}

	/**
	 * Checks the filter button that matches the stored personal/business view filter.
	 */
	void refreshFilterState() {
		if (drawerRight == null) {
			return;
		}
		UserViewFilter userViewFilter = UserViewFilter.getInstance();
		boolean personal = userViewFilter.getShowPersonalAccounts();
		boolean business = userViewFilter.getShowBusinessAccounts();
		if (personal && !business) {
			rbPersonalAccounts.setChecked(true);
		} else if (business && !personal) {
			rbBusinessAccounts.setChecked(true);
		} else {
			rbAllAccounts.setChecked(true);
		}
	}

	public void toggleNavigationDrawer() {
		if (drawerLayout == null || drawerView == null) {
			return;
		}
		if (drawerLayout.isDrawerOpen(drawerView)) {
			drawerLayout.closeDrawer(drawerView);
		} else {
			drawerLayout.openDrawer(drawerView);
		}
	}

	private void toggleFilterDrawer() {
		if (drawerLayout == null || drawerRight == null) {
			return;
		}
		if (drawerLayout.isDrawerOpen(drawerRight)) {
			drawerLayout.closeDrawer(drawerRight);
		} else {
			drawerLayout.openDrawer(drawerRight);
		}
	}

	@Override
	public void onBackPressed() {
		if (drawerLayout != null && (drawerLayout.isDrawerOpen(GravityCompat.START) || drawerLayout.isDrawerOpen(GravityCompat.END))) {
			drawerLayout.closeDrawers();
		} else {
			super.onBackPressed();
		}
	}

	// ---------------------------------------------------------------- toolbar menu

	protected boolean showSearch() {
		return false;
	}

	protected boolean showSearchIconified() {
		return true;
	}

	protected boolean showSimpleSearch() {
		return false;
	}

	protected boolean showCategorySearch() {
		return false;
	}

	protected boolean showCategoryTypeView() {
		return false;
	}

	protected boolean showActionViewFilter() {
		return false;
	}

	protected boolean showActionAccountSettings() {
		return false;
	}

	protected boolean showActionBillsManagement() {
		return false;
	}

	protected boolean showActionBillsReload() {
		return false;
	}

	protected boolean showRefresh() {
		return false;
	}

	protected boolean showSummaryView() {
		return false;
	}

	protected boolean showPinLock() {
		return showPinLock;
	}

	public void setShowPinLock(boolean showPinLock) {
		this.showPinLock = showPinLock;
	}

	public void setShowReimbursed(boolean showReimbursed) {
		this.showReimbursed = showReimbursed;
	}

	public boolean isSaveEnabled() {
		return saveEnabled;
	}

	public void setSaveEnabled(boolean saveEnabled) {
		this.saveEnabled = saveEnabled;
		supportInvalidateOptionsMenu();
	}

	public boolean isDeleteEnabled() {
		return deleteEnabled;
	}

	public void setDeleteEnabled(boolean deleteEnabled) {
		this.deleteEnabled = deleteEnabled;
		supportInvalidateOptionsMenu();
	}

	public boolean isEditEnabled() {
		return editEnabled;
	}

	public void setEditEnabled(boolean editEnabled) {
		this.editEnabled = editEnabled;
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.base_menu, menu);
		menu.findItem(R.id.action_search).setVisible(showSearch() || showSimpleSearch());
		if (showSearch()) {
			MenuItem searchItem = menu.findItem(R.id.action_search);
			searchView = (SearchView) searchItem.getActionView();
			if (searchView != null) {
				SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
				searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
				searchView.setIconified(showSearchIconified());
			}
		} else if (showSimpleSearch()) {
			View searchButton = menu.findItem(R.id.action_search).getActionView();
			if (searchButton != null) {
				searchButton.setOnLongClickListener(new SearchLongClickListener(this));
			}
		}
		MenuItem categorySearchItem = menu.findItem(R.id.action_category_search);
		categorySearchItem.setVisible(showCategorySearch());
		if (showCategorySearch()) {
			categorySearchView = (SearchView) categorySearchItem.getActionView();
			if (categorySearchView != null) {
				SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
				searchManager.setOnDismissListener(new SearchDismissListener(this));
				searchManager.setOnCancelListener(new SearchCancelListener(this));
				categorySearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
				categorySearchView.setOnQueryTextFocusChangeListener(new SearchFocusChangeListener(this));
			}
		}
		categoryViewTypeItem = menu.findItem(R.id.action_category_view_type);
		categoryViewTypeItem.setVisible(showCategoryTypeView());
		if (showCategoryTypeView()) {
			categoryViewTypeItem.setIcon(Utils.getBoolean(this, "category.view.type.list", false)
					? R.drawable.ic_view_grid_light : R.drawable.ic_view_list_light);
		}
		menu.findItem(R.id.action_view_filter).setVisible(showActionViewFilter() && drawerRight != null);
		menu.findItem(R.id.action_account_settings).setVisible(showActionAccountSettings());
		menu.findItem(R.id.action_bill_settings).setVisible(showActionBillsManagement());
		menu.findItem(R.id.action_bills_reload).setVisible(showActionBillsReload());
		menu.findItem(R.id.action_refresh).setVisible(showRefresh());
		menu.findItem(R.id.action_show_reimbursed).setVisible(showReimbursed);
		menu.findItem(R.id.action_pin_lock).setVisible(showPinLock()
				&& PasscodeLockManager.getInstance().getPasscodeLock().isPasscodeSet());
		menu.findItem(R.id.action_edit).setVisible(isEditEnabled());
		menu.findItem(R.id.action_delete).setVisible(isDeleteEnabled());
		menu.findItem(R.id.action_save).setVisible(isSaveEnabled());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			if (drawerToggle != null && drawerToggle.isDrawerIndicatorEnabled()) {
				toggleNavigationDrawer();
			} else {
				onBackPressed();
			}
			return true;
		} else if (itemId == R.id.action_save) {
			return onSaveMenuItemClicked();
		} else if (itemId == R.id.action_delete) {
			return onDeleteMenuItemClicked();
		} else if (itemId == R.id.action_edit) {
			return onEditMenuItemClicked();
		} else if (itemId == R.id.action_refresh) {
			onRefreshClicked();
			return true;
		} else if (itemId == R.id.action_view_filter) {
			toggleFilterDrawer();
			return true;
		} else if (itemId == R.id.action_account_settings) {
			startActivity(new Intent(this, AccountSettingsActivity.class));
			return true;
		} else if (itemId == R.id.action_bill_settings) {
			onBillSettingsItemClicked();
			return true;
		} else if (itemId == R.id.action_bills_reload) {
			showReloadBillsDialog(null);
			return true;
		} else if (itemId == R.id.action_category_view_type) {
			return onCategoryTypeViewItemClicked();
		} else if (itemId == R.id.action_show_reimbursed) {
			return onShowReimbursed();
		} else if (itemId == R.id.action_search) {
			if (showSimpleSearch()) {
				Bundle params = new Bundle();
				params.putString("source", getScreenName());
				logEvent("Search", params);
				startBaseActivity(SearchableActivity.class);
				return true;
			}
			return false;
		} else if (itemId == R.id.action_pin_lock) {
			logEvent("Lock");
			PasscodeLockManager.getInstance().getPasscodeLock().forceLock();
			startActivity(new Intent(this, LauncherActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected boolean onSaveMenuItemClicked() {
		return false;
	}

	protected boolean onDeleteMenuItemClicked() {
		return false;
	}

	protected boolean onEditMenuItemClicked() {
		return false;
	}

	protected void onRefreshClicked() {
	}

	protected void onBillSettingsItemClicked() {
		startActivity(new Intent(this, UserBillSettingsActivity.class));
	}

	protected boolean onCategoryTypeViewItemClicked() {
		return false;
	}

	protected boolean onShowReimbursed() {
		return false;
	}

	/**
	 * Receiver registered while the screen is resumed, for getIntentFilter's actions.
	 */
	public BroadcastReceiver getUpdatesHandler() {
		return null;
	}

	public IntentFilter getIntentFilter() {
		return new IntentFilter();
	}

	// ---------------------------------------------------------------- shake

	protected boolean needsShakeEvent() {
		return false;
	}

	public void onShake() {
	}

	private final SensorEventListener shakeListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0] / SensorManager.GRAVITY_EARTH;
			float y = event.values[1] / SensorManager.GRAVITY_EARTH;
			float z = event.values[2] / SensorManager.GRAVITY_EARTH;
			// A shake is a pull of more than 2.5 g; shakes within a second count once.
			double gForce = Math.sqrt(x * x + y * y + z * z);
			long now = System.currentTimeMillis();
			if (gForce > 2.5 && now - lastShakeTime > 1000) {
				lastShakeTime = now;
				onShake();
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	// ---------------------------------------------------------------- dialogs and actions

	public void clickCounter() {
	}

	protected void showNotEnoughTxnMsgDialog() {
	}

	/**
	 * Asks how far back to read the SMS inbox again: last month (0) or everything (1).
	 */
	public AlertDialog createDialogForRefreshSms() {
		selectedOptionForRefreshSms = 0;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.refresh_sms_title);
		builder.setSingleChoiceItems(R.array.refresh_sms_options, selectedOptionForRefreshSms, new RefreshSmsChoiceListener(this));
		builder.setPositiveButton(R.string.ok, new RefreshSmsConfirmListener(this));
		builder.setNeutralButton(R.string.reprocess_sms, new ReprocessMessagesListener(this));
		builder.setNegativeButton(R.string.cancel, new DismissDialogListener(this));
		return builder.create();
	}

	public void checkNewSMSs() {
		Intent intent = new Intent(this, RefreshSmsService.class);
		intent.putExtra("option", selectedOptionForRefreshSms);
		startService(intent);
		Toast.makeText(this, R.string.refresh_sms_started, Toast.LENGTH_LONG).show();
	}

	public void showReloadBillsDialog(View anchorView) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.recreate_bills_msg);
		builder.setPositiveButton(R.string.ok, new RecreateBillsConfirmListener(this, anchorView));
		builder.setNegativeButton(R.string.cancel, new RecreateBillsCancelListener(this));
		builder.create().show();
	}

	public void showClearDataDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.clear_data_title);
		builder.setMessage(R.string.clear_data_msg);
		builder.setPositiveButton(R.string.ok, new ClearDataConfirmListener(this));
		builder.setNegativeButton(R.string.cancel, new DismissDialogListener(this));
		builder.create().show();
	}

	/**
	 * Writes all transactions to a CSV file and offers to e-mail it.
	 */
	public void launchExport() {
		fileName = "statement_" + System.currentTimeMillis() + ".csv";
		new ExportAsyncTask(this).execute();
	}

	public void promptForEmailChange() {
		ChangeMVAccountEmailDialog dialog = new ChangeMVAccountEmailDialog();
		Bundle args = new Bundle();
		args.putString("email", getUser().getEmail());
		dialog.setArguments(args);
		dialog.show(getSupportFragmentManager(), "change-email-dialog");
	}

	public void about() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(Utils.getAppName(this));
		builder.setMessage(getString(R.string.about_msg, Utils.getAppVersionName(this)));
		builder.setPositiveButton(R.string.ok, new DismissIfPresentListener(this));
		builder.create().show();
	}

	/**
	 * Opens the app's page on Facebook (1) or Twitter (2).
	 */
	public void connect(int network) {
		String url = getString(network == 1 ? R.string.facebook_page_url : R.string.twitter_page_url);
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(url);
			builder.setPositiveButton(R.string.ok, new NullSafeDismissListener(this));
			builder.create().show();
		}
	}

	public void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, Utils.getAppName(this));
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_msg, getPackageName()));
		startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
	}

	/**
	 * Opens the app's Play Store page; fromButton tells the summary button from the prompt.
	 */
	public void rateOnPlayStore(boolean fromButton) {
		Bundle params = new Bundle();
		params.putString("source", fromButton ? "Button" : "Prompt");
		logEvent("Rate", params);
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		} catch (Exception e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
		}
	}

	/**
	 * Every tenth load, until the user has rated, the rate prompt shows. Returns whether it did.
	 */
	public boolean checkForRating() {
		long loadCount = getLoadCount();
		if (Utils.getInt(this, "rate_prompt_response", 0) == 0 && loadCount >= 10 && loadCount % 10 == 0) {
			RateDialog rateDialog = RateDialog.newInstance(loadCount, false);
			rateDialog.show(getSupportFragmentManager(), "rate-dialog");
			return true;
		}
		return false;
	}

	/**
	 * Every fifteenth load, until the user has shared, a share prompt shows.
	 */
	public void checkForShare() {
		final long loadCount = getLoadCount();
		if (Utils.getInt(this, "share_prompt_response", 0) == 0 && loadCount >= 15 && loadCount % 15 == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.share_prompt_msg);
			builder.setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Utils.putInt(BaseActivity.this, "share_prompt_response", (int) loadCount);
					share();
				}
			});
			builder.setNegativeButton(R.string.cancel, new DismissOtherDialogListener(this));
			builder.create().show();
		}
	}

	/**
	 * Offers the known merchant names for the text field as the user types.
	 */
	public void showMerchantSearch(String text, AppCompatAutoCompleteTextView textView, List<String> merchantNames,
			View anchorView, boolean showDropDown) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, merchantNames);
		textView.setAdapter(adapter);
		textView.setThreshold(1);
		if (anchorView != null) {
			textView.setDropDownAnchor(anchorView.getId());
		}
		if (showDropDown && StringUtils.isNotEmpty(text)) {
			adapter.getFilter().filter(text);
			textView.showDropDown();
		}
	}

	/**
	 * Label of the period on show, for a date in it.
	 */
	public static class TimePeriod {
		final BaseActivity activity;

		TimePeriod(BaseActivity activity) {
			this.activity = activity;
		}

		public String getDisplayText(Date date) {
			return PeriodUtils.getInstance().formatPeriod(activity.periodType, date, null);
		}
	}

	static class ActivityAsyncTask extends AsyncTask<Void, Void, Void> {
		final BaseActivity activity;

		ActivityAsyncTask(BaseActivity baseActivity) {
			activity = baseActivity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (activity.progressBar != null) {
				activity.progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (activity.drawerRight != null) {
				// reload runs while building this log message. It happens only when a right filter
				// drawer exists, and always ahead of initializeData.
				Log.i("WhizLib", "Async Setup: " + UserViewFilter.reload(activity.context));
			}
			activity.initializeData();
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			if (activity.progressBar != null) {
				activity.progressBar.setVisibility(View.GONE);
			}
			// This runs on the UI thread after loading. At the end it clears the activity's reference
			// to this task.
			activity.refreshFilterDrawerActions();
			activity.refreshFilterState();
			activity.initializeView();
			activity.setupDrawerItems();
			activity.displayMessageMgr.showMessages();
			activity.asyncTask = null;
		}
	}

	/**
	 * Base row of the left drawer list. Subclasses choose which part of the shared layout shows.
	 */
	static class DrawerItem {
		protected final int icon;
		protected final String title;
		protected final String subTitle;
		protected final DrawerItem.OnClickListener onClickListener;
		DrawerLayout drawerLayout;
		protected boolean newItem;

		public DrawerItem(DrawerLayout drawerLayout, int icon, String title, String subTitle, DrawerItem.OnClickListener onClickListener) {
			this.drawerLayout = drawerLayout;
			this.icon = icon;
			this.title = title;
			this.subTitle = subTitle;
			this.onClickListener = onClickListener;
		}

		/**
		 * Only this constructor sets newItem. The other one leaves it false.
		 */
		public DrawerItem(DrawerLayout drawerLayout, int icon, String title, String subTitle, DrawerItem.OnClickListener onClickListener, boolean newItem) {
			this.drawerLayout = drawerLayout;
			this.icon = icon;
			this.title = title;
			this.subTitle = subTitle;
			this.onClickListener = onClickListener;
			this.newItem = newItem;
		}

		public View getView(Context context, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Reuses the recycled row when one is given. The layout root must be a RelativeLayout, or
			// the cast throws.
			RelativeLayout view = (RelativeLayout)(convertView != null?convertView:layoutInflater.inflate(R.layout.drawer_list_item, parent, false));
			return view;
		}

		public boolean onClick() {
			boolean handled = false;
			// Without a listener the drawers stay open and the click counts as unhandled.
			if(this.onClickListener != null) {
				this.drawerLayout.closeDrawers();
				handled = this.onClickListener.onClick(this);
			}

			return handled;
		}

		/**
		 * Every item reports enabled, separators and headers included.
		 */
		public boolean isEnabled() {
			return true;
		}

		public interface OnClickListener {
			/**
			 * Return true when handled. The drawer click listener then closes the left drawer.
			 */
			boolean onClick(DrawerItem drawerItem);
		}
	}

	/**
	 * A heading row. It has no listener, so a tap returns false and leaves the drawer open.
	 */
	static class DrawerHeaderItem extends DrawerItem {
		final BaseActivity activity;
		public DrawerHeaderItem(BaseActivity baseActivity, DrawerLayout drawerLayout, int icon, String title, String subTitle) {
			super(drawerLayout, icon, title, subTitle, null);
			activity = baseActivity;
		}

		@Override
		public View getView(Context context, View convertView, ViewGroup parent) {
			View view = super.getView(context, convertView, parent);
			View menuItemContainer = view.findViewById(R.id.menu_item);
			View headerItemContainer = view.findViewById(R.id.header_item);
			View separatorItemContainer = view.findViewById(R.id.separator_item);
			// All item types share one recycled layout, so each must set the visibility of all three
			// containers.
			menuItemContainer.setVisibility(View.GONE);
			headerItemContainer.setVisibility(View.VISIBLE);
			separatorItemContainer.setVisibility(View.GONE);
			ImageView iconView = (ImageView)view.findViewById(R.id.header_item_icon);
			// An icon of 0 means none. INVISIBLE keeps the icon's space.
			if (icon != 0) {
				iconView.setImageResource(icon);
				iconView.setVisibility(View.VISIBLE);
			} else {
				iconView.setVisibility(View.INVISIBLE);
			}
			TextView textView = (TextView)view.findViewById(R.id.header_item_text);
			// A null or empty title leaves the text view as it is.
			if (title != null && title.length() > 0 && textView != null) {
				textView.setText(title);
			}
			TextView subTextView = (TextView)view.findViewById(R.id.header_item_text_sub);
			if (subTitle != null && subTitle.length() > 0 && subTextView != null) {
				subTextView.setVisibility(View.VISIBLE);
				subTextView.setText(subTitle);
			} else {
				if (subTextView != null) {
					subTextView.setVisibility(View.GONE);
				}
			}
			return view;
		}
	}

	/**
	 * Drawer entry with an icon, an optional small icon, a title, a subtitle and a "new" marker.
	 */
	static class DrawerMenuItem extends DrawerItem {

		final BaseActivity activity;
		private int smallIcon = 0;
		public DrawerMenuItem(BaseActivity baseActivity, DrawerLayout drawerLayout, int icon, int smallIcon, String title, String subTitle, DrawerItem.OnClickListener onClickListener) {
			super(drawerLayout, icon, title, subTitle, onClickListener);
			activity = baseActivity;
			this.smallIcon = smallIcon;
		}

		/**
		 * This constructor takes no small icon, so smallIcon stays 0 and that icon is hidden.
		 */
		public DrawerMenuItem(BaseActivity baseActivity, DrawerLayout drawerLayout, int icon, String title, String subTitle, DrawerItem.OnClickListener onClickListener) {
			super(drawerLayout, icon, title, subTitle, onClickListener);
			activity = baseActivity;
		}

		/**
		 * This constructor takes no small icon but sets the "new" marker flag.
		 */
		public DrawerMenuItem(BaseActivity baseActivity, DrawerLayout drawerLayout, int icon, String title, String subTitle, DrawerItem.OnClickListener onClickListener, boolean newItem) {
			super(drawerLayout, icon, title, subTitle, onClickListener, newItem);
			activity = baseActivity;
		}

		@Override
		public View getView(Context context, View convertView, ViewGroup parent) {
			View view = super.getView(context, convertView, parent);
			View menuItemView = view.findViewById(R.id.menu_item);
			View headerItemView = view.findViewById(R.id.header_item);
			View separatorView = view.findViewById(R.id.separator_item);
			menuItemView.setVisibility(View.VISIBLE);
			headerItemView.setVisibility(View.GONE);
			separatorView.setVisibility(View.GONE);
			ImageView iconView = (ImageView)view.findViewById(R.id.menu_item_icon);
			ImageView newView = (ImageView)view.findViewById(R.id.new_icon);
			// The marker is reset first because rows are recycled. A row that once showed it would
			// otherwise keep it.
			newView.setVisibility(View.GONE);
			if (this.newItem) {
				newView.setVisibility(View.VISIBLE);
			}

			if(this.icon != 0) {
				iconView.setImageResource(this.icon);
				iconView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the main icon's space. The small icon below uses GONE and takes
				// none.
				iconView.setVisibility(View.INVISIBLE);
			}

			iconView = (ImageView)view.findViewById(R.id.menu_item_icon_2);
			if(this.smallIcon != 0) {
				iconView.setImageResource(this.smallIcon);
				iconView.setVisibility(View.VISIBLE);
			} else {
				iconView.setVisibility(View.GONE);
			}

			TextView textView = (TextView)view.findViewById(R.id.menu_item_text);
			// A null or empty title leaves the recycled text as it is.
			if(this.title != null && this.title.length() > 0 && textView != null) {
				textView.setText(this.title);
			}

			TextView subTextView = (TextView)view.findViewById(R.id.menu_item_text_sub);
			// Subtitle visibility is set both ways so a recycled row never keeps an old one.
			if(this.subTitle != null && this.subTitle.length() > 0 && subTextView != null) {
				subTextView.setText(this.subTitle);
				subTextView.setVisibility(View.VISIBLE);
			} else if(subTextView != null) {
				subTextView.setVisibility(View.GONE);
			}

			return view;
		}
	}

	/**
	 * A divider row with no icon, text or listener. Tapping it does nothing and leaves the drawer
	 * open, though isEnabled still returns true.
	 */
	static class DrawerSeparatorItem extends DrawerItem {
		final BaseActivity activity;
		public DrawerSeparatorItem(BaseActivity baseActivity, DrawerLayout drawerLayout) {
			super(drawerLayout, 0, null, null, null);
			activity = baseActivity;
		}

		@Override
		public View getView(Context context, View convertView, ViewGroup parent) {
			View view = super.getView(context, convertView, parent);
			View menuItemView = view.findViewById(R.id.menu_item);
			View headerItemView = view.findViewById(R.id.header_item);
			View separatorView = view.findViewById(R.id.separator_item);
			menuItemView.setVisibility(View.GONE);
			headerItemView.setVisibility(View.GONE);
			separatorView.setVisibility(View.VISIBLE);
			return view;
		}
	}

	static class DrawerItemClickListener implements AdapterView.OnItemClickListener {
		final BaseActivity activity;

		DrawerItemClickListener(BaseActivity baseActivity) {
			activity = baseActivity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			DrawerItem drawerItem = (DrawerItem) parent.getAdapter().getItem(position);
			// A true result also closes the left drawer. DrawerItem.onClick has already closed all
			// drawers whenever a listener exists.
			if (drawerItem.onClick()) {
				activity.drawerLayout.closeDrawer(activity.drawerView);
			}
		}
	}

	static class DrawerMenuAdapter extends ArrayAdapter<DrawerItem> {
		final BaseActivity activity;
		private final Context context;
		private List<DrawerItem> menuItemList;
		public DrawerMenuAdapter(BaseActivity baseActivity, Context context, List<DrawerItem> objects) {
			super(context, R.layout.drawer_list_item, objects);
			activity = baseActivity;
			this.context = context;
			this.menuItemList = objects;
		}

		/**
		 * Stores the given list itself, not a copy.
		 */
		public void setData(List<DrawerItem> data) {
			this.menuItemList = data;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.menuItemList.size();
		}

		@Override
		public DrawerItem getItem(int position) {
			return this.menuItemList.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each item builds its own row, so the row type follows the item at that position.
			return this.getItem(position).getView(this.context, convertView, parent);
		}

		@Override
		public boolean isEnabled(int position) {
			return this.getItem(position).isEnabled();
		}
	}

	public static class ErrorDialogFragment extends DialogFragment {
		private Dialog mDialog;

		public ErrorDialogFragment() {
			this.mDialog = null;
		}

		public void setDialog(Dialog dialog) {
			this.mDialog = dialog;
		}

		/**
		 * Returns null unless setDialog was called on this instance first.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return this.mDialog;
		}
	}

	static class ExportAsyncTask extends AsyncTask<Void, Void, Void> {
		final BaseActivity activity;

		ExportAsyncTask(BaseActivity baseActivity) {
			this.activity = baseActivity;
		}

		@Override
		protected void onPreExecute() {
			Toast.makeText(activity.context, "Preparing statement...", Toast.LENGTH_LONG).show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread. activity.context must be a BaseActivity for this cast to
			// succeed.
			TransactionCsvExporter.exportTransactionsCsv((BaseActivity) activity.context, activity.fileName);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			File file = activity.getStorage().getFile(activity.fileName, false);
			// Success is judged only by the file existing afterwards. A missing file shows the failure
			// toast.
			if (file != null && file.exists()) {
				Uri uri = Uri.fromFile(file);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/email");
				// The statement is addressed to the user's own email.
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getUser().getEmail()});
				intent.putExtra(Intent.EXTRA_SUBJECT, "Consolidated statement of your account: " + activity.getUser().getEmail());
				intent.putExtra(Intent.EXTRA_TEXT, "Consolidated statement is attached");
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				// This replaces the type set above, so only this last one is used.
				intent.setType("message/rfc822");
				activity.startActivityForResult(Intent.createChooser(intent, "Email consolidated statement"), 1010);
			} else {
				Toast.makeText(this.activity, "Export failed, Please try later.", Toast.LENGTH_LONG).show();
			}
		}
	}

	abstract static class MenuItemListener implements View.OnClickListener, View.OnLongClickListener {
		private View view;
		private String hint;

		/**
		 * Registers itself on the view for both click and long click, so subclasses only implement
		 * onClick.
		 */
		MenuItemListener(View view, String hint) {
			this.view = view;
			this.hint = hint;
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);
		}

		@Override
		public abstract void onClick(View view);

		@Override
		public boolean onLongClick(View view) {
			int[] location = new int[2];
			Rect rectangle = new Rect();
			this.view.getLocationOnScreen(location);
			this.view.getWindowVisibleDisplayFrame(rectangle);
			Context context = this.view.getContext();
			int width = this.view.getWidth();
			int height = this.view.getHeight();
			int screenHeight = rectangle.height();
			// y is the view's vertical centre. Example: a screen 1080 wide and a view at x 900 that is
			// 100 wide give an x offset of 1080 - 900 - 50 = 130.
			int y = location[1] + height / 2;
			int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			Toast toast = Toast.makeText(context, this.hint, Toast.LENGTH_SHORT);
			if (y < screenHeight) {
				toast.setGravity(53, screenWidth - location[0] - width / 2, height);
			} else {
				toast.setGravity(81, 0, height);
			}
			toast.show();
			// Consuming the long press keeps a click from following it.
			return true;
		}
	}
}
