/*
 * Touch handler on the merchant name field. While the field is empty, it fills the autocomplete
 * adapter with suggestions and opens the drop-down. It offers merchants for the selected category
 * when one is chosen, and otherwise the list given at construction.
 */
package com.branevex.activities;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.branevex.utils.StringUtils;

import java.util.List;

class AddTransactionMerchantTouchListener
  implements View.OnTouchListener
{
  final AddNeoTransactionActivity activity;
  final List userMerchantAdapterList;

  AddTransactionMerchantTouchListener(AddNeoTransactionActivity activity, List userMerchantAdapterList)
  {
    this.activity = activity;
    this.userMerchantAdapterList = userMerchantAdapterList;
  }

  public boolean onTouch(View view, MotionEvent event)
  {
    view.requestFocus();
    // Once the user has typed anything, the adapter is left as it was.
    if (StringUtils.isEmpty(this.activity.merchantNameText.getText().toString()))
    {
      if (this.activity.selectedCategory != null)
      {
        // merchantList is keyed by category id. A selected category with no entry gets a null
        // adapter, so no suggestions appear.
        if (this.activity.merchantList.containsKey(this.activity.selectedCategory.getCategoryId()))
        {
          ArrayAdapter adapter = new ArrayAdapter(this.activity, android.R.layout.simple_dropdown_item_1line, (List)this.activity.merchantList.get(this.activity.selectedCategory.getCategoryId()));
          this.activity.merchantNameText.setAdapter(adapter);
          this.activity.merchantNameText.showDropDown();
        }
        else
        {
          this.activity.merchantNameText.setAdapter(null);
        }
      }
      else
      {
        ArrayAdapter adapter = new ArrayAdapter(this.activity, android.R.layout.simple_dropdown_item_1line, this.userMerchantAdapterList);
        this.activity.merchantNameText.setAdapter(adapter);
        this.activity.merchantNameText.showDropDown();
      }
    }
    // Returning false leaves the touch unconsumed, so it still reaches the field's own handling.
    return false;
  }
}
