/*
 * Shows one split account's balance with another contact above a vertical stack of per-month
 * transaction cards. loadData finds the user's own contact, then the latest and earliest split
 * transaction dates between that contact's phone number and this account. refreshData adds the
 * first card for the month of the latest date, fills the owes label, amount and picture, and
 * reloads cards already added. Older months are appended through addMonthFragment, which helper
 * listeners reach through the static appendMonthFragment. userAccount and otherContact are
 * dereferenced without null checks, so both must be set before data loads.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.activities.AddTransactionActivity;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.db.SplitTransactionDao;
import com.branevex.db.SplitTransactionDataDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBiller;
import com.branevex.utils.ContactUtils;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.views.CustomScrollView;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SplitAccountTransactionsFragment extends BaseFragment {

    private ImageView profilePic;
    private TextView owesLabel;
    private TextView totalAmountView;
    private Button markReceivedButton;
    private ImageButton addButton;
    CustomScrollView scrollView;
    private LinearLayout monthlyCardsContainer;
    LinearLayout pullToUpdateLayout;

    /**
     * Cards in the order they were added; the first card, which has a header, replaces the
     * container contents and later cards are appended below it.
     */
    List<SplitAccountTransactionsOfAMonthFragment> monthFragments = new ArrayList<SplitAccountTransactionsOfAMonthFragment>();

    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");

    /**
     * Keys are compared ignoring case.
     */
    private CaseInsensitiveMap<UserBiller> billers = new CaseInsensitiveMap<>();

    /**
     * Epoch milliseconds written by loadData; they stay -1 until a query succeeds.
     */
    long earliestTxnDate = -1;
    long latestTxnDate = -1;

    UserAccount userAccount;
    Contact otherContact;
    private Contact meContact;

    UserAccountDao userAccountDao = null;
    SplitTransactionDataDao splitTxnDataDao = null;
    String accountId = null;

    /**
     * Adds a card without a header for beginDate; only beginDate and accountId are passed on to
     * the card.
     */
    static void appendMonthFragment(SplitAccountTransactionsFragment fragment, Date beginDate, Date endDate, String accountId, boolean headerRequired) {
        fragment.addMonthFragment(beginDate, accountId, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_split_transactions_accounts, container, false);
        // getArguments is dereferenced, so the fragment must be given arguments before its view is
        // created.
        accountId= getArguments().getString("PROPERTY_SPLIT_USER_ACCOUNT_ID");
        profilePic = (ImageView) view.findViewById(R.id.profilePic);
        owesLabel = (TextView) view.findViewById(R.id.iOweLabel);
        totalAmountView = (TextView) view.findViewById(R.id.totalAmount);
        markReceivedButton = (Button) view.findViewById(R.id.markAsReceivedBtn);
        monthlyCardsContainer = (LinearLayout) view.findViewById(R.id.monthlyAccountCardsContainer);
        pullToUpdateLayout = (LinearLayout) view.findViewById(R.id.pull_to_update_layout);
        addButton = (ImageButton) view.findViewById(R.id.add_button);
        addButton.setOnClickListener(new SplitAccountAddClickListener( SplitAccountTransactionsFragment.this));
        scrollView = (CustomScrollView) view.findViewById(R.id.transactions_scroll);
        // The pull-to-update layout slides up over one second each time the view is created.
        Animation slide_up = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_up);
        slide_up.setDuration(1000);
        pullToUpdateLayout.startAnimation(slide_up);
        pullToUpdateLayout.setVisibility(View.VISIBLE);

        return view;
    }


    @Override
    protected final void loadData() {
        try {
            // Both DAOs come from getConnection(); on SQLException the error is logged and both
            // dates keep their previous values.
            SplitTransactionDao dao = DaoFactory.getSplitTransactionDao(getConnection());
            DaoFactory.getSplitTransactionDataDao(getConnection());

            meContact = DaoFactory.getContactDao(getConnection()).getFirstMeContact();
            latestTxnDate = dao.getLatestTxnDateByPayerAndPayee(meContact.getPhoneNumber(), userAccount.getId());
            earliestTxnDate = dao.getEarliestTxnDateByPayerAndPayee(meContact.getPhoneNumber(), userAccount.getId());
        } catch (SQLException e) {
            Log.e("SplitATxnsFragment", "", e);
        }
    }

    @Override
    public final void refreshData() {
        // setup start and end date for querying
        if (userAccount != null) {
            // Only the first refresh adds a card: begDate and endDate become the month that
            // contains latestTxnDate, and that card gets the header.
            if(monthFragments.size() == 0) {
                begDate = DateUtils.startOfMonth(new Date(latestTxnDate) );
                endDate = DateUtils.endOfMonth(new Date(latestTxnDate));
                addMonthFragment(begDate, userAccount.getId(), true);
            }
        }

        if (scrollView != null) {
            scrollView.setScrollOffset(0);
            // Each refresh resets the scroll offset to 0 and sets a new bottom-reached listener.
            scrollView.setOnBottomReachedListener(new SplitAccountBottomReachedListener(this));
        }

        if(StringUtils.isNotEmpty(otherContact.getProfilePicture())) {
            Bitmap bitmap = ContactUtils.loadContactPhoto(getActivity(), getActivity().getContentResolver(), otherContact.getProfilePicture());
            if (bitmap != null) {
                profilePic.setImageBitmap(bitmap);
            }
        }

        // A negative balance reads as money owed to the contact and shows its absolute value in
        // the debit color, so -250 shows 250; zero or a positive balance shows as owed to me in
        // the credit color.
        if(userAccount.getCurrentBalance() < 0) {
            owesLabel.setText("I owe " + userAccount.getName());
            totalAmountView.setText(Utils.getCurrencyFormatNoDecimals().format(userAccount.getCurrentBalance() * -1));
            totalAmountView.setTextColor(getResources().getColor(R.color.debit_color));
        } else {
            owesLabel.setText(userAccount.getName() + " owes me");
            totalAmountView.setText(Utils.getCurrencyFormatNoDecimals().format(userAccount.getCurrentBalance()));
            totalAmountView.setTextColor(getResources().getColor(R.color.credit_color));
        }

        // Every card already added reloads, not just the newest. A card still waiting to be added
        // has not read its arguments yet; it loads when it resumes.
        for(SplitAccountTransactionsOfAMonthFragment aMonth : monthFragments) {
            if (aMonth.isAdded()) {
                aMonth.startLoad();
            }
        }
    }

    final void addMonthFragment(Date theMonth, String accountId, boolean headerRequired) {
        Bundle params = new Bundle();
        // The month goes in as epoch milliseconds; the header flag is put after setArguments and
        // still reaches the card because the same Bundle object is held.
        params.putLong("PROPERTY_SPLIT_PERIOD_BEGIN_DATE", theMonth.getTime());
        params.putString("PROPERTY_SPLIT_USER_ACCOUNT_ID",accountId );
        SplitAccountTransactionsOfAMonthFragment aMonth = new SplitAccountTransactionsOfAMonthFragment();
        aMonth.setArguments(params);
        if(headerRequired) {
            params.putBoolean("PROPERTY_SPLIT_TXNS_HEADER_REQUIRED",true);
            // commitAllowingStateLoss lets the transaction run even after the activity has saved
            // its state, at the cost that it may not survive a restore; a header card replaces
            // every card in the container, while other cards are added below.
            getFragmentManager().beginTransaction().replace(R.id.monthlyAccountCardsContainer, aMonth).commitAllowingStateLoss();
        } else {
            params.putBoolean("PROPERTY_SPLIT_TXNS_HEADER_REQUIRED",false);
            getFragmentManager().beginTransaction().add(R.id.monthlyAccountCardsContainer, aMonth).commitAllowingStateLoss();
        }
        // The card is tracked before its transaction runs, which is why refreshData checks isAdded
        // before loading it.
        monthFragments.add(aMonth);
    }

    /**
     * Opens AddTransactionActivity and passes the activity title as the source extra.
     */
    public void addTxn(View view){
        Intent intent = new Intent(getActivity(), AddTransactionActivity.class);
        intent.putExtra("source",getActivity().getTitle());
        startActivity(intent);
    }
}
