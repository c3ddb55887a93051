package com.pritafen.hdfc.utils;

/**
 * Fixed values of the UPI requests, and the few values the screens share at run time (PSP code,
 * GCM registration id, last location).
 */
public class Constant {

    /** Device type, operating system and NPCI device capability sent with every request. */
    public static String TYPE = "MOB";
    public static String OS = "Android";
    public static String CAPABILITY = "5200000200010004000639292929292";
    public static String MOBILE = "";

    /** Location and geocode sent when the device has no last known location. */
    public static String LOCATION = "India";
    public static String GEOCODE = "0.0,0.0";
    public static String LOCATION1;
    public static String GEOCODE1;

    /** PSP code of the calling app (intent extra "PSPId") and the stored GCM token. */
    public static String PSPSCODE = "";
    public static String REGID = "NA";

    /** Three-letter prefix of the 35-character transaction ids. */
    public static String PSP_HANDLER_CODE = "HDF";
    public static String PSP_HANDLER_CODE1 = "HDF";

    /** List-keys XML the NPCI common library needs before it can capture credentials: the key the requests name. */
    public static String xmlPayloadString = "<keys><key code=\"NPCI\" ki=\"20150822\" owner=\"NPCI\" type=\"PKI\"/></keys>";

    /** Additional fields, unused by this app. */
    public static String ADD1 = "NA";
    public static String ADD2 = "NA";
    public static String ADD3 = "NA";
    public static String ADD4 = "NA";
    public static String ADD5 = "NA";
    public static String ADD6 = "NA";
    public static String ADD7 = "NA";
    public static String ADD8 = "NA";
    public static String ADD9 = "NA";
    public static String ADD10 = "NA";
}
