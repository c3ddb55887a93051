package com.branevex.tasks;

/**
 * Called from BaseAsyncTask.onPreExecute on the UI thread, before doInBackground starts.
 */
public interface PreExecuteListener 
{
	/**
	 * Called when the task's pre-execute step runs
	 */
	public void onPreExecute();
}
