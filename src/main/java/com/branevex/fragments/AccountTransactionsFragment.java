/*
 * Shows transactions and a balance header for one account, or for all accounts when the filter is
 * "All". queryTransactions resolves the filter to an account and collects its id plus the ids of
 * its linked accounts. It loads their transactions between begDate and endDate and stores the
 * resolved account in a field. setupViews, the title methods and getTotalCredits all read that
 * field, so they reflect the most recent query. setupViews derives an estimated balance from the
 * reported balance plus adjustments, then fills the title, icon, balance and period text. The
 * "show_header" and "statement_type" arguments control header visibility and period formatting.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.config.AppConfig;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.filter.UserViewFilter;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AccountTransactionsFragment extends BaseTransactionsFragment {
	private Context context;

	/**
	 * Day plus abbreviated month in the default locale. Used for the last-reported date and for
	 * custom period ranges.
	 */
	SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd MMM");
	private boolean showHeader = true;

    private TextView lastReportedBalanceText;
    private TextView balanceDateLabel2;
    private TextView periodDetailsText;
    private TextView accountTypeText;

    private LinearLayout balanceContainer2;

    private String statementType;

    /**
     * Null when the filter is "All" or matches no account id.
     */
    UserAccount account;

    double currentBalance;

    /**
     * Only recomputed when account is non-null. Otherwise setupViews shows whatever value the
     * previous run left, which that run has already made non-negative.
     */
    double estimatedBalance;

    Date lastUpdatedDate;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = getArguments();
        // When a key is absent, the header is shown and the statement type is "monthly".
        this.showHeader = bundle.containsKey("show_header") ? bundle.getBoolean("show_header"): true;
        statementType = bundle.containsKey("statement_type") ? bundle.getString("statement_type") : "monthly";
        periodDetailsText = (TextView) view.findViewById(R.id.period_details);

        periodDetailsText = (TextView) view.findViewById(R.id.period_details);

        balanceDateLabel2 = (TextView) view.findViewById(R.id.balance_date_label);
        lastReportedBalanceText = (TextView) view.findViewById(R.id.last_reported_balance_text);
		accountTypeText = (TextView) view.findViewById(R.id.account_type_tv);
		balanceContainer2 = (LinearLayout) view.findViewById(R.id.account_balance_container);
        // Hides the account balance container only when the header is off. A layout without that
        // view is tolerated.
        if (!showHeader && balanceContainer2 != null) {
			balanceContainer2.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	protected final List<UserTransaction> queryTransactions() {
		ConnectionSource connection = getConnection();
		if (connection != null) {
			try {

				List<String> accountIds = new ArrayList<String>();

				// "All", in any case, leaves the id list empty and clears account.
				account = null;
				// The filter holds an account id, looked up in accountsById. An id with no match
				// also leaves the list empty and account null.
				if (!"All".equalsIgnoreCase(filter)) {
					account = accountsById.get(filter);
					if (account != null) {
						// The account's own id goes first, followed by each linked account id, so
						// one query covers the account and all its linked accounts.
						accountIds.add(account.getId());
						for (UserAccount linkedAccount : account.getLinkedAccounts()) {
							accountIds.add(linkedAccount.getId());
						}
					}
				}

				return DaoFactory.getUserTransactionDao(connection).getTxnsByAccountIds(accountIds, begDate, endDate);
			} catch (Exception e) {
				// Any failure is logged and the method falls through to an empty list instead of
				// propagating. A missing connection gives the same empty result.
				Log.e("BaseFragment", "error initializing transactions for account: " + filter, e);
			}
		}
		return Collections.emptyList();
	}

	@Override
	protected final boolean isCredit(UserTransaction userTransaction) {
		return super.isCredit(userTransaction);
	}

	@Override
	protected final void setupViews() {
		FragmentActivity activity = getActivity();
		if (activity != null) {

			String bankName = "unknown";
			String accountType = null;
			String accountId = null;

			if(account != null) {
				bankName = account.getBankName();
				accountType = account.getType();
				accountId = account.getDisplayAccountId();


				currentBalance = account.getCurrentBalance();
				lastUpdatedDate = account.getDateCurrentUpdated();



				// Example: a reported balance of 1000, an adjusted credit of 200 and an adjusted
				// debit of 50 give an estimate of 1150.
				estimatedBalance = currentBalance + account.getAdjustedCredit() - account.getAdjustedDebit();
			}

			// Lowercases the name and strips every run of characters outside a-z and 0-9. For
			// example, "My Bank 2" becomes "bank_mybank2", and the default name gives
			// "bank_unknown".
			final String resourceName = "bank_" + bankName.toLowerCase().replaceAll("[^a-z0-9]+", "");
			int bankIcon = activity.getResources().getIdentifier(resourceName, "drawable",getActivity().getPackageName());
			// getIdentifier returns 0 when no such drawable exists. In that case the icon's
			// visibility and image are left untouched.
			if (bankIcon > 0) {
				txnCategoryIcon.setVisibility(View.VISIBLE);
				txnCategoryIcon.setImageResource(bankIcon);
			}

			// Title priority is the nickname first. Next comes the plain bank name when it already
			// contains "bank" and the type is bank. Otherwise the title is the bank name followed
			// by the type label.
			if(account != null && StringUtils.isNotEmpty(account.getNickname())) {
				txnTitle.setText(account.getNickname());
			} else if(bankName.toLowerCase().contains("bank") && "bank".equalsIgnoreCase(accountType)) {
				txnTitle.setText(bankName);
			} else {
				String accountTypeDisplayString = Utils.getDisplayStr(accountType, "");
				String bankAccountTypeDisplayString  = "";
				if(AppConfig.bankPrefixEnabled && StringUtils.isNotEmpty(accountTypeDisplayString) && !bankName.toLowerCase().contains("bank") && !accountTypeDisplayString.toLowerCase().contains("bank")) {
					bankAccountTypeDisplayString  = "Bank ";
				}
				txnTitle.setText(bankName + " " + bankAccountTypeDisplayString + accountTypeDisplayString);
			}

			// The display id follows a masked prefix. For example, "1234" shows as "A/c -
			// xxxx1234".
			txnCategory.setText(accountId != null ? "A/c - xxxx" + accountId : "A/c");

			if(accountTypeText != null) {
				UserViewFilter userViewFilter = UserViewFilter.getInstance();
				if(userViewFilter != null) {
					// The tag is hidden when the user has no business accounts and no business
					// billers. Otherwise a null account, or any label other than "business", shows
					// the personal tag.
					if(userViewFilter.getBusinessAccountIds().size() == 0 && userViewFilter.getBusinessBillerIds().size() == 0) {
						accountTypeText.setVisibility(View.GONE);
					} else {
						accountTypeText.setVisibility(View.VISIBLE);
						String accountSystemLabelId = (account != null) ? account.getSystemLabel() : "personal";
						if("business".equalsIgnoreCase(accountSystemLabelId)) {
							accountTypeText.setText("business".toUpperCase());
							accountTypeText.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_business));
						} else {
							accountTypeText.setText("personal".toUpperCase());
							accountTypeText.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_personal));
						}
					}
				}
			}

			balanceContainer.setVisibility(View.VISIBLE);
            balanceDateContainer.setVisibility(View.VISIBLE);


			// Exact double comparison. The date label is shown only when the estimate equals the
			// reported balance, meaning the adjustments cancel out or are zero.
			if(estimatedBalance != currentBalance) {
				balanceDateLabel2.setVisibility(View.GONE);
			} else {
				balanceDateLabel2.setVisibility(View.VISIBLE);
			}

			// The sign picks the colour and only the magnitude is displayed. For example, -250
			// shows as 250 in the debit colour.
			if (estimatedBalance < 0) {
				estimatedBalance *= -1;
				balanceAmount.setTextColor(getResources().getColor(R.color.debit_color));
			} else {
				balanceAmount.setTextColor(getResources().getColor(R.color.credit_color));
			}

			// Negatives were already flipped above, so only a zero estimate reaches the "not
			// available" text.
			if (estimatedBalance > 0) {
				String balText = Utils.getCurrencyFormat().format(estimatedBalance);
				balanceAmount.setText(balText);
			} else {
				balanceAmount.setText(getString(R.string.balance_not_available));
			}

			// Made non-negative so the comparison below matches the flipped estimate by magnitude.
			if (currentBalance < 0) {
				currentBalance *= -1;
			}


			// With no update date, the date row is hidden. Otherwise it shows either an
			// "Estimated" label with a last-reported line, or the date itself when no adjustment
			// applies.
			if(lastUpdatedDate != null) {
				if(estimatedBalance != currentBalance) {
					if("credit-card".equalsIgnoreCase(accountType)) {
						balanceDate.setText("Estimated O/S");
						lastReportedBalanceText.setText("Last Reported (" + dayMonthFormat.format(lastUpdatedDate)+ "): " + Utils.getCurrencyFormat().format(currentBalance));
						lastReportedBalanceText.setVisibility(View.VISIBLE);
					} else {
						balanceDate.setText("Estimated Bal");
						lastReportedBalanceText.setText("Last Reported (" + dayMonthFormat.format(lastUpdatedDate)+ "): " + Utils.getCurrencyFormat().format(currentBalance));
						lastReportedBalanceText.setVisibility(View.VISIBLE);
					}
				} else {
					balanceDate.setText(dayMonthFormat.format(lastUpdatedDate));
				}
			} else {
				balanceDateContainer.setVisibility(View.GONE);
			}


			if ("credit-card".equalsIgnoreCase(accountType)) {
				balanceLabel.setText("Outstanding: ");
			} else {
				balanceLabel.setText(("bank".equalsIgnoreCase(accountType) ? "Balance" : "Balance") + ": ");
			}

			String totalDebitsLabelStr = getDebitTitle();
			if(totalDebitsLabelStr !=  null) {
				totalDebitsLabel.setVisibility(View.VISIBLE);
				totalDebitsLabel.setText(totalDebitsLabelStr);
			} else {
				totalDebitsLabel.setVisibility(View.VISIBLE);
			}

			// Monthly statements use the shared period formatter. Any other type shows a "dd MMM -
			// dd MMM" range from begDate to endDate.
			if("monthly".equalsIgnoreCase(statementType)) {
				periodDetailsText.setText(periodUtils.formatPeriod(periodType, begDate, endDate));
			} else {
				periodDetailsText.setText(dayMonthFormat.format(begDate) + " - " + dayMonthFormat.format(endDate));
			}


			// Sets the list height to the sum of its rows, so every row is laid out at once.
			fitListViewHeight(transactionList);

			// The whole fragment view becomes visible only after every field above is filled.
			if (getView() != null) {
				getView().setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected final boolean showsCreditTotal() {
		// The credit total is hidden for credit cards only when the header is off. In every other
		// case it is shown.
		if (account != null && "credit-card".equalsIgnoreCase(account.getType())) {
			return showHeader;
		} else {
			return true;
		}
	}

	@Override
	protected final boolean showsDebitTotal() {
		return true;
	}

	@Override
	protected final String getDebitTitle() {
		return account == null ? "Spend" : "credit-card".equalsIgnoreCase(account.getType()) ? "Spend"
				: "bank".equalsIgnoreCase(account.getType()) ? "Spend/Transfers" : "Spend";
	}

	@Override
	protected final String getCreditTitle() {
		// Credit cards show "Available" here, which pairs with the available-limit figure that
		// getTotalCredits returns for them.
		return account == null ? "Deposits" : "credit-card".equalsIgnoreCase(account.getType()) ? "Available"
				: "bank".equalsIgnoreCase(account.getType()) ? "Salary/Deposits" : "Deposits";
	}

	@Override
	protected final int getLayoutId () {
		return R.layout.fragment_transactions_account;
	}

	@Override
	protected final boolean showsCategoryIcon() {
		return true;
	}

	@Override
	protected final boolean showsTransfersToggle() {
		return false;
	}

	@Override
	public final double getTotalCredits() {
		// For credit cards, the total is the available amount minus adjusted debits plus adjusted
		// credits. For example, 5000 - 300 + 100 gives 4800.
		if (account == null)
			return super.getTotalCredits();
		else
			return ("credit-card".equalsIgnoreCase(account.getType())) ?
					account.getCurrentAvailable() - account.getAdjustedDebit() + account.getAdjustedCredit()
                    : super.getTotalCredits();
	}

	@Override
	public final double getTotalDebits() {
		return super.getTotalDebits();
	}
}
