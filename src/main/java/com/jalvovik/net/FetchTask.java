/*
 * Runs one HTTP GET on a background thread through HttpUtil.getText and hands the body, or null on
 * failure, to onResult on the UI thread; subclasses override onResult and may override fetch.
 * Before the fetch, unless silent is set, onPreExecute shows a toast when HttpUtil.isConnected
 * finds no connected network, but the fetch still runs.
 */
package com.jalvovik.net;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

public class FetchTask extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... params) {
		return fetch(params);
	}
	
	@Override
	protected void onPostExecute(String result) {
		onResult(result);
	}	
	
	Activity activity;
	Context context;
	boolean silent;

	public FetchTask(Activity activity, boolean silent) {
		super();
		this.activity = activity;
		this.silent = silent;
		// context mirrors activity and is read only in onPreExecute.
		if(activity != null){
			this.context = activity;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(!silent && !HttpUtil.isConnected(context)){
			Toast.makeText(context, "No network connection!", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Called after executed
	 * @param result
	 */
	protected void onResult(String result) {
		
	}


	/**
	 * Executed in background thread
	 * @param url
	 * @return
	 */
	protected String fetch(String... url) {
		
		String responce = null;
		
		// Only the first argument is fetched; any further arguments are ignored.
		String url1 = url[0];
		
		System.out.println("AsyncTasks.doInBackground():" +url1);
		
		try {
			responce = HttpUtil.getText(url1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		System.out.println("AsyncTasks.doInBackground() - responce:" +responce);
		
		
		return responce;
	}

}
