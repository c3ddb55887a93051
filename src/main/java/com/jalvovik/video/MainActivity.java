/*
 * Screen that reads customer data from a JSON string in the "data" intent extra, picks a layout by
 * user type, and offers a two-item menu plus back and logout images. onCreate fills
 * customerDetails and calls connectWLClient. Its ConnectListener calls loadVideoUrl, and that
 * request's VideoUrlCallback stores the static videoUrl and sets ready. The menu click handler
 * opens the URL only once both are in place, and the loading dialog stays up until one of the
 * callbacks dismisses it. Static fields outlive the instance, so userType, videoUrl and
 * closeOnResume carry over between launches.
 */
package com.jalvovik.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.jalvovik.hdfc.R;
import com.ralsalor.wlclient.a.i;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the main activity screen
 */
public class MainActivity extends Activity {

	/* Static objects */

	public static String userType = "default";
	/**
	 * Written by VideoUrlCallback and read by ItemClickHandler; being static, a URL from an
	 * earlier launch stays until a new response replaces it.
	 */
	public static String videoUrl;
	/**
	 * Checked and cleared in onResume; while true, the next resumed instance finishes itself at
	 * once.
	 */
	public static boolean closeOnResume = false;

	/* Resource objects */
	String classicUser;
	String imperialUser;
	String preferredUser;
	String normalUser;

	/* UI Windows / Dialogs */
	ProgressDialog progressDialog;

	Context context = this;

	ListView listView;
	ImageView backButton;
	ImageView logoutButton;
	/**
	 * True only after every customer key in the intent JSON was read without a JSONException;
	 * VideoUrlCallback copies it into ready.
	 */
	boolean custDetailsSet = false;
	HashMap<String, String> customerDetails;
	public com.ralsalor.wlclient.a.a_2 wlClient;

	/**
	 * Gates opening the URL from the menu: set true only by VideoUrlCallback when custDetailsSet
	 * holds, and false on either listener's failure path.
	 */
	boolean ready = false;

	List<String> listItems = new ArrayList<String>();
	List<String> itemBuffer = new ArrayList<String>(1000);
	/**
	 * Parallel to menuIcons; index 1 must stay the video entry, because ItemClickHandler acts only
	 * on position 1.
	 */
	String[] menuLabels = new String[] { "Check Bandwith", "Connect to VideoBanking" };

	Integer[] menuIcons = { R.drawable.bandwidth, R.drawable.videochat };

   /*
    * (non-Javadoc)
    *
    * @see android.app.Activity#onBackPressed()
    */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Starts as an empty object, so if the extra fails to parse, each later getString on it throws
	 * JSONException rather than failing on null.
	 */
	JSONObject intentData = new JSONObject();

   /*
    * (non-Javadoc)
    *
    * @see android.app.Activity#onCreate(android.os.Bundle)
    */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			intentData = new JSONObject(getIntent().getStringExtra("data"));
			Log.e("###", intentData.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// userType is static: if nameParam is missing the lookup throws, and the value from a
		// previous launch, or "default" on the first, is kept.
		try {
			userType = intentData.getString("nameParam");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (userType == null) {
			userType = "default";
		}

		classicUser = getResources().getString(R.string.classic_user);
		imperialUser = getResources().getString(R.string.imperial_user);
		preferredUser = getResources().getString(R.string.preferred_user);
		normalUser = getResources().getString(R.string.normal_user);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Created before any connection work so connectWLClient and both listeners can show and
		// dismiss it.
		progressDialog = new ProgressDialog(this);

		wlClient = com.ralsalor.wlclient.a.a_2.a(this);

		// setup layout
		if (normalUser.equals(userType)) {
			// Normal User Layout
			setContentView(com.pritafen.hdfc.R.layout.activity_main);
		} else if (imperialUser.equals(userType)) {
			// Imperial User
			setContentView(R.layout.activity_main_imperial);
		} else if (classicUser.equals(userType)) {
			setContentView(R.layout.activity_main_classic);
		} else if (preferredUser.equals(userType)) {
			setContentView(R.layout.activity_main_preferred);
		} else {
			setContentView(com.pritafen.hdfc.R.layout.activity_main);
		}

		// These views come from the layout set above. A userType matching none of the four
		// user types, e.g. "default", gets the normal layout.
		backButton = (ImageView) findViewById(R.id.backbutton);
		logoutButton = (ImageView) findViewById(R.id.logoutButton);

		TextImageAdapter adapter = new TextImageAdapter(this, menuLabels, menuIcons);
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickHandler(this));

		// setup click listener for back
		backButton.setOnClickListener(new BackClickListener(this));
		logoutButton.setOnClickListener(new LogoutClickListener(this));

		GCMRegistrar.a(this);
		GCMRegistrar.b(this);
		final String regId = GCMRegistrar.d(this);
		// With an empty id only the sender-id call runs: customerDetails is not built and
		// connectWLClient is not called, so ready stays false and the menu item stays inactive.
		if (regId.equals("")) {
			GCMRegistrar.a(this, "YOUR_GCM_SENDER_ID");
		} else {
			try {
				// Each getString below throws JSONException when its key is missing. The catch
				// then leaves custDetailsSet false with only the earlier keys filled, and
				// connectWLClient still runs. For example, JSON with CustId and both names but no
				// customerMobile stores custId, customerFirstName and customerLastName and stops
				// there.
				customerDetails = new HashMap<String, String>();

				if (intentData != null) {
					if (!intentData.getString("CustId").isEmpty()) {
						Log.d("Cust ID==", "");
						String id = intentData.getString("CustId");

						if (id != null) {
							Log.e("####", id);
						}

						customerDetails.put("custId", id);

					} else {
						Log.e("####", "");
						customerDetails.put("custId", "");
					}
					if (!intentData.getString("customerFirstName").isEmpty()) {
						String username = intentData.getString("customerFirstName");

						if (username != null) {

							customerDetails.put("customerFirstName", username);
						}
					} else {
						customerDetails.put("customerFirstName", "");
					}
					// Unlike custId, first name and account, which are stored as "", an empty last
					// name, mobile or email is stored as a single space.
					if (intentData.getString("customerLastName").isEmpty()) {
						customerDetails.put("customerLastName", " ");
					} else {
						if (intentData.getString("customerLastName") != null) {

							customerDetails.put("customerLastName", intentData.getString("customerLastName"));
						} else {
							customerDetails.put("customerLastName", " ");
						}
					}

					Log.e("last name", "cust last name: " + customerDetails.get("customerLastName"));

					if (intentData.getString("customerMobile").isEmpty()) {
						customerDetails.put("customerMobile", " ");
					} else {
						String mobileNo = intentData.getString("customerMobile");

						if (mobileNo != null) {

							customerDetails.put("customerMobile", mobileNo);
						}
					}
					if (intentData.getString("customerEmail").isEmpty()) {
						customerDetails.put("customerEmail", " ");

					} else {
						String email = intentData.getString("customerEmail");

						if (email != null) {
							customerDetails.put("customerEmail", email);
						}
					}

					if (intentData.getString("customerAccount").isEmpty()) {
						customerDetails.put("customerAccount", "");
					} else {
						String account = intentData.getString("customerAccount");
						if (account != null) {
							customerDetails.put("customerAccount", account);
						}
					}
					customerDetails.put("customerType", userType);
					customerDetails.put("deviceToken", regId);

					Log.e("data cust_Type", customerDetails.get("customerType"));
					Log.e("data cust_ID", customerDetails.get("custId"));
					Log.e("data First_Name", customerDetails.get("customerFirstName"));
					Log.e("data Last_Name", customerDetails.get("customerLastName"));
					Log.e("data Mobile", customerDetails.get("customerMobile"));
					Log.e("data Email", customerDetails.get("customerEmail"));
					Log.e("data customerType", customerDetails.get("customerType"));
					Log.e("data customerAccount", customerDetails.get("customerAccount"));
					custDetailsSet = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs after the try/catch, so the connection starts even when customer data was
			// incomplete; only ready differs later.
			connectWLClient();
		}

		// keep the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}// onCreate

	/**
	 * Copies over the ca-certificates.crt file from the application to
	 * the private "marina" directory
	 * 
	 * @return path of the copied file, or null on failure
	 */
	final String copyCaCertificates() {
		// Copies in 1024-byte chunks until read returns -1; a 2500-byte resource is written as
		// 1024, 1024 and 452 bytes. The file is overwritten on each call, and any exception yields
		// null, which VideoUrlCallback only logs.
		String caCertPath = null;
		try {
			InputStream inputStream = getResources().openRawResource(R.raw.ca_certificates);

			File marinaDir = getDir("marina", MODE_PRIVATE);
			File caCertFile = new File(marinaDir, "ca-certificates.crt");
			FileOutputStream fileOutputStream = new FileOutputStream(caCertFile);

			byte[] buffer = new byte[1024];
			int len;
			while ((len = inputStream.read(buffer)) != -1) {
				fileOutputStream.write(buffer, 0, len);
			}
			inputStream.close();
			fileOutputStream.close();

			caCertPath = caCertFile.getPath();
		} catch (Exception e) {
		}
		return caCertPath;
	}

	/**
	 * Copies over the hdfcssl.bks file from the application to the
	 * private "marina" directory
	 * 
	 * @return path of the copied file, or null on failure
	 */
	final String copyHdfcSsl() {
		// Same copy loop as copyCaCertificates, writing the second raw resource to its own file in
		// the same private directory, and returning null on any exception.
		String hdfcsslPath = null;
		try {
			InputStream inputStream = getResources().openRawResource(R.raw.hdfcssl);
			File marinaDir = getDir("marina", MODE_PRIVATE);
			File hdfcsslFile = new File(marinaDir, "hdfcssl.bks");
			FileOutputStream fileOutputStream = new FileOutputStream(hdfcsslFile);

			byte[] buffer = new byte[1024];
			int len;
			while ((len = inputStream.read(buffer)) != -1) {
				fileOutputStream.write(buffer, 0, len);
			}
			inputStream.close();
			fileOutputStream.close();

			hdfcsslPath = hdfcsslFile.getPath();
		} catch (Exception e) {
		}
		return hdfcsslPath;
	}

	/**
	 * Builds a fixed folder under external storage, creates it and any missing parents, and
	 * returns its path with a trailing slash.
	 */
	private String getVidyoDir() {
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VidyoMobile");
		file.mkdirs();
		return file.toString() + "/";
	}

   /*
    * (non-Javadoc)
    *
    * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
    */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item finishes the activity; every item still returns the superclass
		// result.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

   /*
    * (non-Javadoc)
    *
    * @see android.app.Activity#onPause()
    */
	@Override
	protected void onPause() {
		super.onPause();
	}

   /*
    * (non-Javadoc)
    *
    * @see android.app.Activity#onResume()
    */
	@Override
	protected void onResume() {
		super.onResume();
		if (closeOnResume) {
			closeOnResume = false;
			finish();
		}
	}

	public void connectWLClient() {

		// The dialog is non-cancelable, so it stays until ConnectListener's d overload or
		// VideoUrlCallback dismisses it.
		if (progressDialog != null) {
			progressDialog.setMessage("Loading....");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		Log.e("  Calling Connection :: ", "In connectWLClient");

		// A new listener per call; its j overload leads on to loadVideoUrl.
		wlClient.a(new ConnectListener(this));
	}

	/**
	 * Requests the video banking URL from the server adapter.
	 */
	public void loadVideoUrl(final boolean showMenu) {

		// Builds e from the two names and true, then passes it with a new VideoUrlCallback to
		// a_2.d().a, so the outcome arrives in that callback's overloads. An exception here is
		// only printed, leaving ready and the loading dialog as they are.
		try {
			com.ralsalor.wlclient.a.e executeUserWatchListRequestResourceRequest = new com.ralsalor.wlclient.a.e("VIdeoBanking", "GetVdurlAndroid",
					true);

			// Setting the request timeout
			i userWatchListRequestOptions = new i();
			userWatchListRequestOptions.a(600000);
			// Actually performing the request
			com.ralsalor.wlclient.a.a_2.d().a(executeUserWatchListRequestResourceRequest, new VideoUrlCallback(this));

		} catch (Exception uee) {
			uee.printStackTrace();

		}
	}

}
