/*
 * Lets the user link an incoming transaction to one of their billers, or start adding a new biller
 * for it. The launching intent must carry positive "unId" and "txnId" extras, and initializeData
 * uses txnId to load the transaction. initializeData then fills the biller list, filtered by
 * active state and the view filter, plus one placeholder entry, and maps each biller to a bill
 * dated near the transaction. initializeView renders the transaction and builds a spinner from
 * that list and map. Choosing a biller sets userBiller, which save, back-press and linkBiller all
 * read before LinkUserBillerTask does the linking.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.AccountSpinnerAdapter;
import com.branevex.HeaderSpinnerAdapter;
import com.branevex.Utils;
import com.branevex.cache.DataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.model.Biller;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserTransaction;
import com.branevex.filter.UserViewFilter;
import com.branevex.fragments.SelectBillerTypeDialog;
import com.branevex.tasks.LinkUserBillerTask;
import com.branevex.utils.AppStorage;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectBillActivity extends BaseActivity {
    private ProgressBar progressBar;
    private TextView noTxnMessageTV;
    private LinearLayout mainContainer;
    /**
     * Both ids stay 0 unless the intent supplies positive values for both extras.
     */
    private int unId;
    private int txnId;

    private UserTransaction userTxn;
    private ImageView txnCategoryIconIV;
    private TextView txnMerchantNameTV;
    private TextView txnCategoryTV;
    private TextView txnDateTV;
    private TextView txnAmountTV;
    private TextView txnSMSTV;
    private ImageView iconBank;
    private TextView accountText;
    private LinearLayout billerSpinnerContainer;
    Spinner spinnerBillerNames;

    private List<UserBiller> userBillerList;
    List<UserBiller> userBillerAdapterList;
    UserBiller userBiller;

    /**
     * Keyed by user biller id, holding the first bill returned for that biller within 21 days
     * either side of the transaction date.
     */
    private Map<Integer, UserBill> userBillMap = new HashMap<>();
    /**
     * Holds only the userBillMap entries whose biller is in the spinner list, for
     * AccountSpinnerAdapter to show beside each biller.
     */
    private SparseArray<UserBill> userBillAdapterMap = new SparseArray<>();

    /**
     * Set from an add-biller result and used by setUpBillerSpinner to preselect that biller. It is
     * 0 when no result has arrived.
     */
    private int userBillerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Link/Create Biller");
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        noTxnMessageTV  = (TextView)findViewById(R.id.no_txns_msg);
        mainContainer = (LinearLayout) findViewById(R.id.main_container);

        Bundle bundle = getIntent().getExtras();
        // getInt returns 0 for a missing key, so a missing extra fails the "> 0" test the same way
        // an invalid id does.
        if(bundle != null && bundle.getInt("unId") > 0 && bundle.getInt("txnId") > 0) {
            unId = bundle.getInt("unId");
            txnId = bundle.getInt("txnId");
        }
        else {
            progressBar.setVisibility(View.GONE);
            noTxnMessageTV.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void initContentView() {
        setContentView(R.layout.link_create_biller);

    }

    @Override
    protected void initializeData() {
        super.initializeData();
        ConnectionSource connectionSource = getConnection();
        if(connectionSource != null) {
            try {
                UserBillDao userBillDao = DaoFactory.getUserBillDao(connectionSource);
                UserBillerDao userBillerDao = DaoFactory.getUserBillerDao(connectionSource, true);
                // ORMLite's queryForId returns null when no row matches. The getVendor call below
                // then throws, the catch logs it, and userTxn stays null, which sends
                // initializeView to the no-transaction message.
                userTxn = DaoFactory.getUserTransactionDao(connectionSource).queryForId(txnId);

                Biller biller = null;
                String vendor = userTxn.getVendor();
                // A vendor that matches a known biller alias narrows the list to that biller's
                // user billers. Otherwise every user biller is offered.
                if(vendor != null) {
                   Map<String, Biller> billerMap = DataCache.getInstance(SelectBillActivity.this).getBillersByAlias();
                    biller = billerMap.get(vendor);
                }
                if(biller != null)  {
                    userBillerList = userBillerDao.getUserBillerByBillerId(biller.getId());
                }else {
                    userBillerList = userBillerDao.queryForAll();
                }

                UserViewFilter viewFilter = UserViewFilter.load(this);

                // Removal is collected first and applied after the loop, because removing from a
                // list while iterating it with for-each throws ConcurrentModificationException.
                List<UserBiller> toRemove = new ArrayList<>();
                for (UserBiller ub: userBillerList) {
                    String sysLabel = ub.getSystemLabel();
                    boolean isBusinessAccount = false;
                    // Only a system label of "business", ignoring case, counts as a business
                    // account. A null or empty label counts as personal.
                    if(StringUtils.isNotEmpty(sysLabel) && sysLabel.equalsIgnoreCase("business")){
                        isBusinessAccount = true;
                    }
                    boolean toDisplay = true;
                    // Inactive billers are always dropped. Active ones are dropped only when a
                    // filter exists and hides their kind; for example, a business biller goes when
                    // getShowBusinessAccounts is false.
                    if(!ub.isActive()){
                        toDisplay = false;
                    }else if (viewFilter != null) {
                        if(isBusinessAccount &&!viewFilter.getShowBusinessAccounts()) {
                            toDisplay = false;
                        } else  if (!isBusinessAccount && !viewFilter.getShowPersonalAccounts()){
                            toDisplay = false;
                        }
                    }

                    if(!toDisplay){
                        toRemove.add(ub);
                    }
                }
                for (UserBiller userBiller : toRemove) {
                    userBillerList.remove(userBiller);
                }
                // This empty biller stays the last entry on purpose. The spinner listener treats
                // the last index as "add a new biller" rather than as a real selection.
                UserBiller ub = new UserBiller();
                userBillerList.add(ub);
                userBillMap.clear();
                // The transaction date is preferred, with the record date as the fallback. The
                // bill window runs from 21 days before to 21 days after that date.
                Date date = (userTxn.getTxnDate() != null)? userTxn.getTxnDate():userTxn.getDate();
                List<UserBill> bills = userBillDao.getBills(DateUtils.addDays(date, -21), DateUtils.addDays(date, 21), -1);
                for (UserBill bill : bills) {
                    // When several bills share a biller, the first one in getBills order is kept.
                    if(!userBillMap.containsKey(bill.getUserBillerId())) {
                        userBillMap.put(bill.getUserBillerId(), bill);
                    }
                }
            }
            catch(Exception ex) {
                Log.e("WhizLib", "error initializing transactions for txn id: " + txnId, ex);
            }
        }
    }
     @Override
    public void initializeView() {
        super.initializeView();
        if(userTxn != null) {
            txnCategoryIconIV = (ImageView)findViewById(R.id.icon_category);
            txnMerchantNameTV = (TextView)findViewById(R.id.merchant_text);
            txnCategoryTV = (TextView)findViewById(R.id.txn_category);
            txnDateTV = (TextView)findViewById(R.id.txn_date);
            txnAmountTV = (TextView)findViewById(R.id.txn_amount);
            txnSMSTV = (TextView)findViewById(R.id.txn_sms);
            iconBank = (ImageView) findViewById(R.id.icon_bank);
            accountText = (TextView) findViewById(R.id.account_text);
            billerSpinnerContainer = (LinearLayout) findViewById(R.id.biller_container);
            billerSpinnerContainer.setVisibility(View.VISIBLE);

            txnMerchantNameTV.setText(getMerchantName(userTxn));
            userBillerAdapterList = new ArrayList<>();
            // userBillerList is null only when initializeData failed. The adapter list then stays
            // empty, and the spinner is replaced by the no-biller text.
            if(userBillerList != null)  userBillerAdapterList.addAll(userBillerList);

            userBillAdapterMap.clear();
            for (UserBiller biller : userBillerAdapterList) {
                UserBill bill = userBillMap.get(biller.getId());
                if(bill != null) userBillAdapterMap.put(biller.getId(), bill);
            }

            // A category that is not in the cache gives null here. getCategoryIcon then falls back
            // to the unknown icon, and the colored background is skipped.
            Category category = DataCache.getInstance(context).getCategoriesById().get(userTxn.getCategoryId());
            txnCategoryIconIV.setImageDrawable(getCategoryIcon(category));
            if(category != null) {
                Utils.prepareIconBackground(
                    (LayerDrawable) txnCategoryIconIV.getBackground(), R.drawable.circle_dynamic_color, category.getColorCode());
            }
            iconBank.setImageResource(R.drawable.bank_unknown);
            accountText.setText(userTxn.getAddress());
            setTxnAmount(txnAmountTV, userTxn);
            txnCategoryTV.setText(DataCache.getInstance(context).getCategoryName(userTxn.getCategoryId()));
            // The due date is shown when present; otherwise the record date is shown.
            txnDateTV.setText(DateUtils.displayDateFormat.format((userTxn.getDueDate() != null)? userTxn.getDueDate():userTxn.getDate()));
            txnSMSTV.setText(userTxn.getMsg());

            setUpBillerSpinner();

            progressBar.setVisibility(View.GONE);
            noTxnMessageTV.setVisibility(View.GONE);
            mainContainer.setVisibility(View.VISIBLE);
        }
        else {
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
        linkBiller();
        return true;
    }
    /**
     * True whenever a biller is selected, even if nothing has changed since the screen opened, so
     * back then always asks before leaving.
     */
    private boolean isModified() {
        return userBiller != null;
    }

    /**
     * Both buttons must be used to leave the dialog. Touching outside is disabled, and Save runs
     * the same path as the save menu item.
     */
    protected void showSaveChangesDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You have not saved your changes!!");
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(dialog != null) dialog.dismiss();
                linkBiller();
            }
        });
        builder.setNegativeButton("Discard", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(dialog != null) dialog.dismiss();
                finish();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    @Override
    public void onBackPressed() {
        if(((isModified()))) {
            Log.w("WhizLib", "Pressed back");
            showSaveChangesDialog();
        } else {
            logEventCancelled("Link Biller");
            super.onBackPressed();
        }
    }

    private void setTxnAmount(TextView amount, UserTransaction txn){
        // A due amount of zero or less falls back to Utils.getAmount for the transaction.
        double totAmount = txn.getTotAmountDue();
        if(totAmount <= 0){
            totAmount = Utils.getAmount(this, txn);
        }
        amount.setText(Utils.getCurrencyFormat().format(totAmount));
        amount.setTextColor(getResources().getColor(
            (AppConfig.bankPrefixEnabled)? R.color.debit_color : R.color.card_title_text));
    }
    /**
     * Tries the merchant name, then the receiver name. Empty, null and "unknown" in any case are
     * all skipped. If both fail, the payment type text plus " Payment" is used.
     */
    private String getMerchantName(UserTransaction userTransaction) {
        String merchantName = userTransaction.getMerchantName();
        if((merchantName == null) || (merchantName.length() == 0) || merchantName.equalsIgnoreCase("unknown")) {
            merchantName = userTransaction.getReceiverName();
        }
        if((merchantName == null) || (merchantName.length() == 0) || merchantName.equalsIgnoreCase("unknown")) {
            merchantName = Utils.getDisplayStr(userTransaction.getPaymentType(), "Unknown") + " Payment";
        }
        return merchantName;
    }

    private Drawable getCategoryIcon(Category category) {
        Drawable icon = null;
        // Customized categories load the icon file from app storage. Built-in ones look up a
        // drawable resource by name.
        if (category != null && category.isCustomized()) {

            AppStorage appStorage = new AppStorage(context);
            String iconFile =  "icon_cat_" + category.getIconFileName();
            java.io.File file = appStorage.resolveFile(iconFile, false);
            icon = Drawable.createFromPath(file.getPath());
        }
        else {
            String fileName = (category == null)? "unknown": category.getIconFileName();
            // The name is lowercased with non-alphanumeric runs stripped; for example "Bills &
            // Utilities" becomes "icon_cat_billsutilities".
            String iconName = "icon_cat_" + fileName.toLowerCase().replaceAll("[^a-z0-9]+", "");
            int resId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
            // An unresolved name (resId 0) leaves the icon null. The generic unknown drawable is
            // swapped for the bills-utilities one.
            if(resId != 0) {
                if(resId == R.drawable.icon_cat_unknown) {
                    icon = context.getResources().getDrawable(R.drawable.icon_cat_billsutilities);
                }
                else {
                    icon = context.getResources().getDrawable(resId);
                }
            }
        }
        return icon;
    }

    final void linkBiller() {
        Log.w("WhizLib", "Link account confirm clicked");
        // Without a selection, nothing is linked and an inline error is shown instead.
        if(userBiller != null) {
            //progress container
            findViewById(R.id.msgContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.error_msg_container).setVisibility(View.GONE);

            View progress = findViewById(R.id.msgProgressBar);
            if (progress != null) progress.setVisibility(View.VISIBLE);

            TextView messageTV = (TextView)findViewById(R.id.msgText);
            messageTV.setText("Linking biller...");

            Bundle bundle = new Bundle();
            bundle.putString("Action", "Done");
            logEvent("Link Biller", bundle);

           bundle = new Bundle();
           bundle.putString("Action", "Save");
           bundle.putString("source", "Notification");
           bundle.putLong("count", 1);
           logEvent("Bill Mark as Paid", bundle);

            // The task gets messageTV and the progress view so it can update the status area shown
            // just above.
            LinkUserBillerTask linkUserBillerTask = new LinkUserBillerTask(SelectBillActivity.this, unId ,userTxn, userBiller, true, messageTV, progress);
            linkUserBillerTask.execute();
        }
        else {
            displayErrorMessage("Please select a bill to link");
        }
    }
    private void displayErrorMessage(String message){
        // An empty message is ignored, leaving any earlier error as it was.
        if(StringUtils.isNotEmpty(message)) {
            findViewById(R.id.error_msg_container).setVisibility(View.VISIBLE);
            TextView errorMsg = (TextView) findViewById(R.id.error_msg_text);
            errorMsg.setText(message);
        }
    }
    /**
     * Spinner position 0 is the header added by HeaderSpinnerAdapter, so list index = position -
     * 1.
     */
    private void setUpBillerSpinner() {
        spinnerBillerNames = (Spinner) findViewById(R.id.spinner_biller_names);
        TextView txt = (TextView) findViewById(R.id.no_biller_text);
        if (userBillerAdapterList != null && userBillerAdapterList.size() > 0) {
            txt.setVisibility(View.GONE);
            spinnerBillerNames.setVisibility(View.VISIBLE);
            spinnerBillerNames.setPrompt(SELECT_A_BILLER);
            AccountSpinnerAdapter accountSpinnerAdapter = new AccountSpinnerAdapter(this, R.layout.add_txn_account_item, userBillerAdapterList, userBillAdapterMap);
            spinnerBillerNames.setAdapter(new HeaderSpinnerAdapter(accountSpinnerAdapter, R.layout.spinner_nothing_selected, SELECT_A_BILLER, this));
            spinnerBillerNames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // position 0 is the "nothing selected" header
                    int index = position - 1;
                    if (index >= 0) {
                        Log.i("WhizLib", "Setting item selected at: " + index);
                        // With three real billers plus the placeholder, the size is 4. Picking
                        // position 4 gives index 3, the placeholder, so the add-biller dialog
                        // opens and the spinner returns to the header.
                        if (index == userBillerAdapterList.size() - 1) {
                            addNewBiller();
                            userBiller = null;
                            spinnerBillerNames.setSelection(0);
                        } else {
                            userBiller = userBillerAdapterList.get(index);
                        }
                    } else {
                        Log.i("WhizLib", "No account selected");
                        userBiller = null;
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                    // do nothing
                }
            });
            // position starts at 1 to skip the header and rises once per non-matching entry. With
            // no match it ends at size + 1, so the dropdown is opened instead of selecting
            // anything.
            if (userBillerId > 0) {
                int position = 1;
                for (UserBiller userBiller : userBillerAdapterList) {
                    if (userBiller.getId() == userBillerId) {
                       break;
                    }
                    ++position;
                }
                if (position <= userBillerAdapterList.size()) {
                    spinnerBillerNames.setSelection(position);
                } else {
                    spinnerBillerNames.performClick();
                }
            } else if (userBillerAdapterList.size() > 1) {
                spinnerBillerNames.performClick();
            } else {
                spinnerBillerNames.setSelection(1);
            }
        } else {
            spinnerBillerNames.setVisibility(View.GONE);
            txt.setVisibility(View.VISIBLE);
        }
    }
    /**
     * The "add_new_biller_for_result" action and txnId go to the dialog, so the new biller can be
     * tied to this transaction.
     */
    public void addNewBiller() {
        SelectBillerTypeDialog selectBillerTypeDialog = new SelectBillerTypeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("source", getScreenName());
        bundle.putString("action", "add_new_biller_for_result");
        bundle.putInt("txnId", txnId);
        selectBillerTypeDialog.setArguments(bundle);
        selectBillerTypeDialog.show(getSupportFragmentManager(), "biller-type-select-dialog");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(data != null){
            switch (requestCode) {
                // Only this request's result is used. It records the new biller id so
                // setUpBillerSpinner can select it when the spinner is built again.
                case 5050: //add new biller
                    Bundle bundle = data.getExtras();
                    if(bundle != null && bundle.containsKey("user_biller_id")) {
                        userBillerId = bundle.getInt("user_biller_id");
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected boolean showActionViewFilter() {
        return true;
    }
    @Override
    protected void clearCache() {
        super.clearCache();
        userTxn = null;
        userBillerList = null;
        if(userBillMap != null) userBillMap.clear();
    }

    @Override
    public String getScreenName() {
        return "Select Bill";
    }


    /**
     * Used as both the spinner prompt and the header text, so the two always match.
     */
    public static final String SELECT_A_BILLER = "Select a Biller";
}
