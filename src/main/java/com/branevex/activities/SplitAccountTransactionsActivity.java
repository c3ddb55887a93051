/*
 * Shows the running split balance between the user and one other account, lists that account's
 * transactions one month per fragment, and offers reminder, settle-up and delete actions. onCreate
 * reads the account id from the intent extras and wires the views and listeners. initializeData
 * loads the account, its contact and the latest and earliest transaction dates. initializeView
 * uses that data to place the latest month, choose buttons by balance sign and attach a
 * bottom-reached listener that appends older months; with no account loaded it finishes the
 * activity. Sync-complete broadcasts and the refresh action reload data and refresh every loaded
 * month fragment.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.config.AppConfig;
import com.branevex.db.ContactDao;
import com.branevex.db.SplitTransactionDao;
import com.branevex.db.SplitTransactionDataDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBiller;
import com.branevex.fragments.LinkTransactionDialog;
import com.branevex.fragments.SplitAccountTransactionsOfAMonthFragment;
import com.branevex.tasks.ExecuteActionTask;
import com.branevex.tasks.SendReminderTask;
import com.branevex.sync.SyncUtils;
import com.branevex.utils.StringUtils;
import com.branevex.utils.ContactUtils;
import com.branevex.utils.DateUtils;
import com.branevex.views.CustomNestedScrollView;
import com.branevex.views.OnBottomReachedListener;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SplitAccountTransactionsActivity extends BaseActivity {

    public static final String TAG = "SATransactionsActivity";
    private static final int REQUEST_CODE_EDIT_ACCOUNT = 100;

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private FloatingActionButton addBtn;
    private Contact meContact;
    Contact contact;
    ContactDao contactDao;
    CollapsingToolbarLayout collapsingToolbarLayout;
    private TextView iOweLabel;
    private TextView totalAmount;
    private ImageView profilePic;
    private Button markAsReceivedBtn;
    private Button markAsPaidBtn;
    private Button sendReminderBtn;
    ProgressBar progressBar;

    CustomNestedScrollView transactionsScroll;
    /**
     * One fragment per loaded month, in load order; refreshView walks this list, and
     * initializeView only adds the first month while it is empty.
     */
    List<SplitAccountTransactionsOfAMonthFragment> accountTransactionsFragments = new ArrayList<>();
    private LinearLayout monthlyAccountCardsContainer;
    LinearLayout pullToUpdateLayout;
    Date cycleBegDate = null;
    Date cycleEndDate = null;
    boolean billingCycleView = false;
    private double adjustedBalance;
    private double balance;
    int maxDist = 200;
    private Date currentBalanceDate;
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");
    private UserBiller userBiller;
    private CaseInsensitiveMap<UserBiller> ccAccountBiller = new CaseInsensitiveMap<>();
    private ArrayList<Date> timePeriodList;

    /**
     * Transaction dates as epoch milliseconds; -1 means unknown, which happens when no "me"
     * contact exists, and blocks both the first month fragment and older-month loading.
     */
    long earliestTxnDate = -1;
    long latestTxnDate = -1;
    UserAccountDao userAccountDao = null;
    SplitTransactionDataDao splitTransactionDataDao = null;
    UserAccount userAccount;
    String accountId = null;

    /**
     * Returned by getUpdatesHandler and paired with the filter from getIntentFilter, which admits
     * only "sync_complete".
     */
    private final BroadcastReceiver updatesHandler = new SyncCompleteReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle data = intent.getExtras();

        // The account id is the primary key for the user account table and is also used as the
        // other party's phone number throughout, for contact lookup, payer queries and reminders.
        accountId = data.getString("PROPERTY_SPLIT_USER_ACCOUNT_ID");

        toolbar = getToolbar();
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        profilePic = (ImageView) findViewById(R.id.profilePic);
        iOweLabel = (TextView) findViewById(R.id.iOweLabel);
        totalAmount = (TextView) findViewById(R.id.totalAmount);
        markAsReceivedBtn = (Button) findViewById(R.id.markAsReceivedBtn);
        markAsPaidBtn = (Button) findViewById(R.id.markAsPaidBtn);
        sendReminderBtn = (Button) findViewById(R.id.sendReminderBtn);
        addBtn = (FloatingActionButton) findViewById(R.id.add_button);
        monthlyAccountCardsContainer = (LinearLayout) findViewById(R.id.monthlyAccountCardsContainer);
        pullToUpdateLayout = (LinearLayout) findViewById(R.id.pull_to_update_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        transactionsScroll = (CustomNestedScrollView) findViewById(R.id.transactions_scroll);
        addBtn.setOnClickListener(new AddButtonClickListener(this));

        pullToUpdateLayout = (LinearLayout) findViewById(R.id.pull_to_update_layout);
        // Stays hidden until createTxnFragment adds a month that older transactions may still
        // follow.
        pullToUpdateLayout.setVisibility(View.GONE);

        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        collapsingToolbarLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));

        sendReminderBtn.setOnClickListener(new SendReminderClickListener(this));

        markAsPaidBtn.setOnClickListener(new MarkAsPaidClickListener(this));

        markAsReceivedBtn.setOnClickListener(new MarkAsReceivedClickListener(this));

        setTitle(R.string.account_transactions);
    }

    /**
     * Both the mark-as-paid and the mark-as-received buttons open this dialog. It receives the
     * account id under the phone-number key and the signed current balance, which is negative when
     * the user owes. It needs userAccount set; that holds whenever those buttons are shown,
     * because initializeView finishes the activity without an account.
     */
    final void setUpLinkDialog(){
        LinkTransactionDialog linkTransactionDialog = new LinkTransactionDialog();
        Bundle bundle = new Bundle();
        bundle.putString("source", getScreenName());
        bundle.putString("PROPERTY_OTHER_PHONE_NUMBER", userAccount.getId());
        bundle.putDouble("PROPERTY_CURRENT_AMOUNT_OWED", userAccount.getCurrentBalance());
        linkTransactionDialog.setArguments(bundle);
        linkTransactionDialog.show(getSupportFragmentManager(), "split-link-txn-dialog");
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.split_transactions_accounts);
    }

    @Override
    protected void initializeData() {
        try {
            // The three DAOs are assigned together, so checking only userAccountDao is enough to
            // create them once and reuse them on later reloads.
            if (userAccountDao == null) {
                userAccountDao = DaoFactory.getUserAccountDao(getConnection());
                splitTransactionDataDao = DaoFactory.getSplitTransactionDataDao(getConnection());
                contactDao = DaoFactory.getContactDao(getConnection());
            }
            SplitTransactionDao splitTransactionDao = DaoFactory.getSplitTransactionDao(getConnection());
            meContact = contactDao.getFirstMeContact();
            // queryForId gives null when no row matches; the method then returns early, leaving
            // contact and the dates as they were, and initializeView finishes the activity.
            userAccount = userAccountDao.queryForId(accountId);
            if (userAccount == null) {
                return;
            }
            contact = contactDao.queryForId(userAccount.getId());
            // Dates are only queried with a "me" contact, because the queries need the user's
            // phone number as payer; otherwise they stay at -1.
            if (meContact != null) {
                latestTxnDate = splitTransactionDao.getLatestTxnDateByPayerAndPayee(meContact.getPhoneNumber(), userAccount.getId());
                earliestTxnDate = splitTransactionDao.getEarliestTxnDateByPayerAndPayee(meContact.getPhoneNumber(), userAccount.getId());
            }
        } catch (SQLException e) {
            // The SQLException is printed and swallowed, so fields keep whatever was assigned
            // before the failure.
            e.printStackTrace();
        }

    }

    @Override
    public String getScreenName() {
        return "User Account Txns View";
    }

    /**
     * Builds one month's fragment from the month's begin date and the account id. With header true
     * it replaces the container's contents, which is used for the first, latest month. With header
     * false it appends below, which is used for older months.
     */
    final void createTxnFragment(Date begDate, Date endDate, String id, boolean header){

        Bundle bundle = new Bundle();
        bundle.putLong("PROPERTY_SPLIT_PERIOD_BEGIN_DATE", begDate.getTime());
        bundle.putString("PROPERTY_SPLIT_USER_ACCOUNT_ID", id);

        SplitAccountTransactionsOfAMonthFragment accountTransactionsOfAMonthFragment = new SplitAccountTransactionsOfAMonthFragment();
        // The fragment holds this same Bundle object, so the header flag put into it below still
        // reaches the fragment.
        accountTransactionsOfAMonthFragment.setArguments(bundle);
        if(header){
            bundle.putBoolean("PROPERTY_SPLIT_TXNS_HEADER_REQUIRED", true);

            // commitAllowingStateLoss lets the transaction commit even after the activity's state
            // has been saved, at the cost of the change possibly being lost on restore.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.monthlyAccountCardsContainer, accountTransactionsOfAMonthFragment)
                    .commitAllowingStateLoss();
        }else {
            bundle.putBoolean("PROPERTY_SPLIT_TXNS_HEADER_REQUIRED", false);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.monthlyAccountCardsContainer, accountTransactionsOfAMonthFragment)
                    .commitAllowingStateLoss();
        }
        accountTransactionsFragments.add(accountTransactionsOfAMonthFragment);
        // Shows the indicator while the month just added starts at or after the earliest
        // transaction. Example: earliest 5 Mar, month 1 Apr: shown. Month 1 Mar is before 5 Mar,
        // so it is hidden as the oldest month.
        if(earliestTxnDate != -1  && begDate.getTime() >= earliestTxnDate){
            Animation animation = AnimationUtils.loadAnimation(SplitAccountTransactionsActivity.this, R.anim.slide_up);
            animation.setDuration(1000);
            pullToUpdateLayout.startAnimation(animation);
            pullToUpdateLayout.setVisibility(View.VISIBLE);
        }
        else{
            pullToUpdateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void addTxn(final View view) {
        Intent intent = new Intent(context, AddNeoTransactionActivity.class);
        intent.putExtra("source", getScreenName());
        startActivity(intent);
    }

    @Override
    protected boolean showActionViewFilter() {
        return false;
    }

    @Override
    public void initializeView() {
        Log.d(TAG, "initializeView");

        if (userAccount != null) {
            // The empty-list check keeps a re-run of initializeView, for example after a sync,
            // from stacking a second latest-month fragment. Example: latest 18 Jun sets begDate to
            // the start of June and endDate to the end of June. OlderMonthLoader later steps these
            // fields back.
            if(accountTransactionsFragments.size() == 0 && latestTxnDate != -1){
                begDate = DateUtils.startOfMonth(new Date(latestTxnDate));
                endDate = DateUtils.endOfMonth(new Date(latestTxnDate));
                createTxnFragment(begDate, endDate, userAccount.getId(), true);
            }

            // A negative balance means the user owes, matching the "You owe" label below, so only
            // mark-as-paid shows. A positive balance shows reminder and mark-as-received. Zero
            // hides all three.
            if (userAccount.getCurrentBalance() < 0) {
                sendReminderBtn.setVisibility(View.GONE);
                markAsPaidBtn.setVisibility(View.VISIBLE);
                markAsReceivedBtn.setVisibility(View.GONE);
            } else if (userAccount.getCurrentBalance() == 0) {
                sendReminderBtn.setVisibility(View.GONE);
                markAsPaidBtn.setVisibility(View.GONE);
                markAsReceivedBtn.setVisibility(View.GONE);
            } else if (userAccount.getCurrentBalance() > 0) {
                sendReminderBtn.setVisibility(View.VISIBLE);
                markAsPaidBtn.setVisibility(View.GONE);
                markAsReceivedBtn.setVisibility(View.VISIBLE);
            }
        }
        else{
            finish();
            return;
        }
        if(contact != null && StringUtils.isNotEmpty(contact.getProfilePicture())){
            Bitmap profilePictureBmp = ContactUtils.loadContactPhoto(this, getContentResolver(), contact.getProfilePicture());
            if(profilePictureBmp != null){
                profilePic.setImageBitmap(profilePictureBmp);
            }
        }

        // Truncating to int rounds toward zero and shadows the balance field. For example, -0.7
        // becomes 0 and takes the settled-up branch below, although the button choice above tests
        // the exact double.
        int balance = (int)userAccount.getCurrentBalance();

        if (balance < 0) {
            iOweLabel.setText("You owe " + userAccount.getFirstName());
            // The debt is negated so that it displays as a positive amount, and it is shown in the
            // debit colour.
            totalAmount.setText(Utils.getCurrencyFormatNoDecimals().format(userAccount.getCurrentBalance() *-1.0));
            totalAmount.setTextColor(getResources().getColor(R.color.debit_color));
        }
        else if (balance > 0) {

            iOweLabel.setText(userAccount.getFirstName() +" owes you");
            totalAmount.setText(Utils.getCurrencyFormatNoDecimals().format(userAccount.getCurrentBalance()));
            totalAmount.setTextColor(getResources().getColor(R.color.credit_color));

        } else {
            iOweLabel.setText("You and " +userAccount.getFirstName());
            totalAmount.setText(getResources().getString(R.string.settled_up));
            totalAmount.setTextColor(getResources().getColor(R.color.credit_color));
        }
        collapsingToolbarLayout.setTitle(userAccount.getFirstName());


        if (transactionsScroll != null) {

            transactionsScroll.setBottomOffset(0);


            // Each bottom-reached event can append one older month; see OlderMonthLoader.
            transactionsScroll.setOnBottomReachedListener(new OlderMonthLoader(this));
        }
        // Runs ExecuteActionTask with the account id only while that account's mobile number is
        // unverified.
        if(userAccount != null && userAccount.getId() != null && !userAccount.isMobileVerified())
            new ExecuteActionTask(SplitAccountTransactionsActivity.this, getConnection(), userAccount.getId()).execute();
    }


    @Override
    public void refreshView() {
        // Only the months already loaded are refreshed; none are added or removed here.
        for(SplitAccountTransactionsOfAMonthFragment fragment : accountTransactionsFragments){
            fragment.refresh();
        }
    }

    @Override
    protected boolean showRefresh() {
        // The refresh action is offered only while the cache is disabled.
        return !AppConfig.cacheEnabled;
    }

    @Override
    public boolean isDeleteEnabled() {
        return true;
    }

    @Override
    protected boolean onDeleteMenuItemClicked() {
        boolean result = true;
        // Deletion is refused while any balance is outstanding, and the method returns false. At
        // exactly zero it only asks for confirmation; the delete itself happens in
        // DeleteConfirmListener.
        if(!(userAccount.getCurrentBalance() == 0)){
           new AlertDialog.Builder(this).setTitle("Alert").setCancelable(true).setMessage(getResources().getString(R.string.pending_payments_delete_useraccount)).setPositiveButton("Ok", new PendingBalanceOkListener(this)).show();
            result = false;
        }
        else
            new AlertDialog.Builder(this).setMessage("Are you sure you want to delete this account?").setPositiveButton("Yes", new DeleteConfirmListener(this)).setNegativeButton("No", new DeleteCancelListener(this)).show();
        return result;
    }

    @Override
    protected void onRefreshClicked() {

        Bundle bundle = new Bundle();
        bundle.putString("source", "Toolbar");
        logEvent("Split Refresh", bundle);

        // Moves the stored split sync time back one hour so that the next sync also fetches the
        // last hour of modifications. Example: a stored 10:00 becomes 09:00. A stored 0, meaning
        // never synced, stays 0.
        long lastModificationTxnSyncTime = Utils.getLong(context, "SPLIT_LAST_MODIFICATIONS_SYNC_TIME", 0);
        if(lastModificationTxnSyncTime > 0){
            lastModificationTxnSyncTime = lastModificationTxnSyncTime- 3600*1000;
        }
        Utils.putLong(context, "SPLIT_LAST_MODIFICATIONS_SYNC_TIME", lastModificationTxnSyncTime);

        // The sync is started only after the rewound time is stored, so that the sync sees the
        // earlier time.
        SyncUtils.TriggerSyncSplitDataOnly(SplitAccountTransactionsActivity.this);

        // Recomputes the balance in the background when a "me" contact exists. userAccount must
        // be non-null here.
        if (meContact != null)
            new GetAccountTotalTask(SplitAccountTransactionsActivity.this, meContact.getPhoneNumber(), userAccount.getId()).execute();
    }

    @Override
    public BroadcastReceiver getUpdatesHandler() {
        return updatesHandler;
    }

    @Override
    public IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("sync_complete");

        return intentFilter;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // The resend-invite item is shown only for a verified account with the cache disabled. It
        // is hidden for an unverified or missing account, and left at the menu default when the
        // account is verified but the cache is enabled.
        MenuItem menuItem = menu.findItem(R.id.action_resend_invite);

        if(userAccount != null && userAccount.isMobileVerified()){
            if(!AppConfig.cacheEnabled)
            menuItem.setVisible(true);
        }else{
            menuItem.setVisible(false);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();

        if(id == R.id.action_resend_invite){
            // Calls resendInvite with the user's phone and the account id, then starts a
            // split-only sync. On SQLException the error is logged and false is returned.
            try {
                SplitTransactionDao splitTransactionDao = DaoFactory.getSplitTransactionDao(getConnection());
                splitTransactionDao.resendInvite(getUser().getPhoneNumber(), userAccount.getId());
                SyncUtils.TriggerSyncSplitDataOnly(SplitAccountTransactionsActivity.this);
                result = true;
            } catch (SQLException e)
            {
                Log.e(TAG, "", e);
            }
        }
        else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The click and dialog listeners below are static nested classes that hold the activity
     * explicitly.
     */
    static class AddButtonClickListener implements View.OnClickListener {
        final SplitAccountTransactionsActivity activity;

        AddButtonClickListener(SplitAccountTransactionsActivity account) {
            activity = account;
        }

        @Override
        public void onClick(View view) {
            activity.addTxn(null);
        }

    }

    /**
     * Asks for confirmation before a reminder is sent; the two dialog answers are handled by
     * ReminderCancelListener and ReminderConfirmListener.
     */
    static class SendReminderClickListener implements View.OnClickListener {
        final SplitAccountTransactionsActivity activity;

        SendReminderClickListener(SplitAccountTransactionsActivity account) {
            activity = account;
        }

        @Override
        public void onClick(View view) {
            // Nothing is sent from here; the reminder task runs only from ReminderConfirmListener.
            new AlertDialog.Builder(activity).setMessage("Are you sure you want to send a reminder?").setPositiveButton("Yes", new ReminderConfirmListener(this)).setNegativeButton("No", new ReminderCancelListener(this)).show();
        }


    }

    static class ReminderCancelListener implements DialogInterface.OnClickListener {
        final SendReminderClickListener outer;

        ReminderCancelListener(SendReminderClickListener sendreminderbtnonclicklistener) {
            outer = sendreminderbtnonclicklistener;
        }
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
        }
    }

    static class ReminderConfirmListener implements DialogInterface.OnClickListener {
        final SendReminderClickListener outer;

        ReminderConfirmListener(SendReminderClickListener sendreminderbtnonclicklistener) {
            outer = sendreminderbtnonclicklistener;
        }

        @Override
        public void onClick(DialogInterface dialog,
                            int whichButton) {
            dialog.dismiss();
            // Sends the reminder from the user's phone to the account id, and passes the
            // activity's progress bar to the task.
            new SendReminderTask(outer.activity, outer.activity.progressBar, outer.activity.getUser().getPhoneNumber(), outer.activity.userAccount.getId()).execute();
        }
    }

    static class MarkAsPaidClickListener implements View.OnClickListener {
        final SplitAccountTransactionsActivity activity;

        MarkAsPaidClickListener(SplitAccountTransactionsActivity account) {
            activity = account;
        }

        @Override
        public void onClick(View view) {
            activity.setUpLinkDialog();
        }
    }

    static class MarkAsReceivedClickListener implements View.OnClickListener {

        MarkAsReceivedClickListener(SplitAccountTransactionsActivity account) {
            activity = account;
        }
        final SplitAccountTransactionsActivity activity;

        @Override
        public void onClick(View view) {
            activity.setUpLinkDialog();
        }

    }

    /**
     * Each bottom-reached event steps the shared begDate and endDate back one month, then appends
     * that month if it ends after the earliest transaction. Example: earliest 5 Mar, showing June.
     * Three events reach March, which ends on 31 Mar, after 5 Mar, so March is added. The next
     * event reaches February, which ends before 5 Mar, so nothing is added, but the dates still
     * move back.
     */
    static class OlderMonthLoader implements OnBottomReachedListener {

        OlderMonthLoader(SplitAccountTransactionsActivity account) {
            activity = account;
        }

        final SplitAccountTransactionsActivity activity;

        @Override
        public void onBottomReached(boolean isReached) {
            boolean isBeginTimeControlExpected = false;
            if (activity.userAccount != null && isReached) {
                // Step back one month and load it if it is not older than the earliest transaction
                activity.pullToUpdateLayout.setVisibility(View.GONE);
                if(activity.earliestTxnDate != -1 ){

                    // startOfMonth and endOfMonth pin each date to its month boundary after the
                    // month is subtracted.
                    activity.begDate = DateUtils.startOfMonth(DateUtils.addMonths(activity.begDate, -1));
                    activity.endDate = DateUtils.endOfMonth(DateUtils.addMonths(activity.endDate, -1));

                    // The month's end is compared rather than its start, so the month that holds
                    // the earliest transaction is still loaded.
                    if(activity.endDate.getTime() > activity.earliestTxnDate){
                        isBeginTimeControlExpected = true;
                    }
                }

                if(isBeginTimeControlExpected){
                    activity.createTxnFragment(activity.begDate, activity.endDate, activity.userAccount.getId(), false);
                }

            }
        }

    }

    static class PendingBalanceOkListener implements DialogInterface.OnClickListener {
        final SplitAccountTransactionsActivity activity;

        PendingBalanceOkListener(SplitAccountTransactionsActivity account) {
            activity = account;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    static class DeleteCancelListener implements DialogInterface.OnClickListener {

        DeleteCancelListener(SplitAccountTransactionsActivity account) {
            activity = account;
        }
        final SplitAccountTransactionsActivity activity;

        @Override
        public void onClick(DialogInterface dialog,
                            int whichButton) {
            dialog.dismiss();
        }

    }

    /**
     * Performs a soft delete: the account is flagged as deleted and its row is updated rather than
     * removed. The activity finishes only after the update succeeds. On SQLException the error is
     * logged and the screen stays open, with the in-memory flag already set.
     */
    static class DeleteConfirmListener implements DialogInterface.OnClickListener {
        final SplitAccountTransactionsActivity activity;

        DeleteConfirmListener(SplitAccountTransactionsActivity account) {
            activity = account;
        }

        @Override
        public void onClick(DialogInterface dialog,
                            int whichButton) {
            dialog.dismiss();
            activity.userAccount.setDeleted(true);
            try {

                activity.userAccountDao.update(activity.userAccount);
                activity.finish();
            } catch (SQLException e) {
                Log.e("SATransactionsActivity", "", e);
            }
        }
    }

    static class SyncCompleteReceiver extends BroadcastReceiver {

        SyncCompleteReceiver(SplitAccountTransactionsActivity account) {
            activity = account;
        }

        final SplitAccountTransactionsActivity activity;

        @Override
        public void onReceive(Context contxt, Intent intent) {
            // On "sync_complete" the activity reloads its data through initializeDataAsync, and
            // every loaded month fragment is refreshed.
            if (intent.getAction().equals("sync_complete")) {
                activity.initializeDataAsync();
                activity.refreshView();
            }
        }

    }

    /**
     * Recomputes the balance with this account from split transactions, stores it on the account
     * row, and reloads the activity's data when done. The balance is getPayerAmount(me, other)
     * minus getPayerAmount(other, me). Example: 300 and 120 give +180, which initializeView shows
     * as the other party owing.
     */
    static class GetAccountTotalTask extends AsyncTask<Void, Void, Void> {

        public GetAccountTotalTask(SplitAccountTransactionsActivity account, String myPhone, String otherPhone)
        {
            activity = account;
            this.myPhone = myPhone;
            this.otherPhone = otherPhone;
        }
        final SplitAccountTransactionsActivity activity;

        String myPhone;
        String otherPhone;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                double accountBalance = 0.0D;
                SplitTransactionDao splitTransactionDao = DaoFactory.getSplitTransactionDao(activity.getConnection());
                UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(activity.getConnection());
                double myPayeeBalance = splitTransactionDao.getPayerAmount(myPhone, otherPhone);
                double otherPayeeBalance = splitTransactionDao.getPayerAmount(otherPhone, myPhone);
                accountBalance += myPayeeBalance - otherPayeeBalance;
                // The background thread writes to the activity's shared userAccount before
                // persisting it. onPostExecute then runs initializeDataAsync on the main thread.
                activity.userAccount.setCurrentBalance(accountBalance);
                userAccountDao.update(activity.userAccount);
            } catch (SQLException e) {
                // On SQLException the balance is left unchanged, but onPostExecute still reloads
                // the data.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            activity.initializeDataAsync();

        }
    }
}
