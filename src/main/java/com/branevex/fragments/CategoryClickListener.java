/*
 * Click handler bound to one CategoryTotal row. It logs a top-spends touch and opens the category
 * transactions screen filtered to that category's id over the fragment's current period.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.view.View;

import com.branevex.CategoryTotal;
import com.branevex.activities.BaseActivity;
import com.branevex.activities.CategoryTransactionsActivity;

// Opens the transactions of a category for the shown period
final class CategoryClickListener implements View.OnClickListener
{
    final PeriodCategoryFragment fragment;
    /**
     * The row this listener was created for; its category id becomes the "filter" extra.
     */
    final CategoryTotal category;

    CategoryClickListener(PeriodCategoryFragment fragment, CategoryTotal categorytotal)
    {
        this.fragment = fragment;
        category = categorytotal;
    }

    @Override
    public final void onClick(View view)
    {
        ((BaseActivity)fragment.context).logEvent("Touch Top spends areas");
        Intent intent = new Intent(fragment.context, CategoryTransactionsActivity.class);
        // The "viewType" value "category" is sent together with the category id in "filter". The
        // period type and both dates, as epoch milliseconds, go with them.
        intent.putExtra("viewType", "category");
        intent.putExtra("period_type", fragment.periodType);
        intent.putExtra("beg_date", fragment.begDate.getTime());
        intent.putExtra("end_date", fragment.endDate.getTime());
        intent.putExtra("filter", category.getCategory().getCategoryId());
        fragment.startActivity(intent);
    }
}
