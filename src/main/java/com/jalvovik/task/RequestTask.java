/*
 * Posts a form over HTTP on a background thread and logs the reply. The first argument passed to
 * execute is the URL, and the name-value list given to the constructor is the form body.
 * onPreExecute can show an indeterminate progress dialog, and showResult closes it on the UI
 * thread once the response arrives.
 */
package com.jalvovik.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import com.jalvovik.net.HttpUtil;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;

/**
 * RequestTask extends AsyncTask and do background processing 
 * of request and provide response
 */
public class RequestTask extends AsyncTask<Object, Integer, Object>{

	int requestType;
	List<NameValuePair> params;
	boolean showProgress;
	ProgressDialog pd;
	Context context;
	
	public RequestTask(Context context, int requestType,
			List<NameValuePair> params, boolean showProgress) {
		this.requestType = requestType;
		this.params = params;
		this.showProgress = showProgress;
		//to show progess dialog
		if( context != null )
			this.context = context;
	}
	@Override
	protected void onPreExecute(){

		super.onPreExecute();
		if(showProgress){
			pd = ProgressDialog.show(context, "","Please Wait...", true);
			}
		}

	@Override
	protected Object doInBackground(Object... params) {
		// Arguments are copied into a String array, so an argument that is not a String throws
		// ArrayStoreException.
		return fetchResponse(Arrays.copyOf(params, params.length, String[].class));
	}

	@Override
	protected void onPostExecute(Object response){
		showResult((String)response);
	}
	
	/**
	 * Dismisses the progress dialog and logs the result received from server
	 * @param result Server response
	 */
	protected void showResult(String result) {
		super.onPostExecute(result);
		try {
			if(pd != null){
				if(pd.isShowing()){
					pd.cancel();}
				}
			if(result != null){
				Log.e("%%%%%%%%%%%%%%%%%%%%%%%%%%%%", "  "+result);
			}
		}catch (Exception e) {
			e.printStackTrace();
			Log.v("exception is :::: ",e.toString());
		}
	}
	
	protected String fetchResponse(String... params) {
		String res = null;
		try{
			Log.e("AsyncTasks-doInBackground requestedParams n URL:","URL:" + params[0] + ", params" + this.params);
			// params[0] is the URL, and this.params is the form list given to the constructor.
			res = HttpUtil.postForm(params[0], this.params);
			// If postForm returns null, trim throws, the generic catch below handles it, and the
			// method returns null.
			Log.e("responce","RES:" + res.trim());
		}catch(ClientProtocolException clientEx){
			clientEx.printStackTrace();
		}catch(IOException ioEx){
			ioEx.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return res;
	}
}
