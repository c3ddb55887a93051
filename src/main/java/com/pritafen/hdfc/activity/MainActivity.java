package com.pritafen.hdfc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pritafen.hdfc.R;
import com.pritafen.hdfc.utils.Constant;
import com.pritafen.hdfc.utils.CryptLib;
import com.pritafen.hdfc.utils.EncUtil;
import com.pritafen.hdfc.utils.GlobalClass;
import com.pritafen.hdfc.utils.ParamDTO;
import com.pritafen.hdfc.utils.TelephonyInfo;
import com.pritafen.hdfc.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.npci.upi.security.services.CLRemoteResultReceiver;
import org.npci.upi.security.services.CLServices;
import org.npci.upi.security.services.ServiceConnectionStatusNotifier;

public class MainActivity extends Activity {

	protected static final String DEEP_LINK_URL_BASE = "upi://pay";

	WebView webViewPay;

	String payeeVA, merchantCatCode, merchantTxnID, refurl, merchantName,
			currency, txnMinAmt, txnNote, CredType, CredSubType, credDataValue,
			credDataCode, credDateKI, NMcredDataValue, NMcredDataCode,
			NMcredDateKI, NMCredType, NMCredSubType, McredDataValue,
			McredDataCode, McredDateKI, MCredType, MCredSubType,
			OcredDataValue, OcredDataCode, OcredDateKI, OCredType, OCredSubType;
	String trnRefNo;
	String txnId;

	String[] arr1;
	String[] arr2;
	String tokenApi;
	String psptxnRefNo;
	String cRDType;
	String cRDLength;
	String deviceID, amt;
	String app_id, serverToken, accID;
	public final String keyCode = "NPCI";
	public GlobalClass globalClass;
	String carrireName1, carrireName2;
	boolean isSIM1Ready, isSIM2Ready, isDualSIM;
	String tId, appName;
	String ip;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	AlertDialog alert;
	String enccrptCardDetail, oldtxnID, custID;
	ProgressBar progressBar;

	String payeeAccName = "", mobile, note = "", txnAmnt = "", npciRefNo = "", accntNo = "", maskAccntNo = "";
	String bankName, refUrl = "";

	String keyflag = "";

	InputStream is = null;
	String json = "";
	
	boolean clInitialized = false, flag=true;
	
	String payerAddr = "", payeeAddr = "";

	boolean doubleBackToExitPressedOnce = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.main_activity);
		// Initialize
		initialize();

		ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
		progressDialog.setMessage("Please Wait");
		 
		webViewPay.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setProgress(0);
				progressBar.setVisibility(View.VISIBLE);
			}

			public void onPageFinished(WebView view, String url) {
				progressBar.setProgress(100);
				progressBar.setVisibility(View.GONE);
			}

			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				Utils.loadOwnPage(MainActivity.this, webView, url);
				return true;
			}

			public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
				progressBar.setProgress(100);
				progressBar.setVisibility(View.GONE);
				webView.loadUrl("file:///android_asset/index.html");
				if (errorCode == WebViewClient.ERROR_TIMEOUT) {
					webView.stopLoading();
					webView.loadUrl("file:///android_asset/index.html");
				}
			}
		});

		webViewPay.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				MainActivity.this.setValue(progress);
				super.onProgressChanged(view, progress);
			}
		});

		webViewPay.clearCache(true);
		Intent intent = getIntent();
		serverToken = intent.getStringExtra("serverToken");
		ServiceUtility.executePost(this.webViewPay, MainActivity.this, serverToken);
	}

	public void initialize() {
		ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
		getWindow().setBackgroundDrawable(colorDrawable);
		globalClass = new GlobalClass();
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webViewPay = (WebView) findViewById(R.id.webViewPay);
		webViewPay.addJavascriptInterface(MainActivity.this, "Android");
		webViewPay.getSettings().setJavaScriptEnabled(true);
		getSharedPreferences("GCMToken", MODE_PRIVATE);
		app_id = this.getPackageName();
		deviceID = Utils.getSystemIMEI(this);
	}

	@JavascriptInterface
	public void result(String msg) {

		Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
	}

	@JavascriptInterface
	public void simState(String msg) {
		SharedPreferences sharedPreferences = getSharedPreferences("SIMSTATE", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("SIMSTATE", msg);
		editor.commit();
	}

	@JavascriptInterface
	public void otp(String msg) {

		try {
			EncUtil encUTIL = new EncUtil();
			msg = encUTIL.decmsg(msg);
			String[] arr2 = msg.split("\\|");
			txnId = arr2[1];
			oldtxnID = arr2[0];
			callGetCredential("otp", "");
		} catch (Exception e) {

		}
	}

	@JavascriptInterface
	public void mpin(String msg) {

		try {
			EncUtil encUTIL = new EncUtil();
			msg = encUTIL.decmsg(msg);
			String[] arr2 = msg.split("\\|");
			trnRefNo = arr2[0];
			psptxnRefNo = arr2[1];

			txnId = arr2[2];
			payeeAccName = arr2[3];
			note = arr2[4];
			txnAmnt = arr2[5];
			mobile = arr2[6];
			accntNo = arr2[7];
			maskAccntNo = accntNo;
			bankName = arr2[8];
			refUrl = arr2[9];
			payerAddr = arr2[12];
			payeeAddr = arr2[13];
			
			try {
				if ((!arr2[14].equalsIgnoreCase("null")) && (!arr2[14].equalsIgnoreCase("NA"))) {
					cRDType = arr2[14];
				} else {
					cRDType = "NUM";
				}

				if ((!arr2[15].equals("0")) && (!arr2[15].equalsIgnoreCase("NA"))) {
					cRDLength = arr2[15];
				} else {
					cRDLength = "6";
				}

			} catch (ArrayIndexOutOfBoundsException e) {
				cRDType = "NUM";
				cRDLength = "6";
			} catch (Exception ex) {
				cRDType = "NUM";
				cRDLength = "6";
			}
			
			keyflag = "pay";
			method = "mpin";

			checkCLInit(method, keyflag);

		} catch (Exception e) {

		}
	}

	@JavascriptInterface
	public void balEnq(String msg) {

		try {
			EncUtil encUTIL = new EncUtil();
			msg = encUTIL.decmsg(msg);
			String[] arr2 = msg.split("\\|");
			deviceID = Utils.getSystemIMEI(this);
			txnId = arr2[1];

			payeeAccName = arr2[2];
			note = arr2[3];
			mobile = arr2[5];
			accntNo = arr2[6];
			maskAccntNo = accntNo;
			bankName = arr2[7];
			refUrl = arr2[8];
			custID = arr2[9];
			accID = arr2[10];
			
			try {
				if ((!arr2[11].equalsIgnoreCase("null")) && (!arr2[11].equalsIgnoreCase("NA"))) {
					cRDType = arr2[11];
				} else {
					cRDType = "NUM";
				}

				if ((!arr2[12].equals("0")) && (!arr2[12].equalsIgnoreCase("NA"))) {
					cRDLength = arr2[12];
				} else {
					cRDLength = "6";
				}

			} catch (ArrayIndexOutOfBoundsException e) {
				cRDType = "NUM";
				cRDLength = "6";
			} catch (Exception ex) {
				cRDType = "NUM";
				cRDLength = "6";
			}
			
			payerAddr = "";
			payeeAddr = "";
			keyflag = "balenq";
			method = "mpin";
			checkCLInit(method, keyflag);
		} catch (Exception e) {

		}

	}

	@JavascriptInterface
	public void collectMPIN(String msg) {

		try {
			EncUtil encUTIL = new EncUtil();
			msg = encUTIL.decmsg(msg);
			String[] arr2 = msg.split("\\|");
			deviceID = Utils.getSystemIMEI(this);
			trnRefNo = arr2[0];
			npciRefNo = arr2[1];
			txnId = arr2[2];
			payeeAccName = arr2[3];
			note = arr2[4];
			txnAmnt = arr2[5];
			mobile = arr2[6];
			accntNo = arr2[7];
			maskAccntNo = accntNo;
			bankName = arr2[8];
			refUrl = arr2[9];
			accID = arr2[10];
			custID = arr2[12];
			
			payerAddr = arr2[13];
			payeeAddr = arr2[14];
			
			try {
				if ((!arr2[15].equalsIgnoreCase("null")) && (!arr2[15].equalsIgnoreCase("NA"))) {
					cRDType = arr2[15];
				} else {
					cRDType = "NUM";
				}

				if ((!arr2[16].equals("0")) && (!arr2[16].equalsIgnoreCase("NA"))) {
					cRDLength = arr2[16];
				} else {
					cRDLength = "6";
				}

			} catch (ArrayIndexOutOfBoundsException e) {
				cRDType = "NUM";
				cRDLength = "6";
			} catch (Exception ex) {
				cRDType = "NUM";
				cRDLength = "6";
			}
			keyflag = "collect";
			method = "mpin";

			checkCLInit(method, keyflag);
		} catch (Exception e) {
		}
	}

	@JavascriptInterface
	public void otpMpin(String msg) {

		try {

			EncUtil encUTIL = new EncUtil();
			msg = encUTIL.decmsg(msg);
			String[] arr2 = msg.split("\\|");
			deviceID = Utils.getSystemIMEI(this);
			oldtxnID = arr2[0];
			txnId = arr2[1];
			note = arr2[3];
			mobile = arr2[5];
			accntNo = arr2[6];
			maskAccntNo = accntNo;
			bankName = arr2[7];
			refUrl = arr2[8];
			keyflag = "setmpin";
			accID = arr2[13];
			custID = arr2[16];
			enccrptCardDetail = arr2[15];
			
			try {
				if ((!arr2[17].equalsIgnoreCase("null")) && (!arr2[17].equalsIgnoreCase("NA"))) {
					cRDType = arr2[17];
				} else {
					cRDType = "NUM";
				}

				if ((!arr2[18].equals("0")) && (!arr2[18].equalsIgnoreCase("NA"))) {
					cRDLength = arr2[18];
				} else {
					cRDLength = "6";
				}

			} catch (ArrayIndexOutOfBoundsException e) {
				cRDType = "NUM";
				cRDLength = "6";
			} catch (Exception ex) {
				cRDType = "NUM";
				cRDLength = "6";
			}
			
			payerAddr = "";
			payeeAddr = "";
			
			method = "otpmpin";
			checkCLInit(method, keyflag);
		} catch (Exception e) {

		}
	}

	@JavascriptInterface
	public void changeMpin(String msg) {

		try {

			EncUtil encUTIL = new EncUtil();
			msg = encUTIL.decmsg(msg);
			String[] arr2 = msg.split("\\|");
			txnId = arr2[1];
			keyflag = "changempin";
			payeeAccName = "";
			note = arr2[3];
			mobile = arr2[5];
			accntNo = arr2[6];
			maskAccntNo = accntNo;
			bankName = arr2[7];
			refUrl = "";
			custID = arr2[9];
			accID = arr2[10];
			
			try {
				if ((!arr2[11].equalsIgnoreCase("null")) && (!arr2[11].equalsIgnoreCase("NA"))) {
					cRDType = arr2[11];
				} else {
					cRDType = "NUM";
				}

				if ((!arr2[12].equals("0")) && (!arr2[12].equalsIgnoreCase("NA"))) {
					cRDLength = arr2[12];
				} else {
					cRDLength = "6";
				}

			} catch (ArrayIndexOutOfBoundsException e) {
				cRDType = "NUM";
				cRDLength = "6";
			} catch (Exception ex) {
				cRDType = "NUM";
				cRDLength = "6";
			}
			
			payerAddr = "";
			payeeAddr = "";
			method = "mpinnmpin";
			checkCLInit(method, keyflag);

		} catch (Exception e) {

		}
	}

	@JavascriptInterface
	public void sendSMSMethod(String msg) {
		EncUtil encUTIL = new EncUtil();
		String destinationAddress = null;
		String encryptionKey = "";
		String message = "";
		String simSerial = "";
		try {
			msg = encUTIL.decmsg(msg);
			String[] arr2 = msg.split("\\|");
			destinationAddress = arr2[0];
			encryptionKey = arr2[1];
			message = arr2[2];
			simSerial = arr2[3];
		} catch (Exception e) {
			return;
		}

		try {
			TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(this);
			 isSIM1Ready = telephonyInfo.isSIM1Ready();
			 isSIM2Ready = telephonyInfo.isSIM2Ready();
			 isDualSIM = telephonyInfo.isDualSIM();
		} catch (Exception e) {

		}

		try {
			String state = Utils.getSystemSimserial_status(this, isDualSIM, isSIM1Ready, isSIM2Ready, simSerial);

			SharedPreferences sharedPreferences = getSharedPreferences("SIMSTATE", MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("SIMSTATE", state);
			editor.commit();
			
			List<SubscriptionInfo> subscription = SubscriptionManager.from(
					getApplicationContext()).getActiveSubscriptionInfoList();
			
			if (subscription.get(0).getIccId().equalsIgnoreCase(simSerial)) {
				
				SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(subscription
						.get(0).getSubscriptionId());
				
				StringBuilder simSerialData = new StringBuilder();
				String imei = Utils.getSystemIMEI(this);
				simSerialData.append(imei);
				simSerialData.append("|");
				simSerialData.append(Utils.getSystemSimserial(this));
				simSerialData.append("|");
				simSerialData.append(Utils.getSystemAndroidUniqueId(this));
				simSerialData.append("|");
				simSerialData.append(Utils.getSystemWifiMac(this));
				simSerialData.append("|");
				simSerialData.append(Utils.getSystemBluetoothMac(this));

				CryptLib _cryptLib = new CryptLib();

				byte[] encrypteddata = _cryptLib.encrypt(simSerialData
						.toString().getBytes(), encryptionKey.getBytes());
				String encryptedData = Base64.encodeToString(encrypteddata,
						Base64.NO_WRAP);
				encryptedData = URLEncoder.encode(encryptedData, "utf-8");
				
				smsManager.sendTextMessage(destinationAddress, null,
						message + " " + encryptedData, null, null);
				
			}
			else if (subscription.get(1).getIccId()
					.equalsIgnoreCase(simSerial)) {
				
				
				SmsManager smsManager2 = SmsManager
						.getSmsManagerForSubscriptionId(subscription.get(1)
								.getSubscriptionId());
				
				StringBuilder simSerialData = new StringBuilder();
				String imei = Utils.getSystemIMEI(this);
				simSerialData.append(imei);
				simSerialData.append("|");
				simSerialData.append(Utils.getSystemSimserial(this));
				simSerialData.append("|");
				simSerialData.append(Utils.getSystemAndroidUniqueId(this));
				simSerialData.append("|");
				simSerialData.append(Utils.getSystemWifiMac(this));
				simSerialData.append("|");
				simSerialData.append(Utils.getSystemBluetoothMac(this));

				CryptLib _cryptLib = new CryptLib();
				byte[] encrypteddata = _cryptLib.encrypt(simSerialData
						.toString().getBytes(), encryptionKey.getBytes());
				String encryptedData = Base64.encodeToString(encrypteddata,
						Base64.NO_WRAP);
				encryptedData = URLEncoder.encode(encryptedData, "utf-8");
				smsManager2.sendTextMessage(destinationAddress, null,
						message + " " + encryptedData, null, null);
			} else {
				
				
				SharedPreferences sharedPreferences1 = getSharedPreferences("SIMSTATE", MODE_PRIVATE);
				SharedPreferences.Editor editor1 = sharedPreferences1.edit();
				editor1.putString("SIMSTATE", "D1S1");
				editor1.commit();
				SmsManager smsManager = SmsManager.getDefault();

				StringBuilder simSerialData = new StringBuilder();
				String imei = Utils.getSystemIMEI(this);
				simSerialData.append(imei);
				simSerialData.append("|");
				simSerialData.append(Utils.getSystemSimserial(this));
				simSerialData.append("|");
				simSerialData.append(Utils.getSystemAndroidUniqueId(this));
				simSerialData.append("|");
				simSerialData.append(Utils.getSystemWifiMac(this));
				simSerialData.append("|");
				simSerialData.append(Utils.getSystemBluetoothMac(this));

				CryptLib _cryptLib = new CryptLib();
				byte[] encrypteddata = _cryptLib.encrypt(simSerialData
						.toString().getBytes(), encryptionKey.getBytes());
				String encryptedData = Base64.encodeToString(encrypteddata,
						Base64.NO_WRAP);
				encryptedData = URLEncoder.encode(encryptedData, "utf-8");
				
				smsManager.sendTextMessage(destinationAddress, null,
						message + " " + encryptedData, null, null);
			}
		} catch (Exception e) {
			try {
				
				
				SharedPreferences sharedPreferences2 = getSharedPreferences("SIMSTATE", MODE_PRIVATE);
				SharedPreferences.Editor editor2 = sharedPreferences2.edit();
				editor2.putString("SIMSTATE", "D1S1");
				editor2.commit();
				SmsManager smsManager = SmsManager.getDefault();

				StringBuilder simSerialData = new StringBuilder();
				String imei = Utils.getSystemIMEI(this);
				simSerialData.append(imei);
				simSerialData.append("|");
				simSerialData.append(Utils.getSystemSimserial(this));
				simSerialData.append("|");
				simSerialData.append(Utils.getSystemAndroidUniqueId(this));
				simSerialData.append("|");
				simSerialData.append(Utils.getSystemWifiMac(this));
				simSerialData.append("|");
				simSerialData.append(Utils.getSystemBluetoothMac(this));

				CryptLib _cryptLib = new CryptLib();
				byte[] encrypteddata = _cryptLib.encrypt(simSerialData
						.toString().getBytes(), encryptionKey.getBytes());
				String encryptedData = Base64.encodeToString(encrypteddata,
						Base64.NO_WRAP);
				encryptedData = URLEncoder.encode(encryptedData, "utf-8");
				smsManager.sendTextMessage(destinationAddress, null, message
						+ " " + encryptedData, null, null);
			} catch (Exception ex) {
			}
		}
	}

	/*************************************************************************************************
	 ******* CONNECT WITH CL MICRO SERVICE using CL Remote service **************
	 *************************************************************************************************/

	public boolean init() {
		CLServices.initService(this, new ServiceConnectionStatusNotifier() {

			@Override
			public void serviceConnected(CLServices clServicesLocal) {
				globalClass.clServices = clServicesLocal;
				Log.d("CL Service", "Service connected");
				try {
					SharedPreferences sharedPreferences = getSharedPreferences("HDFCToken", MODE_PRIVATE);
					String keyExchType  = sharedPreferences.getString("type", "INITIAL");
					integrateLibrary(keyExchType);

					if(!clInitialized){

						Toast.makeText(MainActivity.this, "App not registered with CL", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void serviceDisconnected() {
				Log.d("CL Service", "Service disconnected");
				globalClass.clServices = null;
			}
		});
		return true;
	}
	
	final void integrateLibrary(String keyExchType)
	{
		app_id = this.getPackageName(); 
		deviceID = Utils.getSystemIMEI(this);
		
		
		SharedPreferences sharedPreferences = getSharedPreferences("HDFCToken", MODE_PRIVATE);
		String apiToken = sharedPreferences.getString("tokenapi", null);
		String type = sharedPreferences.getString("subtype", "initial");
		
		if(apiToken == null || apiToken.isEmpty()) {

			String keyExchValue = getChallenge(deviceID, keyExchType);
			new LoadingTask().execute(keyExchValue);
		} else {
			tokenApi = apiToken;
			if(!tokenApi.isEmpty())
			{	
				String hmac = populateHMAC(app_id, mobile, tokenApi, deviceID);

				clInitialized = globalClass.clServices.registerApp(app_id, mobile, deviceID, hmac);
				callGetCredential(method, keyflag);
			}
		}
	}

	
	public void callGetCredential(String methodName, String method) {
		
		credAllowedString = getCredAllowedString(methodName);
		this.method = method;
		if(Constant.xmlPayloadString.isEmpty()) 
		{
			Toast.makeText(MainActivity.this, "XML List Key API is not loaded.", Toast.LENGTH_LONG).show();
		}
		else if(credAllowedString.isEmpty()) 
		{
			Toast.makeText(MainActivity.this, "Required Credentials could not be loaded.", Toast.LENGTH_LONG).show();
		} 
		else 
		{
			
			org.json.JSONObject payerJson = null;
			try {
				payerJson = new org.json.JSONObject();
				payerJson.put("payerBankName",bankName);
				payerJson.put("backgroundColor","#FFFFFF");
			} catch (JSONException ex) {
			}
			
			org.json.JSONObject txnJson = null;
			try {
				txnJson = new org.json.JSONObject();
				txnJson.put("txnId", txnId);
				
				if (txnAmnt != null && !txnAmnt.equalsIgnoreCase(""))
				{
				txnJson.put("txnAmount", txnAmnt);
				} 
				else 
				{
				txnAmnt="1.00";
				txnJson.put("txnAmount", txnAmnt);
				}
				
				
				txnJson.put("deviceId", deviceID);
				txnJson.put("appId", app_id);
				txnJson.put("mobileNumber", mobile);

				if (payerAddr != null && !payerAddr.equalsIgnoreCase(""))
				{
					txnJson.put("payerAddr", payerAddr);
				}

				if (payeeAddr != null && !payeeAddr.equalsIgnoreCase(""))
				{
					txnJson.put("payeeAddr", payeeAddr);
				}
				
			} catch (JSONException ex) {
			}
			
			String hmac = null;
			try {
				
				if (payerAddr != null && !payerAddr.equalsIgnoreCase("") && payeeAddr != null && !payeeAddr.equalsIgnoreCase("")) 
				{
					StringBuilder hmacData = new StringBuilder(100);
					hmacData.append(txnAmnt);
					hmacData.append("|");
					hmacData.append(txnId);
					hmacData.append("|");
					hmacData.append(payerAddr);
					hmacData.append("|");
					hmacData.append(payeeAddr);
					hmacData.append("|");
					hmacData.append(app_id);
					hmacData.append("|");
					hmacData.append(mobile);
					hmacData.append("|");
					hmacData.append(deviceID);
					hmac = hmacData.toString();

				} else {

					StringBuilder hmacData = new StringBuilder(100);
					hmacData.append(txnAmnt);
					hmacData.append("|");
					hmacData.append(txnId);
					hmacData.append("|");
					hmacData.append(app_id);
					hmacData.append("|");
					hmacData.append(mobile);
					hmacData.append("|");
					hmacData.append(deviceID);
					hmac = hmacData.toString();

				}

				String sharedTokenApi;				
				SharedPreferences sharedPreferences = getSharedPreferences("HDFCToken", MODE_PRIVATE);
				sharedTokenApi = sharedPreferences.getString("tokenapi", null);
				
				CryptLib _cryptLib = new CryptLib();
				tokenApi = sharedTokenApi;
				byte[] key = _cryptLib.hexStringToByteArray(tokenApi);
				byte[] encryptedHMAC = _cryptLib.SHA256(hmac);
				byte[] encrypteddata = _cryptLib.encrypt(encryptedHMAC, key);
				hmac = Base64.encodeToString(encrypteddata, Base64.NO_WRAP);
			} catch (Exception e) {

			}

			org.json.JSONArray amountArray = new org.json.JSONArray();
			try {

				if ((!payeeAccName.equals("")) && (!keyflag.equalsIgnoreCase("balenq")) && (!keyflag.equalsIgnoreCase("setmpin"))) {
					org.json.JSONObject payeeAccNameJson = new org.json.JSONObject();
					payeeAccNameJson.put("name", "payeeName");
					payeeAccNameJson.put("value", payeeAccName);
					amountArray.put(payeeAccNameJson);
				}

				if (keyflag != null && keyflag.equalsIgnoreCase("pay")) {
					org.json.JSONObject txnAmntJson = new org.json.JSONObject();
					txnAmntJson.put("name", "txnAmount");
					txnAmntJson.put("value", txnAmnt);
					amountArray.put(txnAmntJson);
				}
			
				org.json.JSONObject noteJson = new org.json.JSONObject();
				noteJson.put("name", "note");
				noteJson.put("value", note);
				amountArray.put(noteJson);

				if (!npciRefNo.equals("")) {
					org.json.JSONObject refIdJson = new org.json.JSONObject();
					refIdJson.put("name", "refId");
					refIdJson.put("value", npciRefNo);
					amountArray.put(refIdJson);
				}
				if (!refUrl.equals("")) {
					org.json.JSONObject refUrlJson = new org.json.JSONObject();
					refUrlJson.put("name", "refUrl");
					refUrlJson.put("value", refUrl);
					amountArray.put(refUrlJson);
				}
				if (!accntNo.equals("")) {
					org.json.JSONObject accountJson = new org.json.JSONObject();
					accountJson.put("name", "account");
					accountJson.put("value", maskAccntNo);
					amountArray.put(accountJson);
				}
			} catch (Exception e) {

			}

			CLRemoteResultReceiver clRemoteResultReceiverLocal = new CLRemoteResultReceiver(new ResultReceiver(
							new Handler()) {
						@Override
						protected void onReceiveResult(int resultCode,
								Bundle resultData) {
							super.onReceiveResult(resultCode, resultData);

							parseResult(resultData);
						}
					});
			globalClass.clServices.getCredential(keyCode, Constant.xmlPayloadString, credAllowedString,
					payerJson.toString(), txnJson.toString(), amountArray.toString(), hmac, "en_US", clRemoteResultReceiverLocal);
		}
	}
	
	final void parseResult(Bundle resultData) {

		String error = resultData.getString("error");
		if (error != null && !error.isEmpty()) {

			org.json.JSONObject errorJson;
			try {
				errorJson = new org.json.JSONObject(error);
				Toast.makeText(MainActivity.this,
						errorJson.getString("errorCode") + ":"
								+ errorJson.getString("errorText"),
						Toast.LENGTH_LONG).show();
			} catch (JSONException e) {
			}
		} else {

			HashMap<String, String> credBlocks = (HashMap<String, String>) resultData
					.getSerializable("credBlocks");
			Set<String> keys = credBlocks.keySet();
			for (String k : keys) {
				try {
					org.json.JSONObject credBlockJson = new org.json.JSONObject(
							credBlocks.get(k));
					credDataValue = credBlockJson.getJSONObject("data")
							.getString("encryptedBase64String")
							.replace("\n", "");

					credDataCode = credBlockJson.getJSONObject("data")
							.getString("code");
					credDateKI = credBlockJson.getJSONObject("data").getString(
							"ki");
					CredType = credBlockJson.getString("type");
					CredSubType = credBlockJson.getString("subType");

					credDataValue = new String(Base64.encode(credDataValue
							.toString().getBytes(), Base64.DEFAULT));

					if (CredSubType.equals("MPIN")) {
						MCredType = CredType;
						MCredSubType = CredSubType;
						McredDataValue = credDataValue;
						McredDataCode = credDataCode;
						McredDateKI = credDateKI;

					} else if (CredSubType.equals("OTP")) {
						OCredType = CredType;
						OCredSubType = "SMS";
						OcredDataValue = credDataValue;
						OcredDataCode = credDataCode;
						OcredDateKI = credDateKI;
					} else if (CredSubType.equals("NMPIN")) {
						NMCredType = CredType;
						NMCredSubType = CredSubType;
						NMcredDataValue = credDataValue;
						NMcredDataCode = credDataCode;
						NMcredDateKI = credDateKI;
					}
				} catch (JSONException e) {
				}
			}

			try {
				if (MCredType != null && OCredType != null
						&& method.equalsIgnoreCase("setmpin")) {
					ParamDTO param = new ParamDTO();
					param.setPspCode(Constant.PSPSCODE);
					param.setTxnId(txnId);

					Location location = Utils.getLastKnownLocation(this);
					if (location != null) {
						String lat = String.valueOf(location.getLatitude());
						String lng = String.valueOf(location.getLongitude());
						param.setLocation(Utils.geocode(this, location));
						param.setGeocode(lat + "," + lng);

					} else {
						param.setLocation(Constant.LOCATION);
						param.setGeocode(Constant.GEOCODE);
					}

					String ip = Utils.getSystemIP(this);
					param.setIp(ip);
					param.setType(Constant.TYPE);
					param.setDeviceID(deviceID);

					param.setOs(Constant.OS);
					param.setApp(this.getPackageName());
					param.setCapability(Constant.CAPABILITY);
					param.setMCredType(MCredType);
					param.setMCredSubType(MCredSubType);
					param.setMcredDataValue(McredDataValue);
					param.setMcredDataCode(McredDataCode);
					param.setMcredDateKI(McredDateKI);
					param.setOCredType(OCredType);
					param.setOCredSubType(OCredSubType);
					param.setOcredDataValue(OcredDataValue);
					param.setOcredDataCode(OcredDataCode);
					param.setOcredDateKI(OcredDateKI);
					param.setCustID(custID);
					param.setAccID(accID);
					param.setOldtxnID(oldtxnID);
					param.setEnccrptCardDetail(enccrptCardDetail);
					param.setUniqueId(Utils.getSystemAndroidUniqueId(this));

					param.setBlMac(Utils.getSystemBluetoothMac(this));
					param.setWifiMac(Utils.getSystemWifiMac(this));
					param.setSimSerial(Utils.getSystemSimserial(this));
					param.setAdd1(Constant.ADD1);
					param.setAdd2(Constant.ADD2);
					param.setAdd3(Constant.ADD3);
					param.setAdd4(Constant.ADD4);
					param.setAdd5(Constant.ADD5);
					param.setAdd6(Constant.ADD6);
					param.setAdd7(Constant.ADD7);
					param.setAdd8(Constant.ADD8);
					param.setAdd9(Constant.ADD9);
					param.setAdd10(Constant.ADD10);
					ServiceUtility.executeSetMpin(webViewPay, MainActivity.this,
							param);
				} else if (MCredType != null && NMCredType != null
						&& method.equalsIgnoreCase("changempin")) {
					ParamDTO param = new ParamDTO();
					param.setPspCode(Constant.PSPSCODE);
					param.setTxnId(txnId);

					Location location = Utils.getLastKnownLocation(this);
					if (location != null) {
						String lat = String.valueOf(location.getLatitude());
						String lng = String.valueOf(location.getLongitude());
						param.setLocation(Utils.geocode(this, location));
						param.setGeocode(lat + "," + lng);

					} else {
						param.setLocation(Constant.LOCATION);
						param.setGeocode(Constant.GEOCODE);
					}

					String ip = Utils.getSystemIP(this);
					param.setIp(ip);
					param.setType(Constant.TYPE);
					param.setDeviceID(deviceID);
					param.setOs(Constant.OS);
					param.setApp(this.getPackageName());
					param.setCapability(Constant.CAPABILITY);
					param.setMCredType(MCredType);
					param.setMCredSubType(MCredSubType);
					param.setMcredDataValue(McredDataValue);
					param.setMcredDataCode(McredDataCode);
					param.setMcredDateKI(McredDateKI);
					param.setNMCredType(NMCredType);
					param.setNMCredSubType(NMCredSubType);
					param.setNMcredDataValue(NMcredDataValue);
					param.setNMcredDataCode(NMcredDataCode);
					param.setNMcredDateKI(NMcredDateKI);
					param.setCustID(custID);
					param.setAccID(accID);
					param.setUniqueId(Utils.getSystemAndroidUniqueId(this));

					param.setBlMac(Utils.getSystemBluetoothMac(this));
					param.setWifiMac(Utils.getSystemWifiMac(this));
					param.setSimSerial(Utils.getSystemSimserial(this));
					param.setAdd1(Constant.ADD1);
					param.setAdd2(Constant.ADD2);
					param.setAdd3(Constant.ADD3);
					param.setAdd4(Constant.ADD4);
					param.setAdd5(Constant.ADD5);
					param.setAdd6(Constant.ADD6);
					param.setAdd7(Constant.ADD7);
					param.setAdd8(Constant.ADD8);
					param.setAdd9(Constant.ADD9);
					param.setAdd10(Constant.ADD10);
					ServiceUtility.executeChangeMpin(webViewPay,
							MainActivity.this, param);
				} else if (MCredType != null && method.equalsIgnoreCase("pay")) {
					ParamDTO param = new ParamDTO();
					param.setPspCode(Constant.PSPSCODE);
					param.setTrnRefNo(trnRefNo);
					param.setTxnId(txnId);
					param.setDeviceID(deviceID);
					param.setMCredType(MCredType);
					param.setMCredSubType(MCredSubType);
					param.setMcredDataValue(McredDataValue);
					param.setMcredDataCode(McredDataCode);
					param.setMcredDateKI(McredDateKI);
					Location location = Utils.getLastKnownLocation(this);
					if (location != null) {
						String lat = String.valueOf(location.getLatitude());
						String lng = String.valueOf(location.getLongitude());
						param.setLocation(Utils.geocode(this, location));
						param.setGeocode(lat + "," + lng);

					} else {
						param.setLocation(Constant.LOCATION);
						param.setGeocode(Constant.GEOCODE);
					}
					String ip = Utils.getSystemIP(this);
					param.setIp(ip);
					param.setType(Constant.TYPE);
					param.setOs(Constant.OS);
					param.setApp(this.getPackageName());
					param.setCapability(Constant.CAPABILITY);
					param.setNpciRefNo(psptxnRefNo);

					param.setUniqueId(Utils.getSystemAndroidUniqueId(this));

					param.setBlMac(Utils.getSystemBluetoothMac(this));
					param.setWifiMac(Utils.getSystemWifiMac(this));
					param.setSimSerial(Utils.getSystemSimserial(this));
					param.setAdd1(Constant.ADD1);
					param.setAdd2(Constant.ADD2);
					param.setAdd3(Constant.ADD3);
					param.setAdd4(Constant.ADD4);
					param.setAdd5(Constant.ADD5);
					param.setAdd6(Constant.ADD6);
					param.setAdd7(Constant.ADD7);
					param.setAdd8(Constant.ADD8);
					param.setAdd9(Constant.ADD9);
					param.setAdd10(Constant.ADD10);
					ServiceUtility.executePay(webViewPay, MainActivity.this,
							param);
				} else if (MCredType != null && method.equalsIgnoreCase("balenq")) {
					ParamDTO param = new ParamDTO();
					param.setPspCode(Constant.PSPSCODE);
					param.setTxnId(txnId);

					Location location = Utils.getLastKnownLocation(this);
					if (location != null) {
						String lat = String.valueOf(location.getLatitude());
						String lng = String.valueOf(location.getLongitude());
						param.setLocation(Utils.geocode(this, location));
						param.setGeocode(lat + "," + lng);

					} else {
						param.setLocation(Constant.LOCATION);
						param.setGeocode(Constant.GEOCODE);
					}

					String ip = Utils.getSystemIP(this);
					param.setIp(ip);
					param.setType(Constant.TYPE);
					param.setDeviceID(deviceID);
					param.setOs(Constant.OS);
					param.setApp(this.getPackageName());
					param.setCapability(Constant.CAPABILITY);
					param.setMCredType(MCredType);
					param.setMCredSubType(MCredSubType);
					param.setMcredDataValue(McredDataValue);
					param.setMcredDataCode(McredDataCode);
					param.setMcredDateKI(McredDateKI);
					param.setCustID(custID);
					param.setAccID(accID);

					param.setUniqueId(Utils.getSystemAndroidUniqueId(this));

					param.setBlMac(Utils.getSystemBluetoothMac(this));
					param.setWifiMac(Utils.getSystemWifiMac(this));
					param.setSimSerial(Utils.getSystemSimserial(this));
					param.setAdd1(Constant.ADD1);
					param.setAdd2(Constant.ADD2);
					param.setAdd3(Constant.ADD3);
					param.setAdd4(Constant.ADD4);
					param.setAdd5(Constant.ADD5);
					param.setAdd6(Constant.ADD6);
					param.setAdd7(Constant.ADD7);
					param.setAdd8(Constant.ADD8);
					param.setAdd9(Constant.ADD9);
					param.setAdd10(Constant.ADD10);
					ServiceUtility.executebalEnq(webViewPay, MainActivity.this,
							param);
				} else if (MCredType != null && method.equalsIgnoreCase("collect")) {
					ParamDTO param = new ParamDTO();
					param.setPspCode(Constant.PSPSCODE);
					param.setTrnRefNo(trnRefNo);
					param.setTxnId(txnId);
					param.setDeviceID(deviceID);
					param.setMCredType(MCredType);
					param.setMCredSubType(MCredSubType);
					param.setMcredDataValue(McredDataValue);
					param.setMcredDataCode(McredDataCode);
					param.setMcredDateKI(McredDateKI);
					Location location = Utils.getLastKnownLocation(this);
					if (location != null) {
						String lat = String.valueOf(location.getLatitude());
						String lng = String.valueOf(location.getLongitude());
						param.setLocation(Utils.geocode(this, location));
						param.setGeocode(lat + "," + lng);

					} else {
						param.setLocation(Constant.LOCATION);
						param.setGeocode(Constant.GEOCODE);
					}
					String ip = Utils.getSystemIP(this);
					param.setIp(ip);
					param.setType(Constant.TYPE);
					param.setOs(Constant.OS);
					param.setApp(this.getPackageName());
					param.setCapability(Constant.CAPABILITY);
					param.setNpciRefNo(npciRefNo);
					param.setCustID(custID);
					param.setAccID(accID);

					param.setUniqueId(Utils.getSystemAndroidUniqueId(this));

					param.setBlMac(Utils.getSystemBluetoothMac(this));
					param.setWifiMac(Utils.getSystemWifiMac(this));
					param.setSimSerial(Utils.getSystemSimserial(this));
					param.setAdd1(Constant.ADD1);
					param.setAdd2(Constant.ADD2);
					param.setAdd3(Constant.ADD3);
					param.setAdd4(Constant.ADD4);
					param.setAdd5(Constant.ADD5);
					param.setAdd6(Constant.ADD6);
					param.setAdd7(Constant.ADD7);
					param.setAdd8(Constant.ADD8);
					param.setAdd9(Constant.ADD9);
					param.setAdd10(Constant.ADD10);
					ServiceUtility.executesubmitCollectMPIN(webViewPay,
							MainActivity.this, param);
				}
			} catch (Exception e) {
			}
		}
	}

	@JavascriptInterface
	public void doLogout() {

		this.finish();

	}

	public String getChallenge(String deviceId, String keyExchType)
	{
		SharedPreferences sharedPreferences = getSharedPreferences("HDFCToken", MODE_PRIVATE);
		String type = sharedPreferences.getString("subtype", "initial");
		String keyExchValue = globalClass.clServices.getChallenge(type, deviceId);
		
		return keyExchValue;
	}

	private String populateHMAC(String appId, String mobileNo, String apiToken,
			String deviceId) {
		String payload = "";
		String hmac = "";
		try {
			payload = deviceId + "|" + appId + "|" + mobileNo;

			CryptLib _crypt = new CryptLib();
			byte[] bcryptKey = _crypt.hexStringToByteArray(apiToken);
			byte[] shaHash = _crypt.SHA256(payload);
			byte[] resultByte = _crypt.encrypt(shaHash, bcryptKey);
			hmac = Base64.encodeToString(resultByte, Base64.NO_WRAP);
		} catch (Exception e) {

		}
		return hmac;

	}


	public String getCredAllowedString(String method) {

		try {
			if ((cRDType.equalsIgnoreCase("null")) || (cRDType.equalsIgnoreCase("NA")) || (cRDType.equalsIgnoreCase(""))) 
			{
				cRDType = "NUM";
			}

			if ((cRDLength.equals("0")) || (cRDLength.equalsIgnoreCase("NA")) || (cRDLength.equalsIgnoreCase("")) ) 
			{
				cRDLength = "6";
			}

		} catch (Exception ex) {

			cRDType = "NUM";
			cRDLength = "6";

		}

		credAllowedString = "{\n" + "\t\"CredAllowed\": [{\n";
		String mpin = "\t\t\"type\": \"PIN\",\n" + "\t\t\"subtype\": \"MPIN\",\n" + 
		      "\t\t\"dType\": \"" +cRDType+ "\",\n" + "\t\t\"dLength\": "+ cRDLength +"\n"+"\t}";
		String nmpin = "\t\t\"type\": \"PIN\",\n" + "\t\t\"subtype\": \"NMPIN\",\n" + 
				      "\t\t\"dType\": \""+cRDType+"\",\n" + "\t\t\"dLength\": "+cRDLength+"\n" +"\t}";
		
		if (method.equalsIgnoreCase("otp")) {
			credAllowedString = credAllowedString
					+ "\t\t\"type\": \"OTP\",\n"
					+ "\t\t\"subtype\": \"OTP\",\n"
					+ "\t\t\"dType\": \"NUM\",\n"
					+ "\t\t\"dLength\": 6\n" + "\t}]\n" + "}";
		} else if (method.equalsIgnoreCase("mpin")) 
		{
			credAllowedString = credAllowedString
					+ mpin
					+ "]\n" + "}";
		} else if (method.equalsIgnoreCase("otpmpin")) {
			credAllowedString = credAllowedString
					+ "\t\t\"type\": \"OTP\",\n"
					+ "\t\t\"subtype\": \"OTP\",\n"
					+ "\t\t\"dType\": \"NUM\",\n"
					+ "\t\t\"dLength\": 6\n" + "\t}, {\n" 
					+ mpin
					+ "]\n" + "}";
		} else if (method.equalsIgnoreCase("mpinnmpin")) {
			credAllowedString = credAllowedString
					+ mpin + ", {\n" 
					+ nmpin
					+ "]\n" + "}";
		}
		return credAllowedString;

	}

	public String bytesToHexString(byte[] bytes) {

		StringBuilder sb = new StringBuilder(bytes.length * 2);

		Formatter formatter = new Formatter(sb);
		for (byte b : bytes) {
			formatter.format("%02x", b);
		}

		return sb.toString();
	}


	protected void onDestroy() {
		super.onDestroy();

	}

	public void setValue(int progress) {
		this.progressBar.setProgress(progress);
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void checkCLInit(String method, String keyflag) {
		SharedPreferences sharedPreferences = getSharedPreferences("HDFCToken", MODE_PRIVATE);
		String apiToken = sharedPreferences.getString("tokenapi", null);
		String keyExchType  = sharedPreferences.getString("type", "INITIAL");
			
		if (globalClass.clServices != null) {
			try {
				integrateLibrary(keyExchType);
				if(!clInitialized){

					Toast.makeText(MainActivity.this, "App not registered with CL", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
			}
		} else {
			init();
		}
	}

	public void finish() {
		super.finish();
	}

	@Override
	public void onBackPressed() {
		new CustomDialogClass(MainActivity.this).show();
	}
	
	public static String generateTxnId() {
		
        UUID uuid = UUID.randomUUID();
        return Constant.PSP_HANDLER_CODE + uuid.toString().replace("-", "").toUpperCase();
    }

	class LoadingTask extends AsyncTask<String, Void, String> {

		ProgressDialog pDialog;

		private LoadingTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MainActivity.this);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... aurl) {
			try {
				
				String keyExchType = "";		
				SharedPreferences sharedPreferences = getSharedPreferences("HDFCToken", MODE_PRIVATE);
				keyExchType = sharedPreferences.getString("type", "INITIAL");
				
				org.json.JSONObject jsonParam = new org.json.JSONObject();
				jsonParam.put("txnId", generateTxnId());
				jsonParam.put("txnType", "GET_TOKEN");
				jsonParam.put("credType", "CHALLENGE");
				jsonParam.put("credSubType", keyExchType);
				jsonParam.put("credDataCode", "NPCI");
				jsonParam.put("credDataKi", "20150822");
				jsonParam.put("credDataValue", deviceID + "|" + app_id + "|" + mobile + "|" + aurl[0]);

				try {
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(Utils.url_listKeys);

					StringEntity entity = new StringEntity(jsonParam.toString(), "UTF-8");
					httpPost.setEntity(entity);
					httpPost.setHeader("Content-type", "application/json");
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					is = httpEntity.getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);

					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					is.close();
					json = sb.toString();
				} catch (UnsupportedEncodingException e) {

				} catch (ClientProtocolException e) {

				} catch (IOException e) {

				}

			} catch (Exception e) {
				return null;
			}

			return json.toString();

		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			pDialog.dismiss();

			if (response != null && !response.isEmpty() && !response.equalsIgnoreCase("")) {
				org.json.JSONObject camJSON;
				String keyValue = "";		
				try {
					camJSON = new org.json.JSONObject(response);
					org.json.JSONArray listKeysArray = null;
					listKeysArray = camJSON.getJSONArray("listKeys");

					org.json.JSONObject jsonobject = (org.json.JSONObject) listKeysArray.get(0);
					keyValue = jsonobject.getString("keyValue");

				} catch (JSONException e) {
				}

				tokenApi = bytesToHexString(Base64.decode(keyValue, Base64.NO_WRAP));

				SharedPreferences apiSharedPreferences = getSharedPreferences("HDFCToken", MODE_PRIVATE);
				SharedPreferences.Editor apiSharedPreferencesEditor = apiSharedPreferences.edit();
				apiSharedPreferencesEditor.putString("tokenapi", tokenApi);
				apiSharedPreferencesEditor.putBoolean("boolean", false);
				apiSharedPreferencesEditor.commit();

				if (!tokenApi.isEmpty()) {

					String hmac = populateHMAC(app_id, mobile, tokenApi, deviceID);

					clInitialized = globalClass.clServices.registerApp(app_id, mobile, deviceID, hmac);					
					callGetCredential(method, keyflag);
					if (response == null) {
						Log.d(getClass().getName(), "Error while registering app");
					}
				} else {

					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
	                builder.setMessage("Your Request could not be processed. Please try again.").setTitle("")
	                .setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
							MainActivity.this.finish();
						}
					});
	                AlertDialog alert = builder.create();
	                alert.show();
				}

			} else {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage("Your Request could not be processed. Please try again.").setTitle("")
                .setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						MainActivity.this.finish();
					}
				});
                AlertDialog alert = builder.create();
                alert.show();
			}

		}
	}

	private String credAllowedString = "";
	String method;
}
