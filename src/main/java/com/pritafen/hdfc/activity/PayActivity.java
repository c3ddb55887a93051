/*
 * Takes a payment request that arrives as an intent URI and runs it through a WebView page and the
 * CL credential service. onCreate reads the URI query parameters into fields and checks network
 * and permissions. mainProcess then fills a ParamDTO with merchant, device and location details
 * and starts the page through ServiceUtility.executePayIntent. The page calls back through the
 * "Android" JavaScript bridge. mpin stores a decrypted request in fields and starts checkCLInit,
 * which binds the service if needed, registers the app with an HMAC built from a stored token and
 * then runs callGetCredential. parseResult sends the captured MPIN back through
 * ServiceUtility.executePay, and receipt returns the final outcome to the caller as the activity
 * result. Most fields are shared state that mpin writes and the later asynchronous callbacks read,
 * so mpin must run before any credential collection.
 */
package com.pritafen.hdfc.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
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
import com.pritafen.hdfc.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Formatter;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.npci.upi.security.services.CLRemoteResultReceiver;
import org.npci.upi.security.services.CLServices;
import org.npci.upi.security.services.ServiceConnectionStatusNotifier;

public class PayActivity extends Activity {
    /**
     * Request code passed to requestPermissions in onCreate and matched again in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Sent as credDataCode in the token request built by LoadingTask, and as the first argument of
     * getCredential.
     */
    public final String keyCode = "NPCI";
    public GlobalClass globalClass;
    /**
     * Filled from fields 12 and 13 of the request that mpin decrypts; if either is empty,
     * callGetCredential leaves both out of the transaction JSON and out of the text it hashes.
     */
    String payerAddr = "", payeeAddr = "";
    /**
     * JSON text built by getCredAllowedString; callGetCredential refuses to call the service when
     * it is empty.
     */
    private String credAllowedString = "";
    boolean doubleBackToExitPressedOnce = false;
    /**
     * The Cred* fields hold the most recent credential block parsed in parseResult, and the M*, O*
     * and NM* groups keep a copy per subtype; MCredType being non-null is what lets a payment be
     * submitted. cRDType and cRDLength describe the PIN digits and fall back to "NUM" and "6".
     */
    String CredType, CredSubType, credDataCode, credDataValue, credDateKI,
            MCredType, MCredSubType, McredDataValue, McredDataCode, McredDateKI,
            OCredType, OCredSubType, OcredDataValue, OcredDataCode, OcredDateKI,
            NMCredType, NMCredSubType, NMcredDataValue, NMcredDataCode, NMcredDateKI,
            tokenApi, app_id, deviceID, method, trnRefNo, psptxnRefNo, payeeAccName = "",
            note = "", txnAmnt = "", mobile, npciRefNo = "", accntNo = "", maskAccntNo = "",
            refUrl = "", keyflag = "", txnId, cRDType, cRDLength, bankName;
    /**
     * Filled from the intent URI in processRequestIntent and copied into the ParamDTO by
     * mainProcess; a parameter absent from the URI leaves its field null.
     */
    String merchantName, tId, txnMinAmt, merchantTxnID, payeeVA,
            currency, amt, txnNote, appName, merchantCatCode, refurl, ip;
    String custID;
    ProgressBar progressBar;
    WebView webViewPay;
    /**
     * Response stream and body of the token request in LoadingTask; json starts as "", so a failed
     * request returns "" and onPostExecute shows the retry dialog.
     */
    InputStream is = null;
    String json = "";
    /**
     * Holds the boolean returned by registerApp, which is checked after integrateLibrary to decide
     * whether to show the "not registered" toast.
     */
    boolean clInitialized = false;
    String enccrptCardDetail;
    String oldtxnID;
    String accID;
    boolean flag = true;

    public PayActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Must run before mainProcess, because it finds the WebView and progress bar and sets
        // deviceID, all of which mainProcess uses.
        initialize();
        try {
            Intent intent = getIntent();
            // The PSP code and encryption key are kept in static fields of Constant and EncUtil,
            // so later code reads them from there; parseResult, for example, puts
            // Constant.PSPSCODE into the payment ParamDTO.
            Bundle dat = intent.getExtras(); //we are fetching PSP name over here.
            if (dat != null) {
                Constant.PSPSCODE = dat.getString("PSPId");
                EncUtil.enc_key = dat.getString("enc_key");
            }
            // An intent with no data URI makes getData return null, and the NullPointerException
            // lands in the empty catch, leaving all merchant fields null.
            String data = processRequestIntent(intent);
        } catch (Exception e) {
        }
        // Without a network only the alert is shown and nothing else starts.
        if (Utils.isNetworkReady(PayActivity.this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and above, if any of the three permissions is missing all three are
                // requested, and mainProcess is started later from onRequestPermissionsResult
                // instead of here.
                if (!Utils.isPermissionAvailable(PayActivity.this, Manifest.permission.READ_PHONE_STATE) || !Utils.isPermissionAvailable(PayActivity.this, Manifest.permission.SEND_SMS) || !Utils.isPermissionAvailable(PayActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS, android.Manifest.permission.ACCESS_COARSE_LOCATION,}, PERMISSION_REQUEST_CODE);
                } else {
                    mainProcess();
                }
            } else {
                // Below API 23 permissions are granted at install time, so the flow continues at
                // once.
                mainProcess();
            }
        } else {
            Utils.showAlertMsg(PayActivity.this, "Network is not connected. Please try again", "");
        }
    }

    public void mainProcess() {
        final ProgressDialog dialog = new ProgressDialog(PayActivity.this);
        dialog.setMessage("Please Wait");
        webViewPay.setWebViewClient(new WebViewClient() {
            // Resets the bar to 0 and shows it for each new page; onPageFinished and
            // onReceivedError hide it again.
            public void onPageStarted(WebView view, String urlAddress, Bitmap options) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            public void onPageFinished(WebView view, String urlAddress) {
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
            }

            // Every navigation is handed to Utils.loadOwnPage, and returning true tells the
            // WebView not to load the URL itself.
            public boolean shouldOverrideUrlLoading(WebView wView, String urlAddress) {
                Utils.loadOwnPage(PayActivity.this, wView, urlAddress);
                return true;
            }


            // Any load error replaces the page with the bundled index.html asset; error code -8 is
            // WebViewClient.ERROR_TIMEOUT, for which loading is stopped first and the asset loaded
            // again.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                view.loadUrl("file:///android_asset/index.html");
                if (errorCode == -8) {
                    view.stopLoading();
                    view.loadUrl("file:///android_asset/index.html");
                }
            }
        });
        // Forwards loading progress from 0 to 100 to setValue, which moves the progress bar.
        webViewPay.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                setValue(progress);
                super.onProgressChanged(view, progress);
            }
        });
        // Clears the WebView cache, including files on disk, so the payment page is not served
        // from an earlier session.
        webViewPay.clearCache(true);
        // Carries the merchant fields read from the intent URI together with device identifiers,
        // network and location details, plus the constant filler values ADD1 to ADD10.
        ParamDTO paramdto = new ParamDTO();
        paramdto.setOrderNo(merchantTxnID);
        paramdto.setPayeeVA(payeeVA);
        paramdto.setMechantName(merchantName);
        paramdto.setMccCode(merchantCatCode);
        paramdto.setNote(txnNote);
        paramdto.setTxnAmnt(amt);
        paramdto.setCurrency(currency);
        paramdto.setRefUrl(refurl);
        paramdto.setDeviceID(deviceID);
        paramdto.setOs(Constant.OS);
        try {
            // With a last known location, the geocoded address goes into location and "lat,lng"
            // into geocode; for example latitude 12.5 and longitude 77.25 give "12.5,77.25". A
            // null location or any exception uses Constant.LOCATION and Constant.GEOCODE instead.
            Location location = Utils.getLastKnownLocation(PayActivity.this);
            if (location != null) {
                String lat = String.valueOf(location.getLatitude());
                String log = String.valueOf(location.getLongitude());
                String add = Utils.geocode(PayActivity.this, location);
                paramdto.setLocation(add);
                paramdto.setGeocode(lat + "," + log);
            } else {
                paramdto.setLocation(Constant.LOCATION);
                paramdto.setGeocode(Constant.GEOCODE);
            }
        } catch (Exception e) {
            paramdto.setLocation(Constant.LOCATION);
            paramdto.setGeocode(Constant.GEOCODE);
        }
        paramdto.setIp(Utils.getSystemIP(PayActivity.this));
        paramdto.setType(Constant.TYPE);
        paramdto.setApp(appName);
        paramdto.setCapability(Constant.CAPABILITY);
        paramdto.setUniqueId(Utils.getSystemAndroidUniqueId(PayActivity.this));
        paramdto.setBlMac(Utils.getSystemBluetoothMac(PayActivity.this));
        paramdto.setWifiMac(Utils.getSystemWifiMac(PayActivity.this));
        paramdto.setSimSerial(Utils.getSystemSimserial(PayActivity.this));
        // The "tid" query parameter is what the page receives as the transaction id here; the
        // txnId field used later comes from the mpin request instead.
        paramdto.setTxnId(tId);
        paramdto.setTxnMinAmt(txnMinAmt);
        paramdto.setAdd1(Constant.ADD1);
        paramdto.setAdd2(Constant.ADD2);
        paramdto.setAdd3(Constant.ADD3);
        paramdto.setAdd4(Constant.ADD4);
        paramdto.setAdd5(Constant.ADD5);
        paramdto.setAdd6(Constant.ADD6);
        paramdto.setAdd7(Constant.ADD7);
        paramdto.setAdd8(Constant.ADD8);
        paramdto.setAdd9(Constant.ADD9);
        paramdto.setAdd10(Constant.ADD10);
        // The page load and everything that follows in the WebView starts from this call.
        ServiceUtility.executePayIntent(webViewPay, this, paramdto);
    }

    private String processRequestIntent(Intent intent) {
        // Reads the query parameters of a UPI-style deep link, such as
        // "?pa=x@bank&pn=Shop&am=10.00&cu=INR&tr=ORD1"; each parameter missing from the URI
        // becomes null. The returned value is always "".
        Uri data = intent.getData();
        amt = data.getQueryParameter("am");
        txnNote = data.getQueryParameter("tn");
        merchantName = data.getQueryParameter("pn");
        tId = data.getQueryParameter("tid");
        txnMinAmt = data.getQueryParameter("mam");
        merchantTxnID = data.getQueryParameter("tr");
        payeeVA = data.getQueryParameter("pa");
        currency = data.getQueryParameter("cu");
        // The app name is this package's own name rather than a value taken from the URI.
        appName = getPackageName();
        merchantCatCode = data.getQueryParameter("mc");
        refurl = data.getQueryParameter("url");
        String extraValue = "";
        return extraValue;
    }

    public void initialize() {
        ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        getWindow().setBackgroundDrawable(colorDrawable);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setClickable(false);
        webViewPay = (WebView) findViewById(R.id.webViewPay);
        // Exposes this activity's @JavascriptInterface methods (result, receipt, doLogout, mpin)
        // to the page's JavaScript under the name "Android"; the next line enables JavaScript so
        // the page can call them.
        webViewPay.addJavascriptInterface(this, "Android");
        webViewPay.getSettings().setJavaScriptEnabled(true);
        globalClass = new GlobalClass();
        SharedPreferences prefs = getSharedPreferences("GCMToken", MODE_PRIVATE);
        app_id = getPackageName();
        // deviceID is used as the device id in registration, credential requests and both payment
        // DTOs.
        deviceID = Utils.getSystemIMEI(PayActivity.this);
        // Reads the stored "token" from the "GCMToken" preferences into Constant.REGID, defaulting
        // to "NA" when none is stored.
        Constant.REGID = prefs.getString("token", "NA");

    }

    @JavascriptInterface
    public void result(String response) {
        // Called from page JavaScript; it only shows the given text as a long toast.
        Toast.makeText(PayActivity.this, response, Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public void receipt(String resp) {
        try {
            // Expects five pipe-separated fields, txnId|responseCode|ApprovalRefNo|Status|txnRef.
            // For example "T1|00|123|SUCCESS|R9" becomes
            // "txnId=T1&responseCode=00&ApprovalRefNo=123&Status=SUCCESS&txnRef=R9". Because split
            // drops trailing empty strings, "T1|00|123|SUCCESS|" has only four elements and goes
            // to the catch.
            String[] rspData = resp.split("\\|");
            StringBuilder responseData = new StringBuilder();
            responseData.append("txnId").append("=").append(rspData[0]).append("&").append("responseCode").append("=");
            responseData.append(rspData[1]).append("&").append("ApprovalRefNo").append("=").append(rspData[2]).append("&");
            responseData.append("Status").append("=").append(rspData[3]).append("&").append("txnRef").append("=").append(rspData[4]);
            Intent intent = new Intent();
            intent.putExtra("response", responseData.toString());
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            // Fewer than five fields, or a null resp, produce a fixed NA/FAILED response string,
            // which is still returned with RESULT_OK so the caller always receives a "response"
            // extra.
            StringBuilder responseData = new StringBuilder();
            responseData.append("txnId").append("=").append("NA").append("&").append("responseCode").append("=");
            responseData.append("NA").append("&").append("ApprovalRefNo").append("=").append("NA").append("&");
            responseData.append("Status").append("=").append("FAILED").append("&").append("txnRef").append("=").append("NA");
            Intent intent = new Intent();
            intent.putExtra("response", responseData.toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @JavascriptInterface
    public void doLogout() {
        // Closes the activity without calling setResult, so the caller gets the default
        // RESULT_CANCELED.
        finish();
    }

    @JavascriptInterface
    public void mpin(String data) {
        try {
            EncUtil encUtil = new EncUtil();
            // The page sends an encrypted pipe-separated request; after decmsg, positions 0 to 9,
            // 12 and 13 are copied into fields, and positions 10 and 11 are not read.
            String rp = encUtil.decmsg(data);
            String[] request = rp.split("\\|");
            trnRefNo = request[0];
            psptxnRefNo = request[1];
            txnId = request[2];
            payeeAccName = request[3];
            note = request[4];
            txnAmnt = request[5];
            mobile = request[6];
            accntNo = request[7];
            // The "account" entry that callGetCredential sends in the merchant data uses this
            // value, which is the unmodified account number.
            maskAccntNo = accntNo;
            bankName = request[8];
            refUrl = request[9];
            payerAddr = request[12];
            payeeAddr = request[13];
            try {
                // Field 14 gives the PIN digit type; "null" or "NA" in any letter case falls back
                // to "NUM".
                if (!request[14].equalsIgnoreCase("null") && (!request[14].equalsIgnoreCase("NA"))) {
                    cRDType = request[14];
                } else {
                    cRDType = "NUM";
                }
                // Field 15 gives the PIN length; "0" or "NA" falls back to "6". A request with
                // only 14 or 15 fields throws ArrayIndexOutOfBoundsException, which sets both
                // defaults.
                if (!request[15].equals("0") && !request[15].equalsIgnoreCase("NA")) {
                    cRDLength = request[15];
                } else
                    cRDLength = "6";
            } catch (ArrayIndexOutOfBoundsException e) {
                cRDType = "NUM";
                cRDLength = "6";
            } catch (Exception e) {
                cRDType = "NUM";
                cRDLength = "6";
            }
            // These two values reach callGetCredential with their roles swapped. integrateLibrary
            // calls callGetCredential(method, keyflag), so mode is "mpin", which selects the
            // MPIN-only allowed list, and this.method becomes "pay", which parseResult requires
            // before submitting.
            keyflag = "pay";
            method = "mpin";
            // Any exception before this point, such as a request with fewer than 14 fields, is
            // swallowed and no credential is requested.
            checkCLInit("mpin", keyflag);
        } catch (Exception e) {
        }
    }

    public boolean init() {
        // Binding is asynchronous, and the method returns true before the service connects.
        // Registration and credential collection continue in serviceConnected, which stores the
        // service for checkCLInit and integrateLibrary to use.
        CLServices.initService(this, new ServiceConnectionStatusNotifier() {
            @Override
            public void serviceConnected(CLServices CLSrvs) {
                PayActivity.this.globalClass.clServices = CLSrvs;
                Log.d("CL Service", "Service connected");
                try {
                    SharedPreferences shPrefs = getSharedPreferences("HDFCToken", MODE_PRIVATE);
                    // The "type" preference, defaulting to "INITIAL", is passed on to
                    // integrateLibrary.
                    String type = shPrefs.getString("type", "INITIAL");
                    integrateLibrary(type);
                    if (!clInitialized) {    // if still not initialized, notify the user
                        Toast.makeText(PayActivity.this, "App not registered with CL", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void serviceDisconnected() {
                // Clearing the reference makes the next checkCLInit bind the service again through
                // init.
                PayActivity.this.globalClass.clServices = null;
            }
        });
        return true;
    }

    final void integrateLibrary(String type) {
        app_id = getPackageName();
        deviceID = Utils.getSystemIMEI(PayActivity.this);
        //Reading the TokenApi stored before using SharedPrefs
        SharedPreferences prefs = getSharedPreferences("HDFCToken", MODE_PRIVATE);
        // Without a stored token, a challenge is fetched from the CL service and LoadingTask
        // obtains the token over HTTP, finishing registration in its onPostExecute. With a token,
        // registration and the credential request happen here synchronously.
        String prefToken = prefs.getString("tokenapi", null);
        if (prefToken == null || prefToken.isEmpty()) {
            String challenge = getChallenge(deviceID, type);
            new LoadingTask().execute(challenge);
        } else {
            tokenApi = prefToken;
            if (!tokenApi.isEmpty()) {
                // The HMAC built from the device id, app id and mobile number with the token is
                // what registerApp checks.
                String encTxt = populateHMAC(app_id, mobile, tokenApi, deviceID);
                clInitialized = globalClass.clServices.registerApp(app_id, mobile, deviceID, encTxt);
                callGetCredential(method, keyflag);
            }
        }
    }

    public void callGetCredential(String mode, String method) {
        // Builds the four JSON inputs for getCredential (allowed credentials, payer info,
        // transaction, merchant data) and the encrypted check text, then hands a result receiver
        // to the service.
        credAllowedString = getCredAllowedString(mode);
        this.method = method;
        // Constant.xmlPayloadString must be filled before this point; while it is empty only a
        // toast is shown and no credential is requested.
        if (Constant.xmlPayloadString.isEmpty()) {
            Toast.makeText(PayActivity.this, "XML List Key API is not loaded.", Toast.LENGTH_LONG).show();
        } else if (credAllowedString.isEmpty()) {
            Toast.makeText(PayActivity.this, "Required Credentials could not be loaded.", Toast.LENGTH_LONG).show();
        } else {
            JSONObject payerInfo = new JSONObject();
            try {
                payerInfo = new JSONObject();
                payerInfo.put("payerBankName", bankName);
                payerInfo.put("backgroundColor", "#FFFFFF");
            } catch (JSONException e) {

            }
            //fill transaction details
            JSONObject txnB = new JSONObject();
            try {
                txnB = new JSONObject();
                txnB.put("txnId", txnId);
                // An empty amount is replaced by "1.00" in the field as well, so the hashed text
                // and the merchant "txnAmount" entry use the same value.
                if (txnAmnt != null && !txnAmnt.equalsIgnoreCase("")) {
                    txnB.put("txnAmount", txnAmnt);
                } else {
                    txnAmnt = "1.00";
                    txnB.put("txnAmount", "1.00");
                }
                txnB.put("deviceId", deviceID);
                txnB.put("appId", app_id);
                txnB.put("mobileNumber", mobile);
                if (payerAddr != null && !payerAddr.equalsIgnoreCase("")) {
                    txnB.put("payerAddr", payerAddr);
                }
                if (payeeAddr != null && !payeeAddr.equalsIgnoreCase("")) {
                    txnB.put("payeeAddr", payeeAddr);
                }
            } catch (JSONException e) {

            }
            String enctxt = null;
            try {
                // With both addresses the text is
                // "amount|txnId|payer|payee|appId|mobile|deviceId", for example
                // "1.00|TX1|a@x|b@y|com.app|9000000000|dev1"; otherwise the two addresses are left
                // out.
                if (payerAddr != null && !payerAddr.equalsIgnoreCase("") && payeeAddr != null && !payeeAddr.equalsIgnoreCase("")) {
                    StringBuilder tmpDta = new StringBuilder(100);
                    tmpDta.append(txnAmnt).append("|").append(txnId).append("|").append(payerAddr).append("|");
                    tmpDta.append(payeeAddr).append("|").append(app_id).append("|").append(mobile).append("|").append(deviceID);
                    enctxt = tmpDta.toString();
                } else {
                    StringBuilder tmpDta = new StringBuilder(100);
                    tmpDta.append(txnAmnt).append("|").append(txnId).append("|").append(app_id).append("|").append(mobile).append("|").append(deviceID);
                    enctxt = tmpDta.toString();
                }

                SharedPreferences prefs = getSharedPreferences("HDFCToken", MODE_PRIVATE);
                String prefToken = prefs.getString("tokenapi", null);
                CryptLib _crypt = new CryptLib();
                tokenApi = prefToken;
                byte[] skey = _crypt.hexStringToByteArray(tokenApi);
                // The text is SHA-256 hashed, encrypted with the token's bytes, and Base64 encoded
                // with NO_WRAP, so it contains no line breaks.
                enctxt = Base64.encodeToString(_crypt.encrypt(_crypt.SHA256(enctxt), skey), Base64.NO_WRAP);
            } catch (Exception e) {

            }

            // create merchant data
            JSONArray merD = new JSONArray();
            try {
                // Each merchant data entry is a {"name", "value"} object. "note" is always added,
                // "txnAmount" only when keyflag is "pay", and the other entries only when their
                // field is non-empty.
                if (!payeeAccName.equals("")) {
                    JSONObject merData = new JSONObject();
                    merData.put("name", "payeeName");
                    merData.put("value", payeeAccName);
                    merD.put(merData);
                }
                if (keyflag != null && keyflag.equalsIgnoreCase("pay")) {
                    JSONObject merData = new JSONObject();
                    merData.put("name", "txnAmount");
                    merData.put("value", txnAmnt);
                    merD.put(merData);
                }
                JSONObject merData = new JSONObject();
                merData.put("name", "note");
                merData.put("value", note);
                merD.put(merData);

                if (!npciRefNo.equals("")) {
                    merData = new JSONObject();
                    merData.put("name", "refId");
                    merData.put("value", npciRefNo);
                    merD.put(merData);
                }
                if (!refUrl.equals("")) {
                    merData = new JSONObject();
                    merData.put("name", "refUrl");
                    merData.put("value", refUrl);
                    merD.put(merData);
                }
                if (!accntNo.equals("")) {
                    merData = new JSONObject();
                    merData.put("name", "account");
                    merData.put("value", maskAccntNo);
                    merD.put(merData);
                }
            } catch (Exception e) {
            }
            // create Remote Result Receiver for result callback from CL
            CLRemoteResultReceiver remoteResultReceiver = new CLRemoteResultReceiver(new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    super.onReceiveResult(resultCode, resultData);
                    parseResult(resultData);
                }
            });
            // Make call to CL for getting credential
            // logic for failed cases should be kept in the parseResult method.
            globalClass.clServices.getCredential(keyCode, Constant.xmlPayloadString, credAllowedString, payerInfo.toString(), txnB.toString(), merD.toString(), enctxt, "en_US", remoteResultReceiver);
        }
    }

    final void parseResult(Bundle resultData) {
        // Fetch error from the Bundle
        String error = resultData.getString("error");
        // A non-empty "error" entry is parsed as JSON and shown as "errorCode:errorText"; if that
        // JSON cannot be parsed, nothing is shown.
        if (error != null && !error.isEmpty()) {
            try {
                JSONObject errMap = new JSONObject(error);
                Toast.makeText(PayActivity.this, errMap.getString("errorCode") + ":" + errMap.getString("errorText"), Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
            }
        } else {
            // No errors. Cast result to Map<String,String>
            HashMap<String, String> credBlocks = (HashMap<String, String>) resultData.getSerializable("credBlocks");
            // Fetch result for each credential block
            for (String credId : credBlocks.keySet()) {
                try {
                    JSONObject errMap = new JSONObject(credBlocks.get(credId));
                    // Newlines are removed before the value is Base64 encoded a second time below,
                    // with flag 0 (Base64.DEFAULT).
                    credDataValue = errMap.getJSONObject("data").getString("encryptedBase64String").replace("\n", "");
                    credDataCode = errMap.getJSONObject("data").getString("code");
                    credDateKI = errMap.getJSONObject("data").getString("ki");

                    CredType = errMap.getString("type");
                    CredSubType = errMap.getString("subType");

                    credDataValue = new String(Base64.encode(credDataValue.toString().getBytes(), 0));

                    // Copies the block into the group that matches its subtype; for OTP the stored
                    // subtype is rewritten to "SMS", and other subtypes are only kept in the
                    // shared Cred* fields.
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
                    // Submission needs an MPIN block to have been seen and method to equal "pay",
                    // which mpin arranges through callGetCredential.
                    if (MCredType != null) {
                        if (method.equalsIgnoreCase("pay")) {
                            ParamDTO paramdto = new ParamDTO();
                            paramdto.setPspCode(Constant.PSPSCODE);
                            paramdto.setTrnRefNo(trnRefNo);
                            paramdto.setTxnId(txnId);
                            paramdto.setDeviceID(deviceID);
                            paramdto.setMCredType(MCredType);
                            paramdto.setMCredSubType(MCredSubType);
                            paramdto.setMcredDataValue(McredDataValue);
                            paramdto.setMcredDataCode(McredDataCode);
                            paramdto.setMcredDateKI(McredDateKI);
                            try {
                                Location location = Utils.getLastKnownLocation(PayActivity.this);
                                if (location != null) {
                                    String lat = String.valueOf(location.getLatitude());
                                    String log = String.valueOf(location.getLongitude());
                                    String add = Utils.geocode(PayActivity.this, location);
                                    paramdto.setLocation(add);
                                    paramdto.setGeocode(lat + "," + log);
                                } else {
                                    paramdto.setLocation(Constant.LOCATION);
                                    paramdto.setGeocode(Constant.GEOCODE);
                                }
                            } catch (Exception e) {
                                paramdto.setLocation(Constant.LOCATION);
                                paramdto.setGeocode(Constant.GEOCODE);
                            }
                            paramdto.setIp(Utils.getSystemIP(PayActivity.this));
                            paramdto.setType(Constant.TYPE);
                            paramdto.setOs(Constant.OS);
                            paramdto.setApp(getPackageName());
                            paramdto.setCapability(Constant.CAPABILITY);
                            // The PSP transaction reference taken from field 1 of the mpin request
                            // is sent as the NPCI reference number.
                            paramdto.setNpciRefNo(psptxnRefNo);
                            paramdto.setUniqueId(Utils.getSystemAndroidUniqueId(PayActivity.this));
                            paramdto.setBlMac(Utils.getSystemBluetoothMac(PayActivity.this));
                            paramdto.setWifiMac(Utils.getSystemWifiMac(PayActivity.this));
                            paramdto.setSimSerial(Utils.getSystemSimserial(PayActivity.this));
                            paramdto.setAdd1(Constant.ADD1);
                            paramdto.setAdd2(Constant.ADD2);
                            paramdto.setAdd3(Constant.ADD3);
                            paramdto.setAdd4(Constant.ADD4);
                            paramdto.setAdd5(Constant.ADD5);
                            paramdto.setAdd6(Constant.ADD6);
                            paramdto.setAdd7(Constant.ADD7);
                            paramdto.setAdd8(Constant.ADD8);
                            paramdto.setAdd9(Constant.ADD9);
                            paramdto.setAdd10(Constant.ADD10);
                            // Hands the credential and device details to ServiceUtility.executePay
                            // together with the WebView, so the payment step continues in the
                            // page.
                            ServiceUtility.executePay(webViewPay, this, paramdto);
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Fetches the token over HTTP when none is stored, then stores it and continues registration
     * and credential collection on the main thread in onPostExecute.
     */
    class LoadingTask extends AsyncTask<String, Void, String> {
        ProgressDialog pDialog;

        private LoadingTask() {
        }

        @Override
        protected void onPreExecute() {

            // The dialog cannot be cancelled, which keeps the user on this screen until
            // onPostExecute dismisses it.
            pDialog = new ProgressDialog(PayActivity.this);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... param) {
            String jsonObject = null;
            try {
                //Fetch Credential sub type: type is hardcoded as CHALLENGE
                SharedPreferences getToken = getSharedPreferences("HDFCToken", MODE_PRIVATE);
                // The credential subtype comes from the "type" preference, defaulting to
                // "INITIAL", the same key that init and checkCLInit read.
                String encType = getToken.getString("type", "INITIAL");

                JSONObject js1 = new JSONObject();
                js1.put("txnId", generateTxnId());
                js1.put("txnType", "GET_TOKEN");
                js1.put("credType", "CHALLENGE");
                js1.put("credSubType", encType);
                js1.put("credDataCode", keyCode);
                js1.put("credDataKi", "20150822");
                // The credential value is "deviceID|app_id|mobile|challenge", where the challenge
                // is the one getChallenge obtained from the CL service.
                String encText = deviceID + "|" + app_id + "|" + mobile + "|" + param[0];
                js1.put("credDataValue", encText);
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    // The request is a POST of the JSON to Utils.url_listKeys with a JSON content
                    // type.
                    HttpPost httpPost = new HttpPost(Utils.url_listKeys);
                    httpPost.setEntity(new StringEntity(js1.toString(), "UTF-8"));
                    httpPost.setHeader("Content-type", "application/json");
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    is = httpEntity.getContent();

                    // The body is read as ISO-8859-1 with a one-line buffer, and each line is kept
                    // with a trailing newline added.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            is, "iso-8859-1"), 8);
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


                // json is the field, so when the request threw before it was set, this returns ""
                // or whatever a previous run stored there.
                String jObj = json.toString();
                jsonObject = jObj;

            } catch (Exception ex) {
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);

            pDialog.dismiss();
            // A null or empty body goes to the else branch, which shows a dialog that closes the
            // activity.
            if (status != null && !status.isEmpty() && !status.equalsIgnoreCase("")) {
                String keyValue = "";
                try {
                    JSONObject jsonObject = new JSONObject(status);
                    JSONArray req = jsonObject.getJSONArray("listKeys");
                    // The token is the keyValue of the first element of "listKeys"; when parsing
                    // fails keyValue stays "".
                    keyValue = ((JSONObject) req.get(0)).getString("keyValue");
                } catch (JSONException e) {
                }
                // Base64 flag 2 is NO_WRAP. The decoded bytes are stored as lowercase hex, so
                // "AAEC" decodes to 00 01 02 and becomes "000102"; an empty keyValue gives "" and
                // registration is skipped.
                tokenApi = bytesToHexString(Base64.decode(keyValue, 2));
                SharedPreferences.Editor editor = getSharedPreferences("HDFCToken", MODE_PRIVATE).edit();
                editor.putString("tokenapi", tokenApi);
                editor.putBoolean("boolean", false);
                editor.commit();
                // Runs the same registration and credential request as the stored-token branch of
                // integrateLibrary.
                if (!tokenApi.isEmpty()) {
                    String encTxt = populateHMAC(app_id, mobile, tokenApi, deviceID);
                    clInitialized = globalClass.clServices.registerApp(app_id, mobile, deviceID, encTxt);
                    callGetCredential(method, keyflag);
                    if (status == null) {
                        Log.d(this.getClass().getName(), "Error while registering app");
                    }
                }
            } else {
                AlertDialog alertDialog;
                AlertDialog.Builder dialog = new AlertDialog.Builder(PayActivity.this);
                dialog.setMessage("Your Request could not be processed. Please try again.").setTitle("").setCancelable(false)
                        .setNegativeButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogs, int id) {
                                        dialogs.dismiss();
                                        finish();
                                    }
                                });
                alertDialog = dialog.create();
                alertDialog.show();
            }
        }
    }

    public String getChallenge(String deviceId, String type) {
        SharedPreferences getToken = getSharedPreferences("HDFCToken", MODE_PRIVATE);
        // Reads the "subtype" preference, defaulting to lowercase "initial", which is a different
        // key from the "type" read elsewhere, and asks the CL service for a challenge bound to the
        // device id.
        String encType = getToken.getString("subtype", "initial");
        return globalClass.clServices.getChallenge(encType, deviceId);
    }

    /**
     * Populate HMAC for Token API (Mandatory parameter)
     *
     * @param appId
     * @param mobile
     * @param tokenApi
     * @param deviceId
     */
    private String populateHMAC(String appId, String mobile, String tokenApi, String deviceId) {
        String encTxt = "";
        try {
            CryptLib _crypt = new CryptLib();
            // The message "deviceId|appId|mobile" is SHA-256 hashed, encrypted with the token's
            // bytes and Base64 encoded with NO_WRAP; any exception leaves the result "".
            String msg = deviceId + "|" + appId + "|" + mobile;
            byte[] skey = _crypt.hexStringToByteArray(tokenApi);
            encTxt = Base64.encodeToString(_crypt.encrypt(_crypt.SHA256(msg), skey), Base64.NO_WRAP);
        } catch (Exception e) {
        }

        return encTxt;
    }


    public String getCredAllowedString(String mode) {
        try {
            // A null cRDType or cRDLength throws here, and the catch sets both to "NUM" and "6".
            if (cRDType.equalsIgnoreCase("null") || cRDType.equalsIgnoreCase("NA") || cRDType.equalsIgnoreCase("")) {
                cRDType = "NUM";
            }
            if (cRDLength.equals("0") || cRDLength.equalsIgnoreCase("NA") || cRDLength.equalsIgnoreCase("")) {
                cRDLength = "6";
            }
        } catch (Exception e) {
            cRDType = "NUM";
            cRDLength = "6";
        }
        // For mode "mpin" with NUM and 6 the result is {"CredAllowed": [{"type": "PIN","subtype":
        // "MPIN","dType": "NUM","dLength": 6}]}, with tabs and newlines included. The "otp" mode
        // uses a fixed 6-digit OTP entry, and the two combined modes list two entries.
        credAllowedString = "{\n" + "\t\"CredAllowed\": [{\n";
        // dLength is inserted without quotes, so cRDLength is written as a JSON number.
        String mpin = "\t\t\"type\": \"PIN\",\n" + "\t\t\"subtype\": \"MPIN\",\n" + "\t\t\"dType\": \""+cRDType+"\",\n" + "\t\t\"dLength\": "+cRDLength+"\n" + "\t}";
        String nmpin = "\t\t\"type\": \"PIN\",\n" + "\t\t\"subtype\": \"NMPIN\",\n" + "\t\t\"dType\": \""+cRDType+"\",\n" + "\t\t\"dLength\": "+cRDLength+"\n" + "\t}";
        if (mode.equalsIgnoreCase("otp")) {
            credAllowedString += "\t\t\"type\": \"OTP\",\n" + "\t\t\"subtype\": \"OTP\",\n" + "\t\t\"dType\": \"NUM\",\n" + "\t\t\"dLength\": 6\n" + "\t}]\n" + "}";
        } else if (mode.equalsIgnoreCase("mpin")) {
            credAllowedString += mpin + "]\n}";
        } else if (mode.equalsIgnoreCase("otpmpin")) {
            credAllowedString += "\t\t\"type\": \"OTP\",\n" + "\t\t\"subtype\": \"OTP\",\n" + "\t\t\"dType\": \"NUM\",\n" + "\t\t\"dLength\": 6\n" + "\t}, {\n" + mpin + "]\n}";
        } else if (mode.equalsIgnoreCase("mpinnmpin")) {
            credAllowedString += mpin + ", {\n" + nmpin + "]\n}";
        }
        return credAllowedString;
    }


    public String bytesToHexString(byte[] bytes) {
        // Writes two lowercase hex digits per byte; negative bytes are formatted as their unsigned
        // value, so {0x0A, (byte) 0xFF} gives "0aff".
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        Formatter formatter = new Formatter(sb);
        for (byte b : bytes) {
            formatter.format("%02x", b);
        }
        return sb.toString();
    }

    public void releaseResources() {
        // Only when the service is bound does this unbind it and then end the whole app process.
        if (globalClass.clServices != null) {
            globalClass.clServices.unbindService();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public void setValue(int progress) {
        this.progressBar.setProgress(progress);
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = true;
        switch (item.getItemId()) {
            // The home button is routed through onBackPressed, so it shows the same dialog instead
            // of closing directly.
            case android.R.id.home:
                onBackPressed();
                returnVal = true;
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }

    public void checkCLInit(String mode, String key) {
        SharedPreferences shPrefs = getSharedPreferences("HDFCToken", MODE_PRIVATE);
        String prefToken = shPrefs.getString("tokenapi", null);
        String type = shPrefs.getString("type", "INITIAL");
        // With the service already bound, integration runs at once. Otherwise init binds it, and
        // the same integration runs later in serviceConnected.
        if (globalClass.clServices != null) {
            try {
                integrateLibrary(type);
                if (!clInitialized) {    // if still not initialized, notify the user
                    Toast.makeText(PayActivity.this, "App not registered with CL", Toast.LENGTH_LONG).show();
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

        // Back does not close the activity; CustomDialogClass is shown instead.
        CustomDialogClass cdd = new CustomDialogClass(PayActivity.this);
        cdd.show();

    }


    public static String generateTxnId() {
        UUID uid = UUID.randomUUID();
        // Appends the 32 hex digits of a random UUID, dashes removed and upper-cased, to the PSP
        // handler code; for example prefix "ABC" gives "ABC3F2504E04F8941D39A0C0305E82C3301".
        String txnId = Constant.PSP_HANDLER_CODE + uid.toString().replace("-", "").toUpperCase();
        return txnId;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first two results are checked, which by the request order in onCreate
                // are phone state and SMS; the location result does not affect whether mainProcess
                // runs.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    mainProcess();
                } else {
                    Utils.showAlertDialg(PayActivity.this, "This App requires SMS and Phone permission to be enabled for its proper functioning. " +
                            "For enabling Goto Settings --> Apps --> HDFC UPI --> Permissions --> SMS, Phone. " +
                            "Please close this App enable the permissions and relaunch the App again. " +
                            "Thank you for downloading our PSP App.", "",true);
                }
                break;
        }
    }
}
