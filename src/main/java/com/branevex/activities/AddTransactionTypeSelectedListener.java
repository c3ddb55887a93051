/*
 * Reacts to a choice in the transaction-type spinner and brings the rest of the add-transaction
 * form in line with it. It first turns the spinner position into a type name using the array that
 * matches the account: cash, credit card, or any other. It then locks or resets the category,
 * adjusts the merchant text and its hint, and switches the reimbursement and split controls. Last,
 * it shows or removes the loan details. Every step reads and writes activity fields, so the order
 * matters. The previous category type is compared before it is overwritten, and the loan step
 * comes last because it may reset the spinner and leave for phone verification.
 */
package com.branevex.activities;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.branevex.cache.DataCache;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

class AddTransactionTypeSelectedListener
  implements AdapterView.OnItemSelectedListener
{
  final AddNeoTransactionActivity activity;

  AddTransactionTypeSelectedListener(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    // A negative position returns before it can index the type arrays.
    if (position < 0)
      return;
    Log.i("WhizLib", "Setting item selected at: " + position);
    String transactionType;
    if (this.activity.userAccount != null)
    {
      // The account id "cash" is checked before the type "credit-card". So an account with id cash
      // always uses cashAccountTransactionTypes, whatever its type.
      if ("cash".equalsIgnoreCase(this.activity.userAccount.getId()))
        transactionType = this.activity.cashAccountTransactionTypes[position];
      else if ("credit-card".equalsIgnoreCase(this.activity.userAccount.getType()))
        transactionType = this.activity.creditAccountTransactionTypes[position];
      else
        transactionType = this.activity.debitAccountTransactionTypes[position];
    }
    else
    {
      // With no account, the type is always Spend, whatever position was picked.
      transactionType = "Spend";
    }
    this.activity.txnTypeTV.setText(transactionType);
    // This is read after the type label is set and before selectedCategoryType is overwritten, so
    // the last branch below can compare the previous category type with the current one.
    String categoryType = this.activity.getCurrentCategoryType();
    // Cash withdrawals and loans force a fixed category, looked up by name and kind. The default
    // category is used when the cache lacks it, and the selector is made unclickable so the user
    // cannot change it.
    if ((transactionType.equalsIgnoreCase("Cash Withdrawal")) || (transactionType.equalsIgnoreCase("Cash Withdrawal Reversal")))
    {
      DataCache dataCache = DataCache.getInstance(this.activity);
      String categoryId = dataCache.getCategoryId("Cash Withdrawal", "expense");
      this.activity.selectedCategory = dataCache.getCategoriesById().get(categoryId);
      if (this.activity.selectedCategory == null)
        this.activity.selectedCategory = dataCache.getDefaultCategory();
      this.activity.setCategoryIcon();
      this.activity.selectCategoryLayout.setClickable(false);
    }
    else if ((transactionType.equalsIgnoreCase("Loan taken")) || (transactionType.equalsIgnoreCase("Loan payment/Dues received")))
    {
      DataCache dataCache = DataCache.getInstance(this.activity);
      String categoryId = dataCache.getCategoryId("Loan", "transfer-in");
      this.activity.selectedCategory = dataCache.getCategoriesById().get(categoryId);
      if (this.activity.selectedCategory == null)
        this.activity.selectedCategory = dataCache.getDefaultCategory();
      this.activity.setCategoryIcon();
      this.activity.selectCategoryLayout.setClickable(false);
    }
    else if ((transactionType.equalsIgnoreCase("Loan given")) || (transactionType.equalsIgnoreCase("Loan/Dues paid")))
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
      // Credit card bill payment also forces its category but leaves the selector clickable. Other
      // types keep the user's category unless the category type changed, in which case the default
      // category replaces it.
      if (transactionType.equalsIgnoreCase("Credit Card bill payment"))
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
    String merchantName = this.activity.merchantNameText.getText().toString();
    // The cash merchant name is filled in only when the field is empty or holds the other cash
    // label. So switching from Cash Withdrawal to its reversal swaps the label, but a typed name
    // is kept.
    if ((transactionType.equalsIgnoreCase("Cash Withdrawal")) && ((StringUtils.isEmpty(merchantName)) || (merchantName.equalsIgnoreCase("Cash Reversal")) || (merchantName.equalsIgnoreCase("Cash Withdrawal"))))
    {
      this.activity.merchantNameText.setText("Cash Withdrawal");
    }
    else if ((transactionType.equalsIgnoreCase("Cash Withdrawal Reversal")) && ((StringUtils.isEmpty(merchantName)) || (merchantName.equalsIgnoreCase("Cash Withdrawal")) || (merchantName.equalsIgnoreCase("Cash Reversal"))))
    {
      this.activity.merchantNameText.setText("Cash Reversal");
    }
    else
    {
      // For any other type, a leftover cash label is cleared so that it is not kept as the
      // merchant.
      if ((!StringUtils.isEmpty(merchantName)) && ((merchantName.equalsIgnoreCase("Cash Reversal")) || (merchantName.equalsIgnoreCase("Cash Withdrawal"))))
        this.activity.merchantNameText.setText("");
      // The hint follows the direction of the money: incoming types ask who it was received from,
      // outgoing ones who it was paid to.
      if ((transactionType.equalsIgnoreCase("Income")) || (transactionType.equalsIgnoreCase("Refund")) || (transactionType.equalsIgnoreCase("Transfer from another account")) || (transactionType.equalsIgnoreCase("Loan taken")) || (transactionType.equalsIgnoreCase("Loan payment/Dues received")))
        this.activity.merchantNameText.setHint("Received From...");
      else if ((transactionType.equalsIgnoreCase("Spend")) || (transactionType.equalsIgnoreCase("Transfer to another account")) || (transactionType.equalsIgnoreCase("Loan given")) || (transactionType.equalsIgnoreCase("Loan/Dues paid")) || (transactionType.equalsIgnoreCase("Cash Deposit")) || (transactionType.equalsIgnoreCase("Credit Card bill payment")))
        this.activity.merchantNameText.setHint("Paid To...");
      else if (transactionType.equalsIgnoreCase("Credit Card Payment"))
      {
        // Credit Card Payment counts as incoming on a credit-card account and outgoing on a bank
        // account; any other account type keeps the previous hint.
        if ("credit-card".equalsIgnoreCase(this.activity.userAccount.getType()))
          this.activity.merchantNameText.setHint("Received From...");
        else if ("bank".equalsIgnoreCase(this.activity.userAccount.getType()))
          this.activity.merchantNameText.setHint("Paid To...");
      }
    }
    if (transactionType.equalsIgnoreCase("Spend"))
    {
      // Reimbursement is hidden when a ready split exists, when there is no account, or on a
      // business-labelled account. The switch is unchecked unless the source is Reimbursements.
      if ((this.activity.splitButtonEnabled && this.activity.splitNewGroupFragment != null && this.activity.splitNewGroupFragment.isSplitReady()) || (this.activity.userAccount == null) || ("business".equalsIgnoreCase(this.activity.userAccount.getSystemLabel())))
      {
        if (!"Reimbursements".equalsIgnoreCase(this.activity.source))
          this.activity.reimbursableSwitch.setChecked(false);
        this.activity.reimbursableLayout.setVisibility(View.GONE);
      }
      else if ((this.activity.userAccount != null) && ("personal".equalsIgnoreCase(this.activity.userAccount.getSystemLabel())))
      {
        // On a personal account, reimbursement and split exclude each other. A checked switch
        // disables the split icon; an unchecked one enables it and shows the split container.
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
      // Every type other than Spend turns off reimbursement and splitting and hides both sections.
      this.activity.reimbursableSwitch.setChecked(false);
      this.activity.reimbursableLayout.setVisibility(View.GONE);
      this.activity.splitButtonEnabled = false;
      this.activity.iconSplit.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_split_disabled));
      this.activity.splitTxnContainer.setVisibility(View.GONE);
    }
    // Non-loan types drop any loan details fragment and show the plain paid-to field instead of
    // contact selection.
    if ((!transactionType.equalsIgnoreCase("Loan taken")) && (!transactionType.equalsIgnoreCase("Loan given")) && (!transactionType.equalsIgnoreCase("Loan payment/Dues received")) && (!transactionType.equalsIgnoreCase("Loan/Dues paid")))
    {
      if (this.activity.loanDetailsFragment != null)
      {
        // The field is nulled after the removal is committed, so a later non-loan pick does not
        // try to remove the fragment again.
        this.activity.getSupportFragmentManager().beginTransaction().remove(this.activity.loanDetailsFragment).commit();
        this.activity.loanDetailsFragment = null;
      }
      this.activity.contactSelectionContainer.setVisibility(View.GONE);
      this.activity.paidToContainer.setVisibility(View.VISIBLE);
    }
    else if ((this.activity.meContact != null) && (this.activity.meContact.isVerified()))
    {
      // A loan starts at once only when the user's own contact exists and is verified.
      this.activity.startLoaning(transactionType, null, null);
    }
    else
    {
      // loans need a verified phone number; resume the loan after verification
      this.activity.spinnerTxnTypeNames.setSelection(0);
      Intent intent = new Intent(this.activity, PhoneNumberVerificationActivity.class);
      intent.putExtra("source", "Loan");
      this.activity.loanTxnTypeOnResume = transactionType;
      this.activity.senderAccountIdOnResume = null;
      this.activity.receiverAccountIdOnResume = null;
      this.activity.startActivityForResult(intent, 902);
    }
  }

  public void onNothingSelected(AdapterView<?> parent)
  {
  }
}
