// Starts the stand-ins for the three HTTP services the app reaches (ApiServer, ClientAppServer,
// CacsServer) on loopback, all three fed from the seed data in stubs-seed.json.
package com.elvalix.android.stubs;

import com.elvalix.android.apisdk.models.ClientApplication;
import com.elvalix.android.apisdk.models.EventCDR;
import com.elvalix.android.apisdk.models.EventLeader;
import com.elvalix.android.apisdk.models.EventParticipant;
import com.elvalix.android.apisdk.models.EventReminder;
import com.elvalix.android.apisdk.models.EventReminderMethod;
import com.elvalix.android.apisdk.models.EventTransaction;
import com.elvalix.android.apisdk.models.WPAppAccount;
import com.elvalix.android.apisdk.models.WPApplication;
import com.elvalix.android.apisdk.models.WPLogin;
import com.elvalix.android.apisdk.models.eEventFrequency;
import com.elvalix.android.contexcacssdk.models.Bridge;
import com.elvalix.android.contexcacssdk.models.CASConference;
import com.elvalix.android.contexcacssdk.models.CASParty;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServers {

	/** Dates the apisdk requests and string fields carry. */
	static final String EVENT_DATE_FORMAT = "MM/dd/yyyy hh:mm:ss a";
	/** Dates the apisdk reads from Date fields (GsonDateDeserializer). */
	static final String WIRE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	static final Gson GSON = new GsonBuilder()
			.registerTypeAdapter(Date.class, (JsonSerializer<Date>) (d, t, c) -> new JsonPrimitive(new SimpleDateFormat(WIRE_DATE_FORMAT).format(d)))
			.registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (e, t, c) -> {
				Date d = parseDate(e.getAsString());
				if (d == null) throw new JsonParseException("bad date " + e);
				return d;
			})
			.create();

	private static StubServers sForTests;

	public final String apiUrl;
	public final String clientAppUrl;
	public final String cacsUrl;
	private final HttpServer[] mServers;

	private StubServers(HttpServer api, HttpServer clientApp, HttpServer cacs) throws IOException {
		mServers = new HttpServer[] { api, clientApp, cacs };
		apiUrl = url(api, "/api/");
		clientAppUrl = url(clientApp, "/clientapp/");
		cacsUrl = url(cacs, "/cacs/");
		Seed seed = Seed.load(apiUrl);
		new ApiServer(api, seed);
		new ClientAppServer(clientApp, apiUrl, seed);
		new CacsServer(cacs, seed);
		for (HttpServer s : mServers) s.start();
	}

	/** Starts the three stand-ins on the given loopback ports (0 picks a free one). */
	public static StubServers start(int apiPort, int clientAppPort, int cacsPort) throws IOException {
		return new StubServers(bind(apiPort), bind(clientAppPort), bind(cacsPort));
	}

	/** Starts the stand-ins once per class loader on free ports and points the SDK settings at them. */
	public static synchronized StubServers startForTests() throws IOException {
		if (sForTests == null) {
			sForTests = start(0, 0, 0);
			System.setProperty("clientappsdk.url", sForTests.clientAppUrl);
			System.setProperty("contexcacssdk.url", sForTests.cacsUrl);
		}
		return sForTests;
	}

	public void stop() {
		for (HttpServer s : mServers) s.stop(0);
	}

	/** Usage: StubServers [apiPort clientAppPort cacsPort], by default 8181 8182 8183. */
	public static void main(String[] args) throws IOException {
		StubServers s = start(port(args, 0, 8181), port(args, 1, 8182), port(args, 2, 8183));
		System.out.println("API server (apisdk):                   " + s.apiUrl);
		System.out.println("Client-app service (clientappsdk.url): " + s.clientAppUrl);
		System.out.println("CACS service (contexcacssdk.url):      " + s.cacsUrl);
	}

	private static int port(String[] args, int i, int def) {
		return args.length > i ? Integer.parseInt(args[i]) : def;
	}

	private static HttpServer bind(int port) throws IOException {
		return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
	}

	private static String url(HttpServer s, String path) {
		return "http://127.0.0.1:" + s.getAddress().getPort() + path;
	}

	// ---------- seed data ----------

	/** A login with its password, the API access it is handed and its accounts by application id. */
	static class SeedLogin {
		WPLogin Login;
		String AccessId;
		String AccessKey;
		Map<String, WPAppAccount[]> Accounts;
	}

	/** An event with what the event record itself does not carry. */
	static class SeedEvent {
		String LeaderId;
		eEventFrequency ConfFrequency;
		int PeriodDays;   // > 0 for a recurring master
		int Occurrences;
		EventTransaction Event;
	}

	static class SeedConference {
		CASConference Conference;
		List<CASParty> Parties;
	}

	static class Seed {
		List<WPApplication> Applications;
		List<SeedLogin> Logins;
		List<EventLeader> Leaders;
		List<EventParticipant> Participants;
		List<EventReminderMethod> ReminderMethods;
		List<SeedEvent> Events;
		List<EventReminder> Reminders;
		List<EventCDR> CallRecords;
		List<ClientApplication> ClientApplications;
		List<Bridge> Bridges;
		List<SeedConference> Conferences;
		/** AccessId to AccessKey, for every access the client-app service handed out. */
		final Map<String, String> accessKeys = new ConcurrentHashMap<>();

		static Seed load(String apiUrl) throws IOException {
			try (InputStream in = StubServers.class.getResourceAsStream("/stubs-seed.json")) {
				JsonElement tree = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
				Seed seed = GSON.fromJson(resolve(tree, apiUrl), Seed.class);
				for (SeedLogin l : seed.Logins) seed.accessKeys.put(l.AccessId, l.AccessKey);
				return seed;
			}
		}

		/** By login name or e-mail (the Login screen's verify mode signs in with the e-mail). */
		SeedLogin login(String loginName) {
			for (SeedLogin l : Logins) {
				if (l.Login.LoginName.equalsIgnoreCase(loginName) || l.Login.Email.equalsIgnoreCase(loginName)) return l;
			}
			return null;
		}
	}

	private static final Pattern RELATIVE_DATE = Pattern.compile("day([+-]\\d+) (\\d{1,2}):(\\d{2})(?::(\\d{2}))?");

	/** Turns "day+N HH:mm[:ss]" into a date N days from today and "web/..." into a URL on the API server. */
	private static JsonElement resolve(JsonElement e, String apiUrl) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(resolve(en.getValue(), apiUrl));
		} else if (e.isJsonArray()) {
			for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, resolve(e.getAsJsonArray().get(i), apiUrl));
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			String s = e.getAsString();
			Matcher m = RELATIVE_DATE.matcher(s);
			if (m.matches()) {
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1).replace("+", "")));
				c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(2)));
				c.set(Calendar.MINUTE, Integer.parseInt(m.group(3)));
				c.set(Calendar.SECOND, m.group(4) == null ? 0 : Integer.parseInt(m.group(4)));
				c.set(Calendar.MILLISECOND, 0);
				return new JsonPrimitive(formatDate(c.getTime()));
			}
			if (s.startsWith("web/")) return new JsonPrimitive(apiUrl + s);
		}
		return e;
	}

	// ---------- helpers shared by the stand-ins ----------

	static String formatDate(Date d) {
		return new SimpleDateFormat(EVENT_DATE_FORMAT, Locale.US).format(d);
	}

	/** Reads the request date formats (US or default locale) and the wire format; null if none fits. */
	static Date parseDate(String s) {
		if (s == null) return null;
		for (SimpleDateFormat f : new SimpleDateFormat[] { new SimpleDateFormat(EVENT_DATE_FORMAT, Locale.US),
				new SimpleDateFormat(EVENT_DATE_FORMAT), new SimpleDateFormat(WIRE_DATE_FORMAT), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") }) {
			try {
				f.setLenient(false);
				return f.parse(s);
			} catch (ParseException e) {
				// try the next format
			}
		}
		return null;
	}

	/** A deep copy through JSON. */
	static <T> T copy(T o, Class<T> type) {
		return GSON.fromJson(GSON.toJsonTree(o, type), type);
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Decoded query parameters in order; a value may hold '=' (CACS "q=bill=..."). */
	static Map<String, String> query(String rawQuery) {
		Map<String, String> q = new LinkedHashMap<>();
		if (rawQuery == null) return q;
		for (String pair : rawQuery.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			q.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
		}
		return q;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IOException | IllegalArgumentException e) {
			return s;
		}
	}

	static String body(HttpExchange ex) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Sends a body, or none when text is null. */
	static void send(HttpExchange ex, int status, String contentType, String text) throws IOException {
		if (text == null) {
			ex.sendResponseHeaders(status, -1);
		} else {
			byte[] b = text.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
			ex.sendResponseHeaders(status, b.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b);
			}
		}
		ex.close();
	}

	static void sendJson(HttpExchange ex, int status, Object o) throws IOException {
		send(ex, status, "application/json", o instanceof JsonElement ? o.toString() : GSON.toJson(o));
	}

	/** The body as a JSON object, empty when it is none. */
	static JsonObject obj(String json) {
		JsonElement e = JsonParser.parseString(json);
		return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}
}
