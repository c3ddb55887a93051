/*
 * Shows each UserAccount as a spinner row and a drop-down row through one builder, using
 * add_txn_account_item. Cash accounts get a fixed label and icon with no balance. Other accounts
 * show a nickname, or a label built from the bank name and display type. Their icon is set by
 * Utils.setBankIcon from the account and the Bank looked up by name in DataCache, and unless
 * hidden their balance is colored by sign.
 */
package com.branevex;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.activities.BaseActivity;
import com.branevex.cache.DataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.model.Bank;
import com.branevex.db.model.UserAccount;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.List;

public final class UserAccountAdapter extends ArrayAdapter<UserAccount> {

  private List<UserAccount> accounts;

  private BaseActivity activity;

  /**
   * When true, every non-cash row hides its balance.
   */
  private boolean hideBalance;

  private Resources resources;

  private LayoutInflater inflater;

  public UserAccountAdapter(BaseActivity activity, int R_layout_id, List<UserAccount> accounts, boolean hideBalance) {
    super(activity, R_layout_id, accounts);
    this.accounts = accounts;
    this.activity = activity;
    this.hideBalance = hideBalance;
    this.resources = activity.getResources();
    this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public final int getCount() {
    return (accounts == null) ? 0 : accounts.size();
  }

  @Override
  public final View getDropDownView(int i, View view, ViewGroup parent) {
    return buildView(i, view, parent);
  }

  @Override
  public final View getView(int i, View view, ViewGroup parent) {
    return buildView(i, view, parent);
  }

  private View buildView(int i, View view, ViewGroup parent) {

    // A null or empty list returns the passed view unchanged, possibly null.
    if (accounts != null && accounts.size() > 0) {

      if (view == null) {
        view = inflater.inflate(R.layout.add_txn_account_item, parent, false);
      }

      UserAccount ua = accounts.get(i);
      String accountType = ua.getType();
      String accountId = ua.getDisplayAccountId();
      // The Bank may be null when the account's bank name is not in the cache; the label then
      // falls back to the account's own bank name.
      Bank bank = DataCache.getInstance(this.activity).getBanksByName().get(ua.getBankName());

      TextView bankNameTextView = (TextView) view.findViewById(R.id.bank_name);
      TextView accountNameTextView = (TextView) view.findViewById(R.id.account_name);
      ImageView accountIconTextView = (ImageView) view.findViewById(R.id.account_icon);
      TextView currentBalanceTextView = (TextView) view.findViewById(R.id.current_balance);

      // The type must be non-null; comparison ignores case, so "Cash" and "CASH" both match.
      if (accountType.equalsIgnoreCase("cash")) {
        bankNameTextView.setText("Cash Spend/Income");
        accountNameTextView.setText("A/c - " + accountId.toUpperCase());
        accountIconTextView.setImageResource(R.drawable.icon_cash);
        currentBalanceTextView.setVisibility(View.INVISIBLE);
      } else {
        String bankName;
        if (ua != null && StringUtils.isNotEmpty(ua.getNickname())) {
          bankName = ua.getNickname();
          bankNameTextView.setText(bankName);
        } else {
          if (bank != null) {
            bankName = bank.getName();
          } else {
            bankName = ua.getBankName();
          }
          
          // A bank-type account whose name already contains "bank" in any case shows the name
          // alone.
          if (bankName.toLowerCase().contains("bank") && "bank".equalsIgnoreCase(accountType)) {
            
            bankNameTextView.setText(bankName);
            
          } else {
            // Otherwise the label is the name, a space, an optional "Bank ", then the display
            // type. The prefix needs AppConfig.bankPrefixEnabled and neither the name nor the
            // display type containing "bank". With the prefix on, "City" and display type T give
            // "City Bank T".
            String renderedAccountType = Utils.getDisplayStr(accountType, "");
            bankNameTextView.setText(bankName + " " + (AppConfig.bankPrefixEnabled && !bankName.toLowerCase().contains("bank") 
                                                        && ! renderedAccountType.toLowerCase().contains("bank") ? "Bank ":"") + renderedAccountType);
          }
        }
        accountNameTextView.setText("A/c - " + accountId);

        Utils.setBankIcon(activity, accountIconTextView, ua, bank);

        if (this.hideBalance) {
          currentBalanceTextView.setVisibility(View.INVISIBLE);
        } else {
          currentBalanceTextView.setVisibility(View.VISIBLE);
          // Balance is current plus adjusted credit minus adjusted debit: 1000 + 200 - 1500 gives
          // -300, shown as 300 in the debit color.
          double currentBalance = ua.getCurrentBalance() + ua.getAdjustedCredit() - ua.getAdjustedDebit();
          if (currentBalance < 0) {
            currentBalanceTextView.setTextColor(resources.getColor(R.color.debit_color));
            currentBalanceTextView.setText(Utils.getCurrencyFormatNoDecimals().format(currentBalance * -1));
          } else if (currentBalance > 0) {
        	currentBalanceTextView.setTextColor(resources.getColor(R.color.credit_color));
        	currentBalanceTextView.setText(Utils.getCurrencyFormatNoDecimals().format(currentBalance));
          } else {
              currentBalanceTextView.setVisibility(View.GONE);//when current balance is 0 don't show
          }
        }
      }
    }
    return view;
  }
}
