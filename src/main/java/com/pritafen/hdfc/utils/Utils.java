/*
 * Static helpers for a UPI client: they check connectivity and runtime permissions, show blocking
 * alert dialogs, turn the most precise cached location into a place name, and read device
 * identifiers such as the Wi-Fi IP and MAC, the Bluetooth address, IMEI, SIM ICCID and Android ID.
 * The SIM and IMEI helpers share the slot codes D1S1 and D2S2: the _status helpers return such a
 * code by matching a given identifier against each slot, while getSystemIMEI, getSystemSimserial
 * and getSystemSimserial_checkdevice read the code from the SIMSTATE preference to pick a slot.
 * Every identifier reader catches Exception and returns its default instead of throwing. The
 * endpoint URL fields are built from Context_Path once, when the class is initialised.
 */
package com.pritafen.hdfc.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.webkit.WebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class Utils {

    /**
     * Shared by every caller and reassigned on each getLastKnownLocation call; it holds null until
     * that method has run once.
     */
    public static LocationManager mLocationManager;
    /**
     * The system property is read once, during class initialisation, and the URL fields below are
     * concatenated from it at that point, so later assignments to Context_Path change the prefix
     * check in loadOwnPage but not those URLs.
     */
    public static String Context_Path = System.getProperty("pritafen.upi.url", "https://upi.payments.example/upi/");

    // Only the UPI server's and the app's own pages load in a web view with the bridge; other links
    // open in the browser.
    public static void loadOwnPage(Activity activity, WebView webView, String url) {
        // A plain prefix test on the raw string, so a null url throws, and a URL on the same host
        // outside the Context_Path prefix is sent to the browser rather than loaded here.
        if (url.startsWith(Context_Path) || url.startsWith("file:///android_asset/")) {
            webView.loadUrl(url);
        } else {
            try {
                // Uri.parse does not validate the string; if no installed app can handle the
                // intent, the exception is caught and the link is silently dropped.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * Returns true whenever getActiveNetworkInfo yields any object, so it reports only that a
     * default network exists and does not test whether that network is connected.
     */
    public static boolean isNetworkReady(Context context) {
        boolean is_network = true;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            is_network = false;
        }
        return is_network;
    }

    public static String getSystemIP(Context context) {
        String result = "127.0.0.1";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String ipAddress = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
            result = (ipAddress.equalsIgnoreCase("0.0.0.0") && ipAddress!=null)?"203.0.113.32":Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
        }catch(Exception e){
        }
        return result;
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so OK is the only way out; it must
     * be shown on the main thread while the activity still has a window.
     */
    public static void showAlertDialg(final Activity activity, String msg, String title, final boolean isClose) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
        builder1.setMessage(msg).setTitle(title);
        builder1.setCancelable(false);
        builder1.setNegativeButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Finishing happens after dismiss, so the dialog window is gone before the
                // activity closes.
                if(isClose)
                    activity.finish();
            }
        });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }
    /**
     * Always shows the fixed no-network text, whatever msg holds; context must be an Activity,
     * because the OK handler casts it and finishes it.
     */
    public static void showAlertMsg(final Context context, String msg, String title) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setMessage("Your Device is not connected on the network. Please check your network connectivity and try again.").setTitle(title);
        builder1.setCancelable(false);
        builder1.setNegativeButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                ((Activity)context).finish();
            }
        });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Returns "India" when the geocoder throws IOException, for example with no network or no
     * geocoding backend; only IOException is caught, so an empty result list, a null locality or a
     * null country surfaces as an unchecked exception, and location must not be null.
     */
    public static String geocode(final Context context, Location location) {
        String fetchAddr="India";
        Geocoder geocoder;
        List<Address> addresses = new ArrayList<>();
        geocoder = new Geocoder(context, Locale.getDefault());
        try {
            // Asks for at most one address, so only index 0 is ever read.
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(),1);
            String validateFetc = addresses.get(0).getLocality().toString() +","+addresses.get(0).getAdminArea() +","+addresses.get(0).getCountryName().toString();
            // Joins locality, admin area and country with commas, e.g. Pune, Maharashtra and India
            // give "Pune,Maharashtra,India"; a null admin area is concatenated as the text "null".
            fetchAddr = (validateFetc!=null && !validateFetc.equalsIgnoreCase("") && validateFetc!="null")?addresses.get(0).getLocality().toString() +","+addresses.get(0).getAdminArea() +","+addresses.get(0).getCountryName().toString():"India";
        } catch (IOException e) {
        }
        return fetchAddr;
    }

    /**
     * Uses only fixes already cached by each enabled provider and never requests a new one, so it
     * returns null when no provider has a cached location; without a location permission the
     * SecurityException reaches the caller.
     */
    public static Location getLastKnownLocation(final Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);

        Location bestLocation = null;
        for(String provider: providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if(l == null) {
                continue;
            }
            // getAccuracy is a radius in metres, so smaller means more precise: a GPS fix at 8 m
            // beats a network fix at 30 m, and on a tie the provider seen first is kept.
            if(bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * Returns whatever WifiInfo reports as the MAC; the fixed default string is returned only when
     * the Wi-Fi service or the connection info call throws.
     */
    public static String getSystemWifiMac(Context context) {
        String macWifiAddress = "127.1.0.0";
        try {
            WifiManager manWifi=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo=manWifi.getConnectionInfo();
            macWifiAddress = wifiInfo.getMacAddress();
        }catch (Exception e){
        }
        return macWifiAddress;
    }

    /**
     * context is not used; getDefaultAdapter returns null on devices without Bluetooth, and the
     * resulting exception leaves the default string in place.
     */
    public static String getSystemBluetoothMac(Context context) {
        String macBluetoothAddress = "127.1.0.0";
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            macBluetoothAddress = mBluetoothAdapter.getAddress();
        }catch (Exception e){
        }
        return macBluetoothAddress;
    }

    /**
     * Returns "" when the telephony call throws, for instance without phone-state permission.
     */
    public static String getSystemIMEI(Context context) {
        String macIMEI = "";
        try {
            // SIMSTATE holds the selected SIM slot: D1S1 = slot 1, D2S2 = slot 2
            final SharedPreferences pref = context.getSharedPreferences("SIMSTATE",Context.MODE_PRIVATE);
            String simState = pref.getString("SIMSTATE","NA");
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // From API 22 on, the stored slot code picks slot 0 or 1; any other value, including
            // the "NA" default, and older releases use the default getDeviceId.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                if(simState.equalsIgnoreCase("D1S1"))
                    macIMEI = telephonyManager.getDeviceId(0);
                else if (simState.equalsIgnoreCase("D2S2"))
                    macIMEI = telephonyManager.getDeviceId(1);
                else
                    macIMEI = telephonyManager.getDeviceId();
            } else
                macIMEI = telephonyManager.getDeviceId();
        }catch (Exception e){
        }
        return macIMEI;
    }

    public static String getSystemSimserial(Context context) {
        String macSimserial = "";
        boolean isDualSIM = false;
        boolean sim1 = false;
        boolean sim2 = false;
        try {
            final SharedPreferences pref = context.getSharedPreferences("SIMSTATE",Context.MODE_PRIVATE);
            String simState = pref.getString("SIMSTATE","NA");
            // If the TelephonyInfo lookup throws, all three flags stay false, and the method falls
            // through to the single-SIM getSimSerialNumber branch.
            try{
                TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(context);
                sim1 = telephonyInfo.isSIM1Ready();
                sim2 = telephonyInfo.isSIM2Ready();
                isDualSIM = telephonyInfo.isDualSIM();
            }catch (Exception e){

            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // With both SIMs ready, D1S1 reads index 0 and D2S2 reads index 1 of the active
            // subscription list; a null or too-short list throws inside the inner try and the
            // default SIM serial is used instead.
            if(isDualSIM && sim1 && sim2){
                if(simState.equalsIgnoreCase("D1S1")){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        List<SubscriptionInfo> simInfo = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
                        try{
                            macSimserial = simInfo.get(0).getIccId();
                        }catch (Exception e){
                            macSimserial = telephonyManager.getSimSerialNumber();
                        }

                    }else{
                        macSimserial = telephonyManager.getSimSerialNumber();
                    }
                }else if(simState.equalsIgnoreCase("D2S2")){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        List<SubscriptionInfo> simInfo = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
                        try{
                            macSimserial  = simInfo.get(1).getIccId();
                        }catch (Exception e){
                            macSimserial = telephonyManager.getSimSerialNumber();
                        }

                    }else{
                        macSimserial = telephonyManager.getSimSerialNumber();
                    }
                }else{
                    macSimserial = telephonyManager.getSimSerialNumber();
                }
            }else if(isDualSIM && sim1){
                if(simState.equalsIgnoreCase("D1S1")){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        List<SubscriptionInfo> simInfo = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
                        try{
                            macSimserial = simInfo.get(0).getIccId();
                        }catch (Exception e){
                            macSimserial = telephonyManager.getSimSerialNumber();
                        }

                    }else{
                        macSimserial = telephonyManager.getSimSerialNumber();
                    }
                }else{
                    macSimserial = "";
                }
            }else if(isDualSIM && sim2){
                // With only SIM 2 ready, D2S2 reads list index 0, not 1; any other code, or a
                // release before API 22, uses getSimSerialNumber.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if(simState.equalsIgnoreCase("D2S2")){
                        List<SubscriptionInfo> simInfo = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
                        try{
                            macSimserial = simInfo.get(0).getIccId();
                        }catch (Exception e){
                            macSimserial = telephonyManager.getSimSerialNumber();
                        }
                    }else{
                        macSimserial = telephonyManager.getSimSerialNumber();
                    }

                }else
                    macSimserial = telephonyManager.getSimSerialNumber();
            }else
                macSimserial = telephonyManager.getSimSerialNumber();
        }catch (Exception e){
        }
        return macSimserial;
    }

    /**
     * Unlike getSystemSimserial, the readiness flags come from the caller and the SIMSTATE
     * preference is not read; any outer failure returns "".
     */
    public static String getSystemSimserial_dual(Context context,boolean isDualSIM, boolean sim1,boolean sim2) {
        String macSimserial = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(isDualSIM && sim1 && sim2){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    List<SubscriptionInfo> simInfo = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
                    try{
                        // Joins both ICCIDs with '#', e.g. A and B give "A#B"; if the list holds a
                        // single entry, get(1) throws and only the default serial is returned.
                        macSimserial = simInfo.get(0).getIccId()+"#"+simInfo.get(1).getIccId();
                    }catch (Exception e){
                        macSimserial = telephonyManager.getSimSerialNumber();
                    }

                }else
                    macSimserial = telephonyManager.getSimSerialNumber();
            }else if(isDualSIM && sim1){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    List<SubscriptionInfo> simInfo = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
                    try{
                        // With exactly one SIM ready, index 0 is read whichever slot it sits in.
                        macSimserial = simInfo.get(0).getIccId();
                    }catch (Exception e){
                        macSimserial = telephonyManager.getSimSerialNumber();
                    }

                }else
                    macSimserial = telephonyManager.getSimSerialNumber();
            }else if(isDualSIM && sim2){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    List<SubscriptionInfo> simInfo = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
                    try{
                        macSimserial = simInfo.get(0).getIccId();
                    }catch (Exception e){
                        macSimserial = telephonyManager.getSimSerialNumber();
                    }

                }else
                    macSimserial = telephonyManager.getSimSerialNumber();
            }else
                macSimserial = telephonyManager.getSimSerialNumber();
        }catch (Exception e){
        }
        return macSimserial;
    }

    /**
     * Maps deviceID, an ICCID or serial, to the slot code of the SIM that holds it, comparing
     * case-insensitively; the result is "" when nothing matches or a call throws, such as when the
     * serial is null.
     */
    public static String getSystemSimserial_status(Context context, boolean isDualSIM, boolean sim1, boolean sim2,String deviceID) {
        String macSimserialStatus = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (isDualSIM && sim1 && sim2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    List<SubscriptionInfo> simInfo = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
                    try {
                        String devices = simInfo.get(0).getIccId() + "#" + simInfo.get(1).getIccId();
                        // Tests index 0 before index 1: for ICCIDs X and Y and a deviceID of y, X
                        // fails, Y matches ignoring case, and the result is D2S2.
                        macSimserialStatus = (simInfo.get(0).getIccId().equalsIgnoreCase(deviceID)) ? "D1S1" : (simInfo.get(1).getIccId().equalsIgnoreCase(deviceID)) ? "D2S2" : "";
                    } catch (Exception e) {
                        macSimserialStatus = "";
                        telephonyManager.getSimSerialNumber();
                    }
                } else
                    telephonyManager.getSimSerialNumber();
            } else if (isDualSIM && sim1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    List<SubscriptionInfo> simInfo = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
                    try {
                        // With only SIM 1 ready, a match on list index 0 gives D1S1; no match
                        // leaves "".
                        if (simInfo.get(0).getIccId().equalsIgnoreCase(deviceID)) {
                            macSimserialStatus = "D1S1";
                        }
                    } catch (Exception e) {
                        String macSimserial = telephonyManager.getSimSerialNumber();
                        if (macSimserial.equalsIgnoreCase(deviceID)) {
                            macSimserialStatus = "D1S1";
                        }
                    }
                } else {
                    String macSimserial = telephonyManager.getSimSerialNumber();
                    if (macSimserial.equalsIgnoreCase(deviceID)) {
                        macSimserialStatus = "D1S1";
                    }
                }
            } else if (isDualSIM && sim2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    List<SubscriptionInfo> simInfo = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
                    try {
                        // With only SIM 2 ready, the single active entry sits at index 0, so a
                        // match there gives D2S2.
                        if (simInfo.get(0).getIccId().equalsIgnoreCase(deviceID)) {
                            macSimserialStatus = "D2S2";
                        }
                    } catch (Exception e) {
                        String macSimserial = telephonyManager.getSimSerialNumber();
                        if (macSimserial.equalsIgnoreCase(deviceID)) {
                            macSimserialStatus = "D1S1";
                        }
                    }
                } else {
                    // Before API 22 the single default serial is compared, and a match is still
                    // reported as D2S2.
                    String macSimserial = telephonyManager.getSimSerialNumber();
                    if (macSimserial.equalsIgnoreCase(deviceID)) {
                        macSimserialStatus = "D2S2";
                    }
                }
            } else {
                // Not dual-SIM, or no SIM flagged ready: the default serial is compared and a
                // match gives D1S1.
                String macSimserial = telephonyManager.getSimSerialNumber();
                if (macSimserial.equalsIgnoreCase(deviceID)) {
                    macSimserialStatus = "D1S1";
                }
            }
        } catch (Exception e) {
            macSimserialStatus = "";
        }
        return macSimserialStatus;
    }

    /**
     * Does the reverse of getSystemSimserial_status: it returns the serial of the slot named by
     * the stored SIMSTATE code, and "" if anything outside the inner tries throws.
     */
    public static String getSystemSimserial_checkdevice(Context context, boolean isDualSIM, boolean sim1, boolean sim2) {
        try {
            final SharedPreferences pref = context.getSharedPreferences("SIMSTATE",Context.MODE_PRIVATE);
            String simState = pref.getString("SIMSTATE","NA");
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(simState.equalsIgnoreCase("D1S1")){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    List<SubscriptionInfo> simInfo = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
                    try {
                        return simInfo.get(0).getIccId();
                    }catch (Exception e){
                        return telephonyManager.getSimSerialNumber();
                    }
                } else
                    return telephonyManager.getSimSerialNumber();
            }else if(simState.equalsIgnoreCase("D2S2")){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    List<SubscriptionInfo> simInfo = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
                    try {
                        // These indices match the ones getSystemSimserial_status checks for D2S2:
                        // index 1 when both SIMs are ready, index 0 when only SIM 2 is; with only
                        // SIM 1 ready a D2S2 code yields "".
                        if (isDualSIM && sim1 && sim2) {
                            return simInfo.get(1).getIccId();
                        } else if (isDualSIM && sim2) {
                            return simInfo.get(0).getIccId();
                        } else
                            return "";
                    }catch (Exception e){
                        return telephonyManager.getSimSerialNumber();
                    }
                } else
                    return telephonyManager.getSimSerialNumber();
            }else
                return telephonyManager.getSimSerialNumber();
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Unlike the SIM serial helpers, SIM 2 alone reads getDeviceId(1), since here the index is a
     * slot number and not a position in a list; failures return "".
     */
    public static String getSystemIMEI_dual(Context context,boolean isDualSIM, boolean sim1,boolean sim2) {
        String macIMEI = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(isDualSIM && sim1 && sim2){
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
                    macIMEI = telephonyManager.getDeviceId(0)+"#"+telephonyManager.getDeviceId(1);
                else
                    macIMEI = telephonyManager.getDeviceId();
            }else if(isDualSIM && sim1){
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
                    macIMEI = telephonyManager.getDeviceId(0);
                else
                    macIMEI = telephonyManager.getDeviceId();
            }else if(isDualSIM && sim2){
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
                    macIMEI = telephonyManager.getDeviceId(1);
                else
                    macIMEI = telephonyManager.getDeviceId();
            }else
                macIMEI = telephonyManager.getDeviceId();
        }catch (Exception e){
        }
        return macIMEI;
    }

    /**
     * Returns the slot code whose IMEI equals deviceID, ignoring case, or "" on no match or on any
     * exception; a null deviceID throws in the single-slot branches and also yields "".
     */
    public static String getSystemIMEI_Status(Context context,boolean isDualSIM, boolean sim1,boolean sim2,String deviceID) {
        String macIMEIStatus = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (isDualSIM && sim1 && sim2) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                    String deviceStr = telephonyManager.getDeviceId(0) + "#" + telephonyManager.getDeviceId(1);
                    // Slot 0 is tried before slot 1, so if both slots reported the same value the
                    // result would be D1S1.
                    macIMEIStatus = (telephonyManager.getDeviceId(0).equalsIgnoreCase(deviceID)) ? "D1S1" : (telephonyManager.getDeviceId(1).equalsIgnoreCase(deviceID)) ? "D2S2" : "";
                } else {
                    String deviceStr = telephonyManager.getDeviceId();
                    // Before API 22 with both SIMs ready, D1S1 is returned without comparing
                    // deviceID at all.
                    macIMEIStatus = "D1S1";
                }
            } else if (isDualSIM && sim1) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (deviceID.equalsIgnoreCase(telephonyManager.getDeviceId(0))) {
                        macIMEIStatus = "D1S1";
                    }
                } else {
                    if (deviceID.equalsIgnoreCase(telephonyManager.getDeviceId())) {
                        macIMEIStatus = "D1S1";
                    }
                }
            } else if (isDualSIM && sim2) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (deviceID.equalsIgnoreCase(telephonyManager.getDeviceId(1))) {
                        macIMEIStatus = "D2S2";
                    }
                } else {
                    // Before API 22 only the default IMEI can be read, so a match is reported as
                    // D1S1 even though SIM 2 is the ready one.
                    if (deviceID.equalsIgnoreCase(telephonyManager.getDeviceId())) {
                        macIMEIStatus = "D1S1";
                    }
                }
            } else {
                if (deviceID.equalsIgnoreCase(telephonyManager.getDeviceId())) {
                    macIMEIStatus = "D1S1";
                }
            }
        }catch (Exception e){
        }
        return macIMEIStatus;
    }

    /**
     * Returns Settings.Secure.ANDROID_ID, or "" if the resolver lookup throws.
     */
    public static String getSystemAndroidUniqueId(Context context) {
        String macIMEIStatus = "";
        try {
            macIMEIStatus = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch (Exception e){
        }
        return macIMEIStatus;
    }
    /**
     * Each endpoint is Context_Path plus a fixed path segment; these are public non-final static
     * fields, so assigning one changes it for every caller in the process.
     */
    public static String URL_DEVICE_VERIFY = Context_Path+"deviceVerification";
    public static String url = Context_Path+"checkDevice";
    public static String URL_TRANSPAY = Context_Path+"submitMPIN";
    public static String URL_SETMPIN = Context_Path+"submitSetMPIN";
    public static String URL_CHANGEMPIN = Context_Path+"submitChangeMPIN";
    public static String URL_BALENQUIRY = Context_Path+"submitBalEnqMPIN";
    public static String URL_COLLECTMPIN = Context_Path+"submitCollectMPIN";
    public static String url_listKeys = Context_Path+"listKeysService";
    public static String URL_TRANSPAY_INTENT = Context_Path+"mEIntendTransSvc";
    public static String URL_TRANSPAY_QRCODE = Context_Path+"scanQRPayTransSvc";


    /**
     * Builds Constant.PSP_HANDLER_CODE1 followed by 32 uppercase hex digits: a random UUID such as
     * 123e4567-e89b-12d3-a456-426614174000 becomes 123E4567E89B12D3A456426614174000 after the
     * prefix.
     */
    public static String generateUUID(){
        UUID uuid = UUID.randomUUID();
        return  Constant.PSP_HANDLER_CODE1+uuid.toString().replace("-","").toUpperCase();
    }
    public static boolean isPermissionAvailable(final Context context, final String permission){
        // Returns true only for PERMISSION_GRANTED; a denied permission gives false.
        if(ContextCompat.checkSelfPermission(context,permission) == PackageManager.PERMISSION_GRANTED){
            return true;
        }
        return false;
    }

}
