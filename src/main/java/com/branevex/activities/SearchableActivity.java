/*
 * Runs a full-text search over stored transactions and shows the matches in a paged list. A search
 * intent or the search view's text sets query. initializeData then loads the account map once,
 * rewrites the query into prefix terms, fetches one page of matching ids at offset totalCount and
 * loads those transactions into utList. initializeView copies utList into transactionList,
 * clearing it first when the page began at offset zero. The scroll listener asks for the next page
 * when the last row shows, while the query listeners reset totalCount and preLast to start over.
 * The inner adapter draws each row as a balance notice, a plain message or a credit/debit
 * transaction, highlighting the query words.
 */
package com.branevex.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.cache.DataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.filter.UserViewFilter;
import com.branevex.utils.AppStorage;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchableActivity extends BaseActivity {

    ListView utListView;
    TransactionListAdapter utAdapter;
    /**
     * Day, short month name and four-digit year, using the default locale because none is passed.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
    /**
     * Account id to account, filled once by initializeData; every row passes it to getAccountName.
     */
    Map<String, UserAccount> userAccountMap = new CaseInsensitiveMap<UserAccount>();
    /**
     * The same list object backs the adapter, and the click handler indexes it by position, so
     * both always see the same order.
     */
    List<UserTransaction> transactionList = new ArrayList();
    /**
     * Page produced by the latest initializeData run and consumed by initializeView.
     */
    private List<UserTransaction> utList;
    /**
     * True when the page was fetched at offset zero, telling initializeView to replace the rows
     * rather than append them.
     */
    private boolean firstPage;
    /**
     * Holds the raw user text until initializeData rewrites it into prefix form such as "caf*
     * bill* 42* ". Rewriting again yields the same string, so later pages reuse it unchanged.
     */
    String query;
    /**
     * Page size, used both as the SQL limit and in the scroll test that decides whether more pages
     * may exist.
     */
    int limit = 20;
    /**
     * Count of matched rows fetched so far for the current query; it doubles as the SQL offset,
     * and zero marks a new search.
     */
    int totalCount = 0;
    /**
     * The lastItem value that already triggered a page load, so repeated onScroll callbacks at the
     * same position load only once.
     */
    int preLast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the views exist; it only stores the query, because searchView is still null
        // at this point.
        handleIntent(getIntent());

        utListView = (ListView)findViewById(R.id.search_results);
        // The adapter shares transactionList, so changing that list and calling
        // notifyDataSetChanged is enough to refresh the rows.
        utAdapter = new TransactionListAdapter(this,transactionList);
        utListView.setAdapter(utAdapter);
        utListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(context,EditNeoTransactionActivity.class);
                // The position maps directly into transactionList, the same list the adapter draws
                // from.
                intent.putExtra("txnId",transactionList.get(position).getId());
                intent.putExtra("source","Search");
                startActivity(intent);
            }
        });

        utListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount)
            {

                // Loads the next page only when the matched count is a positive multiple of limit
                // (20, 40, ...). A page shorter than limit means the results are exhausted, so no
                // further fetch is made.
                if (totalCount >= limit && totalCount % limit == 0) {
                    // last item is showing, fetch new content
                    int lastItem = firstVisibleItem + visibleItemCount;
                    // Example: with firstVisibleItem 12, visibleItemCount 8 and totalItemCount 20,
                    // lastItem is 20, which equals the total, so the bottom row is on screen.
                    if (lastItem == totalItemCount)
                    {
                        if (preLast != lastItem) //to avoid multiple calls for last item
                        {
                            Log.d("Last", "Last");
                            // Recording 20 here blocks further loads until a new page raises the
                            // row count to 40 and the bottom is reached again.
                            preLast = lastItem;

                            // Requests the next page; the offset comes from totalCount, which
                            // already counts the rows fetched so far.
                            initializeDataAsync();
                        }
                    }
                }

            }
        });


        setTitle("");

        // getSupportActionBar can return null, so the title is hidden only when a bar exists.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so that later getIntent calls return the new search instead
        // of the launching one.
        setIntent(intent);
        // Only updates query; totalCount and preLast are not reset on this path.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

        // Any other action leaves query at its previous value.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
             query = intent.getStringExtra(SearchManager.QUERY);
            // searchView stays null until the options menu is built, and onCreateOptionsMenu then
            // copies the query in itself.
            if(searchView != null) {
                searchView.setQuery(query,false);
            }
        }
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.search_results_view);
    }

    @Override
    protected void initializeData() {
        // With no connection the method does nothing, and the paging fields keep their values.
        ConnectionSource connectionSource = getConnection();
        if(connectionSource != null) {
            try {
                // The account map is built on the first load only; later pages and new queries
                // reuse it.
                if(userAccountMap.isEmpty()) {
                    for(UserAccount userAccount: DaoFactory.getUserAccountDao(connectionSource,true).queryForAll()) {
                        userAccountMap.put(userAccount.getId(),userAccount);
                    }

                    // Parents are linked in a second pass, after every account is in the map, so
                    // queryForAll's order does not matter. A child whose parent id has no match is
                    // simply left unlinked.
                    for(UserAccount userAccount: userAccountMap.values()) {
                        String parentAccountId = userAccount.getParentAccountId();
                        if(parentAccountId != null) {
                            UserAccount parentAccount = userAccountMap.get(parentAccountId);
                            if(parentAccount != null) {
                                parentAccount.addLinkedAccount(userAccount);
                            }
                        }

                    }
                }
                // An empty query returns before the paging state or utList is touched.
                if(!StringUtils.isNotEmpty(query)) {
                    return;
                }
                Bundle payload = new Bundle();
                payload.putString("Action", "Done");
                logEvent("Search", payload);

                // turn every word into a prefix term for the full text search
                query = query.trim().toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9]+"," ").trim();
                // Example: "Café-Bill 42" becomes "café-bill 42", then "caf bill 42" once
                // non-alphanumeric runs become spaces, giving the words caf, bill and 42.
                String[] words = query.split(" +");
                query = "";
                for (String word : words) {
                    query += word+"* ";
                }

                UserTransactionDao utDao = DaoFactory.getUserTransactionDao(connectionSource, AppConfig.bankPrefixEnabled);

                // each load starts from no rows, so a page with no ids adds none
                utList = null;
                // Computed before totalCount grows, so only a load that starts at offset zero
                // counts as the first page.
                firstPage = totalCount == 0;
                GenericRawResults<String[]> rawResults = null;
                try {
                    // Newest matches come first. The second page, for example, reads limit 20
                    // offset 20.
                    rawResults = utDao.queryRaw("SELECT docid FROM txn_search WHERE txn_search MATCH '" + query + "' ORDER BY txn_date DESC limit " + limit+" offset "+totalCount);

                    // page through the results
                    Iterator<String[]> iterator = rawResults.iterator();
                    List<Integer> txnIdList = new ArrayList<Integer>();
                    int matchedCount = 0;
                    while (iterator.hasNext()) {
                        String[] resultArray = iterator.next();
                        matchedCount++;
                        // Every row counts toward matchedCount, but only positive docids are kept,
                        // so skipped rows still move the offset forward.
                        int docId = Integer.parseInt(resultArray[0]);
                        if (docId > 0) {
                            txnIdList.add(docId);
                        }
                    }
                    if(!txnIdList.isEmpty()) {
                        // The full transactions are fetched in one call for the collected ids.
                        utList = utDao.queryForIdIn(txnIdList);
                    }
                    // totalCount grows by the rows matched by the search, so the next offset
                    // follows the last matched row.
                    totalCount = totalCount+matchedCount;
                } finally {
                    // The raw results are closed even when parsing a docid throws.
                    if (rawResults != null) {
                        rawResults.close();
                    }
                }


                // A page with no ids becomes an empty list, so initializeView still runs and can
                // clear the old rows on a first page.
                if(utList == null) {
                    utList = new ArrayList<UserTransaction>();
                }


            } catch (Exception e) {
                // Any failure is logged and treated as an empty page, so the view shows no rows
                // rather than crashing.
                Log.e("WhizLib", "error initializing transactions",e);
                utList = new ArrayList<UserTransaction>();
            }
        }
    }

    @Override
    public void initializeView() {
        // A null utList means no load produced a page, and the list is left as it is.
        if(utList != null) {
            // The first page of a query replaces the old rows; a later page, even an empty one
            // after exactly limit matches, is appended.
            if(firstPage) {
                transactionList.clear();
            }
            transactionList.addAll(utList);
        }
        // Called even without a new page so the list redraws from transactionList's current
        // contents.
        utAdapter.notifyDataSetChanged();
    }

    /**
     * This and the next three methods return fixed answers to overridden hooks: search shown and
     * not iconified, no pin lock, home disabled.
     */
    @Override
    protected boolean showSearchIconified() {
        return false;
    }

    @Override
    protected boolean showSearch() {
        return true;
    }

    @Override
    protected boolean showPinLock() {
        return false;
    }

    @Override
    public boolean isHomeEnabled() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // searchView is checked only after the superclass call, which is what lets the stored
        // query be shown in it here.
        boolean val = super.onCreateOptionsMenu(menu);

        if(searchView != null) {
                searchView.requestFocus();
                // Passing false fills in the text without submitting it.
                searchView.setQuery(query,false);
                searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // A submitted query starts a fresh search: offset zero and no remembered
                        // bottom row.
                        SearchableActivity.this.query = query;
                        totalCount =0;
                        preLast = 0;
                        initializeDataAsync();
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Only text longer than two characters after trimming starts a live
                        // search; "ab" is ignored, while "abc" loads results.
                        if(newText != null && newText.trim().length() > 2) {
                            SearchableActivity.this.query = newText.trim();
                            totalCount = 0;
                            preLast = 0;
                            initializeDataAsync();
                        }
                        // Returning false leaves the search view's default handling in place.
                        return false;
                    }
                });
        }


        return val;
    }

    public class TransactionListAdapter extends ArrayAdapter<UserTransaction>
    {
        /**
         * Loaded once when the adapter is created; it decides whether the business/personal label
         * bar is shown.
         */
        private UserViewFilter viewFilter = UserViewFilter.load(SearchableActivity.this.context);
        private final Context ctx;
        private final List<UserTransaction> txnList;

        public TransactionListAdapter(Context context, List txnList) {
            super(context, R.layout.transaction, txnList);
            this.ctx = context;
            // Keeps the same list passed to the superclass, so lookups by position match what the
            // adapter counts.
            this.txnList = txnList;

        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Recycled rows are reused as they are, which is why the visibility reset below is
            // needed.
            if(view == null) {
                view = inflater.inflate(R.layout.transaction_sr, parent, false);
            }


            View label_indicator = view.findViewById(R.id.txn_label_indicator);
            View txnCategoryContainer = view.findViewById(R.id.txnCategoryContainer);
            ImageView txnCategoryIcon = (ImageView)view.findViewById(R.id.txn_category_icon);
            TextView txnCategoryIconView = (TextView)view.findViewById(R.id.txnCategoryIconText);
            TextView txnDate = (TextView)view.findViewById(R.id.txnDate);
            TextView txnMerchantName = (TextView)view.findViewById(R.id.txnMerchantName);
            TextView txnAccountName = (TextView)view.findViewById(R.id.txnAccountName);
            TextView txnCategoryName = (TextView)view.findViewById(R.id.txn_category_name);
            TextView txnAmount = (TextView)view.findViewById(R.id.txnAmount);
            TextView txnNote = (TextView)view.findViewById(R.id.txnNote);
            TextView txnMsg = (TextView)view.findViewById(R.id.txn_msg);
            TextView balanceAmount = (TextView)view.findViewById(R.id.balance_amount);
            TextView ref_rev_msg = (TextView)view.findViewById(R.id.refund_reversal_msg);

            View smsContainer = view.findViewById(R.id.sms_container);

            txnCategoryContainer.setVisibility(View.VISIBLE);

            final UserTransaction ut = txnList.get(position);

            if (ut.getTxnDate() != null) {
                txnDate.setText(SearchableActivity.this.dateFormat.format(ut.getTxnDate()));
            } else {
                txnDate.setText("Unknown Date");
            }

            // Resets views that an earlier use of this row may have changed.
            ref_rev_msg.setVisibility(View.GONE);
            txnCategoryIcon.setVisibility(View.VISIBLE);
            txnAmount.setVisibility(View.VISIBLE);
            txnDate.setVisibility(View.VISIBLE);
            txnMerchantName.setVisibility(View.VISIBLE);
            txnAccountName.setVisibility(View.VISIBLE);
            balanceAmount.setVisibility(View.VISIBLE);
            label_indicator.setVisibility(View.VISIBLE);


            if (StringUtils.isNotEmpty(ut.getMsg())) {
                smsContainer.setVisibility(View.VISIBLE);
                // Stars are stripped before highlighting, so "caf* bill* " highlights "caf bill ".
                txnMsg.setText(Utils.highlight(SearchableActivity.this, SearchableActivity.this.query.replaceAll("\\*",""), ut.getMsg()));
            } else
                smsContainer.setVisibility(View.GONE);

            // Balance notices show a "B" badge, the account and the balance in place of an amount,
            // with no label bar.
            if("balance-notification".equalsIgnoreCase(ut.getMsgSubType())) {
                txnMerchantName.setText(Utils.highlight(SearchableActivity.this, SearchableActivity.this.query.replaceAll("\\*",""), ut.getAddress()));
                txnAccountName.setText(ut.getAccountName(SearchableActivity.this.userAccountMap));
                txnCategoryIcon.setVisibility(View.GONE);
                txnCategoryIconView.setText("B");

                Utils.prepareIconBackground((LayerDrawable)txnCategoryIconView.getBackground(),R.drawable.circle_dynamic_color, SearchableActivity.this.getResources().getColor(R.color.credit_color));

                txnCategoryIconView.setVisibility(View.VISIBLE);

                txnCategoryName.setText("Balance");

                txnAmount.setText(Utils.getCurrencyFormat().format(ut.getBalance()));
                balanceAmount.setVisibility(View.GONE);
                txnAmount.setTextColor(SearchableActivity.this.getResources().getColor(R.color.branevex_title_color));
                label_indicator.setVisibility(View.GONE);
            }else if(!("credit-transaction".equalsIgnoreCase(ut.getMsgType()) || "debit-transaction".equalsIgnoreCase(ut.getMsgType()))) {
                txnMerchantName.setText(Utils.highlight(SearchableActivity.this, SearchableActivity.this.query.replaceAll("\\*",""), ut.getAddress()));

                txnCategoryIcon.setVisibility(View.GONE);
                txnCategoryIconView.setText("S");

                Utils.prepareIconBackground((LayerDrawable)txnCategoryIconView.getBackground(),R.drawable.circle_dynamic_color, SearchableActivity.this.getResources().getColor(R.color.debit_color));

                txnCategoryIconView.setVisibility(View.VISIBLE);

                txnCategoryName.setText("SMS");

                balanceAmount.setVisibility(View.GONE);
                label_indicator.setVisibility(View.GONE);
                txnAccountName.setVisibility(View.GONE);
                txnAmount.setVisibility(View.GONE);
                txnAccountName.setVisibility(View.GONE);
                txnNote.setVisibility(View.GONE);
            } else {
                String name = null;
                // Debits fall back from merchant to receiver. Example: merchant "unknown" and
                // receiver null give "Unknown Receiver".
                if ("debit-transaction".equalsIgnoreCase(ut.getMsgType())  ) {
                    name = ut.getMerchantName();
                    if (name == null || name.length() == 0 || name.equalsIgnoreCase("unknown")) {
                        name = ut.getReceiverName();
                    }
                    if (name == null || name.length() == 0 || name.equalsIgnoreCase("unknown")) {
                        name = "Unknown Receiver";
                    }
                } else  if ("credit-transaction".equalsIgnoreCase(ut.getMsgType())) {
                    // Credits try the sender first, then the merchant, and end at "Unknown
                    // Sender".
                    name = ut.getSenderName();
                    if (name == null || name.length() == 0 || name.equalsIgnoreCase("unknown")) {
                        name = ut.getMerchantName();
                    }
                    if (name == null || name.length() == 0 || name.equalsIgnoreCase("unknown")) {
                        name = "Unknown Sender";
                    }
                }

                if ("refund-reversal".equalsIgnoreCase(ut.getTxnType()) ||
                        "cash-withdrawal-reversal".equalsIgnoreCase(ut.getTxnType())) {
                    ref_rev_msg.setVisibility(View.VISIBLE);
                } else {
                    ref_rev_msg.setVisibility(View.GONE);
                }

                // The label bar shows only when the filter lists at least one business account or
                // biller; the row is then colored business or personal by its system label.
                if (viewFilter != null && (viewFilter.getBusinessAccountIds().size() > 0 || viewFilter.getBusinessBillerIds().size() > 0)) {
                    label_indicator.setVisibility(View.VISIBLE);
                    String systemLabel = ut.getSystemLabel();
                    if (StringUtils.isNotEmpty(systemLabel) && systemLabel.equalsIgnoreCase("business")) {
                        label_indicator.setBackgroundColor(SearchableActivity.this.getResources().getColor(R.color.label_business_color));
                    } else {
                        label_indicator.setBackgroundColor(SearchableActivity.this.getResources().getColor(R.color.label_personal_color));
                    }
                } else {
                    label_indicator.setVisibility(View.GONE);
                }


                txnMerchantName.setText(Utils.highlight(SearchableActivity.this, SearchableActivity.this.query.replaceAll("\\*",""), name));

                txnAccountName.setText(ut.getAccountName(SearchableActivity.this.userAccountMap));

                txnCategoryName.setText(DataCache.getInstance(ctx).getCategoryName(ut.getCategoryId()));


                Category category = DataCache.getInstance(ctx).getCategoriesById().get(ut
                        .getCategoryId());
                Drawable d = null;


                // Customized categories load their icon from an app storage file. Other categories
                // use a bundled drawable whose name is built from the icon file name, for example
                // "Food & Dining" becoming "icon_cat_fooddining".
                if (category != null && category.isCustomized()) {
                    AppStorage appStorage = new AppStorage(ctx);
                    File icon = appStorage.resolveFile("icon_cat_" + category.getIconFileName(), false);
                    if (icon != null && icon.exists()) {
                        d = Drawable.createFromPath(icon.getPath());
                    }
                } else {
                    String iconName = "icon_cat_";
                    if(category != null) {
                        iconName += (category.getIconFileName()).toLowerCase().replaceAll("[^a-z0-9]+","");
                    } else {
                        iconName += "unknown";
                    }

                    // getIdentifier returns 0 when no drawable has that name, which leaves d null.
                    int resourceId = ctx.getResources().getIdentifier(iconName, "drawable",ctx.getPackageName());

                    if(resourceId != 0) {
                        d = ctx.getResources().getDrawable(resourceId);
                    }
                }

                // Both branches can leave d null, so the unknown icon is the final fallback.
                if(d == null) {
                    d =  ctx.getResources().getDrawable(R.drawable.icon_cat_unknown);
                }

                txnCategoryIcon.setImageDrawable(d);

                // Customized icons get an explicit size for the device, while bundled icons wrap
                // their content.
                if (category != null && category.isCustomized()) {
                    ViewGroup.LayoutParams layoutParams = txnCategoryIcon.getLayoutParams();
                    int paddingTop = txnCategoryIcon.getPaddingTop();
                    layoutParams.height = layoutParams.width = Utils.getIconDimensionOnDevice(ctx, false, paddingTop);
                } else {
                    ViewGroup.LayoutParams layoutParams = txnCategoryIcon.getLayoutParams();
                    layoutParams.height = layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    txnCategoryIcon.setLayoutParams(layoutParams);
                }

                if (category != null) {
                    Utils.prepareIconBackground((LayerDrawable)txnCategoryIcon.getBackground(),R.drawable.circle_dynamic_color, category.getColorCode());
                }


                txnCategoryIconView.setVisibility(View.GONE);


                // Credits are treated as transfers for coloring; isICT marks cash-forward debits.
                boolean isTransfer = "credit-transaction".equalsIgnoreCase(ut.getMsgType());
                boolean isICT =  false;
                if ("debit-transaction".equalsIgnoreCase(ut.getMsgType())) {
                    isICT = "cash-forward".equalsIgnoreCase(ut.getTxnType());
                }

                double amount = ut.getAmount();
                Resources currentActivityRes = SearchableActivity.this.getResources();
                // Negative amounts are shown as positive. A debit is then colored as credit; a
                // credit takes debit_color or card_title_text depending on bankPrefixEnabled.
                // Example: -250 on a credit shows 250.
                if(amount < 0) {
                    amount = -1.0 * amount;
                    int color = isTransfer ? AppConfig.bankPrefixEnabled ? R.color.debit_color : R.color.card_title_text : R.color.credit_color;
                    txnAmount.setTextColor(currentActivityRes.getColor(color));
                } else {
                    // For positive amounts, credits and cash-forward debits take credit_color, and
                    // cash-forward amounts are negated, so 150 shows as -150.
                    int color = (isTransfer || isICT) ? R.color.credit_color : AppConfig.bankPrefixEnabled ? R.color.debit_color : R.color.card_title_text;
                    amount = (isICT ? -1 :1 ) * amount;
                    txnAmount.setTextColor(currentActivityRes.getColor(color));
                }

                txnAmount.setText(Utils.getCurrencyFormat().format(amount));



                // The note view shows only for transactions of type "automatic".
                if(!"automatic".equalsIgnoreCase(ut.getTxnType())) {
                    txnNote.setVisibility(View.GONE);
                } else {
                    txnNote.setVisibility(View.VISIBLE);
                }


                    // Hidden by default, so a recycled row never keeps an old balance; a balance
                    // of exactly zero stays hidden.
                    balanceAmount.setVisibility(View.GONE);
                if (ut.getBalance() != 0.0) {
                    balanceAmount.setVisibility(View.VISIBLE);
                    balanceAmount.setText(Utils.getCurrencyFormat().format(ut.getBalance()));
                }

            }

            return view;
        }
    }

}
