/*
 * Runs SplitRemover.execute with the activity and the action name on AsyncTask's background thread
 * and reports nothing back. The result is always null and onPostExecute does nothing; construct
 * the task, then execute it.
 */
package com.branevex.tasks;

import android.os.AsyncTask;

import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.utils.SplitRemover;

public final class ExecuteActionTask extends AsyncTask
{
    private BaseActivity activity;
    private ConnectionSource connectionSource;
    private String actionName;

    @Override
    protected final Object doInBackground(Object[] objects)
    {
        SplitRemover.execute(activity, actionName);

        return null;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
    }

    public ExecuteActionTask(BaseActivity activity, ConnectionSource connectionSource, String actionName)
    {
        this.activity = activity;
        this.connectionSource = connectionSource;
        this.actionName = actionName;
    }
}
