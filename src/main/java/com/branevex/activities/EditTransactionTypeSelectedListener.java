/*
 * Reconfigures the edit screen each time a transaction type is picked. In order, it fills the
 * merchant field or sets its hint, shows or hides the reimbursable switch and split controls,
 * forces or resets the category, and shows either the loan fragment or the paid-to section. Later
 * steps read activity state that earlier ones wrote, such as reimbursableSwitch and
 * splitButtonEnabled. The category reset compares against selectedCategoryType left by the
 * previous selection.
 */
package com.branevex.activities;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.branevex.cache.DataCache;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

class EditTransactionTypeSelectedListener
  implements AdapterView.OnItemSelectedListener
{
  final EditNeoTransactionActivity activity;

  EditTransactionTypeSelectedListener(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    // Unlike the account spinner, the position maps straight onto txnTypeList with no offset.
    if (position >= 0)
    {
      Log.i("WhizLib", "Setting item selected at: " + position);
      String txnType = this.activity.txnTypeList.get(position);
      this.activity.txnTypeTV.setText(txnType);
      String merchantName = this.activity.merchantNameText.getText().toString();
      // Cash types prefill a fixed merchant only when the field is empty or holds the opposite
      // cash label, so a merchant the user typed is kept; switching from Cash Withdrawal Reversal
      // to Cash Withdrawal turns "Cash Reversal" into "Cash Withdrawal".
      if (("Cash Withdrawal".equalsIgnoreCase(txnType)) && ((StringUtils.isEmpty(merchantName)) || (merchantName.equalsIgnoreCase("Cash Reversal"))))
      {
        this.activity.merchantNameText.setText("Cash Withdrawal");
      }
      else if (("Cash Withdrawal Reversal".equalsIgnoreCase(txnType)) && ((StringUtils.isEmpty(merchantName)) || (merchantName.equalsIgnoreCase("Cash Withdrawal"))))
      {
        this.activity.merchantNameText.setText("Cash Reversal");
      }
      else
      {
        // Leaving the cash types clears an auto-filled cash label so it does not carry over as a
        // real merchant.
        if ((!StringUtils.isEmpty(merchantName)) && (("Cash Reversal".equalsIgnoreCase(merchantName)) || ("Cash Withdrawal".equalsIgnoreCase(merchantName))))
          this.activity.merchantNameText.setText("");
        // Types that bring money in get a "Received From" hint and those that send it out get
        // "Paid To"; a type matched by none of these keeps the current hint.
        if (("Income".equalsIgnoreCase(txnType)) || ("Refund".equalsIgnoreCase(txnType)) || ("Transfer from another account".equalsIgnoreCase(txnType)) || ("Loan taken".equalsIgnoreCase(txnType)) || ("Loan payment/Dues received".equalsIgnoreCase(txnType)))
        {
          this.activity.merchantNameText.setHint("Received From...");
        }
        else if (("Spend".equalsIgnoreCase(txnType)) || ("Transfer to another account".equalsIgnoreCase(txnType)) || ("Loan given".equalsIgnoreCase(txnType)) || ("Loan/Dues paid".equalsIgnoreCase(txnType)) || ("cc-bill-payment".equalsIgnoreCase(txnType)))
        {
          this.activity.merchantNameText.setHint("Paid To...");
        }
        else if ("Credit Card Payment".equalsIgnoreCase(txnType))
        {
          // A credit card payment gets the incoming hint on a credit-card account, and the
          // outgoing hint on any other account or when no account is loaded.
          if ((this.activity.userAccount != null) && ("credit-card".equalsIgnoreCase(this.activity.userAccount.getType())))
            this.activity.merchantNameText.setHint("Received From...");
          else
            this.activity.merchantNameText.setHint("Paid To...");
        }
      }
      if ("Spend".equalsIgnoreCase(txnType))
      {
        // Reimbursable is unchecked and hidden when a split is enabled and active, when no account
        // is loaded, or for a business account. Here userAccount null is tested before
        // getSystemLabel, which avoids a null dereference.
        if (((this.activity.splitButtonEnabled) && (this.activity.splitNewGroupFragment != null) && (this.activity.splitNewGroupFragment.isSplitEnabled())) || (this.activity.userAccount == null) || ("business".equalsIgnoreCase(this.activity.userAccount.getSystemLabel())))
        {
          this.activity.reimbursableSwitch.setChecked(false);
          this.activity.reimbursableLayout.setVisibility(View.GONE);
        }
        else if ((this.activity.userAccount != null) && ("personal".equalsIgnoreCase(this.activity.userAccount.getSystemLabel())))
        {
          this.activity.reimbursableLayout.setVisibility(View.VISIBLE);
          if (this.activity.reimbursableSwitch.isChecked())
          {
            this.activity.splitButtonEnabled = false;
            this.activity.iconSplit.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_split_disabled));
          }
          else
          {
            this.activity.splitButtonEnabled = true;
            this.activity.iconSplit.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_split_active));
            this.activity.splitTxnContainer.setVisibility(View.VISIBLE);
          }
        }
      }
      else
      {
        // Any type other than Spend drops the in-memory split members and disables splitting, so a
        // split started under Spend is not kept.
        this.activity.reimbursableSwitch.setChecked(false);
        this.activity.reimbursableLayout.setVisibility(View.GONE);
        this.activity.splitGroupMembersInMemory = null;
        this.activity.meInMemory = null;
        this.activity.splitButtonEnabled = false;
        this.activity.iconSplit.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_split_disabled));
        this.activity.splitTxnContainer.setVisibility(View.GONE);
      }
      // Read before selectedCategoryType is overwritten below, so the later branch can compare the
      // old and new category types.
      String categoryType = this.activity.getCurrentCategoryType();
      // Cash and loan types force a fixed category and lock the picker; if the category lookup
      // returns null, the default category is used instead.
      if (("Cash Withdrawal".equalsIgnoreCase(txnType)) || ("Cash Withdrawal Reversal".equalsIgnoreCase(txnType)))
      {
        DataCache dataCache = DataCache.getInstance(this.activity);
        String categoryId = dataCache.getCategoryId("Cash Withdrawal", "expense");
        this.activity.selectedCategory = dataCache.getCategoriesById().get(categoryId);
        if (this.activity.selectedCategory == null)
          this.activity.selectedCategory = dataCache.getDefaultCategory();
        this.activity.setCategoryIcon();
        this.activity.selectCategoryLayout.setClickable(false);
      }
      else if (("Loan taken".equalsIgnoreCase(txnType)) || ("Loan payment/Dues received".equalsIgnoreCase(txnType)))
      {
        DataCache dataCache = DataCache.getInstance(this.activity);
        String categoryId = dataCache.getCategoryId("Loan", "transfer-in");
        this.activity.selectedCategory = dataCache.getCategoriesById().get(categoryId);
        if (this.activity.selectedCategory == null)
          this.activity.selectedCategory = dataCache.getDefaultCategory();
        this.activity.setCategoryIcon();
        this.activity.selectCategoryLayout.setClickable(false);
      }
      else if (("Loan given".equalsIgnoreCase(txnType)) || ("Loan/Dues paid".equalsIgnoreCase(txnType)))
      {
        DataCache dataCache = DataCache.getInstance(this.activity);
        String categoryId = dataCache.getCategoryId("Loan", "transfer-out");
        this.activity.selectedCategory = dataCache.getCategoriesById().get(categoryId);
        if (this.activity.selectedCategory == null)
          this.activity.selectedCategory = dataCache.getDefaultCategory();
        this.activity.setCategoryIcon();
        this.activity.selectCategoryLayout.setClickable(false);
      }
      else
      {
        // A bill payment forces its category but leaves the picker clickable. Other types reset to
        // the default only when the category type changed, so a choice within the same type
        // survives.
        if ("Credit Card bill payment".equalsIgnoreCase(txnType))
        {
          DataCache dataCache = DataCache.getInstance(this.activity);
          String categoryId = dataCache.getCategoryId("CC Bill Payment", "transfer-out");
          this.activity.selectedCategory = dataCache.getCategoriesById().get(categoryId);
          if (this.activity.selectedCategory == null)
            this.activity.selectedCategory = dataCache.getDefaultCategory();
          this.activity.setCategoryIcon();
        }
        else if (!this.activity.selectedCategoryType.equalsIgnoreCase(categoryType))
        {
          this.activity.selectedCategory = DataCache.getInstance(this.activity).getDefaultCategory();
          this.activity.setCategoryIcon();
        }
        this.activity.selectCategoryLayout.setClickable(true);
      }
      this.activity.selectedCategoryType = categoryType;
      // Loan types show the loan fragment. All other types hide the contact picker, remove any
      // loan fragment and show the paid-to section.
      if (("Loan taken".equalsIgnoreCase(txnType)) || ("Loan given".equalsIgnoreCase(txnType)) || ("Loan payment/Dues received".equalsIgnoreCase(txnType)) || ("Loan/Dues paid".equalsIgnoreCase(txnType)))
      {
        this.activity.showLoanFragment(txnType, false);
      }
      else
      {
        this.activity.contactSelectionContainer.setVisibility(View.GONE);
        if (this.activity.loanDetailsFragment != null)
        {
          this.activity.getSupportFragmentManager().beginTransaction().remove(this.activity.loanDetailsFragment).commit();
          // Nulling the reference after removal stops the next type change from trying to remove
          // the same fragment again.
          this.activity.loanDetailsFragment = null;
        }
        this.activity.paidToContainer.setVisibility(View.VISIBLE);
      }
    }
  }

  public void onNothingSelected(AdapterView<?> parent)
  {
  }
}
