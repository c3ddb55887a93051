// Stand-in for the video banking server (the Worklight-style server behind com.ralsalor.wlclient.a.a_2
// that jv.video.MainActivity asks for the video banking URL), which can't be had. It runs on this
// machine (127.0.0.1) on the JDK's com.sun.net.httpserver and answers from videobanking.json beside it.
package com.jalvovik.server;

import com.branevex.server.ExpenseServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Start with {@code VideoBankingServer.start(port)} (or {@code main [port]}), then point the app at
 * it with the system property {@code ralsalor.wl.url=http://127.0.0.1:PORT/}. The data file is read
 * from the system property {@code jalvovik.videobanking.data}, default
 * {@code stubs/com/jalvovik/server/videobanking.json} (relative to the project root): per adapter
 * and procedure, the JSON the backend answers. POST .../apps/services/api/APP/android/init
 * connects; POST .../android/query (adapter, procedure) answers as a Worklight HTTP adapter does,
 * the backend's answer as a JSON string under "text"; both in Worklight's "/*-secure-" comment.
 */
public final class VideoBankingServer {

	private final HttpServer http;
	private final JsonObject data;

	private VideoBankingServer(int port, JsonObject data) throws IOException {
		this.data = data;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static VideoBankingServer start(int port) throws IOException {
		String file = System.getProperty("jalvovik.videobanking.data", "stubs/com/jalvovik/server/videobanking.json");
		String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
		return new VideoBankingServer(port, JsonParser.parseString(text).getAsJsonObject());
	}

	/** The port actually bound (useful after start(0)). */
	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The value for the system property ralsalor.wl.url. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("jalvovik.videobanking.port", 8767);
		VideoBankingServer server = start(port);
		System.out.println("Video banking server on " + server.getUrl());
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		JsonObject answer = new JsonObject();
		String path = ex.getRequestURI().getPath();
		Map<String, String> form = ExpenseServer.parseQuery(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		if (!"POST".equals(ex.getRequestMethod()) || !path.contains("/apps/services/api/")) {
			status = 404;
		} else if (path.endsWith("/android/init")) {
			answer.addProperty("isSuccessful", true);
		} else if (path.endsWith("/android/query")) {
			JsonObject adapter = data.getAsJsonObject("adapters").getAsJsonObject(form.get("adapter"));
			JsonElement result = adapter != null ? adapter.get(form.get("procedure")) : null;
			if (result == null) {
				status = 404;
				answer.addProperty("isSuccessful", false);
				answer.addProperty("errors", "No procedure " + form.get("adapter") + "/" + form.get("procedure"));
			} else {
				answer.addProperty("isSuccessful", true);
				answer.addProperty("statusCode", 200);
				answer.addProperty("text", result.toString());
			}
		} else {
			status = 404;
		}
		byte[] out = ("/*-secure-\n" + answer + "*/").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}
}
