package com.branevex.client;

import android.content.Context;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.branevex.Utils;
import com.branevex.db.model.AppInstall;
import com.branevex.db.model.User;
import com.branevex.json.DateTypeAdapter;
import com.branevex.utils.SmsReader;
import com.branevex.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.cookie.DateUtils;

/**
 * Base for the API clients. It builds signed requests against one base URL, applies server-driven
 * flags from response headers, and maps JSON replies with Gson. The execute methods catch their
 * own errors and return null rather than throw.
 */
public class BaseClient {
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");

    Context context;
    User user;
    protected String userKey;

    public BaseClient(Context context, User user) {
        this.context = context;
        this.user = user;
    }

    /**
     * HMAC-SHA256 over the full URL, keyed with the user's private key. It is Base64 without line
     * breaks so it fits in one header. It returns "" when there is no user, key or message, or
     * when the MAC fails, and the request still goes out with that empty token.
     */
    private String sign(String message) {
        String key = user != null ? user.getPrivateKey() : null;

        if (key == null) {
            Log.w("BaseClient", "key is null");
            return "";
        }

        if (message == null) {
            Log.w("BaseClient", "data is null");
            return "";
        }

        try {
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);

            byte[] rawHmac = mac.doFinal(message.getBytes("UTF-8"));
            return Base64.encodeToString(rawHmac, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.w("BaseClient", "Error in generating checksum", e);
            return "";
        }
    }

    /**
     * The order here matters. userKey and st must be appended before the URL is built, because the
     * signature covers that exact string. Any query parameter added after this call is not signed.
     */
    private void prepareRequest(HttpRequestBase request, Uri.Builder builder) {
        // Precedence is the userKey field, then the user id, then an empty string. The parameter
        // and header are sent even when empty.
        String userKey = "";
        if (this.userKey != null) {
            userKey = this.userKey;
        } else if (user != null) {
            userKey = user.getId();
        } else {
            Log.e("BaseClient", "user is not available");
        }

        builder.appendQueryParameter("userKey", userKey);

        // One instant feeds both st, as epoch millis, and Security-Timestamp, as an HTTP date, so
        // the two always agree.
        long currentTime = System.currentTimeMillis();
        builder.appendQueryParameter("st", "" + currentTime);

        String url = builder.build().toString();

        request.setHeader("Security-Token", sign(url));
        request.setHeader("Security-Timestamp", DateUtils.formatDate(new Date(currentTime)));
        request.setHeader("User-Key", userKey);
        request.setHeader("Accept-Encoding", "gzip, deflate");

        if (user != null) {
            request.setHeader("X-MV-Device-Id", user.getDeviceId());
            request.setHeader("X-MV-App-Name", Utils.getAppName(context));
            request.setHeader("X-MV-App-Version", Integer.toString(Utils.getAppVersion(context)));
            request.setHeader("X-MV-Device-Model", Build.MODEL);
            request.setHeader("X-MV-Device-Manufacturer", Build.MANUFACTURER);
            request.setHeader("X-MV-Device-SDK", String.valueOf(Build.VERSION.SDK_INT));
        }

        // The URI is set from the same string that was signed, so nothing may change between
        // signing and sending.
        request.setURI(URI.create(url));
    }

    /**
     * Each header is handled on its own, so a bad value in one does not stop the others from being
     * stored.
     */
    private void handleResponseHeaders(HttpResponse response) {
        Header latestVersionHeader = response.getFirstHeader("X-MV-Latest-App-Version");
        if (latestVersionHeader != null) {
            final String value = latestVersionHeader.getValue();
            // A non-numeric value leaves 0, which the check below skips. A version is stored only
            // when it is newer than the installed one.
            int latestAppVersion = 0;
            try {
                latestAppVersion = Integer.parseInt(value);
            } catch (Exception e) {
                // ignore
            }

            if (latestAppVersion > 0 && latestAppVersion > Utils.getAppVersion(context)) {
                Utils.putInt(context, "moneyview.version.latest", latestAppVersion);
            }
        }

        try {
            Header whizPayEnabledHeader = response.getFirstHeader("X-MV-Whiz-Pay-Enabled");
            if (whizPayEnabledHeader != null) {
                final String value = whizPayEnabledHeader.getValue();

                // When the header is present but empty, this defaults to true. parseBoolean does
                // not throw; any text other than "true" (any case) gives false.
                boolean whizPayEnabled = true;
                if (StringUtils.isNotEmpty(value)) {
                    try {
                        whizPayEnabled = Boolean.parseBoolean(value);
                    } catch (Exception e) {
                        // ignore
                    }
                }

                Utils.putBoolean(context, "whiz_pay_enabled", whizPayEnabled);
            }
        } catch (Exception e) {
            // ignore
        }

        try {
            Header syncNewSmsEnabledHeader = response.getFirstHeader("X-MV-Sync-New-SMS-Enabled");
            if (syncNewSmsEnabledHeader != null) {
                final String value = syncNewSmsEnabledHeader.getValue();

                // Unlike the pay flag above, an empty value here defaults to false.
                boolean syncNewSmsEnabled = false;
                if (StringUtils.isNotEmpty(value)) {
                    try {
                        syncNewSmsEnabled = Boolean.parseBoolean(value);
                    } catch (Exception e) {
                        // ignore
                    }
                }

                Utils.putBoolean(context, "sync_new_sms", syncNewSmsEnabled);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Query params are appended before prepareRequest so they are covered by the signature.
     * queryParams may be null, but each value must be non-null: toString() runs before the try
     * block, so a null value throws to the caller. GET is not gated by
     * SERVER_COMMUNICATION_ENABLED or read-only mode.
     */
    public final <T> T executeGet(String resourcePath, Map<String, Object> queryParams,
                                  Class<T> resultType) {
        HttpClient client = HttpClientFactory.createHttpClient();
        HttpGet httpGet = new HttpGet();

        Uri.Builder builder = Uri.parse(getBaseUrl()).buildUpon();
        // The path is taken as already encoded. "billers/modified" adds two segments.
        builder.appendEncodedPath(resourcePath);

        if (queryParams != null) {
            for (String key : queryParams.keySet()) {
                builder.appendQueryParameter(key, queryParams.get(key).toString());
            }
        }

        prepareRequest(httpGet, builder);
        httpGet.addHeader("accept", "application/json");

        T result = null;

        try {
            HttpResponse response = client.execute(httpGet);
            handleResponseHeaders(response);

            // Unlike the POST methods, the status code is not checked here. Any response with a
            // body is parsed as resultType.
            if (response.getEntity() != null) {
                InputStream is = getUngzippedStream(response);
                if (is != null) {
                    Gson gson = createGson();
                    JsonReader reader = new JsonReader(new InputStreamReader(is));
                    result = gson.fromJson(reader, resultType);
                    reader.close();
                } else {
                    Log.e("BaseClient", "received no data or error in converting");
                }
            } else {
                Log.e("BaseClient", "error response from server: " + response.getStatusLine());
            }
        } catch (Exception e) {
            Log.e("BaseClient", "error in GET: " + builder.toString(), e);
        }

        return result;
    }

    /**
     * This returns null without any network call when server communication is off or read-only
     * mode is set. Only a 200 reply is parsed; anything else gives null.
     */
    @SuppressWarnings("unchecked")
	public final <T> T executePost(String resourcePath, Object postObject, Class<T> resultType) {
        T result = null;
        if (!Utils.SERVER_COMMUNICATION_ENABLED || isReadOnlyMode()) {
            return result;
        }

        HttpPost httpPost = new HttpPost();

        Uri.Builder builder = Uri.parse(getBaseUrl()).buildUpon();
        builder.appendEncodedPath(resourcePath);

        prepareRequest(httpPost, builder);
        // The builder is unchanged since prepareRequest, so this rebuilds the same signed URL.
        httpPost.setURI(URI.create(builder.build().toString()));

        try {
            Gson gson = createGson();
            // Gson emits non-ASCII characters as-is, so the stripping below drops them from
            // values. {"name":"Café"} is sent as {"name":"Caf"}.
            String data = gson.toJson(postObject);

            // strip all characters outside printable ASCII before sending
            data = data.replaceAll("[^\\x20-\\x7e]", "");
            Log.e("BaseClient", "sending data, size: " + data.length());

            HttpClient client = HttpClientFactory.createHttpClient();

            // After stripping, every char is ASCII, so the UTF-8 round trip leaves the text
            // unchanged.
            StringEntity entity = new StringEntity(new String(data.getBytes("UTF-8"), "UTF-8"));
            entity.setContentEncoding("UTF-8");
            entity.setContentType("application/json");

            httpPost.addHeader("accept", "application/json");
            httpPost.setEntity(entity);

            HttpResponse response = client.execute(httpPost);
            handleResponseHeaders(response);

            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream is = getUngzippedStream(response);
                if (is != null) {
                    JsonReader reader = new JsonReader(new InputStreamReader(is));
                    result = gson.fromJson(reader, resultType);
                    reader.close();
                } else {
                    Log.e("BaseClient", "received no data or error in converting");
                }
            } else {
                Log.e("BaseClient", "error response from server: " + response.getStatusLine());
            }
        } catch (Exception ure) {
            Log.e("BaseClient", "error in POST", ure);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
	public final <T> T executePostForm(String resourcePath, List<NameValuePair> postParams, Class<T> resultType) {
        T result = null;
        if (!Utils.SERVER_COMMUNICATION_ENABLED || isReadOnlyMode()) {
            return result;
        }

        HttpPost httpPost = new HttpPost();

        Uri.Builder builder = Uri.parse(getBaseUrl()).buildUpon();
        builder.appendEncodedPath(resourcePath);

        prepareRequest(httpPost, builder);
        httpPost.setURI(URI.create(builder.build().toString()));

        try {
            HttpClient client = HttpClientFactory.createHttpClient();

            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParams, "UTF-8");
            entity.setContentEncoding("UTF-8");
            entity.setContentType("application/x-www-form-urlencoded");

            httpPost.addHeader("accept", "application/json");
            httpPost.setEntity(entity);

            HttpResponse response = client.execute(httpPost);
            handleResponseHeaders(response);

            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream is = getUngzippedStream(response);
                if (is != null) {
                    JsonReader reader = new JsonReader(new InputStreamReader(is));
                    Gson gson = createGson();
                    result = gson.fromJson(reader, resultType);
                    reader.close();
                } else {
                    Log.e("BaseClient", "received no data or error in converting");
                }
            } else {
                Log.e("BaseClient", "error response from server: " + response.getStatusLine());
            }
        } catch (Exception ure) {
            Log.e("BaseClient", "error in POST", ure);
        }
        return result;
    }

    /**
     * The result is decompressed when the entity is gzip-encoded, to match the Accept-Encoding
     * sent with each request. It is null on an IOException or a null response.
     */
    private static InputStream getUngzippedStream(HttpResponse response) {
        InputStream is = null;
		try {
			if (response != null) {
                is = AndroidHttpClient.getUngzippedContent(response.getEntity());
            }
		} catch (IOException ie) {
			// ignore
		}
		return is;
	}

    /**
     * A new Gson is made per call. Every client reads and writes Dates through DateTypeAdapter, so
     * a change here affects all of them.
     */
    protected static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        gsonBuilder.registerTypeAdapter(Date.class, new DateTypeAdapter());
        Gson gson = gsonBuilder.create();
        return gson;
    }

    private boolean isReadOnlyMode() {
		return Utils.getBoolean(context, "read_only_mode", false);
	}

	private String getBaseUrl() {
		boolean sandbox = Utils.getBoolean(context, "use_sandbox", false);
		
		// sandbox and read-only mode use the same endpoint
		if (!isReadOnlyMode() && !sandbox) {
		}
		// system property "branevex.server.url" points the app at another server (e.g. a local stand-in)
		return System.getProperty("branevex.server.url", "https://api.finance-app.example") + "/services/api";
	}

    /**
     * synchronized on this instance so that concurrent calls do not interleave the
     * attribution_sent check-and-set.
     */
    public final synchronized void reportInstall() {
        final AppInstall appInstall = new AppInstall();

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // This needs phone-state permission. A null result is skipped, so the field stays unset.
        String imeiNumber = telephonyManager.getDeviceId();
        if (imeiNumber != null) {
            appInstall.setImeiNumber(imeiNumber);
        }
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId != null) {
            appInstall.setDeviceId(deviceId);
        }

        appInstall.setEmailIds("");

        appInstall.setAppName(Utils.getAppName(context));
        appInstall.setAppVersion(Utils.getAppVersion(context));
        appInstall.setDeviceModel(Build.MODEL);
        appInstall.setDeviceManufacturer(Build.MANUFACTURER);
        appInstall.setDeviceSdk(String.valueOf(Build.VERSION.SDK_INT));

        // The flag is shared with checkInstall and is set before the post is attempted. Only the
        // first report or check overall goes out with duplicate unset, even if that post fails or
        // is skipped in read-only mode.
        if (Utils.getBoolean(context, "attribution_sent", false)) {
            appInstall.setDuplicate(true);
        } else {
            Utils.putBoolean(context, "attribution_sent", true);
        }

        String referrer = Utils.getString(context, "referrer", null);
        if (referrer != null) {
            Map<String, String> params = Utils.getParameters(referrer);
            String source = params.get("utm_source");
            String medium = params.get("utm_medium");
            String term = params.get("utm_term");
            String content = params.get("utm_content");
            String campaign = params.get("utm_campaign");

            // When utm_campaign is absent or empty, the whole raw referrer string is sent as the
            // campaign.
            if (campaign == null || campaign.length() == 0) {
                campaign = referrer;
            }

            appInstall.setSource(source);
            appInstall.setMedium(medium);
            appInstall.setTerm(term);
            appInstall.setContent(content);
            appInstall.setCampaign(campaign);
        }

        SmsReader.collectSmsSenders(context, appInstall);

        String res = executePost("installs", appInstall, String.class);
        Log.e("BaseClient", "install event response: " + res);
    }

    /**
     * This builds the same payload as reportInstall but posts it to installs/check. It returns
     * null, not an empty list, when there is no reply. The returned list is a fixed-size view of
     * the array.
     */
    public final synchronized List<User> checkInstall() {
        final AppInstall appInstall = new AppInstall();

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imeiNumber = telephonyManager.getDeviceId();
        if (imeiNumber != null) {
            appInstall.setImeiNumber(imeiNumber);
        }
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId != null) {
            appInstall.setDeviceId(deviceId);
        }

        appInstall.setEmailIds("");

        appInstall.setAppName(Utils.getAppName(context));
        appInstall.setAppVersion(Utils.getAppVersion(context));
        appInstall.setDeviceModel(Build.MODEL);
        appInstall.setDeviceManufacturer(Build.MANUFACTURER);
        appInstall.setDeviceSdk(String.valueOf(Build.VERSION.SDK_INT));

        if (Utils.getBoolean(context, "attribution_sent", false)) {
            appInstall.setDuplicate(true);
        } else {
            Utils.putBoolean(context, "attribution_sent", true);
        }

        String referrer = Utils.getString(context, "referrer", null);
        if (referrer != null) {
            Map<String, String> params = Utils.getParameters(referrer);
            String source = params.get("utm_source");
            String medium = params.get("utm_medium");
            String term = params.get("utm_term");
            String content = params.get("utm_content");
            String campaign = params.get("utm_campaign");

            if (campaign == null || campaign.length() == 0) {
                campaign = referrer;
            }

            appInstall.setSource(source);
            appInstall.setMedium(medium);
            appInstall.setTerm(term);
            appInstall.setContent(content);
            appInstall.setCampaign(campaign);
        }

        SmsReader.collectSmsSenders(context, appInstall);

        User[] users = executePost("installs/check", appInstall, User[].class);
        Log.e("BaseClient", "install check event response: " + (users != null ? users.length : 0) + " accounts found");

        return users != null ? Arrays.asList(users) : null;
    }
}
