// Stand-in for the Worklight-style client under obfuscated names (com.ralsalor.wlclient.a.*).
package com.ralsalor.wlclient.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Worklight-style client (obfuscated name). The server comes from the app's
 * configuration: assets/wlclient.properties with wlServerProtocol, wlServerHost, wlServerPort,
 * wlServerContext and wlAppId, as the Worklight client reads them. connect posts to
 * CONTEXT/apps/services/api/APP/android/init, a procedure call posts adapter and procedure to
 * .../android/query; the answer (without its "/*-secure-" wrapper) goes to the listener on the
 * main thread. The system property ralsalor.wl.url (a base URL) replaces protocol, host, port and
 * context. Without a configured server every call fails.
 */
public class a_2 {

	private static final String PROPERTIES = "wlclient.properties";
	private static a_2 instance;

	private final Context context;
	private final com.ralsalor.a.a.d device;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler mainThread = new Handler(Looper.getMainLooper());

	private a_2(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.device = new com.ralsalor.a.a.d(this.context);
	}

	/** Creates the client, or returns the one already created for the same application. */
	public static synchronized a_2 a(Context context) {
		if (instance == null || instance.context != (context.getApplicationContext() != null ? context.getApplicationContext() : context)) {
			instance = new a_2(context);
		}
		return instance;
	}

	/** The client created before, or null. */
	public static synchronized a_2 d() {
		return instance;
	}

	/** The device that runs location acquisitions and fence triggers. */
	public com.ralsalor.a.a.d f() {
		return device;
	}

	/** Connects to the server. */
	public void a(k listener) {
		call("init", "", listener);
	}

	/** Calls an adapter procedure on the server. */
	public void a(e invocation, k listener) {
		try {
			String body = "adapter=" + URLEncoder.encode(invocation.adapter, "UTF-8")
					+ "&procedure=" + URLEncoder.encode(invocation.procedure, "UTF-8")
					+ "&parameters=" + URLEncoder.encode("[]", "UTF-8");
			call("query", body, listener);
		} catch (IOException e) {
			deliver(listener, null, e.toString());
		}
	}

	private String serverUrl(String action) throws IOException {
		Properties properties = new Properties();
		InputStream in = context.getAssets().open(PROPERTIES);
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		String host = properties.getProperty("wlServerHost", "").trim();
		String app = properties.getProperty("wlAppId", "").trim();
		if (host.isEmpty() || app.isEmpty()) {
			throw new IOException("no server configured in " + PROPERTIES);
		}
		String protocol = properties.getProperty("wlServerProtocol", "https").trim();
		String port = properties.getProperty("wlServerPort", "").trim();
		String path = properties.getProperty("wlServerContext", "/").trim();
		if (!path.endsWith("/")) {
			path += "/";
		}
		String base = System.getProperty("ralsalor.wl.url", protocol + "://" + host + (port.isEmpty() ? "" : ":" + port) + path);
		return base + (base.endsWith("/") ? "" : "/") + "apps/services/api/" + app + "/android/" + action;
	}

	private void call(final String action, final String body, final k listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(action)).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setConnectTimeout(30000);
					connection.setReadTimeout(30000);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					int status = connection.getResponseCode();
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					String text = in == null ? "" : read(in);
					connection.disconnect();
					text = text.trim();
					if (text.startsWith("/*-secure-") && text.endsWith("*/")) {
						text = text.substring("/*-secure-".length(), text.length() - 2).trim();
					}
					if (status == HttpURLConnection.HTTP_OK) {
						deliver(listener, text, null);
					} else {
						deliver(listener, null, "HTTP " + status + ": " + text);
					}
				} catch (IOException e) {
					deliver(listener, null, e.toString());
				}
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	private void deliver(final k listener, final String text, final String error) {
		mainThread.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (error == null) {
					listener.a(new j(text));
				} else {
					listener.a(new d(error));
				}
			}
		});
	}
}
