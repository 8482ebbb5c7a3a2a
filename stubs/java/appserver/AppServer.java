/*
 * Stand-in for the app's server, which is not available here: a small HTTP server on localhost:8090 that answers
 * the app's requests (/user, /locations, /profile, /code, /reward, /referer) from state kept in memory (users by
 * device id, their invite codes and referrers, the sale codes handed out). Locations come from stubs/locations.json.
 * Every request is a GET with data=<Base64url of a URL-encoded query string>. Run alone with main(), or start()/stop().
 */
package appserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

/** In-memory stand-in for the app server (see the comment above). */
public class AppServer {
    public static final int PORT = 8090;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Random RANDOM = new Random();
    private static HttpServer server;
    private static final Map<String, User> users = new LinkedHashMap<>(); // by device id
    private static final Map<String, Integer> sales = new HashMap<>();    // sale code -> percent, 0 once used

    private static class User { String scode, sreferer, refererTime; }

    public static synchronized void start() {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (IOException e) {
            throw new RuntimeException("AppServer can't listen on port " + PORT, e);
        }
        server.createContext("/", new HttpHandler() {
            @Override public void handle(HttpExchange ex) throws IOException { AppServer.handle(ex); }
        });
        server.setExecutor(null); // the default one: requests are handled in turn on the server's thread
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
        System.out.println("AppServer listening on http://localhost:" + PORT + "/");
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), reply;
        Map<String, String> q = decode(ex.getRequestURI().getRawQuery());
        int status = 200;
        synchronized (AppServer.class) {
            if (!"GET".equals(ex.getRequestMethod())) { status = 405; reply = error("Method not allowed"); }
            else if (!path.matches("/(user|locations|profile|code|reward|referer)")) { status = 404; reply = error("Not found"); }
            else if (q == null || q.get("device") == null) reply = error("Bad request");
            else try {
                reply = answer(path.substring(1), q, user(q.get("device")));
            } catch (IOException | RuntimeException e) { status = 500; reply = error("Server error: " + e); }
        }
        byte[] body = reply.getBytes(UTF8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static String answer(String path, Map<String, String> q, User user) throws IOException {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("error", 0);
        if (path.equals("user")) {
            r.put("scode", user.scode);
            r.put("sreferer", user.sreferer);
            r.put("rewardedVideo", true);
        } else if (path.equals("locations")) {
            return new String(Files.readAllBytes(locationsFile().toPath()), UTF8);
        } else if (path.equals("profile")) {
            for (JsonElement group : GSON.fromJson(answer("locations", q, user), JsonObject.class).getAsJsonArray("data")) {
                for (JsonElement e : group.getAsJsonObject().getAsJsonArray("data")) {
                    JsonObject l = e.getAsJsonObject();
                    if (!l.get("countryShort").getAsString().equalsIgnoreCase(q.get("country"))) continue;
                    r.put("profile", "client\ndev tun\nproto udp\nremote " + l.get("server").getAsString() + " " + l.get("port").getAsInt()
                            + "\nresolv-retry infinite\nnobind\npersist-key\npersist-tun\nverb 3\n");
                    return GSON.toJson(r);
                }
            }
            return error("Location " + q.get("country") + " is not available");
        } else if (path.equals("code")) {
            String code = q.get("code") == null ? "" : q.get("code").trim().toUpperCase(Locale.US);
            Integer sale = sales.get(code);
            if (code.isEmpty()) return error("Please enter a code");
            if (sale != null && sale == 0) return error("This sale code has already been used");
            if (sale != null) {
                sales.put(code, 0);
                r.put("sale", sale);
                return GSON.toJson(r);
            }
            if (code.equals(user.scode)) return error("You can't enter your own code");
            if (!scodeTaken(code)) return error("Code " + code + " is not valid");
            if (user.sreferer != null) return error("You have already entered a friend code");
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            user.sreferer = code;
            user.refererTime = iso.format(new Date());
            r.put("sale", 0);
            r.put("message", "Friend code accepted");
        } else if (path.equals("reward")) {
            int amount = 0;
            try { amount = (int) Double.parseDouble(q.get("amount")); } catch (RuntimeException ignored) { }
            if ("2".equals(q.get("type"))) {
                String code = newCode(8);
                int sale = amount >= 50 ? 50 : 20;
                sales.put(code, sale);
                r.put("type", 2);
                r.put("desc", "You won a " + sale + "% sale code: " + code);
                r.put("code", code);
            } else {
                r.put("type", 1);
                r.put("desc", "You won " + amount + " MB of free traffic");
                r.put("traffic", amount * 1024L * 1024L);
            }
        } else { // referer: the users who entered this user's invite code
            List<Map<String, String>> friends = new ArrayList<>();
            for (User u : users.values()) {
                if (!user.scode.equals(u.sreferer)) continue;
                Map<String, String> f = new LinkedHashMap<>();
                f.put("code", u.scode);
                f.put("time", u.refererTime);
                friends.add(f);
            }
            r.put("data", Collections.singletonList(Collections.singletonMap("data", friends)));
        }
        return GSON.toJson(r);
    }

    /** Decodes {@code data=<Base64url of a URL-encoded query>} into its pairs; null when missing or undecodable. */
    private static Map<String, String> decode(String rawQuery) {
        try {
            String data = parse(rawQuery).get("data");
            return data == null ? null : parse(new String(Base64.getUrlDecoder().decode(data.trim()), UTF8));
        } catch (RuntimeException | IOException e) {
            return null;
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    /** The user of a device id, created on first sight with a fresh invite code. */
    private static User user(String device) {
        User u = users.get(device);
        if (u == null) { u = new User(); u.scode = newCode(6); users.put(device, u); }
        return u;
    }

    private static boolean scodeTaken(String code) {
        for (User u : users.values()) if (code.equals(u.scode)) return true;
        return false;
    }

    private static String newCode(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", code;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
            code = sb.toString();
        } while (scodeTaken(code) || sales.containsKey(code));
        return code;
    }

    /** stubs/locations.json in the working directory (the repo root under Maven) or the nearest folder above it. */
    private static File locationsFile() throws IOException {
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/locations.json");
            if (f.isFile()) return f;
        }
        throw new IOException("stubs/locations.json not found");
    }

    private static String error(String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("error", 1);
        r.put("message", message);
        return GSON.toJson(r);
    }
}
