// Stand-in for the Weltaren offer-wall SDK's server, which is not to be had: a small working HTTP server on
// 127.0.0.1 (config, localisation, assets zip, offers, popups, counts, points ledger, sponsored-by, closed-offer
// reports, support/terms/privacy and offer pages, images). Every answer is computed from the data files in
// stubs/resources/standin/ and from the request.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves one loopback HTTP endpoint where each request goes through serve, which logs the path and
 * raw query, and then route picks a handler by path: config and localisation texts, the prebuilt
 * assets zip, images, HTML pages and, for appIds found in apps.json, the api endpoints. Handler
 * threads share static state: the config template, the apps JSON with {host} already filled in,
 * the zip built once in start, the credit ledger, and the request and closed-report logs. start
 * must run before any request is answered, since route reads host and the loaded data.
 */
public class WeltarenStandInServer {

	private static final Pattern CONFIG = Pattern.compile("/SDK/Android/[^/]+/android_config_(live|staging)\\.php");
	private static final Pattern API = Pattern.compile("(/staging)?/api/(.+)");
	private static final String JSON = "application/json; charset=utf-8";
	private static final String HTML = "text/html; charset=utf-8";

	private static String host;
	private static String configTemplate;
	private static JSONObject apps;
	private static byte[] assetsZip;
	private static volatile boolean refuseConfig = false;
	private static volatile boolean pointsNotYet = false;

	/** Credits due per "appId clientId", paid out (and cleared) by the points endpoint. */
	private static final Map<String, Double> ledger = new HashMap<String, Double>();
	private static final List<String> closed = Collections.synchronizedList(new ArrayList<String>());
	private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/** Starts the server once, sets the system property "weltaren.config.host" and returns "http://127.0.0.1:PORT". */
	public static synchronized String start() {
		if (host == null) {
			try {
				final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
				String h = "http://127.0.0.1:" + server.getAddress().getPort();
				configTemplate = text("config.json");
				apps = new JSONObject(text("apps.json").replace("{host}", h));
				assetsZip = zip(new JSONObject(configTemplate).getJSONArray("asset_list_key"));
				server.createContext("/", ex -> serve(ex));
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "standin-server");
					t.setDaemon(true);
					return t;
				}));
				// started from a daemon thread, so the server's dispatcher thread is a daemon too and a run can exit
				Thread starter = new Thread(server::start);
				starter.setDaemon(true);
				starter.start();
				// host is assigned only after server.start has returned, so a failed attempt
				// leaves host null and the next call to start tries again.
				starter.join();
				host = h;
			} catch (Exception e) {
				throw new IllegalStateException("stand-in server did not start", e);
			}
		}
		System.setProperty("weltaren.config.host", host);
		return host;
	}

	/** A test's own switch: while true, both config paths answer 503. */
	public static void refuseConfig(boolean refuse) {
		refuseConfig = refuse;
	}

	/** A test's own switch: while true, the points endpoint answers 0 ("not yet, keep trying") and pays nothing out. */
	public static void pointsNotYet(boolean notYet) {
		pointsNotYet = notYet;
	}

	/** The raw query strings of the closed-offer reports received so far. */
	public static List<String> closedReports() {
		synchronized (closed) {
			return new ArrayList<String>(closed);
		}
	}

	/** Every request received so far, as path or path?rawQuery. */
	public static List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	private static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String raw = ex.getRequestURI().getRawQuery();
		requests.add(raw == null ? path : path + "?" + raw);
		try {
			route(ex, path, raw, query(raw));
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private static void route(HttpExchange ex, String path, String raw, Map<String, String> q) throws Exception {
		Matcher m;
		if ((m = CONFIG.matcher(path)).matches()) {
			if (refuseConfig) {
				send(ex, 503, "text/plain", "config refused");
			} else {
				String stage = m.group(1).equals("staging") ? "/staging" : "";
				send(ex, 200, JSON, configTemplate.replace("{host}", host).replace("{stage}", stage));
			}
		} else if (path.startsWith("/localisation/")) {
			String locale = path.substring("/localisation/".length());
			String body = locale.matches("[A-Za-z]+([_-][A-Za-z]+)?") ? text("localisation/" + locale + ".json") : null;
			if (body == null && locale.matches("[A-Za-z]+[_-][A-Za-z]+")) {
				body = text("localisation/" + locale.split("[_-]")[0] + ".json"); // en_US -> en
			}
			send(ex, body == null ? 404 : 200, body == null ? "text/plain" : JSON, body == null ? "unknown locale" : body);
		} else if (path.equals("/assets/android_assets.zip")) {
			send(ex, 200, "application/zip", assetsZip);
		} else if (path.startsWith("/img/")) {
			String name = path.substring("/img/".length());
			byte[] png = name.matches("[\\w-]+\\.png") ? bytes("img/" + name) : null;
			if (png == null) {
				send(ex, 404, "text/plain", "no such image");
			} else {
				send(ex, 200, "image/png", png);
			}
		} else if (path.startsWith("/offer/")) {
			JSONObject offer = findOffer(path.substring("/offer/".length()));
			if (offer == null) {
				send(ex, 404, "text/plain", "no such offer");
			} else {
				send(ex, 200, HTML, page(offer.getString("title"), "<p>" + esc(offer.getString("description"))
						+ "</p><p>Price: " + esc(offer.getString("price")) + "</p><p>Reward: "
						+ number(offer.getDouble("credits")) + "</p>"));
			}
		} else if (path.equals("/support")) {
			send(ex, 200, HTML, page("Support", "<p>App: " + esc(arg(q, "appId")) + "</p><p>Client: "
					+ esc(arg(q, "clientId")) + "</p><p>Tell us what went wrong with your reward.</p>"));
		} else if (path.equals("/terms")) {
			send(ex, 200, HTML, page("Terms of Service", "<p>Rewards are granted once the advertiser confirms the offer.</p>"));
		} else if (path.equals("/privacy")) {
			send(ex, 200, HTML, page("Privacy Policy", "<p>We keep your advertising id and client id to credit your rewards.</p>"));
		} else if ((m = API.matcher(path)).matches()) {
			JSONObject app = apps.optJSONObject(arg(q, "appId"));
			if (app == null) {
				send(ex, 404, "text/plain", "unknown app");
			} else {
				api(ex, m.group(2), raw, q, app);
			}
		} else {
			send(ex, 404, "text/plain", "not found");
		}
	}

	private static void api(HttpExchange ex, String endpoint, String raw, Map<String, String> q, JSONObject app) throws Exception {
		String appId = arg(q, "appId");
		String clientId = arg(q, "clientId");
		JSONObject out = new JSONObject();
		if (endpoint.equals("offers") || endpoint.equals("popup")) {
			out.put("offers", offers(app, arg(q, "adType")));
			for (String key : new String[] {"creditsSingular", "creditsPlural", "isForAccumulation", "accumulatedBalance", "accumDescText"}) {
				if (app.has(key)) {
					out.put(key, app.get(key));
				}
			}
			out.put("creditsUrlImg", app.getString("creditsUrlImg").substring("http:".length())); // protocol-relative
		} else if (endpoint.equals("count/offers") || endpoint.equals("count/popups")) {
			out.put("count", offers(app, arg(q, "adType")).length());
		} else if (endpoint.equals("points")) {
			boolean notYet = pointsNotYet;
			Double due;
			synchronized (ledger) {
				due = notYet ? null : ledger.remove(appId + " " + clientId);
			}
			// There are three outcomes: "0" while the switch is on, "-1" when the ledger held
			// nothing for this appId and clientId, and otherwise the amount just removed. For
			// example, conversions worth 12.5 and 50 give "62.5" once, then "-1".
			String points = notYet ? "0" : due == null ? "-1" : number(due);
			out.put("points", points);
			// The hash is MD5, as lowercase hex, over appId, clientId, the points text and the
			// app's secret joined with no separators.
			out.put("hash", md5(appId + clientId + points + app.getString("secret")));
		} else if (endpoint.equals("conversion")) {
			JSONObject offer = offerIn(app, arg(q, "offerId"));
			if (offer == null) {
				send(ex, 404, "text/plain", "no such offer for this app");
				return;
			}
			double credits = offer.getDouble("credits");
			synchronized (ledger) {
				Double due = ledger.get(appId + " " + clientId);
				ledger.put(appId + " " + clientId, (due == null ? 0 : due) + credits);
			}
			out.put("credited", credits);
		} else if (endpoint.equals("sponsoredby")) {
			JSONObject sponsor = app.optJSONObject("sponsoredBy");
			out = sponsor == null ? out : sponsor;
		} else if (endpoint.equals("closed")) {
			closed.add(raw);
			out.put("ok", true);
		} else {
			send(ex, 404, "text/plain", "not found");
			return;
		}
		send(ex, 200, JSON, out.toString());
	}

	/** The app's offers, only those of adType (an ordinal) when one is given. */
	private static JSONArray offers(JSONObject app, String adType) throws Exception {
		JSONArray all = app.getJSONArray("offers");
		JSONArray result = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (adType.isEmpty() || adType.equals(String.valueOf(all.getJSONObject(i).getInt("type")))) {
				result.put(all.getJSONObject(i));
			}
		}
		return result;
	}

	private static JSONObject findOffer(String id) throws Exception {
		JSONObject offer = null;
		for (Iterator<String> it = apps.keys(); offer == null && it.hasNext();) {
			offer = offerIn(apps.getJSONObject(it.next()), id);
		}
		return offer;
	}

	private static JSONObject offerIn(JSONObject app, String id) throws Exception {
		JSONArray offers = app.getJSONArray("offers");
		for (int i = 0; i < offers.length(); i++) {
			if (offers.getJSONObject(i).getString("id").equals(id)) {
				return offers.getJSONObject(i);
			}
		}
		return null;
	}

	private static Map<String, String> query(String raw) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return q;
	}

	private static String arg(Map<String, String> q, String name) {
		String value = q.get(name);
		return value == null ? "" : value;
	}

	/** "50" for whole numbers, "12.5" otherwise: Double.valueOf parses both. */
	private static String number(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}

	private static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] zip(JSONArray names) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		for (int i = 0; i < names.length(); i++) {
			byte[] data = bytes("assets/" + names.getString(i));
			if (data == null) {
				throw new IOException("asset missing: " + names.getString(i));
			}
			zip.putNextEntry(new ZipEntry(names.getString(i)));
			zip.write(data);
			zip.closeEntry();
		}
		zip.close();
		return out.toByteArray();
	}

	private static byte[] bytes(String name) throws IOException {
		InputStream in = WeltarenStandInServer.class.getResourceAsStream("/standin/" + name);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static String text(String name) throws IOException {
		byte[] data = bytes(name);
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
