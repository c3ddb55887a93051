package com.jalvovik.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hostname verifier that applies the platform's default hostname check.
 */
class PlatformDefaultHostnameVerifier implements HostnameVerifier {

	@Override
    public boolean verify(String hostname, SSLSession session) {
        // Asks the current platform default verifier on each call.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

}
