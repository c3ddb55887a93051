// Stand-in for the bank app's place service (the MapmyIndia-style POI, geocode, reverse geocode and
// directions API) and for its offers server (offer search, search masters, geofence offers and the
// click tracking), which can't be had. It runs on this machine (127.0.0.1) on the JDK's
// com.sun.net.httpserver and answers from the places and offers in places.json beside it.
package com.jalvovik.server;

import com.branevex.server.ExpenseServer;
import com.branevex.server.StandInServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Start with {@code BankPlacesServer.start(port)} (or {@code main [port]}), then point the app at it
 * with the system properties {@code jalvovik.places.url} and {@code jalvovik.offers.url}, both
 * {@code http://127.0.0.1:PORT}. The data file is read from the system property
 * {@code jalvovik.places.data}, default {@code stubs/com/jalvovik/server/places.json} (relative to the
 * project root). Positions are posted as x = latitude, y = longitude to poi.do and the offers pages
 * (as the app's callers send them), and as x = longitude, y = latitude (and "longitude,latitude"
 * points) to the v2.0 API.
 */
public final class BankPlacesServer extends StandInServer {

	/** Average speed of the routes, for their time. */
	private static final double KMPH = 30;

	private final JsonObject data;
	/** Offer clicks tracked (deviceToken, OFFERID, ID of each). */
	final List<Map<String, String>> clicks = new CopyOnWriteArrayList<>();

	private BankPlacesServer(int port, JsonObject data) throws IOException {
		super(port, "/");
		this.data = data;
		serve();
	}

	public static BankPlacesServer start(int port) throws IOException {
		return new BankPlacesServer(port, data("jalvovik.places.data", "stubs/com/jalvovik/server/places.json"));
	}

	/** The value for the system properties jalvovik.places.url and jalvovik.offers.url. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("jalvovik.places.port", 8768);
		BankPlacesServer server = start(port);
		System.out.println("Bank places and offers server on " + server.getUrl());
	}

	// ---------------------------------------------------------------------------------------

	@Override
	protected void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String out;
		String type = "application/json";
		try {
			String path = ex.getRequestURI().getRawPath();
			// the v2.0 API takes its parameters in the last path part ("key=..&rtype=json&x=..&y=..")
			Map<String, String> in = ExpenseServer.parseQuery(path.substring(path.lastIndexOf('/') + 1));
			in.putAll(ExpenseServer.parseQuery(ex.getRequestURI().getRawQuery()));
			in.putAll(ExpenseServer.parseQuery(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			if (path.endsWith("/poi.do")) {
				out = places(in).toString();
			} else if (path.contains("/v2.0/geocode/")) {
				out = geocode(in.get("addr")).toString();
			} else if (path.contains("/v2.0/reversegeocode/")) {
				type = "text/xml";
				out = reverseGeocode(number(in.get("y")), number(in.get("x")));
			} else if (path.contains("/v2.0/directions/")) {
				out = directions(in).toString();
			} else if (path.endsWith("/offers.jsp")) {
				out = offers(in).toString();
			} else if (path.endsWith("/advsearchmaster.jsp")) {
				out = master(in).toString();
			} else if (path.endsWith("/geofenceoffer.jsp")) {
				out = geofenceOffers(in).toString();
			} else if (path.endsWith("/geofenceClick.html") && offer(in.get("OFFERID")) != null) {
				clicks.add(in);
				type = "text/plain";
				out = "ok";
			} else {
				status = 404;
				out = "";
			}
		} catch (RuntimeException e) {
			status = 400;
			out = "";
		}
		respond(ex, status, type + "; charset=UTF-8", out.getBytes(StandardCharsets.UTF_8));
	}

	/** poi.do: the ATMs and branches (type "all", "ATMs" or "Branches") within radius km, nearest first. */
	private JsonObject places(Map<String, String> in) {
		double lat = number(in.get("x")), lon = number(in.get("y")), radius = number(in.get("radius")) * 1000;
		String type = in.containsKey("type") ? in.get("type") : "all";
		JsonArray list = new JsonArray();
		for (JsonObject place : nearest(data.getAsJsonArray("branches"), lat, lon, radius)) {
			if ("all".equalsIgnoreCase(type) || type.equalsIgnoreCase(string(place, "type"))) {
				list.add(place);
			}
		}
		JsonObject answer = new JsonObject();
		answer.add("list", list);
		return answer;
	}

	/**
	 * geocode: the named place called addr ("exact"), else the first whose name holds it ("best"),
	 * with the other such places as alternates; "none" when no name holds it.
	 */
	private JsonObject geocode(String addr) {
		String wanted = addr == null ? "" : addr.trim().toLowerCase(Locale.ROOT);
		JsonObject found = null;
		String type = "none";
		JsonArray alternates = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("places")) {
			JsonObject place = e.getAsJsonObject();
			String name = string(place, "name").toLowerCase(Locale.ROOT);
			if (wanted.length() == 0 || !name.contains(wanted)) {
				continue;
			}
			if (name.equals(wanted) && !"exact".equals(type)) {
				if (found != null) {
					alternates.add(address(found));
				}
				found = place;
				type = "exact";
			} else if (found == null) {
				found = place;
				type = "best";
			} else {
				alternates.add(address(place));
			}
		}
		JsonObject result = found != null ? address(found) : new JsonObject();
		result.addProperty("type", type);
		if (found == null) {
			result.addProperty("address", "");
			result.addProperty("lev", "");
		}
		JsonObject pos = new JsonObject();
		pos.addProperty("lat", found != null ? string(found, "lat") : "");
		pos.addProperty("lon", found != null ? string(found, "lon") : "");
		result.add("pos", pos);
		JsonObject answer = new JsonObject();
		answer.add("result", result);
		answer.add("alternates", alternates);
		return answer;
	}

	private static JsonObject address(JsonObject place) {
		JsonObject address = new JsonObject();
		address.addProperty("address", string(place, "name"));
		address.addProperty("lev", string(place, "lev"));
		return address;
	}

	/** reversegeocode: the nearest named place, as XML (the callers read it with a SAX handler). */
	private String reverseGeocode(double lat, double lon) {
		JsonObject place = nearest(data.getAsJsonArray("places"), lat, lon, Double.MAX_VALUE).get(0);
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>" + xml(string(place, "name"))
				+ "<district name=\"" + xml(string(place, "district")) + "\"/>"
				+ "<state name=\"" + xml(string(place, "state")) + "\"/>"
				+ "<city_town_village name=\"" + xml(string(place, "city")) + "\"/>"
				+ "<locality name=\"" + xml(string(place, "locality")) + "\"/>"
				+ "<pincode name=\"" + xml(string(place, "pincode")) + "\"/></result>";
	}

	/**
	 * directions: straight legs from "from" through "via1" to "to" (each "longitude,latitude"), with
	 * the total distance and time, the path ("lon$lat|lon$lat...") and one advice per leg.
	 */
	private JsonObject directions(Map<String, String> in) {
		double[] from = point(in.get("from")), to = point(in.get("to")), via = point(in.get("via1"));
		via = via != null ? via : to;
		List<double[]> points = new ArrayList<>();
		for (double[] p : new double[][] {from, via, to}) {
			double[] last = points.isEmpty() ? null : points.get(points.size() - 1);
			if (last == null || last[0] != p[0] || last[1] != p[1]) {
				points.add(p);
			}
		}
		StringBuilder path = new StringBuilder();
		JsonArray advices = new JsonArray();
		double total = 0;
		for (int i = 0; i < points.size(); i++) {
			double[] p = points.get(i);
			path.append(i == 0 ? "" : "|").append(p[0]).append('$').append(p[1]);
			double leg = i + 1 < points.size() ? meters(p[1], p[0], points.get(i + 1)[1], points.get(i + 1)[0]) : 0;
			JsonObject advice = new JsonObject();
			advice.addProperty("meters_from_route_start", String.valueOf(Math.round(total)));
			advice.addProperty("meters_to_next_advice", String.valueOf(Math.round(leg)));
			advice.addProperty("advice_text", i + 1 < points.size()
					? "Head " + heading(p, points.get(i + 1)) + " for " + Math.round(leg) + " m"
					: "Arrive at the destination");
			JsonObject location = new JsonObject();
			location.addProperty("x", String.valueOf(p[0]));
			location.addProperty("y", String.valueOf(p[1]));
			advice.add("advice_location", location);
			advices.add(advice);
			total += leg;
		}
		JsonObject result = new JsonObject();
		result.addProperty("distance", String.format(Locale.US, "%.2f km", total / 1000));
		result.addProperty("time", (int) Math.ceil(total / 1000 / KMPH * 60) + " min");
		result.addProperty("fromX", String.valueOf(from[0]));
		result.addProperty("fromY", String.valueOf(from[1]));
		result.addProperty("toX", String.valueOf(to[0]));
		result.addProperty("toY", String.valueOf(to[1]));
		result.addProperty("via1X", String.valueOf(via[0]));
		result.addProperty("via1Y", String.valueOf(via[1]));
		result.addProperty("path", path.toString());
		result.add("advices", advices);
		JsonObject answer = new JsonObject();
		answer.add("result", result);
		return answer;
	}

	/** "longitude,latitude" as {longitude, latitude}; null when absent. */
	private static double[] point(String lonLat) {
		if (lonLat == null || lonLat.length() == 0) {
			return null;
		}
		String[] parts = lonLat.split(",");
		return new double[] {number(parts[0]), number(parts[1])};
	}

	private static String heading(double[] a, double[] b) {
		double north = b[1] - a[1], east = (b[0] - a[0]) * Math.cos(Math.toRadians(a[1]));
		String[] names = {"north", "north-east", "east", "south-east", "south", "south-west", "west", "north-west"};
		double degrees = (Math.toDegrees(Math.atan2(east, north)) + 360) % 360;
		return names[(int) Math.round(degrees / 45) % 8];
	}

	/**
	 * offers.jsp: the offers of City (and Area, Category, EMI "YES" when given) within radius km of
	 * x (latitude), y (longitude), nearest first; {"output": ...} when there are none.
	 */
	private JsonElement offers(Map<String, String> in) {
		JsonArray list = new JsonArray();
		for (JsonObject offer : nearest(data.getAsJsonArray("offers"), number(in.get("x")), number(in.get("y")),
				number(in.get("radius")) * 1000)) {
			if (matches(offer, "city", in.get("City")) && matches(offer, "area", in.get("Area"))
					&& matches(offer, "category", in.get("Category"))
					&& (!"YES".equalsIgnoreCase(in.get("EMI")) || "YES".equalsIgnoreCase(string(offer, "emi")))) {
				JsonObject shown = new JsonObject();
				for (String key : new String[] {"name", "address", "otype", "offers", "category", "subcategory",
						"validity", "latitude", "longitude", "area", "cuisine"}) {
					shown.addProperty(key, string(offer, key));
				}
				list.add(shown);
			}
		}
		return list.size() != 0 ? list : output("No offers available");
	}

	private static boolean matches(JsonObject offer, String key, String wanted) {
		return wanted == null || wanted.length() == 0 || wanted.trim().equalsIgnoreCase(string(offer, key));
	}

	/** advsearchmaster.jsp: master "City" lists the offers' cities, master "Area" the areas of City. */
	private JsonElement master(Map<String, String> in) {
		boolean areas = "Area".equalsIgnoreCase(in.get("master"));
		JsonArray dropdown = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("offers")) {
			JsonObject offer = e.getAsJsonObject();
			String value = string(offer, areas ? "area" : "city");
			if ((!areas || matches(offer, "city", in.get("City"))) && !dropdown.contains(new JsonPrimitive(value))) {
				dropdown.add(value);
			}
		}
		if (dropdown.size() == 0) {
			return output(areas ? "No areas found" : "No cities found");
		}
		JsonObject answer = new JsonObject();
		answer.add("dropdown", dropdown);
		return answer;
	}

	/** geofenceoffer.jsp: the offers within radius km of lat, lon, with their fence and distance (km). */
	private JsonArray geofenceOffers(Map<String, String> in) {
		double lat = number(in.get("lat")), lon = number(in.get("lon"));
		JsonArray list = new JsonArray();
		for (JsonObject offer : nearest(data.getAsJsonArray("offers"), lat, lon, number(in.get("radius")) * 1000)) {
			JsonObject fence = new JsonObject();
			fence.addProperty("LAT", string(offer, "latitude"));
			fence.addProperty("LON", string(offer, "longitude"));
			fence.addProperty("DISTANCE", String.format(Locale.US, "%.2f", meters(lat, lon, number(string(offer, "latitude")),
					number(string(offer, "longitude"))) / 1000));
			fence.addProperty("EXP_DATE", string(offer, "validity"));
			fence.addProperty("OFFER_UDATE", string(offer, "updated"));
			fence.addProperty("OFFER_ID", string(offer, "id"));
			fence.addProperty("offers", string(offer, "offers"));
			fence.addProperty("OFFER_CDATE", string(offer, "created"));
			fence.addProperty("RADIUS", string(offer, "radius"));
			fence.addProperty("ID", string(offer, "campaign"));
			list.add(fence);
		}
		return list;
	}

	private JsonObject offer(String id) {
		for (JsonElement e : data.getAsJsonArray("offers")) {
			if (string(e.getAsJsonObject(), "id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject output(String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("output", message);
		return answer;
	}

	/** The items (with lat/lon or latitude/longitude) within radius metres, nearest first. */
	private static List<JsonObject> nearest(JsonArray items, double lat, double lon, double radius) {
		List<JsonObject> found = new ArrayList<>();
		Map<JsonObject, Double> distances = new LinkedHashMap<>();
		for (JsonElement e : items) {
			JsonObject item = e.getAsJsonObject();
			double d = meters(lat, lon, number(string(item, item.has("lat") ? "lat" : "latitude")),
					number(string(item, item.has("lon") ? "lon" : "longitude")));
			if (d <= radius) {
				found.add(item);
				distances.put(item, d);
			}
		}
		found.sort(Comparator.comparingDouble(distances::get));
		return found;
	}

	/** Great-circle distance in metres. */
	static double meters(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static double number(String text) {
		return Double.parseDouble(text.trim());
	}

	private static String string(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
