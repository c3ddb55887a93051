/*
 * Runs a BaseDialogFragment's loadData on AsyncTask's worker thread. It then calls onDataLoaded on
 * the UI thread and clears the fragment's loadTask field, so the fragment keeps no finished task.
 */
package com.branevex.dialog;

import android.os.AsyncTask;

final class BaseDialogLoadTask extends AsyncTask<Object, Void, Object>
{
    final BaseDialogFragment fragment;

    BaseDialogLoadTask(BaseDialogFragment loadTask)
    {
        super();
        fragment = loadTask;
    }

    @Override
    protected final Object doInBackground(Object ... params){
        fragment.loadData();
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        fragment.onDataLoaded();
        fragment.loadTask = null;
    }

    @Override
    protected final void onPreExecute(){
        super.onPreExecute();
    }
}
