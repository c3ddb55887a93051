/*
 * Builds the main money summary screen: it loads balances, income, bill and transaction counts,
 * notification counts and referral state from the local database, then decides which cards and
 * child fragments to show. initializeData computes numbers and flags into fields, and
 * initializeView applies them to the views, so the two share most of the class state. Broadcast
 * receivers registered in onResume and removed in onPause either trigger a full refresh or, on a
 * first load, start a guided tutorial overlay once two separate broadcasts have arrived. A
 * proximity sensor listener switches the balance and income texts between real amounts and a
 * masked placeholder. Several one-shot dialogs respond to empty-data setup outcomes passed in the
 * launching intent.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.config.AppConfig;
import com.branevex.db.AppPropertyDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserNotificationDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.ReferralCampaign;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.dialog.ProtectBalanceDialogFragment;
import com.branevex.dialog.SetBudgetDialogFragment;
import com.branevex.filter.UserViewFilter;
import com.branevex.fragments.CategoryFragment;
import com.branevex.fragments.SpendGraphFragment;
import com.branevex.fragments.SplitSummaryFragment;
import com.branevex.fragments.TrendFragment;
import com.branevex.fragments.UserBillsSummaryFragment;
import com.branevex.services.SmsAccessibilityService;
import com.branevex.tutorial.CircleOverlayProperties;
import com.branevex.tutorial.DimensionCalculatedListener;
import com.branevex.tutorial.GlobalLayoutListener;
import com.branevex.tutorial.MultiViewFocusedDialogFragment;
import com.branevex.tutorial.OverlayPosition;
import com.branevex.tutorial.SingleViewFocusedDialogFragment;
import com.branevex.tutorial.TutorialDismissListener;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.views.CustomScrollView;
import com.branevex.views.ScrollUpListener;
import com.branevex.whizlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own SensorEventListener so proximity readings can swap the amount texts between real
 * values and a placeholder; the listener is registered in initializeView only when masking
 * applies, and removed in onPause.
 */
public class SummaryActivity extends BaseActivity implements SensorEventListener{
    public static final String TAG = SummaryActivity.class.getSimpleName();

    /**
     * Placeholder shown in place of every amount while masking is active; it is also the starting
     * value of the three cached amount strings below.
     */
    public static final String HIDDEN_AMOUNT_TEXT = "******";
    /**
     * Equals 24 × 60 × 60 × 1000 = 86,400,000 ms; onCreate compares it with the time since the
     * notification-access dialog was last offered, so onCreate offers it at most about once a day.
     */
    private static final long TWENTY_FOUR_HOURS_IN_MILLIS = 24 * 60 * 60 * 1000;
    /**
     * Full-screen help panel for the masking feature; the tip images open it, and tapping it or
     * pressing back closes it.
     */
    View proximitySensorHelpScreen;
    CustomScrollView scrollView;
    TextView netBalanceAmountText;
    TextView totalIncomeAmountText;
    CategoryFragment categoryFragment;
    private TextView currentPeriodIncomeText;


    private TextView totalSpendText;

    /**
     * Card roots toggled from the show_balance and show_income preferences in initializeView.
     */
    private View balanceCard;
    private View incomeCard;

    /**
     * Card and masking switches read from default shared preferences at the start of
     * initializeData.
     */
    private boolean showBalanceCard;
    private boolean showIncomeCard;
    private boolean useProximitySensor;

    /**
     * Looked up once in onCreate; registration waits until initializeView knows masking is wanted.
     */
    private Sensor proximity;
    private SensorManager sensorManager;

    private View proximitySensorTip;
    private View proximitySensorTipIncome;
    /**
     * Tags showing the active personal or business filter, updated together by refreshFilterLabel.
     */
    private TextView filterTypeLabel;
    private TextView filterTypeIncomeLabel;

    /**
     * Last formatted amounts; they hold the placeholder while hidden and currency text once
     * revealed, and onSensorChanged fills them before its delayed text update reads them.
     */
    String netBalanceAmount = HIDDEN_AMOUNT_TEXT;
    String totalIncomeAmount = HIDDEN_AMOUNT_TEXT;
    String bankBalanceAmount = HIDDEN_AMOUNT_TEXT;
    private boolean showSpendGraphCard;
    /**
     * Container for the spend graph; it may stay null if the lookup in onCreate fails, which
     * initializeView checks before using it.
     */
    private View spendGraphContainer;
    private SpendGraphFragment spendGraphFragment;
    private TextView ccBalanceAmountText;
    TextView bankBalanceAmountText;
    private View netBalanceContainer;
    private View incomeContainer;
    /**
     * Sums computed in initializeData and read later by initializeView and onSensorChanged; they
     * only change when their card is enabled, so a disabled card keeps older values.
     */
    private double ccBalance;
    double bankBalance;
    private double netBalance;
    private double totalIncome;
    private double totalSpend;
    /**
     * Looked up in initializeView; the tutorial reads its position and size to centre a highlight
     * circle.
     */
    private FloatingActionButton fabAddTransaction;
    /**
     * Counts back presses once drawers are closed: the first press only shows a toast, the second
     * leaves; onPause resets it, so both presses must happen in one visible session.
     */
    private int exitIntentCount = 0;
    private TrendFragment trendFragment;
    private LinearLayout noDataLayout;
    private LinearLayout nestMainLayout;
    /**
     * Active notifications in the last month, computed in initializeData and shown as a badge on
     * the alerts action view.
     */
    int notificationCount = 0;
    private TextView notificationText;
    /**
     * Decides whether onCreateOptionsMenu shows the alerts item; initializeView updates it and
     * calls invalidateOptionsMenu when the badge view does not exist yet.
     */
    private boolean showAlertsMenuItem = true;
    private View notificationIcon;
    private View navigationIcon;
    /**
     * Counter for the hidden toggle in clickCounter; reset after every sixth call and in onPause.
     */
    private int clicks = 0;
    /**
     * Ordered tutorial steps: the bank balance step is added first, then the spend step if the
     * category view exists, then the navigation and add-button steps.
     */
    List<CircleOverlayProperties> mCircleOverlayProperties = new ArrayList<CircleOverlayProperties>();
    /**
     * Created at most once per activity instance by showMeSomeTutorial; onResume dismisses it if
     * still visible.
     */
    private MultiViewFocusedDialogFragment multiViewFocusedDialogFragment;
    private SingleViewFocusedDialogFragment mSingleViewFocusedDialogFragment;
    /**
     * Set by the two tutorial broadcast receivers; the tutorial starts only when both are true and
     * noData is false.
     */
    boolean isDisplayMgrComplete = false;
    boolean isSpendTextLoaded = false;
    /**
     * Whether the empty-state layout replaces the main content; onCreate derives it from intent
     * extras, initializeData recomputes it from the database, and the transaction-added receiver
     * clears it.
     */
    boolean noData = false;
    /**
     * Empty-data outcomes read from the intent; initializeView shows each at most once and then
     * clears it in memory and in preferences.
     */
    private boolean noDataSmsTimeout = false;
    private boolean noDataBankNotPresent = false;
    /**
     * Bills in the current period, or in the previous month when the current period has none; a
     * positive value makes initializeView add the bills fragment.
     */
    private long billsCount = 0;
    /**
     * Credit or debit transactions in the current period, or failing that in one of the two months
     * before it; zero hides the spend graph and category fragments.
     */
    private long creditExpenseTxnCount = 0;
    private boolean noDataPhoneNotLinked = false;
    private boolean noDataSmsRegistrationSmsNotPresent = false;
    /**
     * Set when the intent reports a balance refresh; showNotEnoughTxnMsgDialog does nothing unless
     * it is true.
     */
    private boolean noDataSplCase = false;
    private boolean noDataSmsRegistrationDone = false;
    private boolean noDataBalanceRefreshDone = false;
    /**
     * Sum of current balances of split-type accounts, computed only when AppConfig.cacheEnabled is
     * false; a nonzero sum shows the split summary card.
     */
    private double totalOwedD;
    /**
     * Created once when bills exist; refreshView refreshes it in place afterwards.
     */
    private UserBillsSummaryFragment billsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // find the toolbar's navigation icon view through a temporary content description
        Toolbar toolbar = getToolbar();
        // findViewsWithText can find the navigation button by its content description, so a known
        // description is needed: an existing one is reused as the search key, otherwise the
        // placeholder navigationIcon is set for the search.
        boolean emptyDescription = true;
        if(!TextUtils.isEmpty(toolbar.getNavigationContentDescription()))
            emptyDescription = false;
        String description = "navigationIcon";
        if(!emptyDescription)
            description = String.valueOf(toolbar.getNavigationContentDescription());

        toolbar.setNavigationContentDescription(description);
        ArrayList<View> potentialViews = new ArrayList<View>();
        toolbar.findViewsWithText(potentialViews,description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The first match is used; with no match the field is null.
        View navIcon = potentialViews.size() > 0 ? potentialViews.get(0) : null;
        // Only a description added by this method is cleared, so an existing accessibility label
        // survives the lookup.
        if(emptyDescription)
            toolbar.setNavigationContentDescription(null);

        navigationIcon = navIcon;

        // A launch carrying the set_budget notification type opens the budget dialog straight
        // away, before the rest of the views are wired.
        if (StringUtils.isNotEmpty(getNotificationType()) &&
                getNotificationType().equalsIgnoreCase("set_budget")) {
            showSetBudgetDialog();
        }

        noDataLayout = (LinearLayout) findViewById(R.id.noDataLayout);
        nestMainLayout = (LinearLayout) findViewById(R.id.nestedMainLayout);

        // Each extra reports one outcome of an earlier empty-data setup flow; a missing extra
        // reads as false.
        if(getIntent().getExtras() != null) {
            noData = getIntent().getExtras().getBoolean("PROPERTY_NODATA_AFTER_FLOW",
                    false);
            noDataSmsTimeout = getIntent().getExtras().getBoolean("PROPERTY_NODATA_FLOW_TIMEOUT_FOR_SMS",
                    false);
            noDataBankNotPresent = getIntent().getExtras().getBoolean
                    ("PROPERTY_NODATA_FLOW_NO_BANK_IN_LIST",
                            false);
            noDataPhoneNotLinked = getIntent().getExtras().getBoolean
                    ("PROPERTY_NODATA_FLOW_PHONE_NOT_LINKED",
                            false);
            noDataSmsRegistrationSmsNotPresent = getIntent().getExtras().getBoolean("PROPERTY_NODATA_FLOW_SMS_BANKING_REGISTRATION_SMS_NOT_PRESENT",
                    false);

            noDataSmsRegistrationDone = getIntent().getExtras().getBoolean(
                    "PROPERTY_NODATAFLOW_SMS_REGISTRATION_DONE", false);

            noDataBalanceRefreshDone = getIntent().getExtras().getBoolean(
                    "PROPERTY_NODATAFLOW_BALANCE_REFRESHED", false);
            // Any of these five outcomes forces the empty-state layout even without
            // PROPERTY_NODATA_AFTER_FLOW; the balance-refresh outcome does not set noData but
            // marks the special case handled by showNotEnoughTxnMsgDialog.
            if(noDataBankNotPresent || noDataSmsTimeout || noDataPhoneNotLinked
                    || noDataSmsRegistrationSmsNotPresent || noDataSmsRegistrationDone) {
                noData = true;
            }
            if (noDataBalanceRefreshDone) {
                noDataSplCase = true;
            }
        }
        // The completed flag is written when any empty-data outcome was reported or, with
        // AppConfig.bankPrefixEnabled, while it is still false; the analytics event fires only for
        // the noData case.
        boolean noDataFlowCompleted = Utils.getBoolean(this, "PROPERTY_NODATA_FLOW_COMPLETED", false);
        if (noData || ((AppConfig.bankPrefixEnabled && !noDataFlowCompleted))) {
            Utils.putBoolean(this,"PROPERTY_NODATA_FLOW_COMPLETED", true);

            //Log analytics event
            if(noData) {
                logEvent("No Data - Completed");
            }
        }

        balanceCard = findViewById(R.id.balance_card);
        incomeCard = findViewById(R.id.income_card);
        netBalanceContainer = findViewById(R.id.net_balance_container);
        proximitySensorHelpScreen = findViewById(R.id.help_balance_proximity_screen);
        proximitySensorHelpScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proximitySensorHelpScreen.setVisibility(View.GONE);
            }
        });
        proximitySensorTip = findViewById(R.id.proximity_sensor_tip);
        // Both tip images, on the balance and income cards, open the same help panel.
        proximitySensorTip.findViewById(R.id.proximity_sensor_tip_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proximitySensorHelpScreen.setVisibility(View.VISIBLE);
            }
        });
        proximitySensorTipIncome = findViewById(R.id.proximity_sensor_tip_income);
        proximitySensorTipIncome.findViewById(R.id.proximity_sensor_tip_income_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proximitySensorHelpScreen.setVisibility(View.VISIBLE);
            }
        });
        // Tapping the balance area logs an analytics event with its source before opening the
        // accounts detail screen.
        netBalanceContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle newParam = new Bundle();
                newParam.putString("source", "Balance Card");
                logEvent("Accounts", newParam);

                startBaseActivity(AllAccountDetailsActivity.class);
            }
        });

        incomeContainer = findViewById(R.id.income_container);
        // Tapping the income area logs a touch event and opens the income transactions screen.
        incomeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("Touch Income Card");
                startBaseActivity(IncomeTransactionActivity.class);
            }
        });
        netBalanceAmountText = (TextView) findViewById(R.id.net_balance_amount);
        totalIncomeAmountText = (TextView) findViewById(R.id.total_income_amount);
        bankBalanceAmountText = (TextView) findViewById(R.id.bank_balance_amount);
        ccBalanceAmountText = (TextView) findViewById(R.id.cc_balance_amount);
        currentPeriodIncomeText = (TextView) findViewById(R.id.current_period_income);
        filterTypeLabel = (TextView) findViewById(R.id.account_type_tv);
        filterTypeIncomeLabel = (TextView) findViewById(R.id.account_type_tv_income);



        // A failed lookup here is logged and the screen carries on; spendGraphContainer may then
        // stay null, which initializeView checks.
        try {
            totalSpendText = (TextView) findViewById(R.id.total_spend);

            Bundle trendParams = new Bundle();

            // Stored preference; when false the spend graph card is never added even if
            // transactions exist.
            showSpendGraphCard = Utils.getBoolean(this, "show_spend_graph_card", false);
            spendGraphContainer = findViewById(R.id.spend_graph_fragment_container);

        } catch (Exception e) {
            Log.e(TAG, "error in initializing view", e);
        }

        // The support action bar shows an up arrow and the logo icon instead of a title text.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setIcon(R.drawable.ic_toolbar_logo);
        }

        scrollView = (CustomScrollView) findViewById(R.id.mainScrollView);

        // plusOneContainer and the rate and share buttons come from the base activity and may be
        // absent; with AppConfig.bankPrefixEnabled the container is hidden and no scroll listener
        // is attached.
        if (plusOneContainer != null) {
            if(AppConfig.bankPrefixEnabled) {
                plusOneContainer.setVisibility(View.GONE);
            } else {
                // The threshold is 90 dp converted to pixels, e.g. 270 px on a screen with density
                // 3, set on the scroll view before its listener.
                int padding = Utils.convertDpToPixelInt(context, 90);
                scrollView.setScrollThreshold(padding);
                scrollView.setScrollUpListener(new ScrollUpListener() {
                    @Override
                    public void onScrollUp(boolean scrollingUp) {
                        // The container shows once the bottom is reached or while scrolling up,
                        // and hides on any other downward scroll.
                        if (scrollView.isScrolledToBottom()) {
                            plusOneContainer.setVisibility(View.VISIBLE);
                        } else if(scrollingUp) {
                            plusOneContainer.setVisibility(View.VISIBLE);
                        } else {
                            plusOneContainer.setVisibility(View.GONE);
                        }
                    }
                });

                if (ratePlayStoreButton != null) {
                    ratePlayStoreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            rateOnPlayStore(true);
                        }
                    });
                    // The rate button appears only after more than five loads of the current
                    // version, that is from the sixth load on; a missing value counts as zero.
                    int versionCount = Utils.getInt(context, "CURRENT_VERSION_LOAD_COUNT", 0);
                    if (versionCount > 5) {
                        ratePlayStoreButton.setVisibility(View.VISIBLE);
                    } else {
                        ratePlayStoreButton.setVisibility(View.GONE);
                    }
                }

                if (shareButton != null) {
                    shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            share();
                            Bundle newParam = new Bundle();
                            newParam.putString("source", "Button");
                            logEvent("Share", newParam);
                        }
                    });
                }
            }
        }

        // The sensor is looked up once; initializeView registers it only when a card is shown and
        // masking is enabled.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        setTitle(R.string.summary_screen_title);

        // On repeat loads of devices passing the Utils device check, the notification-access check
        // runs only if the last offer is older than TWENTY_FOUR_HOURS_IN_MILLIS; a missing
        // timestamp reads as 0, so the time test passes the first time.
        if(!isFirstTimeLoad() && com.branevex.Utils.isXiaomi()) {
            long lastShowedDlgTime = Utils.getLong(context, "last_showed_notification_service_dialog_time", 0L);
            if ((System.currentTimeMillis() - lastShowedDlgTime) >
                    TWENTY_FOUR_HOURS_IN_MILLIS) {
                checkXiaomiAndEnableNotificationService();
            }
        }
    }

    /**
     * Asks the user to grant accessibility or notification-listener access and, on OK, opens the
     * matching system settings screen; the screen depends on the API level and on which access is
     * still missing.
     */
    private void showEnableNotificationAccessDlg() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setMessage(getString(R.string.enabled_notification_monitor_access));
        // set positive button
        alertDialogBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // Up to API 19 the accessibility settings open if that service is off;
                            // otherwise the notification listener settings open when the listener
                            // is not enabled, and if both are enabled nothing opens. Example: API
                            // 19 with accessibility on but the listener off falls to the second
                            // branch.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT &&
                                    !com.branevex.Utils.isAccessibilityServiceEnabled(context)) {
                                Intent accessibilityServiceIntent = new Intent(
                                        "android.settings.ACCESSIBILITY_SETTINGS");
                                startActivityForResult(accessibilityServiceIntent, 0);
                            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP &&
                                    !com.branevex.Utils.isNotificationListenerEnabled(context)) {
                                startActivity(new Intent(
                                        "android.settings." +
                                                "ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                            } else if (!com.branevex.Utils.isNotificationListenerEnabled(context)) {
                                startActivity(new Intent(
                                        "android.settings." +
                                                "ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                            }
                        } catch (ActivityNotFoundException anfe) {
                            Log.e(TAG, "unable to launch notification enable screen from settings", anfe);
                        }
                    }
                });


        // set negative button
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dialog.dismiss();
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();}


    /**
     * Opens the budget dialog with a Notification source, used when the launching notification
     * asked for it.
     */
    private void showSetBudgetDialog() {
        Bundle args = new Bundle();
        args.putString("source", "Notification");
        SetBudgetDialogFragment setBudgetDialogFragment = new SetBudgetDialogFragment();
        setBudgetDialogFragment.setArguments(args);
        setBudgetDialogFragment.show(getSupportFragmentManager(), "set-budget-dialog");
    }

    /**
     * Shows the dialog offering balance masking; reached from the protect-balance view wired in
     * initializeView.
     */
    final void showProtectBalanceDialog() {
        ProtectBalanceDialogFragment protectBalanceDialogFragment = new ProtectBalanceDialogFragment();
        Bundle args = new Bundle();
        args.putString("source","summary");
        protectBalanceDialogFragment.setArguments(args);
        protectBalanceDialogFragment.show(getSupportFragmentManager(), "protect-balance-dialog");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void initContentView() {
        // onCreate's findViewById calls run after super.onCreate and rely on this layout being set
        // by then.
        setContentView(R.layout.summary_view_new);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onSaveInstanceState(Bundle outBundle) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outBundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any of these five app broadcasts triggers a full refresh through updatesHandler while
        // the screen is resumed.
        IntentFilter initCompleteFilter = new IntentFilter();
        initCompleteFilter.addAction("com.branevex.INIT_COMPLETE");
        initCompleteFilter.addAction("com.branevex.NEW_SMS");
        initCompleteFilter.addAction("com.branevex.NEW_MERCHANTS");
        initCompleteFilter.addAction("com.branevex.NEW_TEMPLATES");
        initCompleteFilter.addAction("com.branevex.NEW_ALERTS");
        registerReceiver(updatesHandler, initCompleteFilter);

        // A transaction added during the empty-data flow clears noData; the layout switch waits
        // for the next initializeView.
        IntentFilter txnAddedFilter = new IntentFilter();
        txnAddedFilter.addAction("ACTION_NODATAFLOW_TXN_ADDED");
        registerReceiver(noDataFlowTransactionAddedReceiver, txnAddedFilter);

        // Tutorial receivers are registered only on a first load, and onPause unregisters them
        // under the same test, so the two checks must stay in step.
        if(isFirstTimeLoad()) {
            IntentFilter spendFilter = new IntentFilter();
            spendFilter.addAction(getString(R.string.BROADCAST_ACTION_SPEND));
            registerReceiver(mSpendBroadcastReceiver, spendFilter);

            IntentFilter displayMgrFilter = new IntentFilter();
            displayMgrFilter.addAction(getString(R.string.BROADCAST_ACTION_DISPLAY_MGR));
            registerReceiver(mDisplayMgrBroadcastReceiver, displayMgrFilter);
        }

        // A tutorial still showing from an earlier visible session is dismissed on return; the
        // field stays non-null, so showMeSomeTutorial will not create another.
        if (multiViewFocusedDialogFragment != null &&
            multiViewFocusedDialogFragment.isVisible()) {
            multiViewFocusedDialogFragment.dismiss();
        }
        Utils.sendUserQualityEvent(this);
    }



    @Override
    public String getScreenName() {
        return "Summary View";
    }

    @Override
    public void refreshView() {
        // Existing fragments refresh in place, then initializeDataAsync from the base class
        // reloads the activity's own data.
        if (categoryFragment != null) {
            categoryFragment.refresh();
        }
        if (billsFragment != null) {
            billsFragment.refresh();
        }
        if (trendFragment != null) {
            trendFragment.refresh();
        }
        initializeDataAsync();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the help panel, then any open drawer, and only after that counts
        // toward leaving.
        if(proximitySensorHelpScreen != null && proximitySensorHelpScreen.getVisibility() == View.VISIBLE) {
            proximitySensorHelpScreen.setVisibility(View.GONE);
            return;
        }
        boolean drawerOpen = drawerLayout.isDrawerOpen(drawerView);
        boolean drawerRightOpen = drawerLayout.isDrawerOpen(drawerRight);
        if (drawerOpen || drawerRightOpen) {
            drawerLayout.closeDrawers();
        } else if (exitIntentCount == 0) {
            exitIntentCount++;
            Toast.makeText(this, R.string.exit_confirm_msg, Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
        // Runs after drawer closing or the toast too, so the help panel ends hidden whenever back
        // did not return early.
        if(proximitySensorHelpScreen != null) {
            proximitySensorHelpScreen.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initializeData() {
        // Preferences decide which cards exist: balance on by default, income and masking off by
        // default.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        showBalanceCard = preferences.getBoolean("show_balance", true);
        showIncomeCard = preferences.getBoolean("show_income", false);
        useProximitySensor = preferences.getBoolean("protect_balance_income", false);
        // Reset before the database work so a failure below leaves referral off.
        isReferralEnabled = false;

        ConnectionSource connection = getConnection();
        // With no connection every count and sum keeps its previous value.
        if (connection != null) {
            try {
                UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connection, true);
                UserBillDao userBillDao = DaoFactory.getUserBillDao(connection);
                UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connection, true);
                // Bills fall back to the previous month when the current period is empty: for a
                // period starting on the 1st of month M, one day earlier lands in month M-1, whose
                // start and end form the new range.
                billsCount = userBillDao.getBillsCount(begDate, endDate);
                if(billsCount == 0) {
                    Date startDate = DateUtils.startOfMonth(DateUtils.addDays(begDate, -1));
                    Date endDate = DateUtils.endOfMonth(startDate);
                    billsCount = userBillDao.getBillsCount(startDate, endDate);
                }
                // Transactions look back up to two whole months: each step subtracts one day from
                // the current start and widens to that month, so a period starting in month M
                // tries the period, then M-1, then M-2.
                creditExpenseTxnCount = userTransactionDao.getCreditDebitTxnCount(begDate, endDate);
                if(creditExpenseTxnCount == 0) {
                    Date startDate = DateUtils.startOfMonth(DateUtils.addDays(begDate, -1));
                    Date endDate = DateUtils.endOfMonth(startDate);
                    creditExpenseTxnCount = userTransactionDao.getCreditDebitTxnCount(startDate, endDate);
                    if(creditExpenseTxnCount == 0) {
                        Date startDate1 = DateUtils.startOfMonth(DateUtils.addDays(startDate, -1));
                        Date endDate1 = DateUtils.endOfMonth(startDate1);
                        creditExpenseTxnCount = userTransactionDao.getCreditDebitTxnCount(startDate1, endDate1);
                    }
                }

                // The empty state is decided over all data, not the period: it holds only when
                // there are no credit or debit transactions at all, no bank accounts and
                // billsCount is zero; it replaces whatever onCreate set from the intent.
                if(userTransactionDao.getCreditDebitTxnCount() == 0 ) {
                    if (userAccountDao.getBankAccountCount() == 0) {
                        if(billsCount == 0) {
                            noData = true;
                        } else {
                            noData = false;
                        }
                    } else {
                        noData = false;
                    }
                } else {
                    noData = false;
                }

                // Bank accounts add current balance plus adjusted credit minus adjusted debit,
                // credit cards the same with current outstanding; e.g. a bank at 1000 with 200
                // credit and 50 debit adds 1150. Net is the sum of both totals, and other account
                // types are ignored.
                if (showBalanceCard) {
                    List<UserAccount> userAccountList = userAccountDao.queryForAll();
                    netBalance = 0;
                    bankBalance = 0;
                    ccBalance = 0;
                    for (UserAccount userAccount : userAccountList) {
                        if ("bank".equals(userAccount.getType())) {
                            bankBalance += userAccount.getCurrentBalance() +
                                    userAccount.getAdjustedCredit() - userAccount.getAdjustedDebit();
                        }
                        if ("credit-card".equals(userAccount.getType())) {
                            ccBalance += userAccount.getCurrentOutstanding() +
                                    userAccount.getAdjustedCredit() - userAccount.getAdjustedDebit();
                        }
                    }
                    netBalance = bankBalance + ccBalance;
                }
                if (showIncomeCard) {
                    // Income is summed over the period shifted five days earlier on both ends, so
                    // a range from the 1st to the 30th reads from five days before the 1st to the
                    // 25th.
                    List<UserTransaction> userTransactionList = userTransactionDao.getIncomeTransactions(
                            DateUtils.addDays(begDate, -5), DateUtils.addDays(endDate, -5));
                    totalIncome = 0;
                    for (UserTransaction userTransaction : userTransactionList) {
                        totalIncome += userTransaction.getAmount();
                    }
                }
                //Smart Notifications
                UserNotificationDao userNotificationDao = DaoFactory.getUserNotificationDao(connection);
                // Notifications are counted from one month before the endOfDay(null) value up to
                // that value.
                Date today = DateUtils.endOfDay(null);

                Date startDate = DateUtils.addMonths(today, -1);
                Date endDate = today;
                notificationCount = (int) userNotificationDao.getActiveNotificationsCount(startDate, endDate);
                UserAccountDao userAccountDao1 = DaoFactory.getUserAccountDao(getConnection());
                totalOwedD = 0;
                // Split totals are read only when caching is off; otherwise totalOwedD stays zero
                // and the split card hides.
                if (!AppConfig.cacheEnabled) {
                    List<UserAccount> userAccountList =  userAccountDao1.getSplitTypeUserAccounts();
                    if(userAccountList != null && userAccountList.size() != 0) {
                        for (UserAccount userAccount: userAccountList) {
                            double pendingAmt =  userAccount.getCurrentBalance();
                            this.totalOwedD += pendingAmt;
                        }
                    }
                }
                // Referral flags are reset before each check so a campaign that ended on the
                // previous load no longer shows.
                isReferralEnabled = false;
                isReferralCreditsActive = false;
                isBonanzaReferralActive = false;
                // Any stored coupon marks referral credits active before the campaign checks.
                if(DaoFactory.getCouponsDao(connection).getAllCoupons().size() > 0) {
                    isReferralCreditsActive = true;
                }

                AppPropertyDao appPropertyDao = DaoFactory.getAppPropertyDao(connection);
                // Campaign checks need the app property enabling the new referral flow, then a
                // user with referral enabled and a non-empty code.
                if (appPropertyDao.getBoolean("referral.enabled.new", false)) {
                    User user = getUser();
                    if (user != null && user.isReferralEnabled() && StringUtils.isNotEmpty(user.getReferralCode())) {
                        try {
                            // Only the first enabled campaign for this app version counts. A name
                            // containing bonanza in any case flags the bonanza dialog; a max count
                            // of -1 enables referral, a positive max enables it while rewarded
                            // referrals stay below it (max 5 with 3 rewarded is on, with 5 is
                            // off), and 0 or other negatives leave it off.
                            List<ReferralCampaign> referralCampaigns = DaoFactory.getReferralCampaignDao(connection).getEnabledCampignsByAppVersion(Utils.getAppVersion(this));
                            ReferralCampaign referralCampaign = null;
                            if(referralCampaigns.size() >0)
                                referralCampaign = referralCampaigns.get(0);
                            if (referralCampaign != null) {
                                if( StringUtils.isNotEmpty(referralCampaign.getName()) && referralCampaign.getName().toLowerCase().contains("bonanza")) {
                                    isBonanzaReferralActive = true;
                                }
                                if (referralCampaign.getMaxReferralCount() == -1) {
                                    isReferralEnabled = true;
                                } else {
                                    int maxReferralCount = referralCampaign.getMaxReferralCount();
                                    if (maxReferralCount > 0) {
                                        long rewardedReferrals = DaoFactory.getUserReferrerDao(connection).getRewardedReferralCount(user.getId(), referralCampaign.getCampaignIdentifier());
                                        if (rewardedReferrals < maxReferralCount) {
                                            isReferralEnabled = true;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            //Ignore
                        }
                    }
                    // Without coupons, credits become active for users created after a minimum
                    // date from app properties, or after a fixed fallback when that property is
                    // unset; any exception in this step leaves credits off.
                    if (!isReferralCreditsActive) {
                        try {
                            Date date = appPropertyDao.getDate("referral.newuser.mindate");
                            if(date == null)
                                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2015-09-17 00:00:00");
                            Date dateCreated = user.getDateCreated();
                            if(date == null || (dateCreated != null && dateCreated.after(date))) {
                                isReferralCreditsActive = true;
                            }
                        } catch (Exception e) {
                            //Ignore
                        }
                    }
                }
            } catch (Exception e) {
                // A database failure skips the remaining steps, so fields set after the failing
                // call keep their earlier values.
                Log.e(TAG, "error initializing data", e);
            }
        }
    }

    @Override
    public void initializeView() {
        // Swaps the main content for the empty-state layout based on the latest noData value.
        if (noData) {
            nestMainLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            nestMainLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }

        // Each empty-data outcome is shown once: its flag is cleared in memory and in preferences
        // before its toast or dialog appears. All of this is skipped when
        // AppConfig.bankPrefixEnabled is set.
        if(!AppConfig.bankPrefixEnabled) {
            if (noDataSmsTimeout) {
                Utils.putBoolean(this, "PROPERTY_NODATA_FLOW_TIMEOUT_FOR_SMS", false);
                noDataSmsTimeout = false;
                Toast.makeText(this, getResources().getString(R.string
                        .no_data_sms_timeout), Toast.LENGTH_LONG).show();
            }

            if (noDataBankNotPresent) {
                Utils.putBoolean(this, "PROPERTY_NODATA_FLOW_NO_BANK_IN_LIST", false);
                noDataBankNotPresent = false;
            }

            if (noDataSmsRegistrationSmsNotPresent) {
                Utils.putBoolean(this, "PROPERTY_NODATA_FLOW_SMS_BANKING_REGISTRATION_SMS_NOT_PRESENT", false);
                noDataSmsRegistrationSmsNotPresent = false;

                // Shows the layout for this outcome in a dialog whose only button is Ok; the next
                // two outcomes follow the same pattern.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout
                        .netbank_atm_instructions_dialog_view, null);
                dialogBuilder.setView(dialogView);

                dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();

            }

            if (noDataPhoneNotLinked) {
                Utils.putBoolean(this, "PROPERTY_NODATA_FLOW_PHONE_NOT_LINKED", false);
                noDataPhoneNotLinked = false;

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout
                        .phone_not_linked_instructions_dialog_view, null);

                dialogBuilder.setView(dialogView);

                dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
            }

            if (noDataSmsRegistrationDone) {
                Utils.putBoolean(this, "PROPERTY_NODATAFLOW_SMS_REGISTRATION_DONE", false);
                noDataSmsRegistrationDone = false;

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout
                        .sms_registration_done_view, null);

                dialogBuilder.setView(dialogView);

                dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
            }
            // The balance-refresh case keeps its flag; showNotEnoughTxnMsgDialog limits itself to
            // the first load instead.
            if (noDataSplCase) {
                showNotEnoughTxnMsgDialog();
            }
        }
        if (showBalanceCard) {
            balanceCard.setVisibility(View.VISIBLE);
        } else {
            balanceCard.setVisibility(View.GONE);
        }
        if (showIncomeCard) {
            incomeCard.setVisibility(View.VISIBLE);
        } else {
            incomeCard.setVisibility(View.GONE);
        }
        // Masking needs at least one card plus the preference; otherwise both tips hide and the
        // sensor is not registered, so amounts stay in plain view.
        if (!(showBalanceCard || showIncomeCard) || !useProximitySensor) {
            proximitySensorTip.setVisibility(View.GONE);
            proximitySensorTipIncome.setVisibility(View.GONE);
        } else {
            sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_UI);
            // The tips stay visible while the reveal count is ten or less; onSensorChanged
            // increments it on each reveal, so they disappear from the eleventh use on.
            int cnt = Utils.getInt(this, "proximity.usage.count", 0);
            if (cnt <= 10) {
                proximitySensorTip.setVisibility(View.VISIBLE);
                proximitySensorTipIncome.setVisibility(View.VISIBLE);
            }
            else {
                proximitySensorTip.setVisibility(View.GONE);
                proximitySensorTipIncome.setVisibility(View.GONE);
            }
        }
        User user  = getUser();
        // With referral enabled the share button is hidden.
        if (isReferralEnabled && shareButton != null) {
            shareButton.setVisibility(View.GONE);
        }

        final View protectBankBalance = findViewById(R.id.protect_bank_balance);
        protectBankBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProtectBalanceDialog();
            }
        });
        // The first time this runs, the current load count is stored and visibility stays as in
        // the layout; later the prompt shows for three more loads only if the balance card is on
        // and masking off (stored 10: loads 11 to 13 show it, 14 hides it).
        long show_count = Utils.getLong(context, "PROTECT_BALANCE_SUMMARY_VISIBLE_COUNT", -1);
        if (show_count < 0) {
            Utils.putLong(context, "PROTECT_BALANCE_SUMMARY_VISIBLE_COUNT", getLoadCount());
        } else {
            long diff = getLoadCount() - show_count;
            if (diff <= 3 && showBalanceCard && !useProximitySensor) {
                protectBankBalance.setVisibility(View.VISIBLE);
            } else {
                protectBankBalance.setVisibility(View.GONE);
            }
        }

        // notificationText exists only after onCreateOptionsMenu ran with the alerts item visible;
        // if it is missing, the flag is updated and the menu rebuilt so onCreateOptionsMenu
        // creates the badge.
        if (!isFirstTimeLoad() && notificationCount > 0 && notificationText != null) {
            this.showAlertsMenuItem = true;
            notificationText.setVisibility(View.VISIBLE);
            notificationText.setText(String.valueOf(notificationCount));
        } else {
            this.showAlertsMenuItem = !isFirstTimeLoad() && notificationCount > 0;
            invalidateOptionsMenu();
        }

            // Re-applies the balance card: with masking the texts show the placeholder in the
            // credit colour, otherwise the formatted sums with negative amounts in the debit
            // colour; the credit-card total is always shown in full.
            if (showBalanceCard) {
                balanceCard.setVisibility(View.VISIBLE);
                if (useProximitySensor) {
                    netBalanceAmountText.setText(HIDDEN_AMOUNT_TEXT);
                    bankBalanceAmountText.setText(HIDDEN_AMOUNT_TEXT);
                    adjustAmountColor(netBalanceAmountText, 1);
                    adjustAmountColor(bankBalanceAmountText,  1);
                } else {
                    netBalanceAmount = Utils.getCurrencyFormatNoDecimals().format(netBalance);
                    bankBalanceAmount = Utils.getCurrencyFormatNoDecimals().format(bankBalance);
                    netBalanceAmountText.setText(netBalanceAmount);

                    bankBalanceAmountText.setText(bankBalanceAmount);
                    adjustAmountColor(netBalanceAmountText, netBalance);
                    adjustAmountColor(bankBalanceAmountText, bankBalance);
                }
                ccBalanceAmountText.setText(Utils.getCurrencyFormatNoDecimals().format(ccBalance));
                refreshFilterLabel(filterTypeLabel);
            } else {
                balanceCard.setVisibility(View.GONE);
            }
            if (showIncomeCard) {
                if (useProximitySensor) {
                    totalIncomeAmountText.setText(HIDDEN_AMOUNT_TEXT);
                } else {
                    totalIncomeAmount = Utils.getCurrencyFormatNoDecimals().format(totalIncome);
                    totalIncomeAmountText.setText(totalIncomeAmount);
                }
                // The income label shows the period's display text for its start date, while the
                // sum above covers the shifted range.
                currentPeriodIncomeText.setText(timePeriod.getDisplayText(begDate));
            } else {
                incomeCard.setVisibility(View.GONE);
            }

        CardView cardViewSplitTxnFragment = (CardView)findViewById(R.id.split_txn_fragment_container);

        // The split fragment is replaced on every view pass with the new total;
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        if (!AppConfig.cacheEnabled && totalOwedD != 0 ) {
            cardViewSplitTxnFragment.setVisibility(View.VISIBLE);
            SplitSummaryFragment splitTxnFragment = new SplitSummaryFragment();
            Bundle bundle = new Bundle();
            bundle.putDouble("PROPERTY_SPLIT_TOTAL_OWED", totalOwedD);;
            splitTxnFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.split_txn_fragment_container, splitTxnFragment)
                    .commitAllowingStateLoss();
        } else {
            cardViewSplitTxnFragment.setVisibility(View.GONE);
        }

        fabAddTransaction = (FloatingActionButton) findViewById(R.id.add_button);
        // The bonanza dialog is delegated to Utils with the preference key referral_bonanza_shown.
        if(isBonanzaReferralActive){
            Utils.showReferralBonanzaDialog(this, "referral_bonanza_shown",  false, false);
        }

        // Share prompting is only considered when no rating prompt is shown and referral is off.
        boolean showRating = checkForRating();
        if (!showRating && !isReferralEnabled) {
            checkForShare();
        }

        Bundle trendParams = new Bundle();



        // Child fragments are added once, then only refreshed by refreshView, and each gets the
        // period type and range in its arguments. The spend graph also needs its preference and a
        // container; with transactions but the card disabled, its visibility is left unchanged.
        if(spendGraphContainer != null && showSpendGraphCard && creditExpenseTxnCount > 0) {
            findViewById(R.id.spend_graph_fragment_container).setVisibility(View.VISIBLE);
            spendGraphContainer.setVisibility(View.VISIBLE);
            if (spendGraphFragment == null) {
                spendGraphFragment = new SpendGraphFragment();
                trendParams.putString("period_type", periodType);
                trendParams.putLong("beg_date", begDate.getTime());
                trendParams.putLong("end_date", endDate.getTime());
                spendGraphFragment.setArguments(trendParams);
                getSupportFragmentManager().beginTransaction().replace(R.id.spend_graph_fragment_container,spendGraphFragment).commit();
            }
        } else if (creditExpenseTxnCount == 0) {
            findViewById(R.id.spend_graph_fragment_container).setVisibility(View.GONE);
        }

        // bills summary
        if(billsCount > 0 && billsFragment == null) {
            // The bills fragment gets a fresh bundle so it does not share the spend graph's
            // arguments.
            findViewById(R.id.bills_fragment_container).setVisibility(View.VISIBLE);
            billsFragment = new UserBillsSummaryFragment();
            trendParams = new Bundle();
            trendParams.putString("period_type", periodType);
            trendParams.putLong("beg_date", begDate.getTime());
            trendParams.putLong("end_date", endDate.getTime());
            trendParams.putBoolean("summary_view", true);
            billsFragment.setArguments(trendParams);
            getSupportFragmentManager().beginTransaction().replace(R.id.bills_fragment_container, billsFragment).commit();
        } else if (billsCount == 0) {
            findViewById(R.id.bills_fragment_container).setVisibility(View.GONE);
        }

        if(creditExpenseTxnCount > 0 && categoryFragment == null) {
            findViewById(R.id.category_fragment_container).setVisibility(View.VISIBLE);
            categoryFragment = new CategoryFragment();
            // This bundle is whichever one trendParams last referred to, so it may also carry
            // summary_view from the bills block; the period and range keys are set again here.
            trendParams.putBoolean("view_summary", true);
            trendParams.putString("period_type", periodType);
            trendParams.putLong("beg_date", begDate.getTime());
            trendParams.putLong("end_date", endDate.getTime());
            trendParams.putBoolean("first_time_load", isFirstTimeLoad());
            trendParams.putBoolean("from_summary_activity", true);
            categoryFragment.setArguments(trendParams);
            getSupportFragmentManager().beginTransaction().replace(R.id.category_fragment_container, categoryFragment).commit();
        } else if(creditExpenseTxnCount == 0) {
            findViewById(R.id.category_fragment_container).setVisibility(View.GONE);
        }

        // On API 19 or lower on devices passing the Utils device check, the accessibility service
        // is started whenever it is already enabled in settings.
        if (Utils.isXiaomi() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT &&
                Utils.isAccessibilityServiceEnabled(this)) {
                Intent accessibilityIntent = new Intent(this, SmsAccessibilityService.class);
                startService(accessibilityIntent);
        }
    }

    /**
     * Returns false so this screen reports no month picker.
     */
    protected boolean showMonthPicker() {
        return false;
    }

    @Override
    protected boolean showActionViewFilter(){ return true; }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: the two always-on receivers, then the first-load pair under the same
        // test, then the sensor listener.
        unregisterReceiver(updatesHandler);
        unregisterReceiver(noDataFlowTransactionAddedReceiver);
        if(isFirstTimeLoad()) {
            unregisterReceiver(mDisplayMgrBroadcastReceiver);
            unregisterReceiver(mSpendBroadcastReceiver);
        }
        sensorManager.unregisterListener(this);
        // Resetting these means an unfinished double back press or hidden-toggle sequence does not
        // carry over to the next visit.
        exitIntentCount = 0;
        clicks = 0;
        // Clears the moneyview.upgraded preference whenever the screen pauses.
        Utils.putBoolean(context, "moneyview.upgraded", false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean show = super.onCreateOptionsMenu(menu);
        User user = getUser();
        String email = user.getEmail();

        // Forward cash is made visible only for tester accounts, judged by email, and only if the
        // base menu is shown.
        if (show && Utils.isWhizTester(email)) {
            MenuItem forwardCashItem = menu.findItem(R.id.options_forward_cash);
            if(forwardCashItem != null) {
                forwardCashItem.setVisible(true);
            }
        }

        MenuItem notificationItem = menu.findItem(R.id.action_notifications);


        // Keeps the alerts action view for later reference before the visibility checks.
        this.notificationIcon = menu.findItem(R.id.action_notifications).getActionView();

        if(notificationItem != null && showAlertsMenuItem) {
            notificationItem.setVisible(true);
            View view = notificationItem.getActionView();
            // The badge starts hidden and shows the count only when positive; the count is
            // whatever initializeData last stored.
            notificationText = (TextView) view.findViewById(R.id.notification_text);
            notificationText.setVisibility(View.GONE);
            if (notificationCount > 0) {
                notificationText.setVisibility(View.VISIBLE);
                notificationText.setText(String.valueOf(notificationCount));
            }

            // The anonymous listener binds itself to the action view; a click logs the current
            // count and opens the notifications screen.
            new BaseActivity.MenuItemListener(view, "Notifications") {
                @Override
                public void onClick(View view) {
                    Bundle param = new Bundle();
                    param.putString("Action", "Clicked");
                    param.putInt("count", notificationCount);
                    logEvent("Smart Notification Count", param);
                    startBaseActivity(SmartNotificationActivity.class);
                }
            };
        }
        return show;
    }

    @Override
    protected boolean showSimpleSearch(){
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        boolean show;
        // Forward cash is handled by the category fragment; every other item goes to the base
        // class.
        if (item.getItemId() == R.id.options_forward_cash) {
            categoryFragment.forwardCash();
            show = true;
        } else {
            show = super.onOptionsItemSelected(item);
        }
        return show;
    }

    /**
     * Any of the five update broadcasts reloads fragments and data.
     */
    private final BroadcastReceiver updatesHandler = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshView();
        }
    };

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // A reading below the sensor's maximum range means something is close, which reveals the
        // amounts after 1000 ms and counts one use; a reading at or above it masks all three texts
        // at once.
        float v = sensorEvent.values[0];
        if (v < sensorEvent.sensor.getMaximumRange()) {
            // The runnable reads these fields when it runs, so a far reading within that second
            // leaves the placeholder text, though the usage count still increases.
            netBalanceAmount = Utils.getCurrencyFormatNoDecimals().format(netBalance);
            totalIncomeAmount = Utils.getCurrencyFormatNoDecimals().format(totalIncome);
            bankBalanceAmount = Utils.getCurrencyFormatNoDecimals().format(bankBalance);
            netBalanceAmountText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    netBalanceAmountText.setText(netBalanceAmount);
                    totalIncomeAmountText.setText(totalIncomeAmount);
                    bankBalanceAmountText.setText(bankBalanceAmount);
                    adjustAmountColor(netBalanceAmountText, netBalance);
                    adjustAmountColor(bankBalanceAmountText, bankBalance);
                    int cnt = Utils.getInt(SummaryActivity.this, "proximity.usage.count", 0);
                    Utils.putInt(SummaryActivity.this, "proximity.usage.count", ++cnt);
                }
            },1000);
        } else {
            netBalanceAmount = HIDDEN_AMOUNT_TEXT;
            totalIncomeAmount = HIDDEN_AMOUNT_TEXT;
            bankBalanceAmount = HIDDEN_AMOUNT_TEXT;
            netBalanceAmountText.setText(bankBalanceAmount);
            totalIncomeAmountText.setText(totalIncomeAmount);
            bankBalanceAmountText.setText(bankBalanceAmount);
            adjustAmountColor(netBalanceAmountText,  1);
            adjustAmountColor(bankBalanceAmountText,  1);
        }
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Every sixth call flips the topcats.show.all preference, shows a toast for the new state and
     * refreshes; calls 1 to 5 only count, call 6 toggles and restarts the count at 0.
     */
    @Override
    public void clickCounter() {
        clicks++;
        if (clicks < 6) {
            return;
        }
        boolean newval = !Utils.getBoolean(this, "topcats.show.all", false);
        clicks = 0;
        if (newval) {
            Toast.makeText(this, "Yipeee, you have unlocked show all categories card on Summary Screen", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Hiding show all categories on Summary Screen", Toast.LENGTH_LONG).show();
        }
        Utils.putBoolean(this, "topcats.show.all", newval);
        refreshView();
    }


    /**
     * Tags both the balance and income labels only when the saved view filter has business
     * accounts or billers; text and background then follow which of business and personal are
     * shown, and both or neither gives the combined tag. A missing filter leaves the labels
     * unchanged.
     */
    private void refreshFilterLabel(TextView filterTypeLabel) {
        if (filterTypeLabel == null || filterTypeIncomeLabel == null) {
            return;
        }

        UserViewFilter viewFilter = UserViewFilter.load(context);
        if(viewFilter != null) {
            if (viewFilter.getBusinessAccountIds().size() == 0 && viewFilter.getBusinessBillerIds().size() == 0) {
                filterTypeLabel.setVisibility(View.GONE);
                filterTypeIncomeLabel.setVisibility(View.GONE);
            } else {
                filterTypeLabel.setVisibility(View.VISIBLE);
                filterTypeIncomeLabel.setVisibility(View.VISIBLE);
                if (viewFilter.getShowBusinessAccounts() && !viewFilter.getShowPersonalAccounts()) {
                    filterTypeLabel.setText("business".toUpperCase());
                    filterTypeIncomeLabel.setText("business".toUpperCase());
                    filterTypeLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_business));
                    filterTypeIncomeLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_business));
                }
                else if (!viewFilter.getShowBusinessAccounts() && viewFilter.getShowPersonalAccounts()) {
                    filterTypeLabel.setText("personal".toUpperCase());
                    filterTypeIncomeLabel.setText("personal".toUpperCase());
                    filterTypeLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_personal));
                    filterTypeIncomeLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_personal));
                } else {
                    filterTypeLabel.setText("PERSONAL/BUSINESS");
                    filterTypeIncomeLabel.setText("PERSONAL/BUSINESS");
                    filterTypeLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_all_accounts));
                    filterTypeIncomeLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_all_accounts));
                }
            }
        }
    }

    /**
     * Clears noData only; the layout switch happens on the next initializeView.
     */
    private final BroadcastReceiver noDataFlowTransactionAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            noData = false;
        }
    };

    /**
     * Runs only on the first load with the balance-refresh case: a dialog appears once if fewer
     * than ten valid transactions existed at init, and closing it leads to the notification-access
     * check; otherwise that check runs directly. Example: 4 at init and never shown gives the
     * dialog and stores the flag, while a second call goes straight to the check.
     */
    @Override
    protected void showNotEnoughTxnMsgDialog() {
        if (getLoadCount() == 1 && noDataSplCase) {
            boolean notEnoughTxnsPresentDlgShown = Utils.getBoolean(
                    context, "not_enough_txns", false);
            int txnCountAtInit = Utils.getInt(
                    context, "PROPERTY_VALID_TXN_COUNT_AT_INIT", 0);
            if (!notEnoughTxnsPresentDlgShown && txnCountAtInit < 10) {

                Utils.putBoolean(
                        context, "not_enough_txns", true);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setMessage(R.string.dialog_not_enough_smss_msg)
                        .setTitle(R.string.dialog_not_enough_smss_title);

                alertDialogBuilder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (dialogInterface != null) {
                                    dialogInterface.dismiss();
                                }
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();

                // Dismissing by button or otherwise chains to the notification-access check, so
                // both paths end there.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        checkXiaomiAndEnableNotificationService();
                    }

                });

                alertDialog.show();
            } else {
                checkXiaomiAndEnableNotificationService();
            }
        }
    }

    /**
     * Offers notification access only on devices passing the Utils device check when the access
     * for their API level is off: accessibility up to API 19, notification listener above it. The
     * time is stored first so onCreate's 24-hour window counts from this offer.
     */
    final void checkXiaomiAndEnableNotificationService() {
        if(com.branevex.Utils.isXiaomi() &&
                ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT &&
                        !com.branevex.Utils.isAccessibilityServiceEnabled(context)) ||
                        (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT &&
                                !com.branevex.Utils.isNotificationListenerEnabled(context)))) {
            Utils.putLong(context, "last_showed_notification_service_dialog_time",
                    System.currentTimeMillis());
            showEnableNotificationAccessDlg();
        }
    }

    /**
     * Negative amounts use the debit colour; zero and positive use the credit colour, which is why
     * masked texts pass 1.
     */
    final void adjustAmountColor(TextView textView, double amount) {
        if (amount < 0) {
            textView.setTextColor(getResources().getColor(R.color.debit_color));
        } else {
            textView.setTextColor(getResources().getColor(R.color.credit_color));
        }
    }

    /**
     * Builds tutorial steps only when called for a first load. Navigation and add-button circles
     * are centred at their position plus half their size, e.g. an icon at x 16 with width 48
     * centres at 40. The balance step needs a finished layout, so the rest waits for a global
     * layout callback.
     */
    final void fillUpTutorialScreens(final boolean fromActivity) {
        if (fromActivity) {
            float navIconWidth = navigationIcon.getWidth();
            float navIconHeight = navigationIcon.getHeight();
            float navIconCircleX = navIconWidth / 2 + navigationIcon.getX();
            float navIconCircleY = navIconHeight / 2 + navigationIcon.getY();
            float fabBtnWidth = fabAddTransaction.getWidth();
            float fabBtnHeight = fabAddTransaction.getHeight();
            float fabBtnCircleX = fabAddTransaction.getX() + fabBtnWidth / 2;
            float fabBtnCircleY = fabAddTransaction.getY() + fabBtnHeight /2;

            final CircleOverlayProperties mNavIconOverlayProps =
                    new CircleOverlayProperties(navIconCircleX, navIconCircleY,
                            navIconWidth, navIconHeight,
                            Color.parseColor("#D9000000"),
                            "Accounts, Bills Other\nOptions", 50, OverlayPosition.NAV_ICON);

            final CircleOverlayProperties mFabBtnOverlayProps =
                    new CircleOverlayProperties(fabBtnCircleX, fabBtnCircleY,
                            fabBtnWidth, fabBtnHeight,
                            Color.parseColor("#D9000000"),
                            "Add new transaction\ncash, credit card & others", 50, OverlayPosition.FAB);

            // The callback removes itself after the first measurement, so the balance step is
            // built once per call; it then passes the two fixed steps to setTutorialForCategory.
            final GlobalLayoutListener mGlobalLayoutListener = new GlobalLayoutListener(bankBalanceAmountText, new DimensionCalculatedListener() {
                @Override
                public void onDimensionCalculated(int width, int height, GlobalLayoutListener listener) {
                    int mViewLoc[] = new int[2];

                    bankBalanceAmountText.getLocationInWindow(mViewLoc);

                    float itemWidth = width;
                    float itemHeight = height;

                    float circleCenterX = mViewLoc[0] + (width / 2);
                    float circleCenterY = mViewLoc[1] - (height / 2);

                    final CircleOverlayProperties mTotalBillsProps =
                            new CircleOverlayProperties(circleCenterX, circleCenterY,
                                    itemWidth, itemHeight,
                                    Color.parseColor("#D9000000"),
                                    "Your Bank Balance", 50, OverlayPosition.BANK_BALANCE);
                    // Balance texts of five characters or fewer, such as 1,234, get a circle three
                    // times as wide.
                    if (bankBalanceAmountText.length() <= 5) {
                        mTotalBillsProps.width = 3 * mTotalBillsProps.width;
                    }
                    mCircleOverlayProperties.add(mTotalBillsProps);
                    bankBalanceAmountText.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
                    setTutorialForCategory(fromActivity, new CircleOverlayProperties[]{mNavIconOverlayProps, mFabBtnOverlayProps});
                }
            });

            bankBalanceAmountText.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }

    /**
     * If the category fragment or its spend view is missing, only the navigation and add-button
     * steps follow the balance step; otherwise the spend step is inserted before them when that
     * view is about to draw.
     */
    final void setTutorialForCategory(final boolean fromActivity, final CircleOverlayProperties[] props) {
        if (categoryFragment == null ||
                categoryFragment.totalSpendView == null) {
            mCircleOverlayProperties.add(props[0]);
            mCircleOverlayProperties.add(props[1]);
            showMeSomeTutorial(fromActivity);
            return;
        }

        categoryFragment.totalSpendView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        int width = categoryFragment.totalSpendView.getWidth();
                        int height = categoryFragment.totalSpendView.getHeight();

                        int mViewLoc[] = new int[2];
                        categoryFragment.totalSpendView.getLocationOnScreen(mViewLoc);
                        float itemWidth = width;
                        float itemHeight = height;

                        float circleCenterX = mViewLoc[0] + ( width/2);
                        float circleCenterY = mViewLoc[1] - (height/2) ;

                        final CircleOverlayProperties mTotalSpendProps =
                                new CircleOverlayProperties(circleCenterX, circleCenterY,
                                        itemWidth, itemHeight,
                                        Color.parseColor("#D9000000"),
                                        "Your spend for\nthe month", 50, OverlayPosition.SPEND);
                        mCircleOverlayProperties.add(mTotalSpendProps);
                        mCircleOverlayProperties.add(props[0]);
                        mCircleOverlayProperties.add(props[1]);
                        showMeSomeTutorial(fromActivity);
                        // Remove after draw.
                        categoryFragment.totalSpendView.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Returning true lets the current draw proceed; the listener was removed
                        // just above, so the steps are added once.
                        return true;
                    }
                });
    }

    /**
     * Creates and shows the multi-step tutorial once per activity instance; when the user
     * dismisses it, the not-enough-transactions dialog is checked next.
     */
    final void showMeSomeTutorial(boolean fromActivity) {
        if (multiViewFocusedDialogFragment == null && fromActivity) {
            multiViewFocusedDialogFragment = MultiViewFocusedDialogFragment
                    .newInstance()
                    .setActivity(this)
                    .setSteps(mCircleOverlayProperties);
            multiViewFocusedDialogFragment.setDismissedListener(
                    new TutorialDismissListener() {

                @Override
                public void onTutorialDismissed() {
                    showNotEnoughTxnMsgDialog();
                }
            });
            multiViewFocusedDialogFragment.show(getSupportFragmentManager(), "SomeTag");
        }
    }

    /**
     * The tutorial waits for both broadcasts and never runs over the empty-state layout.
     */
    final boolean isAllBroadcastReceivedForTutorial() {
        return isDisplayMgrComplete && isSpendTextLoaded && !noData;
    }

    /**
     * Each of the two first-load receivers records its signal and starts the tutorial if the other
     * already arrived, so either arrival order works.
     */
    private BroadcastReceiver mDisplayMgrBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, context.getString(R.string.BROADCAST_ACTION_DISPLAY_MGR));
            isDisplayMgrComplete = true;
            if (isAllBroadcastReceivedForTutorial()){
                fillUpTutorialScreens(isFirstTimeLoad());
            }
        }
    };

    /**
     * Marks the spend text as loaded; paired with the display receiver above.
     */
    private BroadcastReceiver mSpendBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, context.getString(R.string.BROADCAST_ACTION_SPEND));
            isSpendTextLoaded = true;
            if (isAllBroadcastReceivedForTutorial()){
                fillUpTutorialScreens(isFirstTimeLoad());
            }
        }
    };
}
