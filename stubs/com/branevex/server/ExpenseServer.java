// Stand-in for the expense manager's own server (the backend behind com.branevex.client.BaseClient),
// which can't be had. It runs on this machine (127.0.0.1) on the JDK's com.sun.net.httpserver,
// keeps in memory what each user sends, and serves the reference data from data.json beside it and
// the billers' payment page (billpay.html beside it), which approves no payment on its own.
package com.branevex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Start with {@code ExpenseServer.start(port)} (or {@code main [port]}), then point the app at it
 * with the system property {@code branevex.server.url=http://127.0.0.1:PORT}. The data file is
 * read from the system property {@code branevex.server.data}, default
 * {@code stubs/com/branevex/server/data.json} (relative to the project root).
 * <p>
 * A payment template's hook_resource under {@link #BILLPAY} is the biller's payment page that this
 * server serves; a payment posted there fails unless {@link #approveBillPayments(boolean)} said otherwise.
 */
public final class ExpenseServer extends StandInServer {

	public static final String API = "/services/api/";
	public static final String BILLPAY = "/billpay/";
	/** The billers' pages as data.json's templates name them: main's default address, answered as the one the app reached. */
	private static final String BILLPAY_HOME = "http://127.0.0.1:8765" + BILLPAY;

	private final JsonObject data;
	/** users by id, as the server knows them (password and private key included) */
	final Map<String, JsonObject> users = new LinkedHashMap<>();
	/** installs reported by devices */
	final JsonArray installs = new JsonArray();
	private final SecureRandom random = new SecureRandom();

	private ExpenseServer(int port, JsonObject data) throws IOException {
		super(port, "/");
		this.data = data;
		serve();
	}

	public static ExpenseServer start(int port) throws IOException {
		return new ExpenseServer(port, data("branevex.server.data", "stubs/com/branevex/server/data.json"));
	}

	/** The value for the system property branevex.server.url. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("branevex.server.port", 8765);
		ExpenseServer server = start(port);
		System.out.println("Expense server on " + server.getUrl());
	}

	// ---------------------------------------------------------------------------------------

	@Override
	protected void handle(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] out = new byte[0];
		String type = "application/json";
		try {
			String rawPath = ex.getRequestURI().getRawPath();
			byte[] body = readAll(ex.getRequestBody());
			if (rawPath.startsWith(API)) {
				String path = rawPath.substring(API.length());
				Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
				JsonObject user = users.get(query.get("userKey"));
				JsonElement answer = null;
				if (user != null && !signatureValid(ex, user)) {
					status = 401;
				} else {
					answer = route(ex.getRequestMethod(), path, query, body, user);
					if (answer == null) {
						status = 404;
					}
				}
				String text = answer != null ? answer.toString() : "";
				if (path.startsWith("paymenttemplates")) {
					text = text.replace(BILLPAY_HOME, "http://" + ex.getRequestHeaders().getFirst("Host") + BILLPAY);
				}
				out = text.getBytes(StandardCharsets.UTF_8);
				switches(ex);
			} else if (rawPath.startsWith(BILLPAY)) {
				type = "text/html; charset=utf-8";
				out = billPayment(ex.getRequestMethod(), rawPath.substring(BILLPAY.length()), body);
			} else {
				type = "text/plain";
				out = files(ex, rawPath, body);
				if (out == null) {
					status = 404;
					out = new byte[0];
				}
			}
		} catch (Exception e) {
			status = 500;
			out = new byte[0];
		}
		respond(ex, status, type, out);
	}

	/**
	 * The switches BaseClient takes from every API answer's headers (latest app version, bill
	 * payment on, sync on each new SMS), from data.json's "serverSwitches".
	 */
	private void switches(HttpExchange ex) {
		JsonObject switches = data.getAsJsonObject("serverSwitches");
		if (switches != null) {
			ex.getResponseHeaders().set("X-MV-Latest-App-Version", switches.get("latestAppVersion").getAsString());
			ex.getResponseHeaders().set("X-MV-Whiz-Pay-Enabled", switches.get("whizPayEnabled").getAsString());
			ex.getResponseHeaders().set("X-MV-Sync-New-SMS-Enabled", switches.get("syncNewSmsEnabled").getAsString());
		}
	}

	/** Payments posted to the billers' page, in order; each with its status. */
	private final JsonArray billPayments = new JsonArray();
	private boolean approveBillPayments;

	/** Lets every later bill payment succeed (or none, with false). */
	public synchronized void approveBillPayments(boolean all) {
		approveBillPayments = all;
	}

	public synchronized JsonArray billPayments() {
		return billPayments.deepCopy();
	}

	/**
	 * GET: the biller's payment page (billpay.html); POST (its form: payment_mode, bank,
	 * mobile_number, amount): the payment is recorded, and the answer page hands the app its final
	 * status through PaymentBridge.onResponse.
	 */
	private synchronized byte[] billPayment(String method, String biller, byte[] body) throws IOException {
		if (!"POST".equals(method)) {
			return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/com/branevex/server/billpay.html"));
		}
		JsonObject payment = new JsonObject();
		payment.addProperty("reference", "BP" + UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase());
		payment.addProperty("biller", biller);
		for (Map.Entry<String, String> field : parseQuery(new String(body, StandardCharsets.UTF_8)).entrySet()) {
			payment.addProperty(field.getKey(), field.getValue());
		}
		payment.addProperty("status", approveBillPayments ? "success" : "failure");
		billPayments.add(payment);
		JsonObject answer = new JsonObject();
		answer.add("status", payment.get("status"));
		answer.add("reference", payment.get("reference"));
		return ("<html><body><p>Payment " + string(payment, "reference") + ": " + string(payment, "status") + "</p><script>"
				+ "PaymentBridge.onResponse('" + answer.toString().replace("\\", "\\\\").replace("'", "\\'") + "');</script></body></html>")
				.getBytes(StandardCharsets.UTF_8);
	}

	/** Backups by user id, with their UserBackup record (as users/connect gives it back). */
	final Map<String, byte[]> backups = new HashMap<>();
	private final Map<String, JsonObject> backupRecords = new HashMap<>();
	/** Uploaded user files (attachments, images) by "bucket/name". */
	final Map<String, byte[]> userFiles = new HashMap<>();

	/**
	 * POST /uploadBackup and /uploadUserFile (multipart: text parts and a "file" part), answered "0"
	 * when kept; GET /backups/USERID (the backup link) and /s3/BUCKET/NAME (the buckets, for the
	 * setting branevex.s3.url = URL/s3).
	 */
	private synchronized byte[] files(HttpExchange ex, String path, byte[] body) {
		if ("POST".equals(ex.getRequestMethod()) && ("/uploadBackup".equals(path) || "/uploadUserFile".equals(path))) {
			Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
			String userId = text(parts.get("userId"));
			byte[] file = parts.get("file");
			JsonObject user = users.get(userId);
			if (user == null) {
				return "-1".getBytes(StandardCharsets.UTF_8);
			}
			if (file == null || file.length == 0) {
				return "-2".getBytes(StandardCharsets.UTF_8);
			}
			if ("/uploadUserFile".equals(path)) {
				userFiles.put(text(parts.get("bucket")) + "/" + text(parts.get("name")), file);
			} else {
				backups.put(userId, file);
				JsonObject record = new JsonObject();
				record.addProperty("dateCreated", System.currentTimeMillis());
				record.addProperty("deviceManufacturer", string(user, "deviceManufacturer"));
				record.addProperty("deviceModel", string(user, "deviceModel"));
				record.addProperty("link", "http://" + ex.getRequestHeaders().getFirst("Host") + "/backups/" + userId);
				String version = text(parts.get("version"));
				record.addProperty("version", version != null ? Integer.parseInt(version) : 1);
				backupRecords.put(userId, record);
			}
			return "0".getBytes(StandardCharsets.UTF_8);
		}
		if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/backups/")) {
			return backups.get(path.substring("/backups/".length()));
		}
		if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/s3/")) {
			return userFiles.get(decode(path.substring("/s3/".length())));
		}
		return null;
	}

	private static String text(byte[] part) {
		return part != null ? new String(part, StandardCharsets.UTF_8) : null;
	}

	/** The parts of a multipart/form-data body by name. */
	static Map<String, byte[]> multipart(String contentType, byte[] body) {
		Map<String, byte[]> parts = new HashMap<>();
		String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
		int semi = boundary.indexOf(';');
		if (semi >= 0) {
			boundary = boundary.substring(0, semi);
		}
		String all = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int at = all.indexOf(delimiter);
		while (at >= 0) {
			int start = at + delimiter.length();
			if (all.startsWith("--", start)) {
				break;
			}
			int headersEnd = all.indexOf("\r\n\r\n", start);
			int next = all.indexOf("\r\n" + delimiter, headersEnd);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			String headers = all.substring(start, headersEnd);
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				parts.put(name.group(1), all.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
			}
			at = next + 2;
		}
		return parts;
	}

	/** BaseClient signs the full URL (base, path, userKey, st) with HMAC-SHA256 under the user's key. */
	private boolean signatureValid(HttpExchange ex, JsonObject user) throws Exception {
		String url = "http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getRawPath()
				+ "?" + ex.getRequestURI().getRawQuery();
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(user.get("privateKey").getAsString().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		String expected = Base64.getEncoder().encodeToString(mac.doFinal(url.getBytes(StandardCharsets.UTF_8)));
		return expected.equals(ex.getRequestHeaders().getFirst("Security-Token"));
	}

	private synchronized JsonElement route(String method, String path, Map<String, String> query, byte[] body,
										   JsonObject user) {
		boolean post = "POST".equals(method);
		JsonElement json = post && body.length > 0 && !isForm(body) ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)) : null;
		if (post && body.length > 0 && isForm(body)) {
			query.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
		}
		if (path.startsWith("users/") && !"users/connect".equals(path) || "userratings".equals(path)) {
			return user != null ? account(path, query, json, user) : null;
		}
		switch (path) {
			case "installs":
				installs.add(json);
				return new JsonPrimitive("saved");
			case "installs/check":
				return usersOfDevice(json.getAsJsonObject());
			case "users/connect":
				return connect(json.getAsJsonObject());
			case "categories/all":
				return reference("categories");
			case "billers":
				return reference("billers");
			case "banks/all":
				return reference("banks");
			case "billertypes/all":
				return reference("billerTypes");
			case "paymenttemplates/all":
				return reference("paymentTemplates");
			case "appproperty":
				return reference("appProperties");
			case "wallettypes":
				return reference("walletTypes");
			case "referralcampaign":
				return reference("referralCampaigns");
			case "categories/all/modified":
			case "billers/modified":
			case "banks/all/modified":
			case "billertypes/modified":
			case "paymenttemplates/after/datemodified":
			case "appproperty/modified":
			case "wallettypes/modified":
			case "referralcampaign/modified":
				return modifiedAfter(path, query);
			case "smsbanking/banks":
				return matching("bankSmsTemplates", "bankId", json);
			case "msgtemplates/all/addresses":
				return matching("msgTemplates", "address", json);
			case "msgtemplates/modified/addresses": {
				JsonArray wanted = new JsonArray();
				for (String address : query.getOrDefault("addressList", "").split(",")) {
					wanted.add(address);
				}
				long after = dateParam(query);
				JsonArray result = new JsonArray();
				for (JsonElement e : matching("msgTemplates", "address", wanted)) {
					JsonElement modified = e.getAsJsonObject().get("dateModified");
					if (modified != null && modified.getAsLong() > after) {
						result.add(e);
					}
				}
				return result;
			}
			case "merchants/modified": {
				// the posted ids are the merchants the device keeps; none posted asks for all
				java.util.List<String> ids = java.util.Arrays.asList(query.getOrDefault("idList", "").split(","));
				long after = dateParam(query);
				JsonArray result = new JsonArray();
				for (JsonElement e : reference("merchants")) {
					JsonObject merchant = e.getAsJsonObject();
					if (merchant.get("dateModified").getAsLong() > after && (ids.contains("") || ids.contains(string(merchant, "merchantId")))) {
						result.add(merchant);
					}
				}
				return result;
			}
			case "categories/add/usercategories":
				// the user's own categories, kept like the other synced rows
				return user != null && userData(true, "usercategories", query, json, user) != null ? new JsonPrimitive(true) : null;
			case "pkgs": {
				// the device's package list, sent encrypted as one string
				if (user == null) {
					return null;
				}
				JsonArray kept = new JsonArray();
				JsonObject row = new JsonObject();
				row.add("data", json);
				kept.add(row);
				userData(true, "pkgs", query, kept, user);
				return new JsonPrimitive("success");
			}
			default:
				return user != null ? userData(post, path, query, json, user) : null;
		}
	}

	/** What each user syncs, by kind (the path), each row under its id, with the time it was stored. */
	final Map<String, Map<String, Map<String, JsonObject>>> stored = new HashMap<>();

	private static final java.util.List<String> KINDS = java.util.Arrays.asList("usertransactions", "useraccounts",
			"userbill", "userbiller", "usernotification", "userwallets", "userwallettxns", "coupons", "splitgroup",
			"splitgroupmember", "splittransaction", "splittransactiondata", "userfeedbacks", "userreferrer",
			"billpaymenttxnlogs", "usercategories", "pkgs");
	private static final String[] ID_KEYS = {"id", "splitGroupId", "splitGroupMemberId", "splitTransactionId",
			"splitTransactionDataId"};
	private static final String STORED_AT = "_storedAt";

	/**
	 * POST kind: keeps the posted rows (a row with the same id replaces the older one); GET kind:
	 * all rows of the user; GET kind/modified: rows stored after the date parameter;
	 * POST usertransactions/delete: drops the posted rows.
	 */
	private JsonElement userData(boolean post, String path, Map<String, String> query, JsonElement json, JsonObject user) {
		boolean modified = path.endsWith("/modified");
		boolean delete = path.endsWith("/delete");
		String kind = modified || delete ? path.substring(0, path.lastIndexOf('/')) : path;
		if (!KINDS.contains(kind)) {
			return null;
		}
		Map<String, JsonObject> rows = stored.computeIfAbsent(user.get("id").getAsString(), k -> new HashMap<>())
				.computeIfAbsent(kind, k -> new LinkedHashMap<>());
		if (!post) {
			long after = modified ? dateParam(query) : Long.MIN_VALUE;
			JsonArray result = new JsonArray();
			for (JsonObject row : rows.values()) {
				if (row.get(STORED_AT).getAsLong() > after) {
					JsonObject copy = row.deepCopy();
					copy.remove(STORED_AT);
					result.add(copy);
				}
			}
			return result;
		}
		JsonArray posted = json != null && json.isJsonArray() ? json.getAsJsonArray() : new JsonArray();
		if (delete) {
			for (JsonElement e : posted) {
				rows.remove(rowId(e.getAsJsonObject()));
			}
			return new JsonPrimitive(true);
		}
		long now = System.currentTimeMillis();
		JsonArray kept = new JsonArray();
		for (JsonElement e : posted) {
			JsonObject row = e.getAsJsonObject().deepCopy();
			String id = rowId(row);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "");
				row.addProperty("id", id);
			}
			row.addProperty(STORED_AT, now);
			rows.put(id, row);
			JsonObject copy = row.deepCopy();
			copy.remove(STORED_AT);
			kept.add(copy);
		}
		if (kind.startsWith("split")) {
			return new JsonPrimitive(kept.size());
		}
		if ("usertransactions".equals(kind)) {
			// merchant identification needs merchant data, which this server has none of
			return new JsonArray();
		}
		return kept;
	}

	/** What the user has synced of one kind (a path such as "usertransactions"). */
	public synchronized JsonArray rows(String userId, String kind) {
		return userData(false, kind, new HashMap<>(), null, users.get(userId)).getAsJsonArray();
	}

	/**
	 * Adds rows of one kind to a user's data on the server side (as the server's own services
	 * would); the user's next sync of that kind brings them down.
	 */
	public synchronized void addRows(String userId, String kind, JsonArray rows) {
		for (JsonElement e : rows) {
			JsonObject row = e.getAsJsonObject();
			if (!row.has("dateModified")) {
				row.addProperty("dateModified", System.currentTimeMillis());
			}
		}
		userData(true, kind, new HashMap<>(), rows, users.get(userId));
	}

	private static String rowId(JsonObject row) {
		for (String key : ID_KEYS) {
			String id = string(row, key);
			if (id != null && !id.isEmpty() && !"0".equals(id)) {
				return id;
			}
		}
		return null;
	}

	private static final Map<String, String> MODIFIED = new HashMap<>();
	static {
		MODIFIED.put("categories/all/modified", "categories");
		MODIFIED.put("billers/modified", "billers");
		MODIFIED.put("banks/all/modified", "banks");
		MODIFIED.put("billertypes/modified", "billerTypes");
		MODIFIED.put("paymenttemplates/after/datemodified", "paymentTemplates");
		MODIFIED.put("appproperty/modified", "appProperties");
		MODIFIED.put("wallettypes/modified", "walletTypes");
		MODIFIED.put("referralcampaign/modified", "referralCampaigns");
	}

	private JsonArray reference(String name) {
		JsonElement list = data.get(name);
		return list != null ? list.getAsJsonArray().deepCopy() : new JsonArray();
	}

	/** The "date" parameter (epoch millis) the clients send with each modified-after query. */
	private static long dateParam(Map<String, String> query) {
		String date = query.get("date");
		return date != null && date.matches("-?\\d+") ? Long.parseLong(date) : Long.MIN_VALUE;
	}

	/** Rows whose dateModified (epoch millis) is after the date parameter the client sends. */
	private JsonArray modifiedAfter(String path, Map<String, String> query) {
		long after = dateParam(query);
		JsonArray result = new JsonArray();
		for (JsonElement e : reference(MODIFIED.get(path))) {
			JsonElement modified = e.getAsJsonObject().get("dateModified");
			if (modified != null && modified.getAsLong() > after) {
				result.add(e);
			}
		}
		return result;
	}

	/** Rows whose key field is one of the posted values (any case); all rows when none are posted. */
	private JsonArray matching(String name, String key, JsonElement wanted) {
		JsonArray result = new JsonArray();
		for (JsonElement e : reference(name)) {
			JsonElement value = e.getAsJsonObject().get(key);
			if (wanted == null || wanted.isJsonNull() || containsIgnoreCase(wanted.getAsJsonArray(), value.getAsString())) {
				result.add(e);
			}
		}
		return result;
	}

	private static boolean containsIgnoreCase(JsonArray array, String value) {
		for (JsonElement e : array) {
			if (!e.isJsonNull() && e.getAsString().trim().equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * installs/check: the accounts registered from the same device (ANDROID_ID or IMEI), each with
	 * whether its user set a PIN (until then the app's password is the user name) and its latest backup.
	 */
	private JsonArray usersOfDevice(JsonObject install) {
		JsonArray result = new JsonArray();
		for (JsonObject u : users.values()) {
			if (sameNonEmpty(u, install, "deviceId") || sameNonEmpty(u, install, "imeiNumber")) {
				JsonObject view = publicView(u);
				view.addProperty("pinSet", !String.valueOf(string(u, "password")).equalsIgnoreCase(string(u, "username")));
				JsonObject backup = backupRecords.get(u.get("id").getAsString());
				if (backup != null) {
					view.add("latestBackup", backup.deepCopy());
				}
				result.add(view);
			}
		}
		return result;
	}

	private static boolean sameNonEmpty(JsonObject a, JsonObject b, String key) {
		String x = string(a, key);
		return x != null && !x.isEmpty() && x.equals(string(b, key));
	}

	/**
	 * users/connect: creates the account for a new user name; for a known one, the password must
	 * match (else error 1001). The answer carries id and privateKeyOnCreate.
	 */
	private JsonObject connect(JsonObject sent) {
		String username = string(sent, "username");
		JsonObject known = null;
		for (JsonObject u : users.values()) {
			if (username != null && username.equalsIgnoreCase(string(u, "username"))) {
				known = u;
			}
		}
		long now = System.currentTimeMillis();
		if (known == null) {
			known = sent.deepCopy();
			known.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
			byte[] key = new byte[24];
			random.nextBytes(key);
			known.addProperty("privateKey", Base64.getEncoder().encodeToString(key));
			known.addProperty("dateCreated", now);
			known.addProperty("referralCode", Long.toString(random.nextInt(Integer.MAX_VALUE), 36).toUpperCase());
			known.addProperty("referralEnabled", true);
			known.addProperty("referralEnabledDate", now);
			known.addProperty("existingUser", false);
			users.put(known.get("id").getAsString(), known);
		} else if (!String.valueOf(string(sent, "password")).equals(string(known, "password"))) {
			JsonObject refused = new JsonObject();
			refused.addProperty("errorCode", 1001);
			refused.addProperty("errorMsg", "This user already exists and the credentials do not match.");
			return refused;
		} else {
			known.addProperty("existingUser", true);
			known.add("existingUserLastPingDate", known.has("lastPing") ? known.get("lastPing") : JsonNull.INSTANCE);
			for (String field : new String[]{"deviceId", "imeiNumber", "registrationId", "appVersion", "deviceModel"}) {
				if (sent.has(field)) {
					known.add(field, sent.get(field));
				}
			}
		}
		known.addProperty("lastPing", now);
		JsonObject answer = publicView(known);
		JsonObject backup = backupRecords.get(known.get("id").getAsString());
		if (backup != null) {
			answer.add("latestBackup", backup.deepCopy());
		}
		answer.addProperty("privateKeyOnCreate", known.get("privateKey").getAsString());
		answer.addProperty("errorCode", 0);
		return answer;
	}

	/** Codes and tokens issued (phone verification codes by phone number, recovery tokens by e-mail). */
	private final Map<String, String> issued = new HashMap<>();

	/**
	 * The code or token last issued to a phone number or e-mail address. The real server sends it
	 * by SMS or mail; this one prints it and keeps it here.
	 */
	public synchronized String issuedCode(String to) {
		return issued.get(to);
	}

	private String issue(String to, String code) {
		issued.put(to, code);
		System.out.println("ExpenseServer: code " + code + " issued to " + to);
		return code;
	}

	/** The account endpoints (users/*, userratings) of a known, signed-in user. */
	private JsonElement account(String path, Map<String, String> q, JsonElement json, JsonObject user) {
		switch (path) {
			case "users/cpw": {
				// change of password: the old one must match
				if (!String.valueOf(q.get("password")).equals(string(user, "password"))) {
					JsonObject refused = new JsonObject();
					refused.addProperty("errorCode", 1001);
					refused.addProperty("errorMsg", "The credentials do not match.");
					return refused;
				}
				user.addProperty("password", q.get("newPassword"));
				return publicView(user);
			}
			case "users/recover":
				issue(string(user, "email"), String.format("%06d", random.nextInt(1000000)));
				return new JsonPrimitive("1");
			case "users/recover/verify": {
				String token = issued.get(string(user, "email"));
				boolean ok = token != null && token.equals(q.get("token"));
				if (ok) {
					issued.remove(string(user, "email"));
				}
				return new JsonPrimitive(ok ? "1" : "0");
			}
			case "userratings":
				return new JsonPrimitive(user.has("rated") ? user.get("rated").getAsInt() : 0);
			case "users/phone/set":
			case "users/phone/autoverify": {
				// set: a code goes to the number; autoverify: the device has read the code itself
				String phone = q.get("phoneNumber");
				user.addProperty("phoneNumber", phone);
				user.addProperty("firstName", q.get("firstName"));
				user.addProperty("lastName", q.get("lastName"));
				boolean auto = path.endsWith("autoverify");
				user.addProperty("mobileVerified", auto);
				if (!auto) {
					issue(phone, String.format("%06d", random.nextInt(1000000)));
				}
				return new JsonPrimitive(true);
			}
			case "users/phone/misscall":
				user.addProperty("missCallPhoneNumber", q.get("phoneNumber"));
				return new JsonPrimitive(true);
			case "users/phone/verify": {
				String phone = string(user, "phoneNumber");
				String code = phone != null ? issued.get(phone) : null;
				boolean ok = code != null && code.equals(q.get("code"));
				if (ok) {
					issued.remove(phone);
					user.addProperty("mobileVerified", true);
				}
				return new JsonPrimitive(ok);
			}
			case "users/exists": {
				for (JsonObject u : users.values()) {
					if (q.get("phoneNumber") != null && q.get("phoneNumber").equals(string(u, "phoneNumber"))) {
						return new JsonPrimitive(true);
					}
				}
				return new JsonPrimitive(false);
			}
			case "users/referral/redeem": {
				// a code of another user, redeemed once per user
				JsonObject referrer = null;
				for (JsonObject u : users.values()) {
					if (u != user && q.get("referralCode") != null && q.get("referralCode").equalsIgnoreCase(string(u, "referralCode"))) {
						referrer = u;
					}
				}
				JsonObject answer = new JsonObject();
				if (referrer == null) {
					answer.addProperty("referralRewarded", false);
					answer.addProperty("message", "Unknown referral code.");
				} else if (user.has("referredByCode") && !user.get("referredByCode").isJsonNull()) {
					answer.addProperty("referralRewarded", false);
					answer.addProperty("message", "A referral code was already redeemed.");
				} else {
					user.addProperty("referredByCode", string(referrer, "referralCode"));
					referrer.addProperty("referralCount", referrer.has("referralCount") ? referrer.get("referralCount").getAsInt() + 1 : 1);
					answer.addProperty("referralRewarded", true);
					answer.addProperty("message", "Referral credit redeemed.");
					// the reward: a coupon of the campaign's referee amount, which the coupons call returns
					JsonObject campaign = reference("referralCampaigns").get(0).getAsJsonObject();
					JsonObject coupon = new JsonObject();
					coupon.addProperty("id", random.nextInt(Integer.MAX_VALUE));
					coupon.addProperty("userId", string(user, "id"));
					coupon.addProperty("campaignName", string(campaign, "name"));
					coupon.addProperty("couponCode", Long.toString(random.nextInt(Integer.MAX_VALUE), 36).toUpperCase());
					coupon.addProperty("amount", campaign.get("refereeBenefitAmount").getAsInt());
					coupon.addProperty("assignedReason", "Referral credit");
					coupon.addProperty("dateAssigned", System.currentTimeMillis());
					coupon.addProperty("expiryDate", System.currentTimeMillis() + 90L * 24 * 60 * 60 * 1000);
					JsonArray coupons = new JsonArray();
					coupons.add(coupon);
					addRows(string(user, "id"), "coupons", coupons);
				}
				return answer;
			}
			case "users/referrer/status":
				return publicView(user);
			case "users/address/update":
				if (json != null && json.isJsonObject()) {
					for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
						if (!"userId".equals(e.getKey())) {
							user.add(e.getKey(), e.getValue());
						}
					}
				}
				return new JsonObject();
			case "users/email/update":
				user.addProperty("email", q.get("newEmail"));
				return publicView(user);
			default:
				return null;
		}
	}

	private static JsonObject publicView(JsonObject user) {
		JsonObject view = user.deepCopy();
		view.remove("password");
		view.remove("privateKey");
		view.remove("privateKeyOnCreate");
		view.remove("lastPing");
		return view;
	}

	// ---------------------------------------------------------------------------------------

	static String string(JsonObject o, String key) {
		JsonElement e = o != null ? o.get(key) : null;
		return e != null && !e.isJsonNull() ? e.getAsString() : null;
	}

	private static boolean isForm(byte[] body) {
		return body[0] != '{' && body[0] != '[' && body[0] != '"' && !"null".equals(new String(body, StandardCharsets.UTF_8).trim());
	}

	/** The fields of a query string or form body (null gives none); the other stand-ins use it too. */
	public static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new LinkedHashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					query.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
				}
			}
		}
		return query;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		return in.readAllBytes();
	}
}
