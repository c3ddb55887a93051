/*
 * Lets the user pick the other party to a loan, either taken from an existing loan transaction or
 * chosen through a contact search box. onCreateView reads the loan type, transaction id, edit flag
 * and account ids from the arguments and wires the views. loadData finds meContact and
 * selectedContact in the database, and refreshData then sets the search hint and shows the chosen
 * contact. contactSelected handles a pick from the search box and rejects the user's own number.
 * From a stored preference it either sets notifyOnLoan or asks the user.
 */
package com.branevex.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.adapters.ContactSearchAdapter;
import com.branevex.db.ContactDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.ContactType;
import com.branevex.db.model.User;
import com.branevex.db.model.UserTransaction;
import com.branevex.exceptions.ActivityNullException;
import com.branevex.utils.ContactUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.sql.SQLException;

public class LoanDetailsFragment extends BaseSplitSpendFragment {

    AppCompatAutoCompleteTextView searchBox ;
    ImageView profilePic;
    TextView contactName;
    ImageView removeContactIcon;
    String loanType;
    /**
     * getInt returns 0 when the key is absent, and loadData treats any value of 0 or less as
     * having no existing transaction.
     */
    int loanTxnId = -1;
    LinearLayout selectedContactContainer;
    View searchContainer;
    /**
     * Set only when a loan transaction id is passed in the arguments.
     */
    UserTransaction transaction;

    private String senderAccountId;
    private String receiverAccountId;
    private boolean disableEdit = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The inflater passed in is replaced by one made from the hosting activity.
        inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.loan_details_fragment, parent, false);
        loanType = getArguments().getString("PROPERTY_LOAN_TYPE");
        loanTxnId = getArguments().getInt("PROPERTY_LOAN_TXN_ID");
        this.disableEdit = getArguments().getBoolean("DISABLE_EDIT");
        senderAccountId = getArguments().getString("PROPERTY_SENDER_ACCOUNT_ID");
        receiverAccountId = getArguments().getString("PROPERTY_RECEIVER_ACCOUNT_ID");


        searchContainer = view.findViewById(R.id.searchBxContainer);
        searchBox = (AppCompatAutoCompleteTextView)view.findViewById(R.id.searchBx);
        selectedContactContainer = (LinearLayout)view.findViewById(R.id.selectedContactContainer);
        profilePic = (ImageView)view.findViewById(R.id.profilePic);
        contactName = (TextView)view.findViewById(R.id.contactName);
        removeContactIcon = (ImageView)view.findViewById(R.id.removeContact);
        ImageView refreshIcon = (ImageView)view.findViewById(R.id.refreshIcon);
        ContactSearchAdapter adapter = new ContactSearchAdapter(getActivity(), this, false);
        searchBox.setAdapter(adapter);
        refreshIcon.setOnClickListener(new LoanRefreshClickListener(
                LoanDetailsFragment.this));


        return view;
    }


    @Override
    protected final void loadData() {
        try {
            ContactDao contactDao = DaoFactory.getContactDao(getConnection());
            meContact = contactDao.getFirstMeContact();
            String selectedContactId = null;

            if(loanTxnId > 0) {
               transaction = DaoFactory.getUserTransactionDao(getConnection()).queryForId(loanTxnId);
                boolean giveLoan = false;
                boolean takeLoan = false;
                if(transaction != null){
                    // For loan-given-returned or loan-taken the other party is the sender account.
                    // For loan-taken-returned or loan-given it is the receiver. Any other subtype
                    // leaves selectedContactId null.
                    if(transaction.getMsgSubType().equalsIgnoreCase("loan-given-returned") || transaction.getMsgSubType().equalsIgnoreCase("loan-taken")){
                        giveLoan = true;
                    }
                    if(transaction.getMsgSubType().equalsIgnoreCase("loan-taken-returned") || transaction.getMsgSubType().equalsIgnoreCase("loan-given")){
                        takeLoan = true;
                    }
                }

                if(giveLoan){
                    selectedContactId = transaction.getSenderAccountId();
                }else{
                    if(takeLoan){
                        selectedContactId = transaction.getReceiverAccountId();
                    }
                }
            }else {
                // Without a transaction, a non-empty sender account id is preferred over the
                // receiver account id.
                if (StringUtils.isNotEmpty(senderAccountId)){
                    selectedContactId = senderAccountId;
                }else if (StringUtils.isNotEmpty(receiverAccountId)){
                    selectedContactId = receiverAccountId;
                }
            }

           if(StringUtils.isNotEmpty(selectedContactId)){
                // The account id is used directly as the contact id for the lookup.
                selectedContact = contactDao.queryForId(selectedContactId);
            }

        } catch (SQLException e) {
            // An SQL failure is only logged, and any contact fields already set are kept.
            Log.e("BaseFragment", "", e);
        }
    }


    @Override
    public final void refreshData() {
        // Only these two loan types count as money going out. Every other type, including null,
        // gets the Received from hint.
        if("Loan given".equals(loanType) || "Loan/Dues paid".equals(loanType)){
            searchBox.setHint("Paid to");
        }else {
            searchBox.setHint("Received from");
        }
        // When no contact is selected, the container visibilities are not changed here.
        if(selectedContact != null){
            selectedContactContainer.setVisibility(View.VISIBLE);
            searchContainer.setVisibility(View.GONE);
            ContactUtils.setContactImage(getActivity(), profilePic, selectedContact.getProfilePicture(), R.drawable.ic_split_profile_pic_generic, 32);
            contactName.setText(selectedContact.getName());
        }
        // In read-only mode both the search box and the remove icon are hidden, so the selected
        // contact cannot be changed.
        if(this.disableEdit){
            searchContainer.setVisibility(View.GONE);
            removeContactIcon.setVisibility(View.GONE);
        }else {
            removeContactIcon.setVisibility(View.VISIBLE);
            removeContactIcon.setOnClickListener(new LoanHideDetailsClickListener(
                    LoanDetailsFragment.this));
        }
    }

    @Override
    public final boolean hasValidSplit() {
        // This fragment never reports a valid split.
        return false;
    }

    @Override
    public void contactSelected(ContactType contactType) {
        User loggedInUser = null;
        try {
            // If the activity is gone, loggedInUser stays null and the pick is ignored.
            loggedInUser = getBaseActivity().getLoggedInUser();
            Utils.hideKeyboard(getBaseActivity(),searchBox.getWindowToken());
        } catch (ActivityNullException e) {
            Log.e("BaseFragment", "", e);
        }
        if (null != loggedInUser) {
            // Comparing phone numbers stops the user from picking themselves. Only the alert is
            // shown, and the selection is left unchanged.
            if (loggedInUser.getPhoneNumber().equals(((Contact) contactType).getPhoneNumber())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Alert").setMessage("Please select a contact other than yourself.").setNeutralButton("Ok", new LoanDialogDismissListener(LoanDetailsFragment.this)).show();
            } else {

                searchContainer.setVisibility(View.GONE);
                selectedContactContainer.setVisibility(View.VISIBLE);
                ContactUtils.setContactImage(getActivity(), profilePic, ((Contact) contactType).getProfilePicture(), R.drawable.ic_split_profile_pic_generic, 32);
                contactName.setText(contactType.getName());
                selectedContact = (Contact) contactType;
                try {
                    // The picked contact is reloaded from the database by phone number so that
                    // stored fields, such as the loan notification flag, are current. If the query
                    // fails, the adapter's copy is kept.
                    selectedContact = DaoFactory.getContactDao(getConnection()).queryForId(selectedContact.getPhoneNumber());
                } catch (SQLException e) {
                    Log.e("BaseFragment", "", e);
                }

                // The preference defaults to 1. A value of 2 turns notification off and 3 turns it
                // on. A value of 1 asks only when the contact's isSendLoanNotification is false.
                // Any other value, or 1 with that flag true, leaves notifyOnLoan as it was.
                int notifyOnLoanPropertyValue = Utils.getInt(getActivity(), "PROPERTY_KEEP_ISSUING_LOAN_NTF", 1);
                if (2 == notifyOnLoanPropertyValue) {
                    notifyOnLoan = false;
                } else if (3 == notifyOnLoanPropertyValue) {
                    notifyOnLoan = true;
                } else  if(1 == notifyOnLoanPropertyValue && !selectedContact.isSendLoanNotification()){
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View loanNtfView = inflater.inflate(R.layout.loan_notification_view, null);
                    final TextView loanNtfMsg = (TextView) loanNtfView.findViewById(R.id.loanNtfMsg);
                    final TextView doNotNotify = (TextView) loanNtfView.findViewById(R.id.doNotNotifyBtn);
                    final TextView notify = (TextView) loanNtfView.findViewById(R.id.notifyBtn);
                    final CheckBox chkBox = (CheckBox) loanNtfView.findViewById(R.id.checkbox);
                    loanNtfMsg.setText("Would you like to notify " + selectedContact.getFirstName() + " with a message about the loan");
                    // The prompt cannot be cancelled, so it closes only through the notify or
                    // do-not-notify listeners, which receive the dialog and the checkbox.
                    final AlertDialog ntfDlg = new AlertDialog.Builder(getActivity()).setView(loanNtfView).setCancelable(false).create();
                    notify.setOnClickListener(new LoanKeepNotifyOnListener(this,ntfDlg,chkBox));
                    doNotNotify.setOnClickListener(new LoanKeepNotifyOffListener(this,ntfDlg,chkBox));
                    ntfDlg.show();
                }
            }
        }
    }

    @Override
    public final void onAmountsChanged(double userOwes, double otherOwes) {

    }

    /**
     * Filled by loadData or contactSelected and read through getSelectedContact.
     */
    Contact selectedContact;
    /**
     * Set in loadData from getFirstMeContact.
     */
    Contact meContact;
    /**
     * Starts false, and contactSelected sets it from the preference.
     */
    public boolean notifyOnLoan;

    public final Contact getSelectedContact(){
        return selectedContact;
    }

}
