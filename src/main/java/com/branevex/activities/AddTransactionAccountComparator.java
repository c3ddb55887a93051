package com.branevex.activities;

import com.branevex.db.model.UserAccount;

import java.util.Comparator;

/**
 * Orders accounts bank (1), debit card (3), credit card (5), other types first (0); business
 * accounts count one more.
 */
class AddTransactionAccountComparator
  implements Comparator<UserAccount>
{
  final AddNeoTransactionActivity activity;

  AddTransactionAccountComparator(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public int compare(UserAccount lhs, UserAccount rhs)
  {
    int l1 = "business".equalsIgnoreCase(lhs.getSystemLabel()) ? 1 : 0;
    int l2 = "business".equalsIgnoreCase(rhs.getSystemLabel()) ? 1 : 0;
    return (rank(lhs) + l1) - (rank(rhs) + l2);
  }

  private static int rank(UserAccount account)
  {
    if ("bank".equalsIgnoreCase(account.getType()))
      return 1;
    if ("debit-card".equalsIgnoreCase(account.getType()))
      return 3;
    if ("credit-card".equalsIgnoreCase(account.getType()))
      return 5;
    return 0;
  }
}
