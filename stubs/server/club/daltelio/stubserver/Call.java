package club.daltelio.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One request as the routes see it: method, path, query, body, cookies, the signed-in user, and the
 * cookies the answer will set. Parameters are looked up in the query first, then in the JSON body.
 */
public final class Call {
    public final StubServer server;
    public final Store store;
    public final String method;
    public final String path;
    public final Map<String, String> query = new HashMap<>();
    public final Map<String, String> cookies = new HashMap<>();
    public final byte[] rawBody;
    public final String body;
    final List<String> setCookies = new ArrayList<>();
    private final HttpExchange exchange;
    private JsonElement json;

    Call(StubServer server, HttpExchange ex, String path) throws IOException {
        this.server = server;
        this.store = server.store;
        this.exchange = ex;
        this.method = ex.getRequestMethod();
        this.path = path;
        this.rawBody = ex.getRequestBody().readAllBytes();
        this.body = new String(rawBody, StandardCharsets.UTF_8);
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(decode(k), decode(v));
            }
        }
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The base URL the client used to reach us, e.g. "http://127.0.0.1:PORT/". */
    public String base() {
        String host = header("Host");
        return host == null ? server.getBaseUrl() : "http://" + host + "/";
    }

    /** The body as JSON (JsonNull when empty or not JSON). A JSON string body stays a JsonPrimitive. */
    public JsonElement json() {
        if (json == null) {
            try {
                json = body.isBlank() ? JsonNull.INSTANCE : JsonParser.parseString(body);
            } catch (RuntimeException e) {
                json = JsonNull.INSTANCE;
            }
        }
        return json;
    }

    public JsonObject obj() {
        return json().isJsonObject() ? json().getAsJsonObject() : new JsonObject();
    }

    /** The first of the names found in the query or the body, as text; null if none. */
    public String str(String... names) {
        for (String n : names) {
            if (query.containsKey(n)) return query.get(n);
            JsonElement e = obj().get(n);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return null;
    }

    public long num(long fallback, String... names) {
        String s = str(names);
        if (s == null || s.isBlank()) return fallback;
        try {
            return (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw StubServer.ApiError.business(400, "bad number for " + names[0] + ": " + s);
        }
    }

    /** The session token: the Authorization header, else the Authorization or jwt cookie. */
    public String token() {
        String t = header("Authorization");
        if (t == null || t.isEmpty()) t = cookies.get("Authorization");
        if (t == null || t.isEmpty()) t = cookies.get("jwt");
        return t == null || t.isEmpty() ? null : t;
    }

    /** The signed-in user, or null. */
    public Store.User user() {
        String t = token();
        Long uid = t == null ? null : store.sessions.get(t);
        return uid == null ? null : store.users.get(uid);
    }

    public Store.User requireUser() {
        Store.User u = user();
        if (u == null) throw new StubServer.ApiError(401, 401, "Please log in first");
        return u;
    }

    public long viewerId() {
        Store.User u = user();
        return u == null ? 0 : u.uid;
    }

    /** Opens a session for the user and sets the cookies the app sends back on later calls. */
    public String signIn(Store.User u) {
        String token = store.openSession(u.uid);
        setCookie("Authorization", token);
        setCookie("r_uid", String.valueOf(u.uid));
        return token;
    }

    public void signOut() {
        String t = token();
        if (t != null) store.sessions.remove(t);
        setCookies.add("Authorization=; Path=/; Max-Age=0");
        setCookies.add("r_uid=; Path=/; Max-Age=0");
    }

    public void setCookie(String name, String value) {
        setCookies.add(name + "=" + value + "; Path=/");
    }
}
