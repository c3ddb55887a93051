package com.branevex.client;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Builds the HttpClient that each server call uses: plain HTTP on port 80, and HTTPS on port 443
 * through SNISocketFactory, so that the TLS handshake names the host.
 */
public final class HttpClientFactory {

    private static final int CONNECT_TIMEOUT_MILLIS = 30000;  // 30 seconds
    private static final int SOCKET_TIMEOUT_MILLIS = 60000;  // 60 seconds

    private HttpClientFactory() {
    }

    /**
     * A new client per call; nothing is shared between calls.
     */
    public static HttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT_MILLIS);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MILLIS);

        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        registry.register(new Scheme("https", 443, new SNISchemeSocketFactory()));

        return new DefaultHttpClient(new BasicClientConnectionManager(registry), params);
    }

    /**
     * SNISocketFactory opens its own TLS connection to host and port, in its layered
     * createSocket, and leaves the plain-socket calls empty. This hands every HTTPS connect to
     * that layered call.
     */
    static final class SNISchemeSocketFactory implements SchemeLayeredSocketFactory {

        private final SNISocketFactory sniSocketFactory = new SNISocketFactory();

        @Override
        public Socket createSocket(HttpParams params) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(Socket sock, InetSocketAddress remoteAddress, InetSocketAddress localAddress,
                                    HttpParams params) throws IOException {
            // The unconnected socket from createSocket is closed and replaced by the TLS socket.
            return sniSocketFactory.createSocket(sock, remoteAddress.getHostName(), remoteAddress.getPort(), true);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params) throws IOException {
            return sniSocketFactory.createSocket(socket, target, port, true);
        }

        @Override
        public boolean isSecure(Socket sock) {
            return sniSocketFactory.isSecure(sock);
        }
    }
}
