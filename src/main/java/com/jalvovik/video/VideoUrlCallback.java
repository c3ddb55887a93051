/*
 * Callback for the request made in loadVideoUrl. The d overload clears ready and closes the
 * loading dialog. The j overload parses the response's "text" field as JSON and stores
 * VIDEOBANKINGURL into the static videoUrl. It then copies both certificate files, sets ready from
 * custDetailsSet and dismisses the dialog.
 */
package com.jalvovik.video;

import android.util.Log;

import com.ralsalor.wlclient.a.j;
import com.ralsalor.wlclient.a.k;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback on success/failure of URL loading
 */
class VideoUrlCallback implements k {

	final MainActivity activity;

	VideoUrlCallback(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void a(com.ralsalor.wlclient.a.d response) {
		activity.ready = false;
		Log.e("onFailure", response.toString());
		if (activity.progressDialog != null && !activity.isFinishing()) {
			activity.progressDialog.dismiss();
		}
	}

	@Override
	public void a(j response) {
		

		try {
			JSONObject jsonObjectString = null;
			String fulljsonString = "";
			
			if(response != null){
				jsonObjectString = response.g();
			}
			if ( jsonObjectString != null ){
				// The "text" value is itself a JSON string that is parsed again for
				// VIDEOBANKINGURL. A missing key throws here, and the outer catch then clears
				// ready and closes the loading dialog.
				fulljsonString = jsonObjectString.getString("text");
			}
			// An empty or absent text leaves videoUrl unchanged, so a URL from an earlier launch
			// can still be used once ready is set.
			if (fulljsonString != null && !fulljsonString.isEmpty()) {
				JSONObject getVidoUrlResponse = new JSONObject(fulljsonString);
				activity.videoUrl = getVidoUrlResponse.getString("VIDEOBANKINGURL");

			}

			String certPath;
			String certPathHdfc;
			try {

				// The copied paths are only logged; a null path from a failed copy does not stop
				// ready being set.
				certPath = activity.copyCaCertificates();
				certPathHdfc = activity.copyHdfcSsl();

				Log.e("path", certPath + "," + certPathHdfc);
				Log.e("####url", "" + activity.videoUrl);

				if (activity.videoUrl != null && !activity.videoUrl.isEmpty()) {
					Log.e("path before init", certPath + "," + certPathHdfc);
					if (activity.custDetailsSet) {
						Log.e("cust details", "setting cust details");
						Log.e("cust detail hashmap", activity.customerDetails.toString());

					}

				}

				Log.e(">>>>>>>>>>>>", "1");

				// With incomplete customer data the URL is still stored, but the menu item stays
				// inactive.
				if (activity.custDetailsSet)
					activity.ready = true;
				else
					activity.ready = false;

				if (activity.progressDialog != null && !activity.isFinishing()) {
					activity.progressDialog.dismiss();
				}
			} catch (Exception e) {
				// An exception in this inner block is only logged, leaving ready and the dialog
				// unchanged.
				Log.e("Class  Not Found", "InitEnvironment Class Not Found ");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			activity.ready = false;
			if (activity.progressDialog != null && !activity.isFinishing()) {
				activity.progressDialog.dismiss();
			}

		}
	}
}
