package com.jalvovik.net;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Posting a form with HttpUtil: a post the server does not answer with 200 is tried again as a GET. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// busy for posts; a GET is answered with the query it brought
		server.createContext("/poi.do", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				boolean get = "GET".equals(ex.getRequestMethod());
				byte[] body = (get ? "query=" + ex.getRequestURI().getRawQuery() : "busy").getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(get ? 200 : 503, body.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(body);
				}
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void postTheServerRefusesIsRetriedAsAGetCarryingTheForm() throws Exception {
		List<NameValuePair> form = Arrays.<NameValuePair>asList(new BasicNameValuePair("x", "19.1197"),
				new BasicNameValuePair("radius", "2"), new BasicNameValuePair("type", "all"));
		String response = new HttpUtil().httpPostUrl(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/poi.do"),
				RuntimeEnvironment.getApplication(), form);
		assertEquals("query=x=19.1197&radius=2&type=all\n", response);
	}
}
