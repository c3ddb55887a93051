/*
 * Static helpers that talk to the backend over Apache HttpClient. They send multipart POSTs of
 * form fields plus one file, with or without upload progress, register a user from device details,
 * stream a GET response into a file and build storage URLs. Both POST helpers add one text part
 * per map entry and then a single part named "file", and read the whole response body as text
 * through readResponse. lastUploadLength is shared static state set by the progress upload.
 */
package com.branevex;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.branevex.client.HttpClientFactory;
import com.branevex.client.UserClient;
import com.branevex.db.model.User;
import com.branevex.db.model.UserBackup;
import com.branevex.upload.FileUploadPart;
import com.branevex.upload.TextUploadPart;
import com.branevex.upload.UploadEntity;
import com.branevex.upload.UploadPart;
import com.branevex.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public final class ServerUtilities {

    private static final Random random = new Random();

    public ServerUtilities() {
    }

    /**
     * Set by postWithFileProgress to the multipart body length just before sending. Being static,
     * it holds only the latest upload's value.
     */
    public static long lastUploadLength = 0;

    /**
     * Text parts follow the map's iteration order, and the file is always the last part.
     */
    public static String postWithFile(String url, Map<String, String> inputParams, File file) throws IOException {
        HttpClient httpclient = HttpClientFactory.createHttpClient();
        HttpPost httppost = new HttpPost(url);
        List<UploadPart> partList = new ArrayList<UploadPart>();
        Set<Entry<String, String>> entrySet = inputParams.entrySet();
        for (Entry<String, String> entry : entrySet) {
            partList.add(new TextUploadPart(entry.getKey(), entry.getValue()));
        }
        partList.add(new FileUploadPart("file", file));
        // The array is sized to the list so toArray fills it in place.
        UploadPart[] parts = new UploadPart[partList.size()];
        parts = partList.toArray(parts);
        UploadEntity multipartEntity = new UploadEntity(parts, httppost.getParams());
        httppost.setEntity(multipartEntity);
        HttpResponse response = httpclient.execute(httppost);
        // Any status is read the same way, so the caller gets the body text whatever the status
        // code.
        return readResponse(response);
    }

    public static String postWithFileProgress(String url, Map<String, String> inputParams,
                                              File file, com.branevex.upload.ProgressListener listener) throws IOException {
        HttpClient httpclient = HttpClientFactory.createHttpClient();
        HttpPost httppost = new HttpPost(url);
        List<UploadPart> partList = new ArrayList<UploadPart>();
        Set<Entry<String, String>> entrySet = inputParams.entrySet();
        for (Iterator iterator = entrySet.iterator(); iterator.hasNext();){
            Entry<String, String> entry = (Entry<String, String>) iterator.next();
            partList.add(new TextUploadPart(entry.getKey(), entry.getValue()));
        }
        partList.add(new FileUploadPart("file", file));
        UploadPart[] parts = new UploadPart[partList.size()];
        parts = partList.toArray(parts);
        UploadEntity multipartEntity = new UploadEntity(parts, httppost.getParams());
        // The listener is attached, and the length recorded, before execute, so the listener is
        // set while the entity is being written.
        multipartEntity.progressListener = listener;
        lastUploadLength = multipartEntity.getContentLength();
        Log.i("ServerUtilities", "MultipartEntity.Length =  "+multipartEntity.getContentLength());
        httppost.setEntity(multipartEntity);
        HttpResponse response = httpclient.execute(httppost);
        return readResponse(response);
    }

    /**
     * Each line is joined with "\n" and the result is trimmed. readLine strips "\n", "\r\n" or
     * "\r", so a body of "ok\r\n" becomes "ok". The reader is closed in the finally block even
     * when reading fails.
     */
    private static String readResponse(HttpResponse response) throws IOException {
        BufferedReader in;
        String line;
        String result = "";
        // Get the response
        in = new BufferedReader
                (new InputStreamReader(response.getEntity().getContent()));

        try {
            while ((line = in.readLine()) != null) {
                result += line + "\n";
            }
        } finally {
            in.close();
        }
        return result.trim();
    }

    /**
     * Builds a user from device ids, build details and app name and version, then sends it through
     * UserClient.connectUser. On a response, the server id, private key, error code, error message
     * and latest backup are copied into the local user, which is returned. A null response or any
     * exception gives null.
     */
    public static User registerUser(Context context, String emailId, String password) {

        User user = new User();
        User userWithId = null;
        user.setCreateIfNotExists(false);
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String s = telephonyManager.getDeviceId();
        // Missing device ids are stored as empty strings.
        user.setImeiNumber(s != null ? s : "");
        s = Settings.Secure.getString(context.getContentResolver(),
                                      Settings.Secure.ANDROID_ID);
        user.setDeviceId(s != null ? s : "");
        user.setUsername(emailId);
        user.setFirstName("");
        user.setLastName("");
        user.setEmail(emailId);
        user.setOtherEmailIds(emailId);
        // A null password means the email is also used as the password.
        user.setPassword(password == null ? emailId : password);
        user.setAppName(Utils.getAppName(context));
        user.setAppVersion(Utils.getAppVersion(context));
        user.setDeviceModel(Build.MODEL);
        user.setDeviceManufacturer(Build.MANUFACTURER);
        user.setDeviceSdk(String.valueOf(Build.VERSION.SDK_INT));
        try {
            UserClient userClient = new UserClient(context, user);
            userWithId = userClient.connectUser(user);
            if (userWithId != null) {
                String serverId = userWithId.getId();
                String privateKey = userWithId.getPrivateKeyOnCreate();
                int errorCode = userWithId.getErrorCode();
                String errorMsg = userWithId.getErrorMsg();
                UserBackup latestBackup = userWithId.getLatestBackup();
                user.setId(serverId);
                user.setPrivateKey(privateKey);
                // The same key is stored both as the private key and as the key given on create.
                user.setPrivateKeyOnCreate(privateKey);
                user.setErrorCode(errorCode);
                user.setErrorMsg(errorMsg);
                user.setLatestBackup(latestBackup);
                return user;
            }
        } catch (Exception e) {
            return null;
        }
        // Reached only when the server returned null, so this is null.
        return userWithId;
    }


    /**
     * Returns "0" when the whole body was written and "-1" on a non-2xx status or any exception.
     * The caller's stream is always closed in the finally block, whatever the outcome.
     */
    public static String downloadFile(String url, FileOutputStream fos, String contentEncoding) {
        InputStream is = null;
        String errorCode = "-1";
        try {
            HttpClient httpclient = HttpClientFactory.createHttpClient();
            HttpGet httpGet = new HttpGet(url);
            String acceptEncoding = null;
            if (StringUtils.isNotEmpty(acceptEncoding)) {
                // Request compressed HTTP
                httpGet.setHeader("Accept-Encoding", acceptEncoding);
            }
            HttpResponse response = httpclient.execute(httpGet);
            is = response.getEntity().getContent();
            int status = response.getStatusLine().getStatusCode();
            // For example, 200 and 206 pass, while 304 or 404 return "-1". The streams are still
            // closed by the finally block.
            if (status < 200 || status >= 300) {
                return errorCode;
            }
            // Copies in 4096-byte chunks until read returns -1.
            byte[] buffer = new byte[4096];
            int byteSize;
            while ((byteSize = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteSize);
            }
            fos.flush();
            // Set only after every byte is written and flushed, so a failure part way through
            // leaves "-1".
            errorCode = "0";
        } catch (Exception e) {
        }
        finally {
            try {
                fos.close();
            }catch(Exception  e){
            }
            if (is != null) {
                try {
                    is.close();
                }catch(Exception e){
                }
            }
        }
        return errorCode;
    }

    public static String buildS3Url(String directory, String fileName) {
        // system property "branevex.s3.url" (e.g. http://127.0.0.1:PORT/s3) serves the buckets from another server
        String s3 = System.getProperty("branevex.s3.url");
        StringBuilder urlBuilder = new StringBuilder(s3 != null ? s3 + "/" : "https://");
        urlBuilder.append(directory);
        urlBuilder.append(s3 != null ? "/" : ".s3.amazonaws.com/");
        urlBuilder.append(fileName);
        return urlBuilder.toString();
    }
}
