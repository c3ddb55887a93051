/*
 * Shows the transactions that can still be reimbursed as a list grouped by month, with a header
 * row and a total above each month and a grand total in a summary bar. loadData reads the
 * transactions and accounts from the database, sums the grand total and buckets the transactions
 * by month. refreshData, which depends on the fields loadData filled, copies them into the list
 * the adapters show, links child accounts to their parents, drops empty months and works out where
 * each month header sits. Swiping is handled by an ItemTouchHelper, marking as reimbursed runs in
 * an AsyncTask, and an undo action is offered through a snackbar.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.ReimbursableGroupAdapter;
import com.branevex.Utils;
import com.branevex.activities.AddNeoTransactionActivity;
import com.branevex.activities.BaseActivity;
import com.branevex.activities.ReimbursementsActivity;
import com.branevex.adapters.TransactionRecyclerAdapter;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.swipe.ReimbursementSwipeCallback;
import com.branevex.utils.DateUtils;
import com.branevex.whizlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReimbursementTransactionFragment extends BaseFragment {

    /**
     * Result of the last successful query; it stays null until loadData has read from the
     * database.
     */
    private List<UserTransaction> reimbursableTransactions;
    View netAmountContainer;
    TextView reimbursableAmountView;

    /**
     * Grand total of all reimbursable amounts, reset by each load and adjusted by
     * updateTotalAmount.
     */
    double totalAmount;

    RecyclerView transactionList;

    private ItemTouchHelper itemTouchHelper;

    private ArrayList<Date> monthDates = new ArrayList<>();
    /**
     * Keys are "MMM yyyy" strings set in loadData, but removeEmptyMonths and computeMonthOffsets
     * look months up with periodUtils.getPeriodKey, so a month is only found when both produce the
     * same string.
     */
    Map<String, List<UserTransaction>> transactionsByMonth = new HashMap<>();
    UserTransaction selectedTransaction = null;
    View noDataLayout;

    HashMap<Integer, UserTransaction> transactionsByPosition = new HashMap<>();

    /**
     * Adapter position of each month's header row, with header rows counted in the positions.
     */
    Map<String, Integer> monthPositions = new HashMap<>();//List pos header of the particular month
    boolean refreshPending = false;
    TransactionRecyclerAdapter transactionAdapter;

    ReimbursableGroupAdapter<UserTransaction> headerAdapter;
    public FloatingActionButton addButton;
    List<UserTransaction> displayedTransactions = new ArrayList<>();
    private List<UserAccount> accounts;
    boolean undoClicked = false;
    Map<String, Integer> monthPositionsCopy = new HashMap<>();
    Snackbar undoSnackbar;

    Map<String, UserAccount> accountsById = new CaseInsensitiveMap<>();

    /**
     * Formatted month total, keyed by the position of that month's header row.
     */
    Map<Integer, String> headerAmounts = new ConcurrentHashMap<>();

    boolean itemSwiped = false;
    boolean listWasEmpty = false;
    boolean showReimbursedOnFinish = false;


    /**
     * Adds or subtracts one transaction's amount and redraws the total, e.g. a total of 150 with a
     * 40 transaction removed shows 110.
     */
    void updateTotalAmount(UserTransaction transaction, boolean add) {
        if (add) {
            totalAmount += transaction.getAmount();
        } else {
            totalAmount -= transaction.getAmount();
        }
        reimbursableAmountView.setText(Utils.getCurrencyFormatNoDecimals().format(totalAmount));
    }

    /**
     * Values come out in HashMap iteration order, which need not follow the integer keys.
     */
    ArrayList<UserTransaction> getPositionedTransactions() {
        ArrayList<UserTransaction> list = new ArrayList<>();
        for (Map.Entry<Integer, UserTransaction> entry : transactionsByPosition.entrySet()) {
            // entries with a negative key are skipped
            if (entry.getKey() >= 0) {
                list.add(entry.getValue());
            }
        }
        return list;
    }

    /**
     * The action runs undoClickListener, and a WindowDetachListener is registered for attach and
     * detach events on the snackbar's view.
     */
    void showUndoSnackbar() {
        undoSnackbar = Snackbar.make(transactionList, getString(R.string.marked_reimbursed), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.undo), undoClickListener);
        undoSnackbar.setActionTextColor(Color.WHITE);
        undoSnackbar.getView().setBackgroundColor(Color.DKGRAY);
        undoSnackbar.getView().addOnAttachStateChangeListener(new WindowDetachListener(this));
        undoSnackbar.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is not attached here (attachToRoot is false) because the fragment manager
        // adds the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_transactions_reimbursement, container, false);

        ((BaseActivity) getActivity()).setShowReimbursed(true);
        ((BaseActivity) getActivity()).setShowPinLock(true);
        // Rebuilds the options menu so that the flags just set on the activity are used.
        getActivity().supportInvalidateOptionsMenu();
        getActivity().setTitle(getString(R.string.reimbursements));
        ((BaseActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back_light);
        addButton = (FloatingActionButton) view.findViewById(R.id.add_button);
        netAmountContainer = view.findViewById(R.id.net_amt_container);
        emptyView = view.findViewById(R.id.loading_bar);
        noDataLayout = view.findViewById(R.id.no_data_layout);
        reimbursableAmountView = (TextView) view.findViewById(R.id.reimbursable_amount_net);
        transactionList = (RecyclerView) view.findViewById(R.id.transactionList);
        transactionList.setHasFixedSize(true);
        transactionList.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        transactionList.setLayoutManager(llm);

        // listener for the show-reimbursed toggle
        ((ReimbursementsActivity) getActivity()).setShowReimbursedListener(new ReimbursedShowListener(this));
        return view;
    }

    @Override
    protected final void loadData () {
        // With no connection nothing is cleared or read, so the data from the previous load stays
        // in place.
        ConnectionSource connectionSource = getConnection();
        if (connectionSource != null) {
            try {
                // The collections are cleared first so that a repeated load does not add the same
                // transactions twice.
                transactionsByMonth.clear();
                monthDates.clear();
                if(transactionsByPosition != null){
                    transactionsByPosition.clear();
                }

                reimbursableTransactions = DaoFactory.getUserTransactionDao(connectionSource, true).getReimbursableSpendList(null, null);

                totalAmount = 0;
                if (!reimbursableTransactions.isEmpty()) {
                    // Uses the default locale; the resulting strings become the keys of
                    // transactionsByMonth.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM yyyy");

                    // Accounts are only queried when there are transactions, so an empty result
                    // leaves the earlier accounts list in place.
                    accounts = DaoFactory.getUserAccountDao(connectionSource, true).queryForAll();

                    for (UserTransaction t : reimbursableTransactions) {
                        totalAmount += t.getAmount();

                        // Dates compare by their millisecond value, so each month start is stored
                        // once. Inserting at index 0 reverses the query order: transactions in
                        // Jan, Jan, Feb give [Feb, Jan].
                        java.util.Date date = DateUtils.startOfMonth(t.getTxnDate());
                        if (!monthDates.contains(date)) {
                            monthDates.add(0, date);
                        }

                        String monthStr = dateFormat.format(t.getTxnDate());
                        List<UserTransaction> transactions = transactionsByMonth.get(monthStr);
                        if (transactions == null) {
                            transactions = new ArrayList<>();
                            transactionsByMonth.put(monthStr, transactions);
                        }
                        transactions.add(t);
                    }

                }
            } catch (Exception e) {
                // Any failure is logged and swallowed, leaving whatever was filled in before the
                // error.
                Log.e("ReimbTxnFragment", "error initializing transactions for reimbursements", e);
            }

        }
    }

    @Override
    public final void refreshData () {

        // A detached fragment has no activity to take resources or views from.
        if (this.getActivity() == null)
            return;

        if (reimbursableTransactions != null && !reimbursableTransactions.isEmpty()) {
            netAmountContainer.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            reimbursableAmountView.setText(Utils.getCurrencyFormatNoDecimals().format(totalAmount));

            // The same list object is handed to TransactionRecyclerAdapter, so it is cleared and
            // refilled in place rather than replaced.
            if (!displayedTransactions.isEmpty()) {
                displayedTransactions.clear();
            }
            if (reimbursableTransactions != null)
                displayedTransactions.addAll(reimbursableTransactions);

            if (!accountsById.isEmpty()) {
                accountsById.clear();
            }
            if (accounts != null) {
                for (UserAccount account : accounts) {
                    accountsById.put(account.getId(), account);
                }
                // Each account that names a parent is added to that parent's linked accounts, when
                // the parent is present in the map.
                for (UserAccount account : accountsById.values()) {
                    String parentId = account.getParentAccountId();
                    if (parentId != null) {
                        UserAccount parentUserAcct = accountsById.get(parentId);
                        if (parentUserAcct != null) {
                            parentUserAcct.addLinkedAccount(account);
                        }
                    }
                }
            }

            // Empty months must be removed before the offsets are computed, or they would get
            // header rows with nothing under them.
            removeEmptyMonths();
            computeMonthOffsets();

            // The adapters, swipe callback and select listener are only created on the first
            // refresh; later refreshes reuse them.
            if (transactionAdapter == null || headerAdapter == null) {
                transactionAdapter = new TransactionRecyclerAdapter(getActivity(), displayedTransactions, accountsById);

                headerAdapter = new ReimbursableGroupAdapter<>(this, getActivity(), transactionAdapter,
                        R.layout.reimbursable_transaction_header_item, R.id.txn_head_name_tv, monthPositions,
                        R.id.txn_head_amount_tv, headerAmounts, transactionsByMonth, R.id.head_amount_tv);

                transactionList.setAdapter(headerAdapter);
                headerAdapter.notifyDataSetChanged();

                ReimbursementSwipeCallback swipeCallback = new ReimbursementSwipeCallback(getActivity(), headerAdapter,
                        true);
                itemTouchHelper = new ItemTouchHelper(swipeCallback);
                itemTouchHelper.attachToRecyclerView(transactionList);
                headerAdapter.setListener(new ReimbursementSelectListener(this));
            } else {
                // Passes the rebuilt header maps to the existing adapter before the data-changed
                // notifications are sent.
                headerAdapter.setHeaders(monthPositions, headerAmounts);
                transactionAdapter.updateData(displayedTransactions, accountsById);
                transactionList.setAdapter(headerAdapter);
                transactionAdapter.notifyDataSetChanged();
                headerAdapter.notifyDataSetChanged();
            }

        } else {
            // Reached when no transactions have loaded yet or the list is empty.
            noDataLayout.setVisibility(View.VISIBLE);
            netAmountContainer.setVisibility(View.GONE);
            reimbursableAmountView.setText(Utils.getCurrencyFormatNoDecimals().format(0));
        }

    }

    final void removeEmptyMonths() {
        Iterator<Date> it = monthDates.iterator();
        while (it.hasNext()) {
            Date startDt = it.next();
            String monthStr = periodUtils.getPeriodKey("month", startDt, null);
            List<UserTransaction> transactions = transactionsByMonth.get(monthStr);
            if (transactions == null || transactions.isEmpty()) {
                // Iterator.remove is used so that the list can shrink during the loop without
                // ConcurrentModificationException.
                it.remove();
                transactionsByMonth.remove(monthStr);
            }
        }
    }

    final void computeMonthOffsets() {
        if (headerAmounts != null) {
            headerAmounts.clear();
        }
        if (monthPositions != null)
            monthPositions.clear();
        //populate month positions
        int offset = 0;
        // Walks monthDates from its last entry to its first, undoing the reversal made in
        // loadData. For month A with 3 transactions and then month B with 2, A's header is at 0
        // with items at 1 to 3, and B's header is at 4 with items at 5 and 6, so headerAmounts
        // becomes {0: sum of A, 4: sum of B}.
        for (int j = monthDates.size() - 1; j >= 0; j--) {
            Date startDt = monthDates.get(j);
            String monthKey = periodUtils.getPeriodKey("month", startDt, null);
            List<UserTransaction> monthlyTransactions = transactionsByMonth.get(monthKey);
            if (monthlyTransactions != null) {
                double totalMonthAmt = 0;
                for (UserTransaction t : monthlyTransactions) {
                    totalMonthAmt += t.getAmount();
                }
                monthPositions.put(monthKey, offset);
                headerAmounts.put(offset, Utils.getCurrencyFormatNoDecimals().format(totalMonthAmt));
                // Moves past this month's transactions plus its own header row.
                offset += (monthlyTransactions.size() + 1);
            }
        }
    }

    /**
     * Subtracts from the given position the number of month headers placed before it.
     *
     * @param mainPosition a position in the adapter, headers included
     * @return the position without the headers before it
     */
    public final int toAdapterPosition(int mainPosition) {
        // Counts the header rows strictly above the given position. With headers at 0 and 4,
        // position 5 has two headers above it and maps to 3, the first transaction of the second
        // month.
        int res = 0;
        for (Map.Entry<String, Integer> entry : monthPositions.entrySet()) {
            if (entry.getValue() < mainPosition)
                res++;
        }

        return mainPosition - res;
    }

    protected final void markReimbursed(final ArrayList<UserTransaction> transactions) {
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        new MarkReimbursedTask(this, transactions).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public final String getPeriodLabel() {
        return getString(R.string.reimbursable);
    }

    /**
     * Created along with the fragment, so every undo snackbar shares this one listener.
     */
    View.OnClickListener undoClickListener = new UndoRemoveClickListener(this);

    public void addTxn(View v) {
        Intent intent = new Intent(getActivity(), AddNeoTransactionActivity.class);
        // Tells the add screen that it was opened from the reimbursable list.
        intent.putExtra("source", getString(R.string.reimbursable));
        startActivity(intent);
    }
}
