package club.daltelio.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's HTTP backend (app host, tracking hosts and the GraphQL login endpoint
 * {@code node-api/v1/app/}), which cannot be reached from here. It serves every base URL the app
 * uses from one port on 127.0.0.1, by path, and keeps all its data in memory in {@link Store}:
 * what one call stores, later calls return.
 *
 * <pre>
 * StubServer server = new StubServer().start();
 * String base = server.getBaseUrl();   // "http://127.0.0.1:PORT/"
 * server.store.trackerEvents("trace"); // what the tracker uploaded
 * server.stop();
 * </pre>
 */
public final class StubServer {

    /** A handler for one path. It returns the answer's JSON (or a {@link Reply}); it may throw {@link ApiError}. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** Everything the server knows; tests may read and change it. */
    public final Store store = new Store();

    private final Map<String, Route> routes = new HashMap<>();
    private final List<String> served = new CopyOnWriteArrayList<>();
    private final List<String> hosts = new CopyOnWriteArrayList<>();
    private HttpServer http;
    private ExecutorService executor;

    public StubServer() {
        StartRoutes.install(this);
        GraphQl.install(this);
        SnsRoutes.install(this);
        MoreSnsRoutes.install(this);
        MessageRoutes.install(this);
        OtherRoutes.install(this);
        PayRoutes.install(this);
    }

    /** Registers a handler; the path is written without leading slash, e.g. "abtest/index". */
    public void route(String path, Route route) {
        routes.put(normalize(path), route);
    }

    /** The handler registered for a path, or null. */
    public Route routeAt(String path) {
        return routes.get(normalize(path));
    }

    /** Starts on 127.0.0.1 with a free port. */
    public synchronized StubServer start() {
        if (http != null) return this;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not bind 127.0.0.1", e);
        }
        executor = Executors.newFixedThreadPool(8);
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        System.out.println("[stub-server] listening on " + getBaseUrl());
        return this;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/"; the app host, the tracking hosts and the GraphQL base all start here. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        executor.shutdownNow();
        http = null;
    }

    /** "METHOD /path" of every request served, in order. */
    public List<String> servedPaths() {
        return new ArrayList<>(served);
    }

    /** "HOST /path" of every request served, in order: the host name the client addressed. */
    public List<String> servedHosts() {
        return new ArrayList<>(hosts);
    }

    static String normalize(String path) {
        String p = path.replaceAll("/{2,}", "/");
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = normalize(ex.getRequestURI().getRawPath());
        Reply reply;
        try {
            Call call = new Call(this, ex, path);
            Route route = routes.get(path);
            if (route == null && path.startsWith("files/")) route = routes.get("files");
            if (route == null) {
                reply = Reply.error(new ApiError(404, 404, "no such path: /" + path));
            } else {
                Object result = route.handle(call);
                reply = result instanceof Reply ? (Reply) result : Reply.ok((JsonElement) result);
                reply.cookies.addAll(call.setCookies);
            }
        } catch (ApiError e) {
            reply = Reply.error(e);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(new ApiError(500, 500, String.valueOf(e)));
        }
        served.add(ex.getRequestMethod() + " /" + path);
        hosts.add(ex.getRequestHeaders().getFirst("Host") + " /" + path);
        System.out.println("[stub-server] " + ex.getRequestMethod() + " /" + path + " -> " + reply.status);
        for (String c : reply.cookies) ex.getResponseHeaders().add("Set-Cookie", c);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        byte[] out = reply.bytes;
        if (reply.contentType.startsWith("application/json")) {
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host == null ? getBaseUrl() : "http://" + host + "/";
            out = new String(out, StandardCharsets.UTF_8).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** A business failure: HTTP status plus the code and message the app's BaseResponse reads. */
    public static final class ApiError extends RuntimeException {
        final int status;
        final int code;

        public ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }

        /** HTTP 200 with a failure code in the body, as the app's NetObserver expects. */
        public static ApiError business(int code, String message) {
            return new ApiError(200, code, message);
        }
    }

    /** One answer. */
    public static final class Reply {
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] bytes;
        final List<String> cookies = new ArrayList<>();

        /** The envelope of BaseResponse: code, message, body. */
        public static Reply ok(JsonElement body) {
            JsonObject env = new JsonObject();
            env.addProperty("code", 200);
            env.addProperty("message", "success");
            env.add("body", body);
            return raw(env);
        }

        /** JSON exactly as given (for answers that are not a BaseResponse). */
        public static Reply raw(JsonElement json) {
            Reply r = new Reply();
            r.bytes = json.toString().getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Reply bytes(byte[] data, String contentType) {
            Reply r = new Reply();
            r.bytes = data;
            r.contentType = contentType;
            return r;
        }

        static Reply error(ApiError e) {
            JsonObject env = new JsonObject();
            env.addProperty("code", e.code);
            env.addProperty("message", e.getMessage());
            Reply r = raw(env);
            r.status = e.status;
            return r;
        }
    }

    /** Starts the server alone and keeps it running: prints the base URL to point the app's hosts at. */
    public static void main(String[] args) throws InterruptedException {
        StubServer server = new StubServer().start();
        System.out.println(server.getBaseUrl());
        Thread.currentThread().join();
    }
}
