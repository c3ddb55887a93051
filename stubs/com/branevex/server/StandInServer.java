// The common part of this project's server stand-ins (ExpenseServer, UpiServer, BankPlacesServer,
// VideoBankingServer): an HTTP server on this machine (127.0.0.1) on the JDK's com.sun.net.httpserver,
// its data read from a JSON file, and the writing of an answer.
package com.branevex.server;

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

public abstract class StandInServer {

	private final HttpServer http;

	/** Binds the port (0: any free one) on 127.0.0.1, requests under path going to handle; serve() starts it. */
	protected StandInServer(int port, String path) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext(path, this::handle);
	}

	/** Starts answering; the subclass calls it once its own fields are set. */
	protected void serve() {
		http.start();
	}

	/** The JSON file that the system property names, else the default (relative to the project root). */
	protected static JsonObject data(String property, String defaultFile) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(System.getProperty(property, defaultFile))), StandardCharsets.UTF_8);
		return JsonParser.parseString(text).getAsJsonObject();
	}

	protected abstract void handle(HttpExchange ex) throws IOException;

	/** Sends the status, the content type and the body (no body when it is empty). */
	protected static void respond(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** The port actually bound (useful after start(0)). */
	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}
}
