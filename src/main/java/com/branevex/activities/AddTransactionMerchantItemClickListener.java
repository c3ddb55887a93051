/*
 * When a merchant is picked from the suggestions, it records the merchant's name on the activity.
 * If the activity's merchant-category list maps that name to a category, it also selects that
 * category from the cache and refreshes the category icon.
 */
package com.branevex.activities;

import android.view.View;
import android.widget.AdapterView;

import com.branevex.cache.DataCache;
import com.branevex.db.model.MerchantCategory;
import com.branevex.utils.StringUtils;

import java.util.Iterator;

class AddTransactionMerchantItemClickListener
  implements AdapterView.OnItemClickListener
{
  final AddNeoTransactionActivity activity;

  AddTransactionMerchantItemClickListener(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    String merchantName = (String)parent.getItemAtPosition(position);
    this.activity.selectedMerchantName = merchantName;
    String categoryId = null;
    boolean found = false;
    if (this.activity.mcList != null)
    {
      Iterator iterator = this.activity.mcList.iterator();
      while (iterator.hasNext())
      {
        MerchantCategory merchantCategory = (MerchantCategory)iterator.next();
        // The name match ignores case, and the first matching entry wins, so later entries for the
        // same merchant are never consulted.
        if (merchantName.equalsIgnoreCase(merchantCategory.getMerchantName()))
        {
          categoryId = merchantCategory.getCategoryId();
          found = true;
          break;
        }
      }
    }
    // With no match, a null list or an empty category id, the category selected earlier stays
    // unchanged.
    if ((found) && (StringUtils.isNotEmpty(categoryId)))
    {
      this.activity.selectedCategory = DataCache.getInstance(this.activity).getCategoriesById().get(categoryId);
      this.activity.setCategoryIcon();
    }
  }
}
