/*
 * Stand-in for the app's server: HTTP on localhost:8090 answering /user, /locations, /profile, /code, /reward and
 * /referer from state kept in memory. Requests but /locations carry data=<Base64url of a URL-encoded query>.
 */
package appserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.*;

public class AppServer {
	private static final Gson GSON = new GsonBuilder().serializeNulls().create();
	private static final Random RANDOM = new Random();
	private static final Map<String, User> users = new LinkedHashMap<>(); // by device id
	private static final Map<String, Integer> sales = new HashMap<>(); // unused sale code -> percent
	private static HttpServer server;

	private static class User {
		String scode, sreferer, time;
	}

	public static synchronized void start() {
		if (server != null) return;
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8090), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// No executor: requests are handled one at a time on the server's thread, so the state needs no lock.
		server.createContext("/", AppServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server == null) return;
		server.stop(0);
		server = null;
		users.clear();
		sales.clear();
	}

	public static void main(String[] args) {
		start();
		System.out.println("AppServer listening on http://localhost:8090/");
	}

	private static void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String reply;
		try {
			reply = answer(ex.getRequestURI());
			if (reply == null) {
				status = 404;
				reply = error("Not found");
			}
		} catch (Exception e) {
			status = 500;
			reply = error(e.toString());
		}
		byte[] body = reply.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String answer(URI uri) throws IOException {
		String path = uri.getPath();
		if (!path.matches("/(user|locations|profile|code|reward|referer)")) return null;
		if (path.equals("/locations")) return locations(); // the app asks for it without data
		Map<String, String> q;
		try {
			q = parse(new String(Base64.getUrlDecoder().decode(parse(uri.getRawQuery()).get("data")), "UTF-8"));
		} catch (RuntimeException e) {
			return error("Bad request");
		}
		String device = q.get("device");
		if (device == null) return error("Bad request");
		User user = users.get(device);
		if (user == null) {
			users.put(device, user = new User());
			user.scode = newCode(6);
		}
		if (path.equals("/user")) {
			return json("error", 0, "scode", user.scode, "sreferer", user.sreferer, "rewardedVideo", true);
		} else if (path.equals("/profile")) {
			for (JsonElement group : GSON.fromJson(locations(), JsonObject.class).getAsJsonArray("data")) {
				for (JsonElement e : group.getAsJsonObject().getAsJsonArray("data")) {
					JsonObject l = e.getAsJsonObject();
					if (l.get("countryShort").getAsString().equalsIgnoreCase(q.get("country"))) {
						return json("error", 0, "profile", "client\ndev tun\nproto udp\nremote " + l.get("server").getAsString()
								+ " " + l.get("port").getAsInt() + "\nresolv-retry infinite\nnobind\npersist-key\npersist-tun\nverb 3\n");
					}
				}
			}
			return error("Location " + q.get("country") + " is not available");
		} else if (path.equals("/code")) {
			String code = q.getOrDefault("code", "").trim().toUpperCase(Locale.US);
			Integer sale = sales.remove(code);
			if (sale != null) return json("error", 0, "sale", sale);
			if (code.equals(user.scode) || user.sreferer != null || !isScode(code)) return error("Invalid code");
			user.sreferer = code;
			user.time = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
			return json("error", 0, "sale", 0, "message", "Friend code accepted");
		} else if (path.equals("/reward")) {
			int amount = (int) Double.parseDouble(q.getOrDefault("amount", "0"));
			if (!"2".equals(q.get("type"))) {
				return json("error", 0, "type", 1, "desc", "You won " + amount + " MB of free traffic", "traffic", amount * 1024L * 1024L);
			}
			String code = newCode(8);
			int sale = amount >= 50 ? 50 : 20;
			sales.put(code, sale);
			return json("error", 0, "type", 2, "desc", "You won a " + sale + "% sale code: " + code, "code", code);
		}
		JsonArray friends = new JsonArray();
		for (User u : users.values()) {
			if (!user.scode.equals(u.sreferer)) continue;
			JsonObject friend = new JsonObject();
			friend.addProperty("code", u.scode);
			friend.addProperty("time", u.time);
			friends.add(friend);
		}
		return json("error", 0, "data", Collections.singletonList(Collections.singletonMap("data", friends)));
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> m = new HashMap<>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return m;
	}

	private static String locations() throws IOException {
		return new String(Files.readAllBytes(Paths.get("stubs/locations.json")), "UTF-8");
	}

	private static boolean isScode(String code) {
		for (User u : users.values()) if (code.equals(u.scode)) return true;
		return false;
	}

	private static String newCode(int length) {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", code = "";
		while (code.length() < length) code += chars.charAt(RANDOM.nextInt(chars.length()));
		return isScode(code) || sales.containsKey(code) ? newCode(length) : code;
	}

	private static String json(Object... keysAndValues) {
		Map<Object, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) m.put(keysAndValues[i], keysAndValues[i + 1]);
		return GSON.toJson(m);
	}

	private static String error(String message) {
		return json("error", 1, "message", message);
	}
}
