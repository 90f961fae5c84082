package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own backend (it can't be had here): a small HTTP server on this machine,
 * built on the JDK's com.sun.net.httpserver. It answers the handshake (/ping, /endpoint, /min,
 * /timestamp) and the data API from the JSON files under stubs/server/data, keeps what the app
 * posts in memory, and serves images from data/images. Each area of the API is an {@link Api}
 * registered in {@link #APIS}.
 *
 * The app lower-cases its URLs, so paths and parameter names are matched without case. The
 * handshake hands out the API key and the data API's base URL encrypted with {@link Cipher}.
 *
 * Run alone: {@code java backend.BackendServer [port]} (the README's start command does this).
 */
public final class BackendServer {

    /** The key the app decrypts the handshake answers with. */
    public static final String CIPHER_KEY = "YOUR_CIPHER_KEY";
    /** The api key this server hands out at /ping and expects on every signed call. */
    public static final String API_KEY = "local-api-key";
    /** Prefix of the data API; its base URL is handed out at /endpoint. */
    public static final String DATA_PREFIX = "/v1";

    /** One area of the API. */
    public interface Api {
        void register(BackendServer server);
    }

    /** A request: method, lower-cased path, query parameters and form fields (keys lower-cased). */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final Map<String, String> headers;

        Request(String method, String path, Map<String, String> query, Map<String, String> form,
                Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.form = form;
            this.headers = headers;
        }

        /** A query parameter or form field. */
        public String param(String name) {
            String v = query.get(name);
            return v != null ? v : form.get(name);
        }

        public int intParam(String name, int defaultValue) {
            String v = param(name);
            return v == null || v.isEmpty() ? defaultValue : Integer.parseInt(v);
        }
    }

    /** An answer: status, content type and body. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply text(String body) {
            return new Reply(200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(Object value) {
            String body = value instanceof String ? (String) value : GSON.toJson(value);
            return new Reply(200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply status(int status) {
            return new Reply(status, "text/plain", new byte[0]);
        }
    }

    /** Handles one route. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** The areas of the API, one line each. */
    static final List<Class<? extends Api>> APIS = new ArrayList<>();

    static {
        APIS.add(HoroscopeApi.class);
        APIS.add(CompatibilityApi.class);
        APIS.add(ModuleImageApi.class);
        APIS.add(PollApi.class);
        APIS.add(CommentApi.class);
        APIS.add(PostApi.class);
        APIS.add(MessageApi.class);
        APIS.add(FeedbackApi.class);
        APIS.add(UserApi.class);
        APIS.add(WishApi.class);
        APIS.add(BillingApi.class);
    }

    private final File dataDir;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private HttpServer http;
    /** Calls answered, by "METHOD /path", for tests. */
    public final List<String> calls = java.util.Collections.synchronizedList(new ArrayList<>());

    public BackendServer(File dataDir) {
        this.dataDir = dataDir;
        route("GET", "/ping", r -> Reply.text(Cipher.encrypt(API_KEY, CIPHER_KEY)));
        signed("GET", "/endpoint", r -> Reply.text(Cipher.encrypt(url() + DATA_PREFIX, CIPHER_KEY)));
        signed("GET", "/min", r -> Reply.json("{\"min\":0}"));
        signed("GET", "/timestamp", r -> Reply.json("{\"time\":" + System.currentTimeMillis() + "}"));
        route("GET", "/images/", this::image);
        for (Class<? extends Api> api : APIS) {
            try {
                api.getDeclaredConstructor().newInstance().register(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The server with the data files of this checkout. */
    public static BackendServer withProjectData() {
        return new BackendServer(new File(projectDir(), "stubs/server/data"));
    }

    static File projectDir() {
        File dir = new File("").getAbsoluteFile();
        while (dir != null && !new File(dir, "stubs/server/data").isDirectory()) dir = dir.getParentFile();
        if (dir == null) throw new IllegalStateException("stubs/server/data not found");
        return dir;
    }

    /** A route; the path is matched without case, and a path ending in "/" matches its prefix. */
    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path.toLowerCase(Locale.ROOT), handler);
    }

    /** A route of the data API (under {@link #DATA_PREFIX}), which needs the api key. */
    public void api(String method, String path, Handler handler) {
        signed(method, DATA_PREFIX + path, handler);
    }

    private void signed(String method, String path, Handler handler) {
        route(method, path, r -> API_KEY.equals(r.headers.get("api-key")) ? handler.handle(r) : Reply.status(403));
    }

    public File dataDir() {
        return dataDir;
    }

    /** A data file parsed as JSON. */
    public JsonElement readJson(String relativePath) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, relativePath).toPath()),
                    StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** An image; "x.p20" (the app's thumbnail name) is served from x. */
    private Reply image(Request r) throws IOException {
        String path = r.path.endsWith(".p20") ? r.path.substring(0, r.path.length() - 4) : r.path;
        File file = new File(dataDir, path.substring(1));
        if (!file.isFile() || !file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
            return Reply.status(404);
        }
        return new Reply(200, "image/png", Files.readAllBytes(file.toPath()));
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getRawPath().toLowerCase(Locale.ROOT);
            Map<String, String> headers = new LinkedHashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), v.get(0)));
            Map<String, String> form = new LinkedHashMap<>();
            if ("POST".equals(ex.getRequestMethod())) {
                form = parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            }
            Request request = new Request(ex.getRequestMethod(), URLDecoder.decode(path, "UTF-8"),
                    parse(ex.getRequestURI().getRawQuery()), form, headers);
            Handler handler = find(request.method, request.path);
            try {
                reply = handler == null ? Reply.status(404) : handler.handle(request);
            } finally {
                // Logged once handled, so a test that sees the call also sees what it stored.
                calls.add(request.method + " " + request.path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Handler find(String method, String path) {
        Handler exact = routes.get(method + " " + path);
        if (exact != null) return exact;
        String best = null;
        for (String key : routes.keySet()) {
            String p = key.substring(key.indexOf(' ') + 1);
            if (key.startsWith(method + " ") && p.endsWith("/") && path.startsWith(p)
                    && (best == null || p.length() > best.length())) {
                best = p;
            }
        }
        return best == null ? null : routes.get(method + " " + best);
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, "UTF-8").toLowerCase(Locale.ROOT), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = withProjectData();
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8321);
        System.out.println("backend stand-in on http://127.0.0.1:" + port);
    }
}
