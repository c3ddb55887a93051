/*
 * Fetches text over HTTP with Apache HttpClient and returns the body as a String, joined line by
 * line with a '\n' after every line. Every request method builds its own client and shuts its
 * connection manager down in a finally block, so no connection outlives a call. httpGetUrl and
 * httpPostUrl pick timeouts and a user agent, and httpPostUrl falls back to httpGetUrl when its
 * POST gives too little. getText and the two instance methods return null on failure or a non-200
 * status, while postForm and postFirstLine rethrow I/O failures unchecked through sneakyThrow.
 */
package com.jalvovik.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpUtil {

	/**
	 * Delegates each check to whatever HttpsURLConnection default verifier is in force when verify
	 * runs, so a later change of that default is picked up.
	 */
	static final HostnameVerifier PLATFORM_DEFAULT_VERIFIER = new PlatformDefaultHostnameVerifier();

	/**
	 * Sent as User-Agent only by httpGetUrl; httpPostUrl sends its own value and the static
	 * methods keep the client default.
	 */
	private String userAgent = "Mozilla/5.0 (Windows NT; Linux armv7l; rv:2.0.1) Gecko/20100101 Firefox/4.0.1 Snap/2.0.1";
	
	/**
	 * readLine drops each line terminator and a '\n' is appended instead, so "a\r\nb" becomes
	 * "a\nb\n" and an empty stream gives ""; the caller closes the reader.
	 */
	private String readAll(BufferedReader buff) throws IOException {
		StringBuilder sb = new StringBuilder();
		String line = buff.readLine();
		while (line != null) {
			sb.append(line).append('\n');
			line = buff.readLine();
		}

		return sb.toString();

	}
	
	
	
	
	/**
	 * Returns the body of a 200 response to a GET of url with params added to its query, or null
	 * when the URI can't be built, the request fails or the status isn't 200; every exception is
	 * caught here. c supplies the ConnectivityManager that picks timeouts and proxy.
	 */
	public String httpGetUrl(URL url, Context c, List<NameValuePair> params) {
		
		
		String response = null;

		HttpGet uriRequest;
		try {
			// The multi-argument URI constructor quotes any character not legal in a URI, '%'
			// included, and the null fragment drops any fragment of url.
			URI uri = new URI(url.getProtocol(), url.getAuthority(), url.getPath(),
					url.getQuery(), null);
			// params go in the query, form-encoded
			uriRequest = new HttpGet(new URIBuilder(uri).addParameters(params).build());
			// Asks for a gzip body; the response branch below decompresses only when
			// Content-Encoding says gzip.
			uriRequest.addHeader("Accept-Encoding", "gzip");
		} catch (URISyntaxException e1) {
			Log.e("URLUTIL", "Error in url ");
			e1.printStackTrace();
			return response;
		}

		try {

			try {

				ConnectivityManager cm = (ConnectivityManager) c
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setStaleCheckingEnabled(httpParameters,
						false);
				int socketTimeout = 30000;// Default Socket timeout
				int connectionTimeout = 30000;// Default connection timeout

				try {
					// Type 0 is ConnectivityManager.TYPE_MOBILE: on mobile data the connect wait
					// grows to 40 s and a socket timeout of 0 lets reads wait without limit. With
					// no active network getActiveNetworkInfo returns null, the exception is
					// swallowed and the 30 s defaults stay.
					if (cm.getActiveNetworkInfo().getType() == 0) {

						connectionTimeout = 40000;
						socketTimeout = 0;
					}
				} catch (Exception w) {
					w.printStackTrace();
				}

				HttpConnectionParams.setConnectionTimeout(httpParameters,
						connectionTimeout);
				// Set the default socket timeout (SO_TIMEOUT) in milliseconds
				// which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);
				HttpConnectionParams.setSocketBufferSize(httpParameters, 4096);
				// Caps at 40 s the wait to obtain a connection from the connection manager, apart
				// from the connect timeout.
				ConnManagerParams.setTimeout(httpParameters, 40000);

				HttpClient client = new DefaultHttpClient(httpParameters);

				NetworkInfo info = cm
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				try {
					// On active mobile data the request goes through the system default proxy when
					// one is set; a null info or active network throws into the catch below and no
					// proxy is used.
					if(cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE && info.isAvailable()) {

						String proxyHost = android.net.Proxy.getDefaultHost();
						int proxyPort = android.net.Proxy.getDefaultPort();

						if (proxyHost != null && proxyHost != null && proxyPort != -1) {
							HttpHost proxy = new HttpHost(
									android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort(), "http");
							client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
									proxy);
						}

					}
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				

				client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
				try {
				HttpResponse uriResponce = client.execute(uriRequest);

				if (uriResponce.getStatusLine() != null) {

					// Only status 200 yields a body; any other code, other 2xx included, leaves
					// response null.
					if (uriResponce.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						
						String bencoding = null;
						Header bheader = uriResponce.getFirstHeader("Content-Encoding");
						if (bheader != null){
							bencoding =  bheader.getValue();
						}
						if (bencoding != null && bencoding.equalsIgnoreCase("gzip")){
							
							InputStream inputStream = uriResponce.getEntity().getContent();
							InputStream unzippedResponseStream = new GZIPInputStream(
									inputStream);
							BufferedReader br = new BufferedReader(new InputStreamReader(unzippedResponseStream));

							response = readAll(br);
				
							br.close();
							unzippedResponseStream.close();

							uriResponce.getEntity().consumeContent();
						}else {
							
							HttpEntity entity = uriResponce.getEntity();
							// BufferedHttpEntity reads the whole body into memory; the reader
							// decodes it with the platform default charset since none is given.
							BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);

							BufferedReader buff = new BufferedReader(new InputStreamReader(bufHttpEntity.getContent()));

							response = readAll(buff);

						
						}
					}
				}
				} finally {
					// Runs on every path once the client exists, errors included.
					client.getConnectionManager().shutdown();
				}

			} catch (MalformedURLException e) {

			}

		} catch (SocketException e) {

		} catch(SocketTimeoutException e) {

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}
	
	
	/**
	 * Sends params form-encoded. A null or near-empty result is retried as a GET of the same URL,
	 * with params in its query.
	 */
	public String httpPostUrl(URL url, Context c, List<NameValuePair> params) {

		String response = null;

		HttpPost uriRequest;
		try {
			URI uri = new URI(url.getProtocol(), url.getAuthority(), url.getPath(),
					url.getQuery(), null);
			// A query already in url stays in the URI; params go only into the form body here.
			uriRequest = new HttpPost(uri);
			uriRequest.addHeader("Accept-Encoding", "gzip");
			uriRequest.setEntity(new UrlEncodedFormEntity(params));

		} catch (URISyntaxException e1) {

			e1.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e1) {
			// This exception is rethrown unchecked outside the try below, so it reaches the caller
			// instead of becoming null or a GET.
			throw sneakyThrow(e1);
		}

		try {
			X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

			// Register plain HTTP on port 80.
			SchemeRegistry registry = new SchemeRegistry();
			// Only the http scheme is registered, with port 80 as default, so a URL with another
			// scheme fails inside execute, is caught below and ends in the GET fallback.
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			// Create and initialize HTTP parameters
			HttpParams httpParameters = new BasicHttpParams();
			httpParameters.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
			httpParameters.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(30));
			// Without Expect: 100-continue the form body is sent along with the headers rather
			// than after an interim response.
			HttpProtocolParams.setUseExpectContinue(httpParameters, false);
			HttpProtocolParams.setVersion(httpParameters,HttpVersion.HTTP_1_1);

			ClientConnectionManager cm = new SingleClientConnManager(
					httpParameters, registry);

			HttpParams httpParameters2 = new BasicHttpParams();
			HttpConnectionParams.setStaleCheckingEnabled(httpParameters2, false);
			int timeoutConnection = 25000;
			HttpConnectionParams.setConnectionTimeout(httpParameters2,timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) in milliseconds which
			// is the timeout for waiting for data.
			int timeoutSocket = 25000;
			HttpConnectionParams.setSoTimeout(httpParameters2, timeoutSocket);
			HttpConnectionParams.setSocketBufferSize(httpParameters2, 4096);
			ConnManagerParams.setTimeout(httpParameters2, 40000);

			// The client runs on cm2 with httpParameters2: 25 s connect and read timeouts and 40 s
			// to obtain a connection. It sends the fixed user agent set below, not the userAgent
			// field.
			ClientConnectionManager cm2 = new ThreadSafeClientConnManager(
					httpParameters2, registry);

			HttpClient client = new DefaultHttpClient(cm2, httpParameters2);

			client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Tabs_Android");

			try {
			HttpResponse uriResponce = client.execute(uriRequest);

			// A missing status line returns the GET result directly, skipping the length check
			// below.
			if (uriResponce.getStatusLine() == null) {
				return httpGetUrl(url, c, params);
			}

			// Any other status leaves response null, which the check after the try turns into a
			// GET.
			if (uriResponce.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				String bencoding = null;
				Header bheader = uriResponce
						.getFirstHeader("Content-Encoding");
				if (bheader != null) {
					bencoding = bheader.getValue();
				}
				if (bencoding != null && bencoding.equalsIgnoreCase("gzip")) {

					InputStream inputStream = uriResponce.getEntity().getContent();
					InputStream unzippedResponseStream = new GZIPInputStream(	inputStream);
					BufferedReader br = new BufferedReader(new InputStreamReader(unzippedResponseStream));

					response = readAll(br);

					br.close();
					unzippedResponseStream.close();

					uriResponce.getEntity().consumeContent();
				} else {

					HttpEntity entity = uriResponce.getEntity();
					BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(
							entity);

					BufferedReader buff = new BufferedReader(
							new InputStreamReader(bufHttpEntity.getContent()));

					response = readAll(buff);

				}
			}
			} finally {
				// For the fallback after the try this shutdown runs first; for the early return
				// above it runs only after that GET has finished.
				client.getConnectionManager().shutdown();
				cm.shutdown();
			}

		} catch (MalformedURLException e) {

		} catch (Exception e) {
			e.printStackTrace();
		}

		

		// Fall back to GET when the POST gave no usable answer
		if (response == null || response.length() < 5) {

			// Any body under 5 characters counts as unusable: "OK\n" (3) is retried, "true\n" (5)
			// is kept. The retry carries params in the query, not in a body.
			response = httpGetUrl(url, c, params);

		}
		
		return response;
	}
	
	/**
	 * Get text from URL using HTTP GET
	 * 
	 * @param urlText
	 *            string URL
	 * @return text
	 */
	public static String getText(String urlText) {

		String response = null;

		// new HttpGet(String) throws IllegalArgumentException for a string that isn't a valid URI;
		// this runs before the try, so that exception reaches the caller, where FetchTask.fetch
		// catches it.
		HttpGet uriRequest = new HttpGet(urlText);
		uriRequest.addHeader("Accept-Encoding", "gzip");

		try {

			DefaultHttpClient client = new DefaultHttpClient();

			try {
			HttpResponse uriResponce;
			try {
				// A failed execute returns null at once; the finally below still shuts the client
				// down.
				uriResponce = client.execute(uriRequest);
			} catch (Exception e) {
				return response;

			}

			if (uriResponce.getStatusLine() != null) {

				if (uriResponce.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					
					String bencoding = null;
					Header bheader = uriResponce.getFirstHeader("Content-Encoding");
					if (bheader != null){
						bencoding =  bheader.getValue();
					}
					if (bencoding != null && bencoding.equalsIgnoreCase("gzip")){
						
						InputStream inputStream = uriResponce.getEntity().getContent();
						InputStream unzippedResponseStream = new GZIPInputStream(
								inputStream);
						BufferedReader br = new BufferedReader(new InputStreamReader(unzippedResponseStream));
						StringBuilder sb = new StringBuilder();
						String line = br.readLine();
						while (line != null) {
							sb.append(line).append('\n');
							line = br.readLine();
						}
						response = sb.toString();

						br.close();
						unzippedResponseStream.close();
						uriResponce.getEntity().consumeContent();
					}else {
						
						HttpEntity entity = uriResponce.getEntity();
						BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
						BufferedReader buff = new BufferedReader(new InputStreamReader(bufHttpEntity.getContent()));
						StringBuilder sb = new StringBuilder();
						String line = buff.readLine();
						while (line != null) {
							sb.append(line).append('\n');
							line = buff.readLine();
						}
						response = sb.toString();

						buff.close();
					}
				}
			}
			} finally {
				client.getConnectionManager().shutdown();
			}

		} catch (MalformedURLException e) {

			e.printStackTrace();
			Log.w("URLUTIL", "Wrong url: ");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;

	}

	/**
	 * Use HTTP POST to get text response from URL
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public static String postForm(String url, List<NameValuePair> params) throws IOException {

		// Any IOException, from execute or from reading the body, is rethrown as is through
		// sneakyThrow; a non-200 status returns null.
		try {
			String response = null;

			HttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 20000);
			HttpPost httpPost = new HttpPost(url);

			try {
				// If encoding throws, neither the body nor the gzip header is set, and the POST is
				// still sent without an entity.
				httpPost.setEntity(new UrlEncodedFormEntity(params));
				httpPost.addHeader("Accept-Encoding", "gzip");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			try {
			HttpResponse httpResponse;
			httpResponse = httpClient.execute(httpPost);

			int msg = httpResponse.getStatusLine().getStatusCode();

			if (msg == HttpStatus.SC_OK) {

				String bencoding = null;
				Header bheader = httpResponse.getFirstHeader("Content-Encoding");
				if (bheader != null) {
					bencoding = bheader.getValue();
				}
				if (bencoding != null && bencoding.equalsIgnoreCase("gzip")) {

					InputStream inputStream = httpResponse.getEntity().getContent();
					InputStream unzippedResponseStream = new GZIPInputStream(	inputStream);
					BufferedReader br = new BufferedReader(new InputStreamReader(unzippedResponseStream));
					StringBuilder sb = new StringBuilder();
					String line = br.readLine();
					while (line != null) {
						sb.append(line).append('\n');
						line = br.readLine();
					}
					response = sb.toString();

					br.close();
					unzippedResponseStream.close();

					httpResponse.getEntity().consumeContent();
				} else {

					HttpEntity entity = httpResponse.getEntity();
					BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(
							entity);
					BufferedReader buff = new BufferedReader(
							new InputStreamReader(bufHttpEntity.getContent()));
					StringBuilder sb = new StringBuilder();
					String line = buff.readLine();
					while (line != null) {
						sb.append(line).append('\n');
						line = buff.readLine();
					}
					response = sb.toString();

				}
			}

			// The finally still runs after this return, so the client is shut down only once the
			// body has been read into response.
			return response;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Posts params form-encoded and returns only the first body line, decoded as UTF-8, whatever
	 * the status; an empty body gives null. No gzip is asked for, so the body is read as sent, and
	 * IOExceptions are rethrown unchecked through sneakyThrow.
	 */
	public static String postFirstLine(String url, List<NameValuePair> params) throws IOException {

		try {
			BufferedReader r = null;

			HttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 20000);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params));

			try {
				HttpResponse httpResponse;
				httpResponse = httpClient.execute(httpPost);

				r =  new BufferedReader(new InputStreamReader( httpResponse.getEntity().getContent(), "UTF-8" ));

				return r.readLine();
			} finally {
				// r stays null when execute throws, so the reader is closed only if it was opened,
				// before the client shuts down.
				if (r != null) {
					r.close();
				}
				httpClient.getConnectionManager().shutdown();
			}
		} catch (IOException e) {
			throw sneakyThrow(e);
		}

	}

	/**
	 * Check wifi or network connection
	 * @param c
	 * @return
	 */
	public static boolean isConnected(Context c) {

		boolean result = false;

		ConnectivityManager connMgr;

		connMgr = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr != null) {
			NetworkInfo[] info = connMgr.getAllNetworkInfo();

			if (info != null) {

				// Returns true at the first network of any type in state CONNECTED; a null
				// manager, a null array or none connected gives false.
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}

			}

		}

		return result;
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Callers don't name T, and since T appears only in the throws clause Java infers
		// RuntimeException, so they need not declare the checked exception; the erased cast lets
		// the original exception be thrown unwrapped. The RuntimeException return type lets
		// callers write throw sneakyThrow(e), ending that path for the compiler.
		throw (T) thrown;
	}

}
