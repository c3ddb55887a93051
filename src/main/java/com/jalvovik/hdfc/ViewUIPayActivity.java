/*
 * Forwards an incoming URI to PayActivity and passes the result back to its own caller. The URI
 * goes out unchanged with PSPId and enc_key extras under request code 1. An OK result with data
 * returns its response text, or a FAILED response string if reading that text throws. Any other
 * outcome just finishes.
 */
package com.jalvovik.hdfc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.pritafen.hdfc.activity.PayActivity;

public class ViewUIPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_uipay);
		Intent intent = getIntent();
		
		Intent uiIntent = new Intent(getApplicationContext(), PayActivity.class);
		// The data URI is rebuilt from its string form, so getData() must be non-null when the
		// activity starts.
		uiIntent.setData(Uri.parse(intent.getData().toString()));
		uiIntent.putExtra("PSPId", "1001");
		uiIntent.putExtra("enc_key", "YOUR_ENC_KEY");
		startActivityForResult(uiIntent , 1);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			// -1 is the value of RESULT_OK.
			if (resultCode == -1) {
				if(data != null){
					try {
						Intent intent = new Intent();
				    	intent.putExtra("response", data.getStringExtra("response").toString());
				    	setResult(RESULT_OK, intent);
				    	finish();
					} catch (Exception e) {
						// Missing response: report a failed transaction instead
						StringBuilder returnResponseBuilder = new StringBuilder();
						// Builds
						// "txnId=NA&responseCode=NA&ApprovalRefNo=NA&Status=FAILED&txnRef=NA" so
						// the caller always gets a parseable response.
						returnResponseBuilder.append("txnId").append("=").append("NA").append("&").append("responseCode").append("=")
						.append("NA").append("&").append("ApprovalRefNo").append("=").append("NA")
						.append("&").append("Status").append("=").append("FAILED").append("&").append("txnRef").append("=").append("NA");
				    	Intent intent = new Intent();
				    	intent.putExtra("response", returnResponseBuilder.toString());
				    	setResult(RESULT_OK, intent);
				    	finish();
					}
				}
			}
			// No response came back (the payment screen was left): the caller gets RESULT_CANCELED
			if (!isFinishing()) {
				finish();
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.view_uipay, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action; other items go to the default handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
