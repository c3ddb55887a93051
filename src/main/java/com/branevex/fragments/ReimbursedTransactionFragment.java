/*
 * Shows reimbursed transactions grouped by month, with a header per month carrying that month's
 * total. loadData fetches reimbursed spends and accounts and groups them by month. refreshData
 * links accounts to their parents, drops empty months, computes header positions and totals, then
 * builds or updates the adapters. Headers sit between transactions, so getTransactionIndex maps a
 * list position back to a transaction index. The static helpers let the listener classes read this
 * fragment's fields, run the not-reimbursed task and show the undo snackbar.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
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
import com.branevex.ReimbursableAdapter;
import com.branevex.Utils;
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

public class ReimbursedTransactionFragment extends BaseFragment {


    private ItemTouchHelper itemTouchHelper;

    /**
     * Each newly seen month is inserted at index 0, so this holds months in reverse order of first
     * appearance in the query result.
     */
    ArrayList<Date> monthDates = new ArrayList<>();
    private List<UserTransaction> reimbursedTransactions = new ArrayList<>();
    private List<UserAccount> userAccounts;
    /**
     * Keyed by an "MMM yyyy" string. The month keys built by periodUtils.formatPeriod("month",
     * ...) must produce the same text, or lookups miss and months are dropped.
     */
    Map<String, List<UserTransaction>> transactionsByMonth	= new HashMap<>();
    List<UserTransaction> transactions;
    UserTransaction lastRemovedTransaction = null;
    ReimbursableAdapter<UserTransaction> headerAdapter;
    TransactionRecyclerAdapter transactionAdapter;
    /**
     * Keyed by list position; getTransactionList ignores negative keys.
     */
    HashMap<Integer, UserTransaction> transactionsByPosition = new HashMap<>();
    /**
     * Month key to the list position of its header. headerAmounts uses the same positions as keys.
     */
    Map<String, Integer> headerPositions = new HashMap<>();
    boolean isLoaded = false;
    Map<String, Integer> headerCounts = new HashMap<>();
    boolean isUndoShown = false;
    View noDataLayout;
    private TextView mainText;
    private TextView subText;

    Map<String, UserAccount> accountsById = new CaseInsensitiveMap<>();
    Map<Integer, String> headerAmounts = new ConcurrentHashMap<>();
    boolean isUndoPending = false;
    Snackbar undoSnackbar;
    View.OnClickListener undoListener = new ReimbursedToggleClickListener(this);

    RecyclerView recyclerView;


    public ReimbursedTransactionFragment() {
    }

    /**
     * Runs on the thread pool executor, so it need not wait behind other tasks on AsyncTask's
     * serial executor.
     */
    static void markNotReimbursed(ReimbursedTransactionFragment fragment, ArrayList<UserTransaction> list) {
        new MarkNotReimbursedTask(fragment, list).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Collects the transactions stored under non-negative positions.
     */
    static ArrayList<UserTransaction> getTransactionList(ReimbursedTransactionFragment fragment) {
        // The result follows HashMap iteration order, not list position order.
        ArrayList<UserTransaction> list = new ArrayList<>();
        for (Map.Entry<Integer, UserTransaction> entry : fragment.transactionsByPosition.entrySet()) {
            if (entry.getKey().intValue() >= 0) {
                list.add(entry.getValue());
            }
        }
        return list;
    }

    /**
     * The action runs undoListener. The attach listener lets the fragment react when the snackbar
     * view is attached or removed.
     */
    static void showUndoSnackbar(ReimbursedTransactionFragment fragment) {
        fragment.undoSnackbar = Snackbar.make(fragment.recyclerView, fragment.getString(R.string.marked_not_reimbursed), Snackbar.LENGTH_LONG)
                .setAction(fragment.getString(R.string.undo), fragment.undoListener);
        fragment.undoSnackbar.setActionTextColor(Color.WHITE);
        View snackbarView = fragment.undoSnackbar.getView();
        snackbarView.setTag("section");
        snackbarView.setBackgroundColor(Color.DKGRAY);
        fragment.undoSnackbar.getView().addOnAttachStateChangeListener(new ReimbursedAttachListener(fragment));
        fragment.undoSnackbar.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a ReimbursementsActivity, which is also cast to BaseActivity; otherwise
        // these casts throw.
        super.onCreateView(inflater, container, savedInstanceState);
        ((BaseActivity) getActivity()).setShowReimbursed(false);
        ((BaseActivity) getActivity()).setShowPinLock(false);
        getActivity().supportInvalidateOptionsMenu();
        getActivity().setTitle(getString(R.string.reimbursed));
        ((BaseActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_cancel_light);
        final View v = inflater.inflate(R.layout.fragment_transactions_reimbursement, container, false);
        emptyView = v.findViewById(R.id.loading_bar);
        noDataLayout = v.findViewById(R.id.no_data_layout);
        recyclerView = (RecyclerView) v.findViewById(R.id.transactionList);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        mainText = (TextView) v.findViewById(R.id.reimbursement_main_text);
        subText	= (TextView) v.findViewById(R.id.reimbursement_sub_text);
        ((ReimbursementsActivity) getActivity()).setShowReimbursableListener(new ReimbursableShowListener(this));
        return v;
    }

    @Override
    protected final void loadData() {
        ConnectionSource connectionSource = getConnection();
        if (connectionSource != null) {
            try {
                // Cleared first so repeated loads don't duplicate months or transactions.
                transactionsByMonth.clear();
                monthDates.clear();
                if (transactionsByPosition != null) {
                    transactionsByPosition.clear();
                }
                reimbursedTransactions = DaoFactory.getUserTransactionDao(connectionSource, true).getReimbursedSpendList(null, null);
                if (!reimbursedTransactions.isEmpty()) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy");
                    // Accounts are read only when there is at least one reimbursed transaction.
                    userAccounts = DaoFactory.getUserAccountDao(connectionSource, true).queryForAll();
                    for (UserTransaction spend : reimbursedTransactions) {
                        Date monthStart = DateUtils.startOfMonth(spend.getTxnDate());
                        // Date.equals dedupes months, because every transaction in a month gives
                        // the same start-of-month value.
                        if (!monthDates.contains(monthStart)) {
                            monthDates.add(0, monthStart);
                        }
                        String txnMonth = sdf.format(spend.getTxnDate());
                        List<UserTransaction> txnsForMonth = transactionsByMonth.get(txnMonth);
                        if (txnsForMonth == null) {
                            txnsForMonth = new ArrayList<>();
                            transactionsByMonth.put(txnMonth, txnsForMonth);
                        }
                        txnsForMonth.add(spend);
                    }
                }
            } catch (Exception ex) {
                Log.e("ReimbursedTxnFragment", "error initializing transactions for reimbursements", ex);
            }
        }
    }

    @Override
    public final void refreshData() {
        if (getActivity() != null) {
            if (reimbursedTransactions != null && !reimbursedTransactions.isEmpty()) {
                noDataLayout.setVisibility(View.GONE);
                // A copy, so the adapter's list is separate from the loaded list.
                transactions = new ArrayList<>();

                if (reimbursedTransactions != null) {
                    transactions.addAll(reimbursedTransactions);
                }
                if (!accountsById.isEmpty()) {
                    accountsById.clear();
                }
                if (userAccounts != null) {
                    for (UserAccount ua : userAccounts) {
                        accountsById.put(ua.getId(), ua);
                    }
                    // link each account to its parent account
                    for (UserAccount ua : accountsById.values()) {
                        String parentAccountId = ua.getParentAccountId();
                        if (parentAccountId != null) {
                            UserAccount parentAccount = accountsById.get(parentAccountId);
                            if (parentAccount != null) {
                                parentAccount.addLinkedAccount(ua);
                            }
                        }
                    }
                }
                removeEmptyMonths();
                computeHeaderPositions();
                // The first pass creates the adapters and attaches the swipe helper. Later passes
                // only swap data and headers, so the helper is attached once.
                if (transactionAdapter == null || headerAdapter == null) {
                    transactionAdapter = new TransactionRecyclerAdapter(getActivity(), transactions, accountsById);
                    headerAdapter = new ReimbursableAdapter<>(getActivity(), transactionAdapter, R.layout.reimbursed_transaction_header_item, R.id.txn_head_name_tv, headerPositions,
                            R.id.txn_head_amount_tv, headerAmounts);
                    recyclerView.setAdapter(headerAdapter);
                    headerAdapter.notifyDataSetChanged();
                    ReimbursementSwipeCallback itemTouchHelperCallback = new ReimbursementSwipeCallback(getActivity(), headerAdapter, false);
                    itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
                    itemTouchHelper.attachToRecyclerView(recyclerView);
                    headerAdapter.setListener(new ReimbursedSelectListener(this));
                } else {
                    headerAdapter.setHeaders(headerPositions, headerAmounts);
                    transactionAdapter.updateData(transactions, accountsById);
                    recyclerView.setAdapter(headerAdapter);
                    transactionAdapter.notifyDataSetChanged();
                    headerAdapter.notifyDataSetChanged();
                }
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
                mainText.setText(getString(R.string.no_data_main_text));
                subText.setText(getString(R.string.no_data_sub_text));
            }
        }
    }

    /**
     * Removes months that have no transactions from both monthDates and transactionsByMonth, so
     * computeHeaderPositions gives them no header.
     */
    private void removeEmptyMonths() {
        Iterator<Date> it = monthDates.iterator();
        while (it.hasNext()) {
            Date monthDate = it.next();
            String month = periodUtils.formatPeriod("month", monthDate, null);
            List<UserTransaction> txnsForMonth = transactionsByMonth.get(month);
            if (txnsForMonth == null || txnsForMonth.isEmpty()) {
                it.remove();
                transactionsByMonth.remove(month);
            }
        }
    }

    /**
     * Compute the positions at which to show the section headers
     */
    final void computeHeaderPositions() {
        if (headerAmounts != null) {
            headerAmounts.clear();
        }
        if (headerPositions != null) {
            headerPositions.clear();
        }
        int i = 0;

        for (int m = monthDates.size() - 1; m >= 0; m--) {
            Date monthDate = monthDates.get(m);
            String month = periodUtils.formatPeriod("month", monthDate, null);
            List<UserTransaction> txnsForMonth = transactionsByMonth.get(month);
            double amount = 0;
            if (txnsForMonth != null) {
                for (UserTransaction spend : txnsForMonth) {
                    amount += spend.getAmount();
                }
                headerPositions.put(month, i);
                headerAmounts.put(i, Utils.getCurrencyFormatNoDecimals().format(amount));

                i = txnsForMonth.size() + 1 + i;
            }
        }

    }


    /**
     * Get the index into the transactions, subtracting the count of all
     * headers placed before the given position.
     * @param position  The list view position
     * @return The index into the transactions
     */
    public final int getTransactionIndex(int position) {
        int headersBefore = 0;
        for (Map.Entry<String, Integer> entry : headerPositions.entrySet()) {
            if (entry.getValue() < position) {
                headersBefore++;
            }
        }
        return position - headersBefore;
    }

    @Override
    public final String getPeriodLabel() {
        return getString(R.string.reimbursed);
    }
}
