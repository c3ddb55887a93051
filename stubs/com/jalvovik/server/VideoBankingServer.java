// Stand-in for the video banking server (the Worklight-style server behind com.ralsalor.wlclient.a.a_2
// that jv.video.MainActivity asks for the video banking URL), which can't be had. It runs on this
// machine (127.0.0.1) on the JDK's com.sun.net.httpserver and answers from videobanking.json beside it.
package com.jalvovik.server;

import com.branevex.server.ExpenseServer;
import com.branevex.server.StandInServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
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
public final class VideoBankingServer extends StandInServer {

	private final JsonObject data;

	private VideoBankingServer(int port, JsonObject data) throws IOException {
		super(port, "/");
		this.data = data;
		serve();
	}

	public static VideoBankingServer start(int port) throws IOException {
		return new VideoBankingServer(port, data("jalvovik.videobanking.data", "stubs/com/jalvovik/server/videobanking.json"));
	}

	/** The value for the system property ralsalor.wl.url. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("jalvovik.videobanking.port", 8767);
		VideoBankingServer server = start(port);
		System.out.println("Video banking server on " + server.getUrl());
	}

	@Override
	protected void handle(HttpExchange ex) throws IOException {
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
		respond(ex, status, "application/json", out);
	}
}
