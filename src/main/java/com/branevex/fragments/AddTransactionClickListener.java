/*
 * Click handler that opens the add-transaction screen from the fragment's context and tags the
 * intent with a "source" extra naming where the tap came from.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.view.View;

import com.branevex.activities.AddNeoTransactionActivity;
import com.branevex.activities.BaseActivity;

// Opens the add transaction screen
final class AddTransactionClickListener implements View.OnClickListener
{
    final PeriodCategoryFragment fragment;

    AddTransactionClickListener(PeriodCategoryFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        Intent intent = new Intent(fragment.context, AddNeoTransactionActivity.class);
        // When the context is a BaseActivity, its screen name becomes the source. Any other
        // context falls back to the fixed label "Txn View".
        if(fragment.context instanceof BaseActivity)       
            intent.putExtra("source", ((BaseActivity)fragment.context).getScreenName());
        else        
            intent.putExtra("source", "Txn View");
        fragment.startActivity(intent);
    }
}
