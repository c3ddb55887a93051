/*
 * Supplies TLS sockets to the Apache HTTP client through the LayeredSocketFactory interface. Only
 * the layered createSocket does real work. It opens a new socket to the host, enables the
 * supported protocols whose names do not start with "SSL", and sets the SNI hostname. It then
 * checks the certificate against the host with the platform's default hostname verifier. The plain
 * connectSocket and createSocket overloads return null.
 */
package com.branevex.client;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpParams;

/**
 * Server Name Indication (SNI); applied to createSocket(). SSLCertificateSocketFactory.getDefault(...)
 */
public final class SNISocketFactory implements LayeredSocketFactory {

    /**
     * Shared by every instance; it is the verifier HttpsURLConnection uses by default.
     * createSocket calls it after the handshake.
     */
    static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    // must be present for @link{LayeredSocketFactory} API; should never be called
    @Override
    public final Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) {
        // Returns null without connecting; the layered createSocket below is the only path that
        // yields a socket.
        return null;
    }

    @Override
    public final Socket createSocket() {
        // Also returns null; callers get sockets only from the layered overload.
        return null;
    }

    @Override
    public final boolean isSecure(Socket socket) {
        // A socket counts as secure only when it is an SSLSocket that is still connected. Any
        // other socket, including null, gives false.
        if (socket instanceof SSLSocket) {
            return ((SSLSocket) socket).isConnected();
        }
        return false;
    }

    /**
     * Keeps every name that does not begin with "SSL", in the same order. For example,
     * ["SSLv3","TLSv1","TLSv1.2"] becomes ["TLSv1","TLSv1.2"]. An empty input gives an empty
     * array.
     */
    private static String[] withoutSslProtocols(String[] protocols) {
        List<String> kept = new ArrayList<String>();
        for (String protocol : protocols) {
            if (!protocol.startsWith("SSL")) {
                kept.add(protocol);
            }
        }
        return kept.toArray(new String[kept.size()]);
    }

    @Override
    public final Socket createSocket(Socket sock, String host, int port, boolean autoClose) throws IOException {
        if (autoClose) {
            // The given socket is closed when autoClose is set. It is not used otherwise, because
            // a fresh socket is opened to the host below.
            sock.close();
        }
        // A handshake timeout of 0 asks the platform factory for no handshake timeout.
        SSLCertificateSocketFactory sslFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
        // The host name is resolved here, so a lookup failure surfaces as an IOException from this
        // method.
        SSLSocket sslSock = (SSLSocket) sslFactory.createSocket(InetAddress.getByName(host), port);
        // Enables every TLS protocol the socket supports, not only the default set.
        sslSock.setEnabledProtocols(withoutSslProtocols(sslSock.getSupportedProtocols()));

        // On API 17 and above the platform factory's setHostname sets SNI. Older releases fall
        // through to the reflective call.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            // SSLCertificateSocketFactory only sets SNI hostname in version 17+
            sslFactory.setHostname(sslSock, host);
        } else {
            // try to set hostname for SNI
            try {
                // The method is looked up on the runtime socket class, because older platform
                // sockets may expose setHostname without a public API.
                Method setHostname = sslSock.getClass().getMethod("setHostname", String.class);
                setHostname.invoke(sslSock, host);
            } catch (Exception e) {
                // If the lookup or the call fails, the connection goes on without SNI. Only a
                // warning is logged, and hostname verification still runs.
                Log.w("whizlib.SNISocketFactory", "SNI not useable", e);
            }
        }

        // verify hostname of certificate
        SSLSession sslSession = sslSock.getSession();
        // getSession completes the handshake if it has not happened yet, so the peer certificate
        // is there to check against host.
        if (!hostnameVerifier.verify(host, sslSession)) {
            sslSock.close();
            // The socket is closed before throwing, so a failed check does not leave an open
            // connection behind.
            throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);
        }

        return sslSock;
    }}
