/*
 * Lets the user link one transaction to one of their billers, or start creating a new biller for
 * it. onCreate reads the unId and txnId extras. initializeData loads the transaction, the bills
 * dated within 21 days of it and the user billers that pass the filters, then appends a
 * placeholder entry. initializeView reads those fields to fill the transaction details and build
 * the biller spinner. The spinner's listener stores the chosen biller in userBiller. The save menu
 * item and the unsaved-changes dialog both call linkBiller, which runs LinkUserBillerTask with
 * that selection.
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

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CreateBillerActivity extends BaseActivity {

    /**
     * Used both as the spinner prompt and as the header row text that HeaderSpinnerAdapter puts at
     * position 0.
     */
    public static final String SELECT_A_BILLER = "Select a Biller";
    private TextView txnMerchantNameTV, noTxnMessageTV;
    private ImageView txnCategoryIconIV, iconBank;
    private TextView txnCategoryTV;
    private TextView txnDateTV;
    private TextView txnAmountTV;
    private TextView txnSMSTV;
    private TextView accountText;
    private LinearLayout mainContainer;
    private LinearLayout billerSpinnerContainer;
    /**
     * Stays 0 when the extras are missing or invalid; it is passed as-is to LinkUserBillerTask.
     */
    private int unId;
    private int txnId;
    private ProgressBar progressBar;
    // UI
    Spinner spinnerBillerNames;
    /**
     * Maps a user biller id to one bill from the ±21-day window; the first bill getBills returns
     * for an id wins.
     */
    private Map<Integer, UserBill> userBillMap = new HashMap<Integer, UserBill>();
    /**
     * Holds only the entries of userBillMap whose biller is in the spinner list, and is handed to
     * AccountSpinnerAdapter.
     */
    private SparseArray<UserBill> userBillAdapterMap = new SparseArray<UserBill>();
    /**
     * Copy of userBillerList, placeholder last; spinner positions are this list's indexes plus one
     * because of the header row.
     */
    List<UserBiller> userBillerAdapterList;
    private UserTransaction userTxn;
    private List<UserBiller> userBillerList;
    /**
     * Current spinner selection; any non-null value makes isModified true and is what linkBiller
     * sends to the task.
     */
    UserBiller userBiller;
    /**
     * Filled from onActivityResult and used by setUpBillerSpinner to preselect a biller; 0 means
     * no preselection.
     */
    private int userBillerId;

    @Override
    public String getScreenName() {
        return "Link Biller";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Link/Create Biller");
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        noTxnMessageTV = (TextView) findViewById(R.id.no_txns_msg);
        mainContainer = (LinearLayout) findViewById(R.id.main_container);

        // get params from extras
        final Bundle extras = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, so absent and non-positive ids both end here
        // with unId and txnId left at 0.
        if (extras == null || extras.getInt("unId") <= 0 || extras.getInt("txnId") <= 0) {
            progressBar.setVisibility(View.GONE);
            noTxnMessageTV.setVisibility(View.VISIBLE);
            return;
        }
        unId = extras.getInt("unId");
        txnId = extras.getInt("txnId");
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.link_create_biller);
    }

    @Override
    protected void initializeData() {
        super.initializeData();
        ConnectionSource connection = getConnection();
        if(connection != null) {
            try {
                final UserBillDao userBillDao = DaoFactory.getUserBillDao(connection);
                final UserBillerDao userBillerDao = DaoFactory.getUserBillerDao(connection, true);
                // If no row matches, userTxn becomes null and the next line throws; the catch logs
                // it and initializeView then shows the no-transaction message.
                userTxn = DaoFactory.getUserTransactionDao(connection).queryForId(txnId);
                // populate bill info
                // from 3 weeks back to 3 weeks ahead
                final Date txnDate = userTxn.getTxnDate() != null ? userTxn.getTxnDate() : userTxn.getDate();
                // Window example: a transaction dated 30 May searches bills from 9 May to 20 June.
                final Date txnDateLow = DateUtils.addDays(txnDate, -21);
                final Date txnDateHigh = DateUtils.addDays(txnDate, 21);
                userBillMap.clear();
                List<UserBill> userBills = userBillDao.getBills(txnDateLow, txnDateHigh, -1);
                for (UserBill userBill : userBills) {
                    final int userBillerId = userBill.getUserBillerId();
                    // Keeps only the first bill per user biller id, so later bills for the same
                    // biller in the window are ignored.
                    if(!userBillMap.containsKey(userBillerId)) {
                        userBillMap.put(userBillerId, userBill);
                    }
                }
                // get biller associated with this txn
                Biller matchedBiller = null;
                final String vendor = userTxn.getVendor();
                if (vendor != null) {
                    // The vendor is looked up as an alias in the cached biller map; a hit narrows
                    // the list to that biller's user billers, otherwise every user biller is
                    // loaded.
                    final Biller biller = DataCache.getInstance(this).getBillersByAlias().get(vendor);
                    if (biller != null) {
                        matchedBiller = biller;
                    }
                }
                if (matchedBiller != null) {
                    userBillerList = userBillerDao.getUserBillerByBillerId(matchedBiller.getId());
                } else {
                    userBillerList = userBillerDao.queryForAll();
                }
                final UserViewFilter userViewFilter = UserViewFilter.load(this);
                final Iterator<UserBiller> iterator = userBillerList.iterator();
                while (iterator.hasNext()) {
                    final UserBiller userBliler = iterator.next();
                    final String accountLabel = userBliler.getSystemLabel();
                    // Case-insensitive; a null or empty label counts as personal.
                    final boolean isBussAct = StringUtils.isNotEmpty(accountLabel) && accountLabel.equalsIgnoreCase("business");
                    final boolean  shouldDisplay = userBliler.isActive() &&
                            (userViewFilter == null || ((isBussAct && userViewFilter.getShowBusinessAccounts()) || (!isBussAct && userViewFilter.getShowPersonalAccounts())));
                    if (!shouldDisplay) {
                        iterator.remove();
                    }
                }
                // empty entry at the end of the list stands for "add a new biller"
                UserBiller userBiller = new UserBiller();
                // The placeholder must stay last: the spinner listener treats the last position as
                // "add new biller".
                userBillerList.add(userBiller);
            } catch (Exception e) {
                // Fields set before the failure keep their values, so userTxn can be non-null
                // while userBillerList is null or lacks the placeholder.
                Log.e("WhizLib", "error initializing transactions for txn id: " + txnId, e);
            }
        }
    }
    @Override
    public void initializeView() {
        super.initializeView();
        // userTxn is null when there was no connection, the query failed or no transaction had
        // this id.
        if(userTxn == null) {
            progressBar.setVisibility(View.GONE);
            mainContainer.setVisibility(View.GONE);
            noTxnMessageTV.setVisibility(View.VISIBLE);
            return;
        }
        // initialize layout
        txnCategoryIconIV = (ImageView) findViewById(R.id.icon_category);
        txnMerchantNameTV = (TextView) findViewById(R.id.merchant_text);
        txnCategoryTV = (TextView) findViewById(R.id.txn_category);
        txnDateTV = (TextView) findViewById(R.id.txn_date);
        txnAmountTV = (TextView) findViewById(R.id.txn_amount);
        txnSMSTV = (TextView) findViewById(R.id.txn_sms);

        iconBank = (ImageView) findViewById(R.id.icon_bank);
        accountText = (TextView) findViewById(R.id.account_text);
        billerSpinnerContainer = (LinearLayout) findViewById(R.id.biller_container);
        billerSpinnerContainer.setVisibility(View.VISIBLE);

        // populate layout
        txnMerchantNameTV.setText(getMerchantName(userTxn));
        // populate biller account map
        userBillerAdapterList = new ArrayList<UserBiller>();
        // A null list leaves the adapter list empty, which makes setUpBillerSpinner hide the
        // spinner and show the no-biller text.
        if (userBillerList != null) {
            userBillerAdapterList.addAll(userBillerList);
        }

        userBillAdapterMap.clear();
        for (UserBiller userBiller : userBillerAdapterList) {
            UserBill userBill = userBillMap.get(userBiller.getId());
            if(userBill != null)
                userBillAdapterMap.put(userBiller.getId(), userBill);
        }

        final DataCache dataCache = DataCache.getInstance(context);
        final Category category = dataCache.getCategoriesById().get(userTxn.getCategoryId());
        txnCategoryIconIV.setImageDrawable(getCategoryIcon(category));
        if (category != null) {
            // The cast requires the icon's background to be a LayerDrawable; any other drawable
            // type throws ClassCastException.
            Utils.prepareIconBackground((LayerDrawable) txnCategoryIconIV.getBackground(), R.drawable.circle_dynamic_color, category.getColorCode());
        }
        iconBank.setImageResource(R.drawable.bank_unknown);
        accountText.setText(userTxn.getAddress());
        setTxnAmount(txnAmountTV, userTxn);
        txnCategoryTV.setText(dataCache.getCategoryName(userTxn.getCategoryId()));
        // The displayed date prefers the due date, while the bill window in initializeData prefers
        // the transaction date.
        txnDateTV.setText(DateUtils.displayDateFormat.format(userTxn.getDueDate() != null? userTxn.getDueDate() : userTxn.getDate()));
        txnSMSTV.setText(userTxn.getMsg());

        setUpBillerSpinner();

        // hide progress and display main container
        progressBar.setVisibility(View.GONE);
        noTxnMessageTV.setVisibility(View.GONE);
        mainContainer.setVisibility(View.VISIBLE);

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
      * True as soon as any biller is selected, whether or not it has been linked yet.
      */
     private boolean isModified() {
         return userBiller != null;
     }
     /**
      * Touching outside the dialog does not close it, so the user must pick Save, which runs
      * linkBiller, or Discard, which finishes the screen.
      */
     protected void showSaveChangesDialog() {
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setMessage("You have not saved your changes!!");
         builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                 if (dialog != null) {
                     dialog.dismiss();
                 }
                 linkBiller();
             }
         });
         builder.setNegativeButton("Discard", new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                 if (dialog != null) {
                     dialog.dismiss();
                 }
                 finish();
             }
         });
         
         final Dialog alertDialog = builder.create();
         alertDialog.setCanceledOnTouchOutside(false);
         alertDialog.show();
     }

     @Override
     public void onBackPressed() {
         if(isModified()) {
             Log.w("WhizLib", "Pressed back");
             showSaveChangesDialog();
         } else {
             logEventCancelled("Link Biller");
             super.onBackPressed();
         }
     }
     /**
      * Shows the total amount due; the colour depends only on AppConfig.bankPrefixEnabled, not on
      * the transaction.
      */
     private void setTxnAmount(TextView txnAmountTV, UserTransaction txn) {
         final double amount = txn.getTotAmountDue();
         final String amountStr = Utils.getCurrencyFormat().format(amount);
         txnAmountTV.setText(amountStr);
         txnAmountTV.setTextColor(getResources().getColor(
                 AppConfig.bankPrefixEnabled ? R.color.debit_color : R.color.card_title_text));
     }

     /**
      * Falls back from merchant name to receiver name, treating null, empty and "unknown" alike.
      * For example, merchant "Unknown" with an empty receiver gives the payment-type display
      * string followed by " Payment", with "Unknown" passed as that string's default.
      */
     private String getMerchantName(UserTransaction userTransaction) {
         String merchantName = userTransaction.getMerchantName();
         if (merchantName == null || merchantName.length() == 0 || merchantName.equalsIgnoreCase("unknown")) {
             merchantName = userTransaction.getReceiverName();
         }
         return merchantName == null || merchantName.length() == 0 || merchantName.equalsIgnoreCase("unknown") 
                 ? (Utils.getDisplayStr(userTransaction.getPaymentType(), "Unknown") + " Payment")
                 : merchantName;
     }

     private Drawable getCategoryIcon(Category category) {
         Drawable icon = null;
         if (category != null && category.isCustomized()) {
             AppStorage appStorage = new AppStorage(context);
             final File file = appStorage.resolveFile("icon_cat_" + category.getIconFileName(), false);
             icon = Drawable.createFromPath(file.getPath());
         } else {
             int id = 0;
             String iconName = (category!=null ? category.getIconFileName() : "unknown");
             iconName = iconName.toLowerCase().replaceAll("[^a-z0-9]+", "");
             iconName = "icon_cat_" + iconName;
             id = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
             if (id != 0) {
                 // The generic unknown icon is swapped for the bills-and-utilities icon, so it is
                 // never shown.
                 icon = context.getResources().getDrawable(id != R.drawable.icon_cat_unknown ? id : R.drawable.icon_cat_billsutilities);
             }
         }
         return icon;
     }
     
     
     /**
      * With a selection, it shows the progress message, hides any earlier error, logs the event
      * and starts LinkUserBillerTask, which receives the message view and progress view. Without a
      * selection, it only shows an error.
      */
     final void linkBiller() {
         Log.w("WhizLib", "Link account confirm clicked");
         if (userBiller != null) {
             // display dialog with progress bar
             final View msgContainer = findViewById(R.id.msgContainer);
             msgContainer.setVisibility(View.VISIBLE);
             findViewById(R.id.error_msg_container).setVisibility(View.GONE);
             final View infoTitle = findViewById(R.id.msgProgressBar);
             if (infoTitle != null) {
                 infoTitle.setVisibility(View.VISIBLE);
             }
             final TextView infoMsg = (TextView) findViewById(R.id.msgText);
             infoMsg.setText("Linking biller...");
             Bundle bundle = new Bundle();
             bundle.putString("Action","Done");
             logEvent("Link Biller", bundle);
             
             final LinkUserBillerTask linkUserBillerTask = new LinkUserBillerTask(this,
                     this.unId, this.userTxn, this.userBiller, false, infoMsg, infoTitle);
             linkUserBillerTask.execute();
         } else {
             displayErrorMessage("Please select a bill to link");
         }
     }
     
     /**
      * A null or empty message leaves the error container as it is.
      */
     private void displayErrorMessage(String message) {
         if (StringUtils.isNotEmpty(message)) {
             findViewById(R.id.error_msg_container).setVisibility(View.VISIBLE);
             final TextView errorMsg = (TextView) findViewById(R.id.error_msg_text);
             errorMsg.setText(message);    
         }
     }
     /**
      * The adapter is wrapped by HeaderSpinnerAdapter, so spinner position 0 is the "Select a
      * Biller" header and real entries start at 1.
      */
     private void setUpBillerSpinner() {
         spinnerBillerNames = (Spinner) findViewById(R.id.spinner_biller_names);
         final TextView noBillerMsg = (TextView) findViewById(R.id.no_biller_text);

         if (userBillerAdapterList == null || userBillerAdapterList.size() <= 0) {
             spinnerBillerNames.setVisibility(View.GONE);
             noBillerMsg.setVisibility(View.VISIBLE);
             return;
         }
         noBillerMsg.setVisibility(View.GONE);
         spinnerBillerNames.setVisibility(View.VISIBLE);
         spinnerBillerNames.setPrompt(SELECT_A_BILLER);
         final AccountSpinnerAdapter billerSpAdapter =
                 new AccountSpinnerAdapter(this, R.layout.add_txn_account_item, userBillerAdapterList, userBillAdapterMap);

         final HeaderSpinnerAdapter headerSpAdapter =
                 new HeaderSpinnerAdapter(billerSpAdapter, R.layout.spinner_nothing_selected, SELECT_A_BILLER, this);
         spinnerBillerNames.setAdapter(headerSpAdapter);
         spinnerBillerNames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
             @Override
             public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                 // Example with list [A, B, placeholder] of size 3: position 0 becomes -1 and
                 // clears the selection; position 1 becomes 0 and selects A; position 3 becomes 2,
                 // equal to size minus 1, and opens the new-biller dialog.
                 position--;
                 if (position >= 0) {
                    Log.i("WhizLib", "Setting item selected at: " + position);
                     if (position == userBillerAdapterList.size() - 1) {
                         addNewBiller();
                         // The placeholder is never kept as the selection; the spinner goes back
                         // to the header so nothing is linked until a real biller is picked.
                         CreateBillerActivity.this.userBiller = null;
                         spinnerBillerNames.setSelection( 0 );
                     } else {
                         CreateBillerActivity.this.userBiller = userBillerAdapterList.get(position);
                     }
                 } else {
                    Log.i("WhizLib", "No account selected");
                     CreateBillerActivity.this.userBiller = null;
                 }
             }

             @Override
             public void onNothingSelected(AdapterView<?> parent) { }
         });

         // select the right account
         if (userBillerId > 0) {
             // Starts at 1 to skip the header. If the id is not found, the loop ends with size +
             // 1, which fails the bound check and opens the dropdown instead. Example: a match on
             // the second entry gives index 2.
             int index = 1;
             for (UserBiller act : userBillerAdapterList) {
                 if (act.getId() == userBillerId)
                     break;
                 index++;
             }
             if (index <= userBillerAdapterList.size()) {
                 spinnerBillerNames.setSelection( index );
             } else {
                 spinnerBillerNames.performClick();
             }
         } else {
             // More than one entry means at least one real biller plus the placeholder, so the
             // dropdown is opened. A single entry is selected directly; when that entry is the
             // placeholder, the listener goes on to open the new-biller dialog.
             if (userBillerAdapterList.size() > 1)
                 spinnerBillerNames.performClick();
             else
                 spinnerBillerNames.setSelection( 1 );
         }
     }

     /**
      * Passes the screen name, the action "add_new_biller_for_result" and txnId as the dialog's
      * arguments.
      */
     public void addNewBiller() {
         final  SelectBillerTypeDialog billerTypeDialog = new SelectBillerTypeDialog();

         final Bundle bundle = new Bundle();
         bundle.putString("source", getScreenName());
         bundle.putString("action", "add_new_biller_for_result");
         bundle.putInt("txnId", this.txnId);

         billerTypeDialog.setArguments(bundle);

         billerTypeDialog.show(getSupportFragmentManager(), "biller-type-select-dialog");
     }

     @Override
     protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
         // Only request code 5050 with a "user_biller_id" extra is handled here, and it only
         // stores the id; the preselection happens when setUpBillerSpinner next runs. All results
         // still go on to super.
         if (data != null) {
             switch (requestCode) {
                 case 5050: {
                     Bundle extras = data.getExtras();
                     if (extras != null && extras.containsKey("user_biller_id")) {
                         userBillerId = extras.getInt("user_biller_id");
                     }
                 } break;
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
        if(userBillMap != null)  userBillMap.clear();
    }
}
