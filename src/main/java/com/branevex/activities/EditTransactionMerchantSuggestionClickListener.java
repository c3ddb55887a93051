/*
 * Records the merchant suggestion the user tapped in the activity's selectedMerchantName as the
 * item's toString. A null item sets the field to null, so no earlier choice survives a tap on an
 * empty entry.
 */
package com.branevex.activities;

import android.view.View;
import android.widget.AdapterView;

class EditTransactionMerchantSuggestionClickListener
  implements AdapterView.OnItemClickListener
{
  final EditNeoTransactionActivity activity;

  EditTransactionMerchantSuggestionClickListener(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    Object merchantName = null;
    if (parent.getItemAtPosition(position) != null)
      merchantName = parent.getItemAtPosition(position).toString();
    this.activity.selectedMerchantName = ((String)merchantName);
  }
}
