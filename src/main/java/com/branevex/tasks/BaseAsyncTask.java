/*
 * AsyncTask base that hands its pre-execute and post-execute callbacks to optional listeners. Each
 * listener is set through its setter and is called only when non-null, before the AsyncTask
 * default step runs.
 */
package com.branevex.tasks;

import android.os.AsyncTask;

public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> 
{
	PostExecuteListener postExecuteListener;
	PreExecuteListener preExecuteListener;
	
	@Override
	protected void onPreExecute() 
	{
		if ( preExecuteListener != null )
			preExecuteListener.onPreExecute();
		
		super.onPreExecute();
	}
	/**
	 * Subclasses that override onPostExecute without calling super skip the listener.
	 */
	@Override
	protected void onPostExecute(Result result) 
	{
		if ( postExecuteListener != null )
			postExecuteListener.onPostResult(result);
		
		super.onPostExecute(result);
	}
	
	@Override
	protected void onProgressUpdate(Progress... values) {
		super.onProgressUpdate(values);
	}
	
	public final void setPostExecuteListener( PostExecuteListener listener )
	{
		postExecuteListener = listener;
	}
	public final void setPreExecuteListener( PreExecuteListener listener )
	{
		preExecuteListener = listener;
	}
	
}
