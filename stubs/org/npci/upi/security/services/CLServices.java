/*
 * Stand-in for the NPCI UPI common library (org.npci.upi.security.services), which is not served
 * by any package registry. The real library binds to NPCI's credential service, which shows its own
 * PIN pad and returns encrypted credential blocks. This stand-in connects at once, registers no
 * app and captures no credential: getCredential answers with an error, unless a test has set the
 * result beforehand with setCredentialResult.
 */
package org.npci.upi.security.services;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.SecureRandom;

public class CLServices {

    private static Bundle credentialResult;

    private CLServices() {
    }

    public static void initService(Context context, final ServiceConnectionStatusNotifier notifier) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifier.serviceConnected(new CLServices());
            }
        });
    }

    /** A fresh random challenge (Base64 of 32 bytes) for the key exchange. */
    public String getChallenge(String type, String deviceId) {
        byte[] challenge = new byte[32];
        new SecureRandom().nextBytes(challenge);
        return Base64.encodeToString(challenge, Base64.NO_WRAP);
    }

    /** No credential service is present to verify the app's HMAC, so no app is registered. */
    public boolean registerApp(String appId, String mobile, String deviceId, String hmac) {
        return false;
    }

    public void getCredential(String keyCode, String keyXmlPayload, String controls, String configuration,
            String salt, String payInfo, String trust, String languagePref, CLRemoteResultReceiver receiver) {
        Bundle result = credentialResult;
        credentialResult = null;
        if (result == null) {
            result = new Bundle();
            result.putString("error", "{\"errorCode\":\"CL00\",\"errorText\":\"Credential service not available\"}");
        }
        receiver.send(0, result);
    }

    public void unbindService() {
    }

    /** For tests only: the result the next getCredential call returns ("credBlocks" or "error"). */
    public static void setCredentialResult(Bundle result) {
        credentialResult = result;
    }
}
