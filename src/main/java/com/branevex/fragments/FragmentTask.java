/*
 * Refreshes a BaseFragment off the UI thread. onPreExecute shows the fragment's empty view,
 * doInBackground calls loadData, and onPostExecute hides that view, calls refreshData and clears
 * the fragment's refreshTask field.
 */
package com.branevex.fragments;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

// Background Asynchronous task to refresh the fragment
final class FragmentTask extends AsyncTask
{
    final BaseFragment fragment;

    public FragmentTask(BaseFragment basefragment)
    {
        fragment = basefragment;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        Log.e("BaseFragment", "FragmentTask - background start");
        fragment.loadData();
        Log.e("BaseFragment", "FragmentTask - background end");
        return null;
    }

    @Override
    protected final void onCancelled() {
    	super.onCancelled();
    }
    
    @Override
    protected final void onPreExecute()
    {
        super.onPreExecute();
        Log.e("BaseFragment", "FragmentTask - pre execute");
        // emptyView may be null, so both the show and the hide are guarded.
        if(fragment.emptyView != null)
            fragment.emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        super.onPostExecute((Void)obj);
        Log.e("BaseFragment", "FragmentTask - post execute start");
        if(fragment.emptyView != null)
            fragment.emptyView.setVisibility(View.GONE);
        fragment.refreshData();
        // A cancelled task never reaches onPostExecute, so in that case refreshTask stays set and
        // the empty view stays visible.
        fragment.refreshTask = null;
        Log.e("BaseFragment", "FragmentTask - post execute end");
    }
}
