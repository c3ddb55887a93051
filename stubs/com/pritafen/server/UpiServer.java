// Stand-in for the UPI payment server behind com.pritafen.hdfc (Utils.Context_Path), which can't be had.
// It runs on this machine (127.0.0.1) on the JDK's com.sun.net.httpserver, reads customers, accounts and
// balances from upi.json beside it, and answers the WebView's posts with pages whose script calls the
// app's JS bridge ("Android"), as the server's pages do.
package com.pritafen.server;

import com.branevex.server.StandInServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritafen.hdfc.utils.CryptLib;
import com.pritafen.hdfc.utils.EncUtil;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Start with {@code UpiServer.start(port)} (or {@code main [port]}), then point the app at it with the
 * system property {@code pritafen.upi.url=http://127.0.0.1:PORT/upi/} (read when Utils loads). The data
 * file is read from the system property {@code pritafen.upi.data}, default
 * {@code stubs/com/pritafen/server/upi.json} (relative to the project root).
 * <p>
 * Requests come as ServiceUtility posts them: the URL-encoded JSON {"requestMsg": ..., "PSPId": ...},
 * the "|"-separated line encrypted with the app's EncUtil (the intent line in clear). A credential's
 * data value is Base64 (line-wrapped) of the CL's encryptedBase64String; the NPCI CL stand-in encrypts
 * nothing, so that string is Base64 of the digits. MPINs are kept as their SHA-256 (CryptLib).
 * No payment is approved on its own: with the right MPIN it still fails (code U30) unless
 * {@link #approvePayments(boolean)} or {@link #approvePayment(String)} said otherwise.
 */
public final class UpiServer extends StandInServer {

	public static final String PATH = "/upi/";

	private final JsonArray customers;
	/** customers by bound device id (IMEI) */
	private final Map<String, JsonObject> devices = new HashMap<>();
	/** list-keys tokens by device id */
	private final Map<String, byte[]> tokens = new HashMap<>();
	/** SHA-256 (hex) of the MPIN by account id */
	private final Map<String, String> mpins = new HashMap<>();
	/** OTPs sent by mobile number */
	private final Map<String, String> otps = new HashMap<>();
	/** the ledger: balances by account id */
	private final Map<String, BigDecimal> balances = new HashMap<>();
	/** payments (intent payments and collect requests) by trnRefNo */
	private final Map<String, JsonObject> payments = new HashMap<>();
	private final Set<String> approved = new HashSet<>();
	private boolean approveAll;
	private final SecureRandom random = new SecureRandom();

	private UpiServer(int port, JsonObject data) throws IOException {
		super(port, PATH);
		customers = data.getAsJsonArray("customers");
		for (JsonElement c : customers) {
			for (JsonElement a : c.getAsJsonObject().getAsJsonArray("accounts")) {
				balances.put(string(a, "accID"), new BigDecimal(string(a, "balance")));
			}
		}
		serve();
	}

	public static UpiServer start(int port) throws IOException {
		return new UpiServer(port, data("pritafen.upi.data", "stubs/com/pritafen/server/upi.json"));
	}

	/** The value for the system property pritafen.upi.url. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + PATH;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("pritafen.upi.port", 8766);
		System.out.println("UPI server on " + start(port).getUrl());
	}

	/** Lets every later payment with the right MPIN succeed (or none, with false). */
	public synchronized void approvePayments(boolean all) {
		approveAll = all;
	}

	/** Lets the payment with this trnRefNo or merchant reference (tr) succeed. */
	public synchronized void approvePayment(String ref) {
		approved.add(ref);
	}

	/** The OTP last sent to a mobile number (the real server sends it by SMS; this one prints it). */
	public synchronized String issuedOtp(String mobile) {
		return otps.get(mobile);
	}

	public synchronized BigDecimal balance(String accID) {
		return balances.get(accID);
	}

	// ---------------------------------------------------------------------------------------

	@Override
	protected void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String out;
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			out = route(ex.getRequestURI().getPath().substring(PATH.length()), body);
			if (out == null) {
				status = 404;
				out = "";
			}
		} catch (Exception e) {
			status = 500;
			out = "";
		}
		respond(ex, status, out.startsWith("{") ? "application/json" : "text/html; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
	}

	private synchronized String route(String name, String body) throws Exception {
		if ("listKeysService".equals(name)) {
			return listKeys(JsonParser.parseString(body).getAsJsonObject());
		}
		if ("sendMoney".equals(name)) {
			return sendMoney(body);
		}
		JsonObject request = JsonParser.parseString(URLDecoder.decode(body, StandardCharsets.UTF_8)).getAsJsonObject();
		String msg = request.get("requestMsg").getAsString();
		if ("mEIntendTransSvc".equals(name)) {
			return payIntent(msg.split("\\|", -1));
		}
		String[] f = new EncUtil().decmsg(msg).split("\\|", -1);
		switch (name) {
			case "checkDevice":
				return checkDevice(f);
			case "submitSetMPIN":
				return setMpin(f);
			case "submitChangeMPIN":
				return changeMpin(f);
			case "submitBalEnqMPIN":
				return balanceEnquiry(f);
			case "submitMPIN":
				// PspCode|TrnRefNo|TxnId|DeviceID|Mcred type, subtype, value, code, ki|...
				return pay(f[1], f[3], f[6]);
			case "submitCollectMPIN":
				return pay(f[1], f[3], f[6]);
			default:
				return null;
		}
	}

	/** GET_TOKEN: credDataValue is deviceID|appId|mobile|challenge; a bound device gets its key. */
	private String listKeys(JsonObject request) {
		String deviceId = string(request, "credDataValue").split("\\|", -1)[0];
		JsonArray keys = new JsonArray();
		if (devices.containsKey(deviceId)) {
			byte[] token = tokens.computeIfAbsent(deviceId, d -> randomBytes(32));
			JsonObject key = new JsonObject();
			key.addProperty("keyCode", "NPCI");
			key.addProperty("keyValue", Base64.getEncoder().encodeToString(token));
			keys.add(key);
		}
		JsonObject answer = new JsonObject();
		answer.add("listKeys", keys);
		return answer.toString();
	}

	/**
	 * deviceID|geocode|location|ip|type|os|app|capability|PSPId|mobile|token|androidId|btMac|wifiMac|
	 * simSerial|add1..add10|serverToken: binds the device to the customer of the session token and
	 * answers the home page; its set-MPIN action comes with an OTP sent to the customer's mobile.
	 */
	private String checkDevice(String[] f) {
		JsonObject customer = null;
		for (JsonElement c : customers) {
			if (f[25].equals(string(c, "serverToken"))) {
				customer = c.getAsJsonObject();
			}
		}
		if (customer == null || f[0].isEmpty()) {
			return page(call("result", "Your device could not be registered. Please log in again."));
		}
		devices.put(f[0], customer);
		String name = string(customer, "name");
		String mobile = string(customer, "mobile");
		String otp = String.format("%06d", random.nextInt(1000000));
		otps.put(mobile, otp);
		System.out.println("UpiServer: OTP " + otp + " sent to " + mobile);
		StringBuilder html = new StringBuilder("<h3>").append(html(name)).append("</h3>");
		for (JsonElement e : customer.getAsJsonArray("accounts")) {
			JsonObject a = e.getAsJsonObject();
			String accntNo = string(a, "accntNo"), bank = string(a, "bankName");
			String custID = string(a, "custID"), accID = string(a, "accID");
			html.append("<p>").append(html(bank + " " + accntNo)).append("</p>");
			html.append(button("Set MPIN", "otpMpin", line(txnId(), txnId(), "NA", "Set MPIN", "NA", mobile, accntNo,
					bank, "", "NA", "NA", "NA", "NA", accID, "NA", new EncUtil().encmsg(string(a, "cardDetail")), custID,
					"NUM", "4")));
			html.append(button("Change MPIN", "changeMpin", line("NA", txnId(), "NA", "Change MPIN", "NA", mobile,
					accntNo, bank, "", custID, accID, "NUM", "4")));
			html.append(button("Balance", "balEnq", line("NA", txnId(), name, "Balance enquiry", "NA", mobile, accntNo,
					bank, "", custID, accID, "NUM", "4")));
			html.append("<form method=\"post\" action=\"sendMoney\"><input type=\"hidden\" name=\"deviceID\" value=\"")
					.append(html(f[0])).append("\"><input type=\"hidden\" name=\"accID\" value=\"").append(html(accID))
					.append("\"><input name=\"payeeAddr\" placeholder=\"Payee address\"><input name=\"amount\" placeholder=\"Amount\">")
					.append("<button>Send money</button></form>");
		}
		JsonArray collects = customer.getAsJsonArray("collects");
		for (JsonElement e : collects != null ? collects : new JsonArray()) {
			JsonObject c = e.getAsJsonObject();
			JsonObject p = payments.computeIfAbsent(string(c, "trnRefNo"), ref -> payment(c.deepCopy(), f[0]));
			if (!"PENDING".equals(string(p, "status"))) {
				continue;
			}
			JsonObject a = account(f[0], null, string(p, "accID"));
			html.append(button("Pay " + string(p, "amount") + " to " + string(p, "payeeName"), "collectMPIN",
					line(string(p, "trnRefNo"), string(p, "npciRefNo"), string(p, "txnId"), string(p, "payeeName"),
							string(p, "note"), string(p, "amount"), mobile, string(a, "accntNo"), string(a, "bankName"), "",
							string(a, "accID"), "NA", string(a, "custID"), string(customer, "vpa"),
							string(p, "payeeAddr"), "NUM", "4")));
		}
		return "<html><body>" + html + "</body></html>";
	}

	/** PspCode|TxnId|geo|loc|ip|type|DeviceID|os|app|cap|Mcred(5)|Ocred(5)|CustID|AccID|OldtxnID|Card|... */
	private String setMpin(String[] f) {
		JsonObject a = account(f[6], f[20], f[21]);
		if (a == null) {
			return page(call("result", "This account is not registered on this device."));
		}
		String mobile = string(devices.get(f[6]), "mobile");
		String otp = otps.remove(mobile);
		if (otp == null || !otp.equals(credential(f[17]))) {
			return page(call("result", "Incorrect OTP. MPIN not set."));
		}
		mpins.put(f[21], sha256(credential(f[12])));
		return page(call("result", "MPIN set for " + string(a, "accntNo")));
	}

	/** PspCode|TxnId|geo|loc|ip|type|DeviceID|os|app|cap|Mcred(5)|NMcred(5)|CustID|AccID|... */
	private String changeMpin(String[] f) {
		JsonObject a = account(f[6], f[20], f[21]);
		String refused = a == null ? "This account is not registered on this device." : mpinRefusal(f[21], f[12]);
		if (refused != null) {
			return page(call("result", refused));
		}
		mpins.put(f[21], sha256(credential(f[17])));
		return page(call("result", "MPIN changed for " + string(a, "accntNo")));
	}

	/** PspCode|TxnId|geo|loc|ip|type|DeviceID|os|app|cap|Mcred(5)|CustID|AccID|... */
	private String balanceEnquiry(String[] f) {
		JsonObject a = account(f[6], f[15], f[16]);
		String refused = a == null ? "This account is not registered on this device." : mpinRefusal(f[16], f[12]);
		if (refused != null) {
			return page(call("result", refused));
		}
		return page(call("result", "Available balance in " + string(a, "accntNo") + ": INR " + balances.get(f[16])));
	}

	/**
	 * orderNo|payeeVA|merchantName|mcc|note|amount|currency|refUrl|deviceID|os|location|geocode|ip|type|app|
	 * capability|uniqueId|btMac|wifiMac|simSerial|txnId|minAmount|add1..add10 (in clear): a payment from
	 * another app's upi://pay link; the page offers the bound customer's accounts to pay from.
	 */
	private String payIntent(String[] f) {
		JsonObject customer = devices.get(f[8]);
		if (customer == null) {
			return page(call("result", "This device is not registered for UPI.") + ";"
					+ call("receipt", "NA|NA|NA|FAILURE|" + f[0]));
		}
		StringBuilder html = new StringBuilder("<h3>").append(html("Pay " + f[5] + " to " + f[2])).append("</h3>");
		for (JsonElement e : customer.getAsJsonArray("accounts")) {
			JsonObject a = e.getAsJsonObject();
			JsonObject p = new JsonObject();
			p.addProperty("trnRefNo", "TRN" + UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase());
			p.addProperty("npciRefNo", "NPCI" + String.format("%010d", random.nextInt(Integer.MAX_VALUE)));
			p.addProperty("accID", string(a, "accID"));
			p.addProperty("payeeName", f[2]);
			p.addProperty("payeeAddr", f[1]);
			p.addProperty("note", f[4]);
			p.addProperty("amount", f[5]);
			p.addProperty("orderNo", f[0]);
			p.addProperty("intent", true);
			if (!f[20].isEmpty() && !"null".equals(f[20])) {
				p.addProperty("txnId", f[20]);
			}
			payments.put(string(p, "trnRefNo"), payment(p, f[8]));
			html.append(button("Pay from " + string(a, "accntNo"), "mpin", line(string(p, "trnRefNo"),
					string(p, "npciRefNo"), string(p, "txnId"), f[2], f[4], f[5], string(customer, "mobile"),
					string(a, "accntNo"), string(a, "bankName"), f[7], string(a, "accID"), string(a, "custID"),
					string(customer, "vpa"), f[1], "NUM", "4")));
		}
		return "<html><body>" + html + "</body></html>";
	}

	/**
	 * The home page's send-money form (deviceID, accID, payeeAddr, amount): the payment is kept as the
	 * others are, and the page hands the screen's mpin bridge its line.
	 */
	private String sendMoney(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
		}
		JsonObject customer = devices.get(form.get("deviceID"));
		JsonObject a = account(form.get("deviceID"), null, form.get("accID"));
		if (a == null) {
			return page(call("result", "This account is not registered on this device."));
		}
		JsonObject p = new JsonObject();
		p.addProperty("trnRefNo", "TRN" + UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase());
		p.addProperty("npciRefNo", "NPCI" + String.format("%010d", random.nextInt(Integer.MAX_VALUE)));
		p.addProperty("accID", string(a, "accID"));
		p.addProperty("payeeName", form.get("payeeAddr"));
		p.addProperty("payeeAddr", form.get("payeeAddr"));
		p.addProperty("note", "Send money");
		p.addProperty("amount", form.get("amount"));
		payments.put(string(p, "trnRefNo"), payment(p, form.get("deviceID")));
		return page(call("mpin", line(string(p, "trnRefNo"), string(p, "npciRefNo"), string(p, "txnId"),
				string(p, "payeeName"), string(p, "note"), string(p, "amount"), string(customer, "mobile"),
				string(a, "accntNo"), string(a, "bankName"), "", string(a, "accID"), string(a, "custID"),
				string(customer, "vpa"), string(p, "payeeAddr"), "NUM", "4")));
	}

	/** A payment (submitMPIN or submitCollectMPIN) by its trnRefNo, from the device it was offered to. */
	private String pay(String trnRefNo, String deviceId, String mpin) {
		JsonObject p = payments.get(trnRefNo);
		if (p == null || !deviceId.equals(string(p, "deviceID"))) {
			return page(call("result", "Unknown transaction."));
		}
		if ("PENDING".equals(string(p, "status"))) {
			String accID = string(p, "accID");
			BigDecimal amount = new BigDecimal(string(p, "amount"));
			String code;
			if (mpinRefusal(accID, mpin) != null) {
				code = "ZM";
			} else if (!approveAll && !approved.contains(trnRefNo) && !approved.contains(string(p, "orderNo"))) {
				code = "U30";
			} else if (balances.get(accID).compareTo(amount) < 0) {
				code = "Z9";
			} else {
				balances.put(accID, balances.get(accID).subtract(amount));
				code = "00";
				p.addProperty("approvalRefNo", String.format("%06d", random.nextInt(1000000)));
			}
			p.addProperty("responseCode", code);
			p.addProperty("status", "00".equals(code) ? "SUCCESS" : "FAILURE");
		}
		String status = string(p, "status");
		if (p.has("intent")) {
			return page(call("receipt", string(p, "txnId") + "|" + string(p, "responseCode") + "|"
					+ (p.has("approvalRefNo") ? string(p, "approvalRefNo") : "NA") + "|" + status + "|"
					+ string(p, "orderNo")));
		}
		return page(call("result", "Payment of INR " + string(p, "amount") + " to " + string(p, "payeeName") + ": "
				+ status + " (" + string(p, "responseCode") + ")"));
	}

	private JsonObject payment(JsonObject p, String deviceId) {
		p.addProperty("deviceID", deviceId);
		p.addProperty("status", "PENDING");
		if (!p.has("txnId")) {
			p.addProperty("txnId", txnId());
		}
		return p;
	}

	/** The account with this id (and customer id, when given) of the customer bound to the device. */
	private JsonObject account(String deviceId, String custID, String accID) {
		JsonObject customer = devices.get(deviceId);
		for (JsonElement e : customer != null ? customer.getAsJsonArray("accounts") : new JsonArray()) {
			if (accID.equals(string(e, "accID")) && (custID == null || custID.equals(string(e, "custID")))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Why the MPIN credential is refused for the account, or null when it is the account's MPIN. */
	private String mpinRefusal(String accID, String credValue) {
		String kept = mpins.get(accID);
		if (kept == null) {
			return "MPIN not set. Please set your MPIN first.";
		}
		return kept.equals(sha256(credential(credValue))) ? null : "Incorrect MPIN.";
	}

	/** A credential's data value: Base64 (line-wrapped) of the CL's encryptedBase64String. */
	private static String credential(String dataValue) {
		try {
			String block = new String(Base64.getMimeDecoder().decode(dataValue), StandardCharsets.UTF_8);
			return new String(Base64.getMimeDecoder().decode(block), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	private static String sha256(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : new CryptLib().SHA256(text)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private byte[] randomBytes(int n) {
		byte[] bytes = new byte[n];
		random.nextBytes(bytes);
		return bytes;
	}

	private static String txnId() {
		return "HDF" + UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	/** A bridge argument: the fields joined by "|" and encrypted as the app decrypts them. */
	private static String line(String... fields) {
		return new EncUtil().encmsg(String.join("|", Arrays.asList(fields)));
	}

	private static String call(String method, String arg) {
		return "Android." + method + "('" + arg.replace("\\", "\\\\").replace("'", "\\'") + "')";
	}

	private static String button(String label, String method, String arg) {
		return "<button onclick=\"" + call(method, arg) + "\">" + html(label) + "</button>";
	}

	private static String page(String script) {
		return "<html><body><script>" + script + ";</script></body></html>";
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String string(JsonElement o, String key) {
		JsonElement e = o != null ? o.getAsJsonObject().get(key) : null;
		return e != null && !e.isJsonNull() ? e.getAsString() : null;
	}
}
