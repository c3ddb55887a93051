/*
 * Builds pipe-separated request strings from device, location and transaction fields, encrypts
 * them with EncUtil (except the intent request), wraps the result in a JSON object under
 * requestMsg, and POSTs that JSON, URL-encoded, from a given WebView to an endpoint held in Utils.
 * executePost gathers device and location data itself and writes what it finds into Constant's
 * static fields. The other methods read every field from a ParamDTO the caller has filled. Each
 * post is queued onto the UI thread of the Activity passed as the Context, so every method returns
 * before the page load starts.
 */
package com.pritafen.hdfc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.webkit.WebView;

import com.pritafen.hdfc.utils.Constant;
import com.pritafen.hdfc.utils.EncUtil;
import com.pritafen.hdfc.utils.ParamDTO;
import com.pritafen.hdfc.utils.TelephonyInfo;
import com.pritafen.hdfc.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Stateless apart from the static fields below; every method is static and builds a new EncUtil
 * per call.
 */
public class ServiceUtility {

    /**
     * Handle to the GCMToken preferences file, reopened on each executePost call; only that method
     * assigns it.
     */
    public static SharedPreferences sharedtoken;
    /**
     * deviceID is overwritten on each executePost call with the value from Utils.getSystemIMEI.
     * Nothing in this class assigns token. If it is null, string concatenation writes it as the
     * four letters null.
     */
    public static String deviceID, token;

    /**
     * Collects device details, builds a 26-field string (25 pipes, no trailing pipe) ending with
     * presetot, encrypts it and posts it to Utils.url. Unlike the ParamDTO methods, the JSON
     * carries no PSPId key. The result is true on every normal return. An exception from encmsg or
     * the field getters before the try block would propagate instead.
     */
    public static boolean executePost(WebView view, final Context context, String presetot) {
        boolean isSimready = false;
        boolean isSim1ready = false;
        boolean isDualsim = false;

        EncUtil encUtil = new EncUtil();
        // Reads the stored token into Constant.REGID, with NA as the default when the key is
        // absent. REGID is not part of the string built below.
        sharedtoken = context.getSharedPreferences("GCMToken", Context.MODE_PRIVATE);
        Constant.REGID = sharedtoken.getString("token", "NA");
        try {
            // Location failure never aborts the request. Both the null branch and the catch fall
            // back to the preset Constant.LOCATION and Constant.GEOCODE, so LOCATION1 and GEOCODE1
            // are always set before the string is built.
            Location location = Utils.getLastKnownLocation(context);
            if (location != null) {
                String currentLatitude = String.valueOf(location.getLatitude());
                String currentLongitude = String.valueOf(location.getLongitude());
                Constant.LOCATION1 = Utils.geocode(context, location);
                // Stored as latitude,longitude joined by a comma. For example, 12.97 and 77.59
                // become 12.97,77.59, which cannot collide with the pipe separator.
                Constant.GEOCODE1 = currentLatitude + "," + currentLongitude;
            } else {
                Constant.LOCATION1 = Constant.LOCATION;
                Constant.GEOCODE1 = Constant.GEOCODE;
            }
        } catch (Exception e) {
            Constant.LOCATION1 = Constant.LOCATION;
            Constant.GEOCODE1 = Constant.GEOCODE;

        }

        try {
            // Any exception here is swallowed and leaves all three flags false.
            // getSystemSimserial_checkdevice then receives false, false, false.
            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(context);
            isSim1ready = telephonyInfo.isSIM1Ready();
            // isSimready holds the second SIM's readiness and isSim1ready the first's. Keep this
            // pairing when passing them on below.
            isSimready = telephonyInfo.isSIM2Ready();
            isDualsim = telephonyInfo.isDualSIM();



        } catch (Exception e) {

        }
        deviceID = Utils.getSystemIMEI(context);

        // Fields are positional and separated only by the pipe, with no escaping. A value that
        // itself contains a pipe would add a field and shift every later one. Field order is
        // deviceID, GEOCODE1, LOCATION1, IP, TYPE, OS, package name, CAPABILITY, PSPSCODE, MOBILE,
        // token, unique ID, two MACs, SIM serial, ADD1 to ADD10, and presetot.
        String s = (deviceID + "|" + Constant.GEOCODE1 + "|" + Constant.LOCATION1 + "|"
                + Utils.getSystemIP(context) + "|" + Constant.TYPE + "|" + Constant.OS + "|"
                + context.getPackageName() + "|" + Constant.CAPABILITY + "|" + Constant.PSPSCODE
                + "|" + Constant.MOBILE + "|" + token + "|"
                + Utils.getSystemAndroidUniqueId(context) + "|" + Utils.getSystemBluetoothMac(context) + "|"
                + Utils.getSystemWifiMac(context) + "|"
                + Utils.getSystemSimserial_checkdevice(context, isDualsim, isSim1ready, isSimready) + "|" + Constant.ADD1 + "|" + Constant.ADD2 + "|" + Constant.ADD3 + "|" + Constant.ADD4
                + "|" + Constant.ADD5 + "|" + Constant.ADD6 + "|" + Constant.ADD7 + "|" + Constant.ADD8 + "|" + Constant.ADD9 + "|" + Constant.ADD10 + "|"
                + presetot );

        // Encryption happens on the calling thread before anything is posted. Only the encrypted
        // text leaves this method.
        final String encryptedMsg = encUtil.encmsg(s.toString());

        try {
            final JSONObject object = new JSONObject();
            // JSONObject.put can throw JSONException, which the outer catch logs. In that case
            // nothing is posted, but true is still returned.
            object.put("requestMsg", encryptedMsg);

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // WebView calls must run on the UI thread, which is why this is wrapped in
                        // runOnUiThread. The cast above throws ClassCastException if the Context
                        // is not an Activity. That exception is caught by the outer catch, so
                        // nothing is posted. The body is the whole JSON text, URL-encoded, with no
                        // form field name in front of it.
                        view.postUrl(Utils.url, URLEncoder.encode(object.toString()).getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returned as soon as the post is queued, so it says nothing about whether the page load
        // succeeded.
        return true;
    }

    /**
     * Serializes the ParamDTO into 31 fields, each followed by a pipe, so the string ends with a
     * trailing pipe. The result is encrypted and posted with PSPId to Utils.URL_TRANSPAY.
     */
    public static boolean executePay(WebView webViewPay, Context context, ParamDTO paramDTO) {

        EncUtil encUtil = new EncUtil();
        StringBuilder s = new StringBuilder();
        // StringBuilder.append writes a null getter result as the text null, so an unset field
        // still takes its slot and later positions stay fixed.
        s.append(paramDTO.getPspCode());
        s.append("|");
        s.append(paramDTO.getTrnRefNo());
        s.append("|");
        s.append(paramDTO.getTxnId());
        s.append("|");
        s.append(paramDTO.getDeviceID());
        s.append("|");
        s.append(paramDTO.getMCredType());
        s.append("|");
        s.append(paramDTO.getMCredSubType());
        s.append("|");
        s.append(paramDTO.getMcredDataValue());
        s.append("|");
        s.append(paramDTO.getMcredDataCode());
        s.append("|");
        s.append(paramDTO.getMcredDateKI());
        s.append("|");
        // Unlike executeChangeMpin and the methods after it, this layout puts the credential block
        // before geocode and location. The device ID comes third.
        s.append(paramDTO.getGeocode());
        s.append("|");
        s.append(paramDTO.getLocation());
        s.append("|");
        s.append(paramDTO.getIp());
        s.append("|");
        s.append(paramDTO.getType());
        s.append("|");
        s.append(paramDTO.getOs());
        s.append("|");
        s.append(paramDTO.getApp());
        s.append("|");
        s.append(paramDTO.getCapability());
        s.append("|");
        // npciRefNo sits between capability and the device-binding block. In executeChangeMpin and
        // executebalEnq this slot holds custID and accID instead.
        s.append(paramDTO.getNpciRefNo());
        s.append("|");
        s.append(paramDTO.getUniqueId());
        s.append("|");
        s.append(paramDTO.getBlMac());
        s.append("|");
        s.append(paramDTO.getWifiMac());
        s.append("|");
        s.append(paramDTO.getSimSerial());
        s.append("|");
        s.append(paramDTO.getAdd1());
        s.append("|");
        s.append(paramDTO.getAdd2());
        s.append("|");
        s.append(paramDTO.getAdd3());
        s.append("|");
        s.append(paramDTO.getAdd4());
        s.append("|");
        s.append(paramDTO.getAdd5());
        s.append("|");
        s.append(paramDTO.getAdd6());
        s.append("|");
        s.append(paramDTO.getAdd7());
        s.append("|");
        s.append(paramDTO.getAdd8());
        s.append("|");
        s.append(paramDTO.getAdd9());
        s.append("|");
        s.append(paramDTO.getAdd10());
        s.append("|");

        final String encryptedMsg = encUtil.encmsg(s.toString());

        try {
            final JSONObject object = new JSONObject();
            object.put("requestMsg", encryptedMsg);
            // PSPId is sent in clear beside the encrypted payload, taken from Constant.PSPSCODE
            // rather than from paramDTO.getPspCode(), which is inside the encrypted text.
            object.put("PSPId", Constant.PSPSCODE);

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Same posting pattern as executePost. An encoding failure is only logged,
                        // and no retry or callback follows.
                        webViewPay.postUrl(Utils.URL_TRANSPAY, URLEncoder.encode(object.toString()).getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Builds a 36-field string with a trailing pipe and posts it to Utils.URL_CHANGEMPIN. The
     * layout is the shared 10-field header, the M credential block, the NM credential block,
     * custID, accID, the four device-binding fields and ADD1 to ADD10.
     */
    public static boolean executeChangeMpin(WebView webViewPayChangepin, Context context, ParamDTO paramDTO) {

        EncUtil encUtil = new EncUtil();
        StringBuilder s = new StringBuilder();
        s.append(paramDTO.getPspCode());
        s.append("|");
        s.append(paramDTO.getTxnId());
        s.append("|");
        s.append(paramDTO.getGeocode());
        s.append("|");
        s.append(paramDTO.getLocation());
        s.append("|");
        s.append(paramDTO.getIp());
        s.append("|");
        s.append(paramDTO.getType());
        s.append("|");
        // From here through executePayQR's siblings that share this layout, the device ID comes
        // seventh, after type, rather than fourth as in executePay.
        s.append(paramDTO.getDeviceID());
        s.append("|");
        s.append(paramDTO.getOs());
        s.append("|");
        s.append(paramDTO.getApp());
        s.append("|");
        s.append(paramDTO.getCapability());
        s.append("|");
        s.append(paramDTO.getMCredType());
        s.append("|");
        s.append(paramDTO.getMCredSubType());
        s.append("|");
        s.append(paramDTO.getMcredDataValue());
        s.append("|");
        s.append(paramDTO.getMcredDataCode());
        s.append("|");
        s.append(paramDTO.getMcredDateKI());
        s.append("|");
        // The second five-field credential group (NMCred type, subtype, value, code, KI) follows
        // the first group in the same internal order. The receiver tells the two apart only by
        // position.
        s.append(paramDTO.getNMCredType());
        s.append("|");
        s.append(paramDTO.getNMCredSubType());
        s.append("|");
        s.append(paramDTO.getNMcredDataValue());
        s.append("|");
        s.append(paramDTO.getNMcredDataCode());
        s.append("|");
        s.append(paramDTO.getNMcredDateKI());
        s.append("|");
        s.append(paramDTO.getCustID());
        s.append("|");
        s.append(paramDTO.getAccID());
        s.append("|");
        s.append(paramDTO.getUniqueId());
        s.append("|");
        s.append(paramDTO.getBlMac());
        s.append("|");
        s.append(paramDTO.getWifiMac());
        s.append("|");
        s.append(paramDTO.getSimSerial());
        s.append("|");
        s.append(paramDTO.getAdd1());
        s.append("|");
        s.append(paramDTO.getAdd2());
        s.append("|");
        s.append(paramDTO.getAdd3());
        s.append("|");
        s.append(paramDTO.getAdd4());
        s.append("|");
        s.append(paramDTO.getAdd5());
        s.append("|");
        s.append(paramDTO.getAdd6());
        s.append("|");
        s.append(paramDTO.getAdd7());
        s.append("|");
        s.append(paramDTO.getAdd8());
        s.append("|");
        s.append(paramDTO.getAdd9());
        s.append("|");
        s.append(paramDTO.getAdd10());
        s.append("|");

        final String encryptedMsg = encUtil.encmsg(s.toString());

        try {
            final JSONObject object = new JSONObject();
            object.put("requestMsg", encryptedMsg);
            object.put("PSPId", Constant.PSPSCODE);

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        webViewPayChangepin.postUrl(Utils.URL_CHANGEMPIN, URLEncoder.encode(object.toString()).getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Builds a 38-field string with a trailing pipe for Utils.URL_SETMPIN. It matches
     * executeChangeMpin's header and M block, then uses the OCred group in place of NMCred and
     * adds oldtxnID and the card detail after accID.
     */
    public static boolean executeSetMpin(WebView webViewSetMpin, Context context, ParamDTO paramDTO) {

        EncUtil encUtil = new EncUtil();
        StringBuilder s = new StringBuilder();
        s.append(paramDTO.getPspCode());
        s.append("|");
        s.append(paramDTO.getTxnId());
        s.append("|");
        s.append(paramDTO.getGeocode());
        s.append("|");
        s.append(paramDTO.getLocation());
        s.append("|");
        s.append(paramDTO.getIp());
        s.append("|");
        s.append(paramDTO.getType());
        s.append("|");
        s.append(paramDTO.getDeviceID());
        s.append("|");
        s.append(paramDTO.getOs());
        s.append("|");
        s.append(paramDTO.getApp());
        s.append("|");
        s.append(paramDTO.getCapability());
        s.append("|");
        s.append(paramDTO.getMCredType());
        s.append("|");
        s.append(paramDTO.getMCredSubType());
        s.append("|");
        s.append(paramDTO.getMcredDataValue());
        s.append("|");
        s.append(paramDTO.getMcredDataCode());
        s.append("|");
        s.append(paramDTO.getMcredDateKI());
        s.append("|");
        s.append(paramDTO.getOCredType());
        s.append("|");
        s.append(paramDTO.getOCredSubType());
        s.append("|");
        s.append(paramDTO.getOcredDataValue());
        s.append("|");
        s.append(paramDTO.getOcredDataCode());
        s.append("|");
        s.append(paramDTO.getOcredDateKI());
        s.append("|");
        s.append(paramDTO.getCustID());
        s.append("|");
        s.append(paramDTO.getAccID());
        s.append("|");
        // oldtxnID and getEnccrptCardDetail take positions 23 and 24. They push the device-binding
        // fields two slots later than in executeChangeMpin.
        s.append(paramDTO.getOldtxnID());
        s.append("|");
        s.append(paramDTO.getEnccrptCardDetail());
        s.append("|");
        s.append(paramDTO.getUniqueId());
        s.append("|");
        s.append(paramDTO.getBlMac());
        s.append("|");
        s.append(paramDTO.getWifiMac());
        s.append("|");
        s.append(paramDTO.getSimSerial());
        s.append("|");
        s.append(paramDTO.getAdd1());
        s.append("|");
        s.append(paramDTO.getAdd2());
        s.append("|");
        s.append(paramDTO.getAdd3());
        s.append("|");
        s.append(paramDTO.getAdd4());
        s.append("|");
        s.append(paramDTO.getAdd5());
        s.append("|");
        s.append(paramDTO.getAdd6());
        s.append("|");
        s.append(paramDTO.getAdd7());
        s.append("|");
        s.append(paramDTO.getAdd8());
        s.append("|");
        s.append(paramDTO.getAdd9());
        s.append("|");
        s.append(paramDTO.getAdd10());
        s.append("|");

        final String encryptedMsg = encUtil.encmsg(s.toString());

        try {
            final JSONObject object = new JSONObject();
            object.put("requestMsg", encryptedMsg);
            object.put("PSPId", Constant.PSPSCODE);

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        webViewSetMpin.postUrl(Utils.URL_SETMPIN, URLEncoder.encode(object.toString()).getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Builds a 31-field string with a trailing pipe for Utils.URL_BALENQUIRY. It is
     * executeChangeMpin's layout with the NM credential block removed, so custID is field 16.
     */
    public static boolean executebalEnq(WebView webViewBalenqu, Context context, ParamDTO paramDTO) {

        EncUtil encUtil = new EncUtil();
        StringBuilder s = new StringBuilder();
        s.append(paramDTO.getPspCode());
        s.append("|");
        s.append(paramDTO.getTxnId());
        s.append("|");
        s.append(paramDTO.getGeocode());
        s.append("|");
        s.append(paramDTO.getLocation());
        s.append("|");
        s.append(paramDTO.getIp());
        s.append("|");
        s.append(paramDTO.getType());
        s.append("|");
        s.append(paramDTO.getDeviceID());
        s.append("|");
        s.append(paramDTO.getOs());
        s.append("|");
        s.append(paramDTO.getApp());
        s.append("|");
        s.append(paramDTO.getCapability());
        s.append("|");
        s.append(paramDTO.getMCredType());
        s.append("|");
        s.append(paramDTO.getMCredSubType());
        s.append("|");
        s.append(paramDTO.getMcredDataValue());
        s.append("|");
        s.append(paramDTO.getMcredDataCode());
        s.append("|");
        s.append(paramDTO.getMcredDateKI());
        s.append("|");
        // custID and accID follow straight after the single credential block. No second credential
        // group is sent for this request.
        s.append(paramDTO.getCustID());
        s.append("|");
        s.append(paramDTO.getAccID());
        s.append("|");
        s.append(paramDTO.getUniqueId());
        s.append("|");
        s.append(paramDTO.getBlMac());
        s.append("|");
        s.append(paramDTO.getWifiMac());
        s.append("|");
        s.append(paramDTO.getSimSerial());
        s.append("|");
        s.append(paramDTO.getAdd1());
        s.append("|");
        s.append(paramDTO.getAdd2());
        s.append("|");
        s.append(paramDTO.getAdd3());
        s.append("|");
        s.append(paramDTO.getAdd4());
        s.append("|");
        s.append(paramDTO.getAdd5());
        s.append("|");
        s.append(paramDTO.getAdd6());
        s.append("|");
        s.append(paramDTO.getAdd7());
        s.append("|");
        s.append(paramDTO.getAdd8());
        s.append("|");
        s.append(paramDTO.getAdd9());
        s.append("|");
        s.append(paramDTO.getAdd10());
        s.append("|");

        final String encryptedMsg = encUtil.encmsg(s.toString());

        try {
            final JSONObject object = new JSONObject();
            object.put("requestMsg", encryptedMsg);
            object.put("PSPId", Constant.PSPSCODE);

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        webViewBalenqu.postUrl(Utils.URL_BALENQUIRY, URLEncoder.encode(object.toString()).getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;

    }

    /**
     * Builds a 33-field string with a trailing pipe for Utils.URL_COLLECTMPIN. It follows
     * executePay's order through npciRefNo, then inserts custID and accID before the
     * device-binding fields.
     */
    public static boolean executesubmitCollectMPIN(WebView webViewPayCollect, Context context, ParamDTO paramDTO) {
        EncUtil encUtil = new EncUtil();
        StringBuilder s = new StringBuilder();
        s.append(paramDTO.getPspCode());
        s.append("|");
        s.append(paramDTO.getTrnRefNo());
        s.append("|");
        s.append(paramDTO.getTxnId());
        s.append("|");
        s.append(paramDTO.getDeviceID());
        s.append("|");
        s.append(paramDTO.getMCredType());
        s.append("|");
        s.append(paramDTO.getMCredSubType());
        s.append("|");
        s.append(paramDTO.getMcredDataValue());
        s.append("|");
        s.append(paramDTO.getMcredDataCode());
        s.append("|");
        s.append(paramDTO.getMcredDateKI());
        s.append("|");
        s.append(paramDTO.getGeocode());
        s.append("|");
        s.append(paramDTO.getLocation());
        s.append("|");
        s.append(paramDTO.getIp());
        s.append("|");
        s.append(paramDTO.getType());
        s.append("|");
        s.append(paramDTO.getOs());
        s.append("|");
        s.append(paramDTO.getApp());
        s.append("|");
        s.append(paramDTO.getCapability());
        s.append("|");
        // npciRefNo is field 17 here, as in executePay, so these two layouts differ only by the
        // two account fields that follow.
        s.append(paramDTO.getNpciRefNo());
        s.append("|");
        s.append(paramDTO.getCustID());
        s.append("|");
        s.append(paramDTO.getAccID());
        s.append("|");
        s.append(paramDTO.getUniqueId());
        s.append("|");
        s.append(paramDTO.getBlMac());
        s.append("|");
        s.append(paramDTO.getWifiMac());
        s.append("|");
        s.append(paramDTO.getSimSerial());
        s.append("|");
        s.append(paramDTO.getAdd1());
        s.append("|");
        s.append(paramDTO.getAdd2());
        s.append("|");
        s.append(paramDTO.getAdd3());
        s.append("|");
        s.append(paramDTO.getAdd4());
        s.append("|");
        s.append(paramDTO.getAdd5());
        s.append("|");
        s.append(paramDTO.getAdd6());
        s.append("|");
        s.append(paramDTO.getAdd7());
        s.append("|");
        s.append(paramDTO.getAdd8());
        s.append("|");
        s.append(paramDTO.getAdd9());
        s.append("|");
        s.append(paramDTO.getAdd10());
        s.append("|");

        final String encryptedMsg = encUtil.encmsg(s.toString());

        try {
            final JSONObject object = new JSONObject();
            object.put("requestMsg", encryptedMsg);
            object.put("PSPId", Constant.PSPSCODE);

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        webViewPayCollect.postUrl(Utils.URL_COLLECTMPIN, URLEncoder.encode(object.toString()).getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Builds a 32-field string starting with the order and merchant details and posts it to
     * Utils.URL_TRANSPAY_INTENT. The JSON has no PSPId key. Any exception in the try block is
     * dropped without logging, and the method still returns true.
     */
    public static boolean executePayIntent(WebView webViewPayIntent, Context context, ParamDTO paramDTO) {
        StringBuilder s = new StringBuilder();
        s.append(paramDTO.getOrderNo());
        s.append("|");
        s.append(paramDTO.getPayeeVA());
        s.append("|");
        s.append(paramDTO.getMechantName());
        s.append("|");
        s.append(paramDTO.getMccCode());
        s.append("|");
        s.append(paramDTO.getNote());
        s.append("|");
        // The amount is placed sixth and the minimum amount twenty-second, after txnId. Both come
        // back from the getters as they are, with no formatting here.
        s.append(paramDTO.getTxnAmnt());
        s.append("|");
        s.append(paramDTO.getCurrency());
        s.append("|");
        s.append(paramDTO.getRefUrl());
        s.append("|");
        s.append(paramDTO.getDeviceID());
        s.append("|");
        s.append(paramDTO.getOs());
        s.append("|");
        s.append(paramDTO.getLocation());
        s.append("|");
        s.append(paramDTO.getGeocode());
        s.append("|");
        s.append(paramDTO.getIp());
        s.append("|");
        s.append(paramDTO.getType());
        s.append("|");
        s.append(paramDTO.getApp());
        s.append("|");
        s.append(paramDTO.getCapability());
        s.append("|");
        s.append(paramDTO.getUniqueId());
        s.append("|");
        s.append(paramDTO.getBlMac());
        s.append("|");
        s.append(paramDTO.getWifiMac());
        s.append("|");
        s.append(paramDTO.getSimSerial());
        s.append("|");
        s.append(paramDTO.getTxnId());
        s.append("|");
        s.append(paramDTO.getTxnMinAmt());
        s.append("|");
        s.append(paramDTO.getAdd1());
        s.append("|");
        s.append(paramDTO.getAdd2());
        s.append("|");
        s.append(paramDTO.getAdd3());
        s.append("|");
        s.append(paramDTO.getAdd4());
        s.append("|");
        s.append(paramDTO.getAdd5());
        s.append("|");
        s.append(paramDTO.getAdd6());
        s.append("|");
        s.append(paramDTO.getAdd7());
        s.append("|");
        s.append(paramDTO.getAdd8());
        s.append("|");
        s.append(paramDTO.getAdd9());
        s.append("|");
        // Unlike the credential requests, the last field gets no trailing pipe, so the string has
        // 31 separators for its 32 fields.
        s.append(paramDTO.getAdd10());


        try {
            // The intent request is sent without encryption
            final JSONObject object = new JSONObject();
            // The StringBuilder is stored as is. When the JSON is serialized, it is written out as
            // its text.
            object.put("requestMsg", s);

            // Serialized once on this thread. The Runnable then sends the resulting string rather
            // than the JSONObject.
            final String AppURLEncode =  object.toString();

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        webViewPayIntent.postUrl(Utils.URL_TRANSPAY_INTENT, URLEncoder.encode(AppURLEncode).getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (Exception e) {
        }
        // Always reached after the try block, since the empty catch absorbs the cast, JSON and any
        // other exception.
        return true;
    }

    /**
     * Uses the same 32-field layout as executePayIntent, with no trailing pipe. The string is
     * encrypted through EncUtil and sent with PSPId to Utils.URL_TRANSPAY_QRCODE.
     */
    public static boolean executePayQR(WebView webViewQRcode, Context context, ParamDTO paramDTO) {

        EncUtil encUtil = new EncUtil();
        StringBuilder s = new StringBuilder();
        s.append(paramDTO.getOrderNo());
        s.append("|");
        s.append(paramDTO.getPayeeVA());
        s.append("|");
        s.append(paramDTO.getMechantName());
        s.append("|");
        s.append(paramDTO.getMccCode());
        s.append("|");
        s.append(paramDTO.getNote());
        s.append("|");
        s.append(paramDTO.getTxnAmnt());
        s.append("|");
        s.append(paramDTO.getCurrency());
        s.append("|");
        s.append(paramDTO.getRefUrl());
        s.append("|");
        s.append(paramDTO.getDeviceID());
        s.append("|");
        s.append(paramDTO.getOs());
        s.append("|");
        s.append(paramDTO.getLocation());
        s.append("|");
        s.append(paramDTO.getGeocode());
        s.append("|");
        s.append(paramDTO.getIp());
        s.append("|");
        s.append(paramDTO.getType());
        s.append("|");
        s.append(paramDTO.getApp());
        s.append("|");
        s.append(paramDTO.getCapability());
        s.append("|");
        s.append(paramDTO.getUniqueId());
        s.append("|");
        s.append(paramDTO.getBlMac());
        s.append("|");
        s.append(paramDTO.getWifiMac());
        s.append("|");
        s.append(paramDTO.getSimSerial());
        s.append("|");
        s.append(paramDTO.getTxnId());
        s.append("|");
        s.append(paramDTO.getTxnMinAmt());
        s.append("|");
        s.append(paramDTO.getAdd1());
        s.append("|");
        s.append(paramDTO.getAdd2());
        s.append("|");
        s.append(paramDTO.getAdd3());
        s.append("|");
        s.append(paramDTO.getAdd4());
        s.append("|");
        s.append(paramDTO.getAdd5());
        s.append("|");
        s.append(paramDTO.getAdd6());
        s.append("|");
        s.append(paramDTO.getAdd7());
        s.append("|");
        s.append(paramDTO.getAdd8());
        s.append("|");
        s.append(paramDTO.getAdd9());
        s.append("|");
        s.append(paramDTO.getAdd10());

        // As in the other encrypted methods, encmsg runs outside the try block, so an exception it
        // throws reaches the caller.
        final String encryptedMsg = encUtil.encmsg(s.toString());

        try {
            final JSONObject object = new JSONObject();
            object.put("requestMsg", encryptedMsg);
            object.put("PSPId", Constant.PSPSCODE);

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An UnsupportedEncodingException here is ignored without logging, so a
                        // failed encode leaves the WebView without a request and gives no sign of
                        // it.
                        webViewQRcode.postUrl(Utils.URL_TRANSPAY_QRCODE, URLEncoder.encode(object.toString()).getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


}
