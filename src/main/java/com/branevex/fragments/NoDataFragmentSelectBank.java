/*
 * Lets the user pick a bank for the no-data flow, then shows the balance of the matching account
 * once it arrives. onCreateView reads the selection type, creates the three broadcast receivers
 * and wires the search toggle. loadData builds the bank lists from the database, and refreshData
 * gives the list chosen by the selection type to the list and search adapters. onResume registers
 * the receivers and, after a balance enquiry, either shows the account dialog or starts a timeout
 * task with a progress dialog. onPause unregisters the receivers.
 */
package com.branevex.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.adapters.BankSearchAdapter;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.UserAccount;
import com.branevex.exceptions.ActivityNullException;
import com.branevex.messages.SmsBankingTask;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoDataFragmentSelectBank extends BaseFragment {

    static String TAG = "NoDataFragmentSelectBank";
    /**
     * Stays -1 until onCreateView reads BANK_SELECTION_TYPE. A value of 0 selects filteredBanks
     * and 1 selects allBanks; any other value makes refreshData do nothing and getActiveBanks
     * return null.
     */
    int bankSelectionType = -1;
    AppCompatAutoCompleteTextView searchBox;
    BaseActivity activity;
    List<Bank> allBanks = null;
    /**
     * Created only when null, so it survives repeated loadData calls, and its "Popular Banks"
     * header is added only when it is first created.
     */
    private List<Bank> popularBanks;
    List<Bank> filteredBanks = null; // banks with balance enquiry or SMS contact details
    private ListView banksList;
    private ProgressDialog progressDialog;
    SmsBankingTask balanceReceiverRegistration;
    /**
     * loadData compares these against Bank.getId. A matching bank that also has enquiry or SMS
     * details joins popularBanks, in database order rather than the order of this array.
     */
    private String[] popularBankIds = {"2c9f8ce54919308901491d7391121332", "2c9f8ce54919308901491d7439341334",
                                      "2c9f8ce54919308901491d7557b61336", "2c9f8ce54919308901491d74ae621335",
                                      "2c9f8ce54919308901491d83f4f3134c"};
    private String[] popularBankNames = {"HDFC", "ICICI", "SBI", "Axis", "PNB"};
    UserAccountDao userAccountDao;

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_data_show_list_of_banks, container, false);
        // getInt returns 0 when the key is absent, which selects the filtered list. The fragment
        // must be created with an arguments bundle.
        bankSelectionType = getArguments().getInt("BANK_SELECTION_TYPE");
        banksList = (ListView) view.findViewById(R.id.banksList);
        try {
            activity = getBaseActivity();
        } catch (ActivityNullException e) {
            Log.e(TAG, "", e);
        }


        // These are static, so each new view replaces the receivers of any earlier instance.
        // onResume and onPause register and unregister whatever these fields hold at that moment.
        accountBalanceReceiver = new NoDataAccountBalanceReceiver(this);
        accountNotFoundReceiver = new NoDataFlowTimeoutReceiver(this);
        smsRegistrationReceiver = new NoDataSmsRegistrationReceiver(this);


        LinearLayout llTop = (LinearLayout) view.findViewById(R.id.selectBankLayout);
        FrameLayout flBox = (FrameLayout) view.findViewById(R.id.searchBxContainer);
        ImageView addSign = (ImageView) view.findViewById(R.id.searchIcon);
        ImageView searchCrossSign = (ImageView) view.findViewById(R.id.removeIcon);
        searchBox = (AppCompatAutoCompleteTextView) view.findViewById(R.id.searchBx);

        // The search icon and the cross icon switch between the search box container and the top
        // layout.
        addSign.setOnClickListener(new NoDataShowSearchClickListener(this, flBox, llTop));
        searchCrossSign.setOnClickListener(new NoDataHideSearchClickListener(this, flBox, llTop));

        activity.logEvent("No Data - Select Bank Screen");
        return view;
    }

    public static BroadcastReceiver accountBalanceReceiver;
    public static BroadcastReceiver accountNotFoundReceiver;
    public static BroadcastReceiver smsRegistrationReceiver;


    /**
     * Finds the first account of type bank or debit-card whose bank name equals the name saved
     * under PROPERTY_NODATAFLOW_BANK. For a match it shows a dialog with logo, name, balance and
     * masked number. With no match it clears PROPERTY_NODATAFLOW_GOT_ACCOUNT_BALANCE instead. It
     * needs userAccountDao, which loadData sets.
     */
    final void showAccountDialog() {
        try {
            UserAccount selectedAccount = null;
            List<UserAccount> userAccounts = userAccountDao.queryForAll();
            for (UserAccount ua : userAccounts) {
                // If no name is saved this is null, so no account can match.
                String bankName = Utils.getString(activity, "PROPERTY_NODATAFLOW_BANK", null);
                Log.d(TAG, "Found ua:" + ua.getDisplayAccountId());
                if (("bank".equals(ua.getType()) || "debit-card".equals(ua.getType())) && bankName != null && bankName.equals(ua.getBankName())) {
                    selectedAccount = ua;
                    break;
                }
            }
            if (selectedAccount != null) {
                Log.e(TAG, "selectedAccount:" + selectedAccount);

                LayoutInflater inflater = activity.getLayoutInflater();
                View dialogContent = inflater.inflate(R.layout.no_data_flow_account_dialog, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity).setView(dialogContent)
                        .setPositiveButton("Done", new NoDataBalanceDoneClickListener(this)).setNegativeButton("Add Account", new NoDataAddBankClickListener(this));
                AlertDialog dialog = alertDialogBuilder.create();

                ImageView bankLogo = (ImageView) dialogContent.findViewById(R.id.bankLogo);
                TextView bankName = (TextView) dialogContent.findViewById(R.id.bankName);
                TextView balanceText = (TextView) dialogContent.findViewById(R.id.balance);
                TextView accountNumber = (TextView) dialogContent.findViewById(R.id.accountNumber);
                bankName.setText(selectedAccount.getBankName() + " Bank");
                balanceText.setText(Utils.getCurrencyFormatNoDecimals().format(selectedAccount.getCurrentBalance()));
                Utils.setBankIcon(activity, bankLogo, selectedAccount, null);
                String id = selectedAccount.getId();
                // For an id "abc-x1234", indexOf("-x") is 3, so the substring starts at 5 and the
                // text shown is "A/c - xxxx1234".
                accountNumber.setText("A/c - xxxx" + id.substring(id.indexOf("-x") + 2));
                // Blocks back and outside taps, so the dialog closes only through Done or Add
                // Account.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                // When a task is held, it is refreshed, and the progress dialog started in
                // onResume is dismissed before the account dialog appears.
                if (balanceReceiverRegistration != null) {
                    balanceReceiverRegistration.refresh();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
                dialog.show();
                Log.d(TAG, "Showed the dialog with account details and unregistering the broadcast receiver.");
            } else {
                Log.e(TAG, "Didn't find any new Bank Account");
                Utils.putBoolean(activity, "PROPERTY_NODATAFLOW_GOT_ACCOUNT_BALANCE", false);
            }
        } catch (SQLException e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Builds the bank lists. filteredBanks keeps only banks with a balance enquiry number or an
     * SMS contact, and popular banks are gathered from those. For selection type 0 the result is
     * the Popular Banks header and popular banks, then the All Banks header, then the sorted
     * filtered banks, ending with "Other". Popular banks therefore appear twice. On any exception,
     * the lists stay as far as they were built.
     */
    @Override
    protected final void loadData() {
        try {
            userAccountDao = DaoFactory.getUserAccountDao(this.getConnection());
            allBanks = DaoFactory.getBankDao(this.getConnection()).queryForAll();
            filteredBanks = new ArrayList<Bank>();
            boolean addHeader = false;
            if (popularBanks == null) {
                popularBanks = new ArrayList<Bank>();
                addHeader = true;
            }
            for (Bank bank : allBanks) {
                if (StringUtils.isNotEmpty(bank.getBalanceEnquiryNumber()) || StringUtils.isNotEmpty(bank.getPrimarySmsContact()) || StringUtils.isNotEmpty(bank.getPrimarySmsContactShort())) {
                    filteredBanks.add(bank);
                    // Once every popular id has a bank, the id scan is skipped. The contains check
                    // keeps a bank from being added twice.
                    if (popularBanks.size() < popularBankIds.length) {
                        for (String id : popularBankIds) {
                            if (bank.getId().equals(id) && !popularBanks.contains(bank)) {
                                popularBanks.add(bank);
                                bank.setIsPopular(true);
                            }
                        }
                    }
                }
            }
            // Only the list for the current selection type is sorted and given the "Other" entry;
            // the other list keeps database order.
            if (bankSelectionType == 0 && filteredBanks != null) {
                Collections.sort(filteredBanks, new BankNameComparator(this));
                filteredBanks.add(new Bank("Other"));
            } else if (1 == bankSelectionType && allBanks != null) {
                Collections.sort(allBanks, new BankNameOrderComparator(this));
                allBanks.add(new Bank("Other"));
            }
            Bank header = new Bank();
            if (addHeader) {
                header.setIsHeader(true);
                header.setName("Popular Banks");
                popularBanks.add(0, header);
            }
            Bank allBankHeader = new Bank();
            allBankHeader.setIsHeader(true);
            allBankHeader.setName("All Banks");
            // Both lists get the same header object. The popular banks are then inserted at index
            // 0, ahead of it, so the popular section ends up on top.
            allBanks.add(0, allBankHeader);
            filteredBanks.add(0, allBankHeader);

            filteredBanks.addAll(0, popularBanks);
            allBanks.addAll(0, popularBanks);
            activity = getBaseActivity();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            // This local filter hides the field of the same name. The variable is reused for three
            // filters with one action each.
            IntentFilter balanceReceiverRegistration = new IntentFilter();
            balanceReceiverRegistration.addAction("ACTION_NODATAFLOW_GOT_ACCOUNT_BALANCE");
            activity.registerReceiver(accountBalanceReceiver, balanceReceiverRegistration);

            balanceReceiverRegistration = new IntentFilter();
            balanceReceiverRegistration.addAction("ACTION_NODATAFLOW_ACCOUNT_BALANCE_NOT_FOUND");
            activity.registerReceiver(accountNotFoundReceiver, balanceReceiverRegistration);

            balanceReceiverRegistration = new IntentFilter();
            balanceReceiverRegistration.addAction("ACTION_NODATAFLOW_SMS_REGISTRATION_DONE");
            activity.registerReceiver(smsRegistrationReceiver, balanceReceiverRegistration);

            boolean waitingForAccountBalance = Utils.getBoolean(activity, "PROPERTY_NODATA_FLOW_BANK_ENQUIRY_CALL_DONE", false);
            // The flag is cleared at once, so each enquiry is handled by only one resume.
            if (waitingForAccountBalance) {
                Utils.putBoolean(activity, "PROPERTY_NODATA_FLOW_BANK_ENQUIRY_CALL_DONE", false);
                boolean alreadyGotAccountBalance = Utils.getBoolean(activity, "PROPERTY_NODATAFLOW_GOT_ACCOUNT_BALANCE", false);
                if (alreadyGotAccountBalance) {
                    showAccountDialog();
                    // Cleared after the dialog is shown, so a later resume does not show it again.
                    Utils.putBoolean(activity, "PROPERTY_NODATAFLOW_GOT_ACCOUNT_BALANCE", false);
                } else {
                    // The timeout task runs on its own thread. The progress dialog is kept in a
                    // field so showAccountDialog and onDestroy can dismiss it.
                    Thread nodataTimeoutThread = new Thread(new NoDataBalanceTimeoutTask(this));
                    nodataTimeoutThread.start();
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Waiting for response...");
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                }

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the three registrations in onResume.
        activity.unregisterReceiver(accountBalanceReceiver);
        activity.unregisterReceiver(accountNotFoundReceiver);
        activity.unregisterReceiver(smsRegistrationReceiver);
    }

    @Override
    public void onDestroy() {
        // Dismissed here so the progress dialog does not outlive the fragment.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public final void refreshData() {
        // Search adapter mode 0 goes with the filtered list and mode 1 with the full list,
        // matching getActiveBanks.
        if (bankSelectionType == 0 && filteredBanks != null) {
            banksList.setAdapter(new BankListAdapter(this, activity, 0, 0, filteredBanks));
            searchBox.setAdapter(new BankSearchAdapter(activity, this, 0));
        } else if (1 == bankSelectionType && allBanks != null) {
            banksList.setAdapter(new BankListAdapter(this, activity, 0, 0, allBanks));
            searchBox.setAdapter(new BankSearchAdapter(activity, this, 1));
        }
    }

    /**
     * Returns null before loadData has built the lists, and for any selection type other than 0 or
     * 1.
     */
    public final List<Bank> getActiveBanks() {
        if (bankSelectionType == 0 && filteredBanks != null) {
            return filteredBanks;
        } else if (1 == bankSelectionType && allBanks != null) {
            return allBanks;
        }
        return null;
    }
}
